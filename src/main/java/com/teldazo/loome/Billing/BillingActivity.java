/*
 * Sets up a toolbar whose up arrow closes the screen, then fills a ViewPager with five premium
 * feature pages built on demand from a fixed position-to-fragment mapping.
 */
package com.teldazo.loome.Billing;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teldazo.loome.R;

/**
 * Premium screen opened by every premium gate: a pager of the premium feature pages. No purchase
 * is made here, so nothing on this screen makes a user premium.
 */
public class BillingActivity extends AppCompatActivity {

    Toolbar toolbarBilling;
    ViewPager viewPagerBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_activity);

        toolbarBilling = findViewById(R.id.toolbarBilling);
        setSupportActionBar(toolbarBilling);
        getSupportActionBar().setTitle(R.string.toolbar_title_premium);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarBilling.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPagerBilling = findViewById(R.id.viewPagerBilling);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed; any
        // neighbouring pages the pager keeps stay merely started.
        viewPagerBilling.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 3 map to BillingFragmentOne, Two, Three and Six, and position 4
                // falls to the default, BillingFragmentSeven.
                switch (position) {
                    case 0:
                        return new BillingFragmentOne();
                    case 1:
                        return new BillingFragmentTwo();
                    case 2:
                        return new BillingFragmentThree();
                    case 3:
                        return new BillingFragmentSix();
                    default:
                        return new BillingFragmentSeven();
                }
            }

            @Override
            public int getCount() {
                // This count has to agree with getItem: with 5 pages the pager asks only for
                // positions 0 to 4, so the default branch serves position 4 alone.
                return 5;
            }
        });
    }
}
