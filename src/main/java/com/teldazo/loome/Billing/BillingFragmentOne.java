/*
 * Shows one page that describes a premium feature, the list of likes received. It inflates the
 * shared billing_fragment_one layout, finds its image and two text views, and fills them with the
 * VIP drawable and a fixed title and detail text.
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

public class BillingFragmentOne extends Fragment {

    ImageView imageViewBillingImage;
    TextView textViewBillingTitle,textViewBillingDetail;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view to container itself.
        View view=inflater.inflate(R.layout.billing_fragment_one,container,false);

        imageViewBillingImage=view.findViewById(R.id.imageViewBillingImage);
        textViewBillingTitle=view.findViewById(R.id.textViewBillingTitle);
        textViewBillingDetail=view.findViewById(R.id.textViewBillingDetail);

        imageViewBillingImage.setBackground(getResources().getDrawable(R.drawable.billing_vip));
        textViewBillingTitle.setText("Peek at Who Liked You");
        textViewBillingDetail.setText("No more secrets! Now you can see every like you receive.");

        return view;
    }
}
