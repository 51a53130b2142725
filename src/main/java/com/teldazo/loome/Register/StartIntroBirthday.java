/*
 * Asks for a birth date on three NumberPickers for day, month and year, and keeps the computed age
 * only when it is at least 18. Each picker's listener stores its new value in a shared field and
 * recomputes the age from all three fields. isPolicyRespected writes the age and the formatted
 * date to default SharedPreferences, where a later visit to this slide reads them back. When the
 * check fails, AppIntro calls onUserIllegallyRequestedNextPage, which shows a Snackbar.
 */
package com.teldazo.loome.Register;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.android.material.snackbar.Snackbar;
import com.shawnlin.numberpicker.NumberPicker;
import com.teldazo.loome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class StartIntroBirthday extends Fragment implements ISlideBackgroundColorHolder, ISlidePolicy {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;

    LinearLayout linearLayoutStartIntroBirthday;
    TextView textViewStartIntroAge;
    /**
     * Starts at 0, so the slide blocks forward movement until a saved age or a picker change gives
     * 18 or more.
     */
    Integer intAge = 0;
    NumberPicker number_picker;
    NumberPicker number_picker_2;
    NumberPicker number_picker_3;
    /**
     * Seeded from the pickers' starting values, so changing only one picker still computes with
     * the other two as initially shown.
     */
    int intDay;
    int intMonth;
    int intYear;
    String stringAge;
    String stringDay;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.start_intro_birthday, container, false);


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferencesEditor = sharedPreferences.edit();

        linearLayoutStartIntroBirthday = view.findViewById(R.id.linearLayoutStartIntroBirthday);

        textViewStartIntroAge = view.findViewById(R.id.textViewStartIntroAge);
        number_picker = view.findViewById(R.id.number_picker);
        number_picker_2 = view.findViewById(R.id.number_picker_2);
        number_picker_3 = view.findViewById(R.id.number_picker_3);

        String[] displayedMonthsValues = new String[]{getResources().getString(R.string.string_january), getResources().getString(R.string.string_february), getResources().getString(R.string.string_march), getResources().getString(R.string.string_april),
            getResources().getString(R.string.string_may), getResources().getString(R.string.string_june), getResources().getString(R.string.string_july), getResources().getString(R.string.string_august),
            getResources().getString(R.string.string_spetember), getResources().getString(R.string.string_october), getResources().getString(R.string.string_november), getResources().getString(R.string.string_december)
        };

        // The maximum is set to the 12 month names; picker value 1 shows the first name, and
        // AgeUser subtracts one because Calendar months start at zero.
        number_picker_2.setMaxValue(displayedMonthsValues.length);
        number_picker_2.setDisplayedValues(displayedMonthsValues);
        number_picker_2.setValue(1);

        intDay = number_picker.getValue ();
        intMonth = number_picker_2.getValue ();
        intYear = number_picker_3.getValue ();

        textViewStartIntroAge.setText(getString(R.string.age_0));

        // A saved age only updates the label and intAge; the pickers keep their initial values,
        // and the saved date is read back into stringDay.
        if (sharedPreferences.contains("string_birthage")){
            stringAge = sharedPreferences.getString("string_birthage", "0");

            textViewStartIntroAge.setText(getString(R.string.string_age) + stringAge);
            intAge = Integer.valueOf(stringAge);
        }

        if (sharedPreferences.contains("string_birthday")){
            stringDay = sharedPreferences.getString("string_birthday", "1-1-1990");
        }

        // AgeUser runs only from these listeners, so intAge and stringDay change only after the
        // user moves a picker.
        number_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int intDay) {
                StartIntroBirthday.this.intDay = intDay;
                AgeUser(StartIntroBirthday.this.intDay, StartIntroBirthday.this.intMonth, StartIntroBirthday.this.intYear);
            }
        });
        number_picker_2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int intMonth) {
                StartIntroBirthday.this.intMonth = intMonth;
                AgeUser(StartIntroBirthday.this.intDay, StartIntroBirthday.this.intMonth, StartIntroBirthday.this.intYear);
            }
        });
        number_picker_3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int intYear) {
                StartIntroBirthday.this.intYear = intYear;
                AgeUser(StartIntroBirthday.this.intDay, StartIntroBirthday.this.intMonth, StartIntroBirthday.this.intYear);
            }
        });


        return view;
    }

    /**
     * Age is the difference of calendar years, one less while this year's birthday is still ahead.
     */
    private void AgeUser(int day, int month, int year){
        Calendar birthDate = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar is lenient by default, so a day past the end of the month, such as 31 for
        // February, rolls over into the next month instead of failing.
        birthDate.set(year,month - 1,day);

        int todeYear = today.get(Calendar.YEAR);
        int birthDateYear = birthDate.get(Calendar.YEAR);


        // month and day of month, so a leap day does not shift the dates after February
        int todayDay =today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH);
        int birthDayDay = birthDate.get(Calendar.MONTH) * 100 + birthDate.get(Calendar.DAY_OF_MONTH);

        // Example: today is month index 2, day 15, giving 215, and the birthday is month index 5,
        // day 20, giving 520; since 215 < 520, the year difference is reduced by one.
        int age = todeYear-birthDateYear;
        if (todayDay < birthDayDay) {
            age--;
        }

        intAge = new Integer(age);

        stringAge = intAge.toString();

        String stringAgeText = getString(R.string.string_age)+intAge.toString();
        textViewStartIntroAge.setText(stringAgeText);

        // Produces day and month padded to two digits and the four-digit year, joined by hyphens;
        // this is the string stored under "string_birthday".
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        stringDay = formatter.format(birthDate.getTime());
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {

    }

    @Override
    public int getDefaultBackgroundColor() {
        return 0;
    }

    /**
     * Saving happens as a side effect of the check, with a synchronous commit, so the values are
     * stored each time AppIntro asks and the age is 18 or more; below that, nothing is written.
     */
    @Override
    public boolean isPolicyRespected() {
        if (this.intAge>=18 ){
            sharedPreferencesEditor.putString("string_birthage", stringAge);
            sharedPreferencesEditor.putString("string_birthday", stringDay);
            sharedPreferencesEditor.commit();
            return true;
        }
        return false;
    }


    /**
     * snackbar_text is the message TextView inside the Material Snackbar layout; its colour is
     * changed before the Snackbar is shown.
     */
    @Override
    public void onUserIllegallyRequestedNextPage() {
        Snackbar snackbar = Snackbar.make(linearLayoutStartIntroBirthday, getString(R.string.please_note_minimum), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorGrey));
        snackbar.show();
    }
}
