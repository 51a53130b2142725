/*
 * Shows one page that describes a premium feature, removing ads. It inflates the shared
 * billing_fragment_one layout and fills its image, title and detail views with the VIP drawable
 * and fixed text each time the view is created.
 */
package com.teldazo.loome.Billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teldazo.loome.R;

public class BillingFragmentSix  extends Fragment {

    ImageView imageViewBillingImage;
    TextView textViewBillingTitle,textViewBillingDetail;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.billing_fragment_one,container,false);

        imageViewBillingImage=view.findViewById(R.id.imageViewBillingImage);
        textViewBillingTitle=view.findViewById(R.id.textViewBillingTitle);
        textViewBillingDetail=view.findViewById(R.id.textViewBillingDetail);

        // The drawable is set as the view background rather than its image content, so it fills
        // the ImageView's bounds.
        imageViewBillingImage.setBackground(getResources().getDrawable(R.drawable.billing_vip));
        textViewBillingTitle.setText("Remove ads completely");
        textViewBillingDetail.setText("Now enjoy an ad-free experience when you use the app.");

        return view;
    }
}
