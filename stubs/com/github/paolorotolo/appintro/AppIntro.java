// Stand-in for the AppIntro library (the served AppIntro 4.x is built on the old support library
// and can't take androidx Fragments): an activity showing the added slides in a ViewPager, with a
// bar under them (layout appintro_layout): Skip or Back on the left, a dot per slide in the middle,
// Next or, on the last slide, Done on the right. Next, and a swipe forward, leave a slide that
// implements ISlidePolicy only when its policy is met; otherwise the slide hears
// onUserIllegallyRequestedNextPage(). The system back key goes to the previous slide, and leaves
// the intro from the first one.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teldazo.loome.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private Button skipButton, backButton, nextButton, doneButton;
    private View separator;
    private LinearLayout indicator;
    private int currentPosition;
    private boolean skipButtonShown = true, backButtonWithDone, doneButtonShown = true, vibrate, goBackLock;
    private int vibrateIntensity = 20;
    private int selectedIndicatorColor = Color.DKGRAY, unselectedIndicatorColor = Color.LTGRAY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appintro_layout);
        pager = findViewById(R.id.appintro_pager);
        separator = findViewById(R.id.appintro_separator);
        indicator = findViewById(R.id.appintro_indicator);
        skipButton = findViewById(R.id.appintro_skip);
        backButton = findViewById(R.id.appintro_back);
        nextButton = findViewById(R.id.appintro_next);
        doneButton = findViewById(R.id.appintro_done);
        // The pager brings back its own page; the position kept here must match it.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("appintro_current_position");
        }

        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }

            // After the activity is re-created, the fragment manager brings back the slides it had;
            // they take the place of the new ones added in onCreate.
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Fragment slide = (Fragment) super.instantiateItem(container, position);
                slides.set(position, slide);
                return slide;
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment oldSlide = slides.get(currentPosition);
                if (position > currentPosition && !mayLeaveForward(oldSlide)) {
                    pager.setCurrentItem(currentPosition);
                } else if (position != currentPosition) {
                    currentPosition = position;
                    updateBar();
                    onSlideChanged(oldSlide, slides.get(position));
                }
            }
        });

        skipButton.setOnClickListener(v -> {
            vibrate();
            onSkipPressed(slides.get(currentPosition));
        });
        backButton.setOnClickListener(v -> {
            vibrate();
            onBackPressed();
        });
        nextButton.setOnClickListener(v -> {
            vibrate();
            if (mayLeaveForward(slides.get(currentPosition))) {
                pager.setCurrentItem(currentPosition + 1);
            }
        });
        doneButton.setOnClickListener(v -> {
            vibrate();
            if (mayLeaveForward(slides.get(currentPosition))) {
                onDonePressed(slides.get(currentPosition));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("appintro_current_position", currentPosition);
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateBar();
    }

    public void showSkipButton(boolean showButton) {
        skipButtonShown = showButton;
        updateBar();
    }

    public void setBackButtonVisibilityWithDone(boolean show) {
        backButtonWithDone = show;
        updateBar();
    }

    public void showDoneButton(boolean showDone) {
        doneButtonShown = showDone;
        updateBar();
    }

    public void showSeparator(boolean showSeparator) {
        separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
    }

    public void setColorSkipButton(int color) {
        skipButton.setTextColor(color);
    }

    public void setColorDoneText(int color) {
        doneButton.setTextColor(color);
    }

    public void setNextArrowColor(int color) {
        nextButton.setTextColor(color);
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        updateBar();
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    // How long a button press vibrates, in milliseconds.
    public void setVibrateIntensity(int intensity) {
        vibrateIntensity = intensity;
    }

    // While locked, the back key and the Back button stay on the current slide.
    public void setGoBackLock(boolean lockEnabled) {
        goBackLock = lockEnabled;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }

    @Override
    public void onBackPressed() {
        if (goBackLock) {
            return;
        }
        if (currentPosition > 0) {
            pager.setCurrentItem(currentPosition - 1);
        } else {
            super.onBackPressed();
        }
    }

    private boolean mayLeaveForward(Fragment slide) {
        if (slide instanceof ISlidePolicy && !((ISlidePolicy) slide).isPolicyRespected()) {
            ((ISlidePolicy) slide).onUserIllegallyRequestedNextPage();
            return false;
        }
        return true;
    }

    private void vibrate() {
        if (vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(vibrateIntensity);
        }
    }

    // Skip shows on every slide but the last; without Skip, Back shows from the second slide on
    // (on the last one only if asked for with Done). Next shows until the last slide, Done on it.
    private void updateBar() {
        boolean last = currentPosition == slides.size() - 1;
        skipButton.setVisibility(skipButtonShown && !last ? View.VISIBLE : View.GONE);
        backButton.setVisibility(!skipButtonShown && currentPosition > 0 && (!last || backButtonWithDone) ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last && doneButtonShown ? View.VISIBLE : View.GONE);
        indicator.removeAllViews();
        for (int i = 0; i < slides.size(); i++) {
            TextView dot = new TextView(this);
            dot.setText("\u25CF");
            dot.setPadding(6, 0, 6, 0);
            dot.setTextColor(i == currentPosition ? selectedIndicatorColor : unselectedIndicatorColor);
            indicator.addView(dot);
        }
    }
}
