/*
 * Runs the sign-up wizard as an AppIntro screen with four slides: email, birthday, photo and
 * register. onCreate tints the status bar and configures the buttons, separator, indicator colours
 * and vibration. Slides that implement ISlidePolicy, such as StartIntroBirthday, decide whether
 * the user may move forward. The remaining overrides only delegate to AppIntro.
 */
package com.teldazo.loome.Register;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.jaeger.library.StatusBarUtil;
import com.teldazo.loome.R;

@SuppressWarnings("deprecation")
public class StartIntro extends AppIntro implements ISlideBackgroundColorHolder {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;

    // the password typed in the wizard, kept in memory only until StartIntroRegister creates the account
    String stringPassword;

    @Override
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On M and later the theme-aware getColor overload is used; Lollipop falls back to the
        // older overload; below Lollipop the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPink, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPink));
        }
        StatusBarUtil.setDarkMode(StartIntro.this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferencesEditor = sharedPreferences.edit();

        // AppIntro shows slides in the order they are added, so the birthday check runs before the
        // photo and register slides.
        addSlide(new StartIntroEmail());
        addSlide(new StartIntroBirthday());
        addSlide(new StartIntroPhoto());
        addSlide(new StartIntroRegister());

        showSkipButton(false);

        setBackButtonVisibilityWithDone(true);
        setColorSkipButton(getResources().getColor(R.color.colorPrimaryDark));
        showDoneButton(true);
        setColorDoneText(getResources().getColor(R.color.colorPrimaryDark));

        showSeparator(true);

        setIndicatorColor(getResources().getColor(R.color.colorGreyDark), getResources().getColor(R.color.colorGreyText));

        setNextArrowColor(getResources().getColor(R.color.colorBlack));

        setVibrate(false);
        setVibrateIntensity(30);
    }


    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {

    }

    /**
     * Parsing "#000000" gives fully opaque black, 0xFF000000.
     */
    @Override
    public int getDefaultBackgroundColor() {
        return Color.parseColor("#000000");
    }

    @Override
    public void setGoBackLock(boolean lock) {
        super.setGoBackLock(lock);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

}
