/*
 * Shows a swipeable gallery of image URLs passed in by the launching Intent, opening at a chosen
 * index, and marks the user online while it is in the foreground. onCreate reads the extras,
 * builds a SliderAdapter over them and binds it to the ViewPager and the worm dot indicator.
 * onResume and onPause then report online and offline through StatusClass.
 */
package com.teldazo.loome.Slider;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.teldazo.loome.Extra.StatusClass;
import com.teldazo.loome.R;

import java.util.ArrayList;

public class SliderActivity extends AppCompatActivity {

    ViewPager viewPagerSlider;
    WormDotsIndicator viewPagerIndicator;

    Toolbar toolbarSlider;

    SliderAdapter sliderAdapter;
    private ArrayList<String> imageCovers;

    StatusClass statusClass;

    String profileUser;
    int imagePosition, imageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slider_activity);

        viewPagerSlider = findViewById(R.id.viewPagerSlider);
        viewPagerIndicator = findViewById(R.id.viewPagerIndicator);

        //Toolbar
        toolbarSlider = findViewById(R.id.toolbarProfile);
        setSupportActionBar(toolbarSlider);
        // The title is cleared so the toolbar shows only the up arrow, whose click at 114 closes
        // this screen.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarSlider.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imageCovers = new ArrayList<>();

        statusClass = new StatusClass(getApplicationContext());

        profileUser = getIntent().getStringExtra("user_uid");
        // Missing extras fall back to opening at page 0 with a count of 1.
        imagePosition = getIntent().getIntExtra("image_position", 0);
        imageSize = getIntent().getIntExtra("image_size", 1);

        // This list replaces the empty one created above. imageSize, not this list's length, is
        // what sets how many pages the adapter reports.
        imageCovers = getIntent().getStringArrayListExtra("image_covers");
        sliderAdapter = new SliderAdapter(this, imageCovers, imageSize);

        viewPagerSlider.setAdapter(sliderAdapter);
        // The adapter must be set first, since the pager can only select a page its adapter has
        // created.
        viewPagerSlider.setCurrentItem(imagePosition);

        viewPagerIndicator.setViewPager(viewPagerSlider);

        // With one image the dots carry no information, so they are hidden. For example, a launch
        // without "image_size" gives 1 and shows no indicator.
        if(imageSize == 1) viewPagerIndicator.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();

        statusClass.UserStatus("online");
    }

    @Override
    protected void onPause() {
        super.onPause();

        statusClass.UserStatus("offline");
    }
}
