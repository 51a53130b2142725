/*
 * Shows one page that describes a premium feature, unlimited Supers each day. It inflates the
 * shared billing_fragment_one layout, finds the image and both text views, and fills them with the
 * VIP drawable and fixed title and detail strings.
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

public class BillingFragmentTwo extends Fragment {

    ImageView imageViewBillingImage;
    TextView textViewBillingTitle,textViewBillingDetail;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // The layout name is shared with the other billing pages, so renaming an id in it affects
        // every one of them.
        View view=inflater.inflate(R.layout.billing_fragment_one,container,false);

        imageViewBillingImage=view.findViewById(R.id.imageViewBillingImage);
        textViewBillingTitle=view.findViewById(R.id.textViewBillingTitle);
        textViewBillingDetail=view.findViewById(R.id.textViewBillingDetail);

        imageViewBillingImage.setBackground(getResources().getDrawable(R.drawable.billing_vip));
        textViewBillingTitle.setText("Send unlimited Supers");
        textViewBillingDetail.setText("Seize every moment. Now you can send unlimited supers on each day!");
        return view;
    }
}
