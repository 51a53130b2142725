/*
 * Robolectric tests drive the first two slides of the StartIntro registration wizard through its
 * next button and check which slide the pager shows, the snackbar text, and what lands in the
 * default SharedPreferences. startIntro must run first, since every other helper reads the
 * activity it keeps in intro. The birthday test turns the number picker wheels through a private
 * method so their listeners fire as after a real scroll.
 */
package com.teldazo.loome.Register;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.shawnlin.numberpicker.NumberPicker;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Faults of issue 10, items 5-6: the first two slides of the registration wizard. */
public class RegisterFaultsTest extends LoomeTest {

    private Activity intro;

    @Test
    public void emailSlideSavesWhatItAccepts() {
        startIntro();
        // A name with a space is used so the test shows it is saved whole.
        String name = "Anastasia Maria";
        fillEmailSlide(name, "ana@example.com", "pass1");

        // "pass1" is refused: the pager stays on slide 0 and the snackbar asks for a password;
        // "password1" is then accepted.
        next();
        assertEquals(0, slide());
        assertEquals(app.getString(R.string.please_enter_password_to_continue), snackbar());

        ((EditText) intro.findViewById(R.id.editTextStartIntroPassword)).setText("password1");
        next();
        assertEquals(1, slide());
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app);
        // The accepted name is saved under string_name.
        assertEquals(name, saved.getString("string_name", null));
        // the password stays in memory for the account; it is not stored
        assertFalse(saved.contains("string_password"));
    }

    @Test
    public void birthdaySlideCountsFromTheBirthdayOfThisYear() throws Exception {
        startIntro();
        // The email slide is filled with values it accepts, so the next tap reaches the birthday
        // slide.
        fillEmailSlide("Ana", "ana@example.com", "password1");
        next();
        View birthday = slideView(StartIntroBirthday.class);

        // Eighteen tomorrow: still 17.
        pickBirthday(birthday, 1);
        // One day short of 18 years the age counts as 17, so the pager stays on slide 1 with the
        // minimum-age snackbar.
        next();
        assertEquals(1, slide());
        assertEquals(app.getString(R.string.please_note_minimum), snackbar());

        // Eighteen today.
        pickBirthday(birthday, 0);
        // Exactly 18 years back moves on to slide 2 and stores "18" as string_birthage.
        next();
        assertEquals(2, slide());
        assertEquals("18", PreferenceManager.getDefaultSharedPreferences(app).getString("string_birthage", null));
    }

    private void startIntro() {
        intro = Robolectric.buildActivity(StartIntro.class).setup().get();
        idle();
    }

    private void fillEmailSlide(String name, String email, String password) {
        ((EditText) intro.findViewById(R.id.editTextStartIntroName)).setText(name);
        ((EditText) intro.findViewById(R.id.editTextStartIntroEmail)).setText(email);
        ((EditText) intro.findViewById(R.id.editTextStartIntroPassword)).setText(password);
        ((RadioButton) intro.findViewById(R.id.radioButtonStartIntroFemale)).setChecked(true);
    }

    private void next() {
        intro.findViewById(R.id.appintro_next).performClick();
        idle();
    }

    private int slide() {
        // Slides are numbered from 0 by the pager's current item.
        return ((ViewPager) intro.findViewById(R.id.appintro_pager)).getCurrentItem();
    }

    private String snackbar() {
        // Reads the Material snackbar's text view, which is found under the activity's views while
        // it is shown.
        return ((TextView) intro.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private View slideView(Class<? extends Fragment> type) {
        // Returns the first fragment of the given type; fails the test if that slide's fragment
        // was never added.
        for (Fragment fragment : ((FragmentActivity) intro).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName() + " not shown");
    }

    /** Turns the three wheels to the date that is 18 years before today plus the given days. */
    private static void pickBirthday(View slide, int days) throws Exception {
        Calendar date = Calendar.getInstance();
        // Days are added before years, so a month end wraps first: with 1 day from a month's last
        // day the date moves to the 1st of the next month, then 18 years are subtracted.
        date.add(Calendar.DAY_OF_MONTH, days);
        date.add(Calendar.YEAR, -18);
        turn(slide.findViewById(R.id.number_picker), date.get(Calendar.DAY_OF_MONTH));
        // Calendar months count from 0, so 1 is added to match the month wheel.
        turn(slide.findViewById(R.id.number_picker_2), date.get(Calendar.MONTH) + 1);
        turn(slide.findViewById(R.id.number_picker_3), date.get(Calendar.YEAR));
    }

    /** Sets a wheel and tells its listener, as a finished scroll of the wheel does. */
    private static void turn(NumberPicker picker, int value) throws Exception {
        // The private setValueInternal(int, boolean) is reached by reflection, setAccessible lets
        // it be called, and true is passed as its second argument.
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(picker, value, true);
    }
}
