/*
 * Shows one page that describes a premium feature, custom profile criteria. It inflates the shared
 * billing_fragment_one layout, looks up its three views by id and sets the VIP drawable and fixed
 * strings on them before returning the view.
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

public class BillingFragmentThree  extends Fragment {

    ImageView imageViewBillingImage;
    TextView textViewBillingTitle,textViewBillingDetail;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.billing_fragment_one,container,false);

        imageViewBillingImage=view.findViewById(R.id.imageViewBillingImage);
        textViewBillingTitle=view.findViewById(R.id.textViewBillingTitle);
        textViewBillingDetail=view.findViewById(R.id.textViewBillingDetail);

        // Same drawable as the other billing pages, so on this page only the two text views tell
        // the features apart.
        imageViewBillingImage.setBackground(getResources().getDrawable(R.drawable.billing_vip));
        textViewBillingTitle.setText("Define your own criteria");
        textViewBillingDetail.setText("Save time by only seeing the profiles that meet your criteria!");
        return view;
    }
}
