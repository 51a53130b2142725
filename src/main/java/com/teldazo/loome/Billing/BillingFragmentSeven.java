/*
 * Shows one page that describes a premium feature, rewinding a skipped profile. It reuses the
 * billing_fragment_one layout, so its view ids match the other billing pages, and only the title
 * and detail text set here differ.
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

public class BillingFragmentSeven extends Fragment {

    /**
     * Kept as fields, but they are only set and read in onCreateView and point into the view it
     * returns.
     */
    ImageView imageViewBillingImage;
    TextView textViewBillingTitle,textViewBillingDetail;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.billing_fragment_one,container,false);

        imageViewBillingImage=view.findViewById(R.id.imageViewBillingImage);
        textViewBillingTitle=view.findViewById(R.id.textViewBillingTitle);
        textViewBillingDetail=view.findViewById(R.id.textViewBillingDetail);

        imageViewBillingImage.setBackground(getResources().getDrawable(R.drawable.billing_vip));
        textViewBillingTitle.setText("Use second chance");
        textViewBillingDetail.setText("Did you skip a profile too quickly? Don't risk regret: rewind.");

        return view;
    }
}
