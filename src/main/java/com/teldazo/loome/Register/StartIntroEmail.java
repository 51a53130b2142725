/*
 * Collects a new user's name, email, password, gender and birth date on one AppIntro slide. It
 * first fills the fields from the default SharedPreferences. The three pickers feed AgeUser, which
 * updates the age label and the formatted birthday string. The Next button, the slide policy check
 * and the library's illegal-next callback all lead to saveData; checkValidations, used by the
 * first two, shows a Snackbar on the first failing rule or saves. saveData commits name, email and
 * gender through one shared editor and hands the password to the StartIntro host activity instead
 * of preferences.
 */
package com.teldazo.loome.Register;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.android.material.snackbar.Snackbar;
import com.shawnlin.numberpicker.NumberPicker;
import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StartIntroEmail extends Fragment implements ISlideBackgroundColorHolder, ISlidePolicy {

    TextView textViewStartIntroAge;
    SharedPreferences sharedPreferences;
    LinearLayout linearLayoutStartIntroEmail;
    Button next;
    EditText editTextStartIntroName, editTextStartIntroEmail, editTextStartIntroPassword;
    SharedPreferences.Editor sharedPreferencesEditor;
    RadioGroup radioGroupStartIntroGender;
    RadioButton radioButtonStartIntroMale, radioButtonStartIntroFemale;
    NumberPicker number_picker;
    /**
     * These mirror the day, month and year pickers so that a change to any one picker can
     * recompute the age with the other two's current values.
     */
    int intDay, intMonth, intYear;
    /**
     * Boxed and starting at 0 so the age compares safely before any picker moves; it is replaced
     * by the saved age if one exists.
     */
    Integer intAge = 0;
    boolean check;
    /**
     * stringGender stays null until a saved value is loaded or a radio button is checked;
     * saveGender skips the write while it is null.
     */
    String stringGender, stringAge, stringDay;
    NumberPicker number_picker_2, number_picker_3;

    public StartIntroEmail() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.start_intro_email, container, false);

        // One editor is created per view and reused by every save method below; each save commits
        // it immediately.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferencesEditor = sharedPreferences.edit();

        editTextStartIntroEmail = view.findViewById(R.id.editTextStartIntroEmail);
        linearLayoutStartIntroEmail = view.findViewById(R.id.linearLayoutStartIntroEmail);
        editTextStartIntroPassword = view.findViewById(R.id.editTextStartIntroPassword);
        next = view.findViewById(R.id.next);
        editTextStartIntroName = view.findViewById(R.id.editTextStartIntroName);

        // Each field is pre-filled only when its key exists, so a first visit shows the layout's
        // empty defaults.
        if (sharedPreferences.contains("string_name")) {
            String nameString = sharedPreferences.getString("string_name", "");
            editTextStartIntroName.setText(nameString);
        }

        if (sharedPreferences.contains("string_email")) {
            String emailString = sharedPreferences.getString("string_email", "");
            editTextStartIntroEmail.setText(emailString);
        }

        radioGroupStartIntroGender = view.findViewById(R.id.radioGroupStartIntroGender);
        radioButtonStartIntroMale = view.findViewById(R.id.radioButtonStartIntroMale);
        radioButtonStartIntroFemale = view.findViewById(R.id.radioButtonStartIntroFemale);

        // A saved value other than "Male" or "Female" leaves both buttons unchecked, although
        // stringGender still holds that value.
        if (sharedPreferences.contains("string_gender")) {
            stringGender = sharedPreferences.getString("string_gender", "");
            if (stringGender.equals("Male")) {
                radioButtonStartIntroMale.setChecked(true);
            } else if (stringGender.equals("Female")) {
                radioButtonStartIntroFemale.setChecked(true);
            }

        }

        // With only two buttons, any change that does not leave Male checked is recorded as
        // "Female".
        radioGroupStartIntroGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioButtonStartIntroMale.isChecked()) {
                    stringGender = "Male";
                } else {
                    stringGender = "Female";
                }
            }
        });

        textViewStartIntroAge = view.findViewById(R.id.textViewStartIntroAge);
        number_picker = view.findViewById(R.id.number_picker);
        number_picker_2 = view.findViewById(R.id.number_picker_2);
        number_picker_3 = view.findViewById(R.id.number_picker_3);

        // Twelve localized names replace the month picker's numbers; the picker's value stays 1 to
        // 12, and AgeUser turns it into Calendar's zero-based month.
        String[] monthNames = {getResources().getString(R.string.string_january), getResources().getString(R.string.string_february), getResources().getString(R.string.string_march), getResources().getString(R.string.string_april), getResources().getString(R.string.string_may), getResources().getString(R.string.string_june), getResources().getString(R.string.string_july), getResources().getString(R.string.string_august), getResources().getString(R.string.string_spetember), getResources().getString(R.string.string_october), getResources().getString(R.string.string_november), getResources().getString(R.string.string_december)};
        number_picker_2.setMaxValue(12);
        number_picker_2.setDisplayedValues(monthNames);
        number_picker_2.setValue(1);

        // The mirrors start from the pickers' current positions, so the first change of any single
        // picker already has a full date.
        intDay = number_picker.getValue();
        intMonth = number_picker_2.getValue();
        intYear = number_picker_3.getValue();

        textViewStartIntroAge.setText(getString(R.string.age_0));
        // Only the age label and intAge are restored here; the pickers themselves are not moved to
        // the saved birth date.
        if (sharedPreferences.contains("string_birthage")) {
            String stringAgeSaved = sharedPreferences.getString("string_birthage", "0");
            textViewStartIntroAge.setText(getString(R.string.string_age) + stringAgeSaved);
            intAge = Integer.valueOf(stringAgeSaved);
        }

        // This restores the formatted birthday string; the pickers are not moved to match it.
        if (sharedPreferences.contains("string_birthday")) {
            stringDay = sharedPreferences.getString("string_birthday", "1-1-1990");
        }

        // Every picker change stores its new value in its mirror and then recomputes the age and
        // birthday string.
        number_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                intDay = newVal;
                AgeUser(intDay, intMonth, intYear);
            }
        });

        number_picker_2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                intMonth = newVal;
                AgeUser(intDay, intMonth, intYear);
            }
        });

        number_picker_3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                intYear = newVal;
                AgeUser(intDay, intMonth, intYear);
            }
        });

        // checkValidations shows the error Snackbar on failure and already calls saveData on
        // success, so a passing click runs saveData twice.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidations()) {
                    saveData();
                }
            }
        });

        return view;
    }

    /**
     * Computes whole years between the picked date and today, shows it in the age label and stores
     * both stringAge and a "dd-MM-yyyy" birthday in stringDay.
     */
    private void AgeUser(int intDay, int intMonth, int intYear) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar months are zero-based, so picker month 1 becomes index 0.
        dob.set(intYear, intMonth - 1, intDay);

        // This counts calendar years only; the next step takes one off when this year's birthday
        // is still ahead.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Birthday not reached yet this year
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.MONTH) * 100 + dob.get(Calendar.DAY_OF_MONTH)) {
            // Month index times 100 plus day gives a sortable key: today at month index 2, day 5
            // is 205, a birthday at month index 5, day 10 is 510, and 205 < 510 removes one year.
            age--;
        }

        // intAge feeds the age check in saveDob; stringAge is the text that saveDob stores.
        intAge = new Integer(age);

        stringAge = intAge.toString();
        String stringAgeText = getString(R.string.string_age) + stringAge;
        textViewStartIntroAge.setText(stringAgeText);

        // Day 3 of picker month 4 is formatted with two-digit day and month, as "03-04-" followed
        // by the four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date = dob.getTime();
        stringDay = formatter.format(date);
    }

    /**
     * The slide's background comes from the app's white color resource; setBackgroundColor below
     * ignores the color it is given.
     */
    @Override
    public int getDefaultBackgroundColor() {
        return getResources().getColor(R.color.colorWhite);
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {

    }

    /**
     * AppIntro asks this before leaving the slide, so each attempt runs the full validation, which
     * may show a Snackbar or save the fields.
     */
    @Override
    public boolean isPolicyRespected() {
        return checkValidations();
    }

    /**
     * Checks name, email, password and gender in that order and keeps only the first failure's
     * message; an empty message means every check passed.
     */
    private boolean checkValidations() {
        String msg = "";

        // The name must have text left after trimming, and its untrimmed length must be at most 15
        // characters; failing either skips the other checks.
        if (!editTextStartIntroName.getText().toString().trim().isEmpty() && editTextStartIntroName.getText().length() <= 15) {
            String email = editTextStartIntroEmail.getText().toString();
            // Email format is judged only by CommonUtilities.isValidEmail; the password needs at
            // least 8 characters and one gender button must be checked.
            if (!CommonUtilities.getInstance().isValidEmail(email)) {
                msg = "Please enter a valid email";
            } else if (editTextStartIntroPassword.getText().length() < 8) {
                msg = getString(R.string.please_enter_password_to_continue);
            } else if (!radioButtonStartIntroMale.isChecked() && !radioButtonStartIntroFemale.isChecked()) {
                msg = "Please select gender";
            }
        } else {
            msg = "Please enter your name (max 15 characters allowed)";
        }

        // Validation has a side effect: success saves at once, and failure shows the message
        // anchored to the slide's root layout.
        if (msg.isEmpty()) {
            saveData();
        } else {
            // The Snackbar text is recolored grey by finding the Material library's text view
            // inside the Snackbar.
            Snackbar snackbar = Snackbar.make(linearLayoutStartIntroEmail, msg, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.colorGrey));
            snackbar.show();
        }

        // msg is still empty only when every check above passed.
        return msg.isEmpty();
    }

    /**
     * After a failed policy check this still saves, and each save method below keeps its own
     * guard, so valid fields are stored even when another field fails.
     */
    @Override
    public void onUserIllegallyRequestedNextPage() {
        saveData();
    }

    /**
     * Name, email and gender go to preferences; the password goes only to the host activity.
     */
    public void saveData() {
        saveUserName();
        saveEmail();
        savePassword();
        saveGender();
    }

    public void saveUserName() {
        // Unlike checkValidations this does not trim, so a name of spaces of up to 15 characters
        // is still stored here.
        if (!TextUtils.isEmpty(editTextStartIntroName.getText()) && editTextStartIntroName.getText().length() <= 15) {
            sharedPreferencesEditor.putString("string_name", editTextStartIntroName.getText().toString());
            sharedPreferencesEditor.commit();
            check = true;
        }
    }

    public void saveEmail() {
        // The email is stored trimmed and unchecked, and an empty field writes an empty string.
        sharedPreferencesEditor.putString("string_email", editTextStartIntroEmail.getText().toString().trim());
        sharedPreferencesEditor.commit();
    }

    public void savePassword() {
        // The password is kept in the StartIntro activity's field; the cast throws if the host
        // activity is a different class.
        if (!TextUtils.isEmpty(editTextStartIntroPassword.getText()) && editTextStartIntroPassword.getText().length() >= 8) {
            ((StartIntro) getActivity()).stringPassword = editTextStartIntroPassword.getText().toString();
            check = true;
        }
    }

    public void saveGender() {
        // This stores stringGender, the value kept by the radio listener or loaded from
        // preferences, rather than reading the buttons.
        if (stringGender != null) {
            sharedPreferencesEditor.putString("string_gender", stringGender);
            sharedPreferencesEditor.commit();
            check = true;
        }
    }

    /**
     * Stores the age and birthday that AgeUser last computed, but only for an age of at least 18;
     * otherwise it shows the required-field message.
     */
    public void saveDob() {
        // If no picker has moved, intAge is still 0 or the restored saved age, and stringAge is
        // still null.
        if (intAge >= 18) {
            sharedPreferencesEditor.putString("string_birthage", stringAge);
            sharedPreferencesEditor.putString("string_birthday", stringDay);
            sharedPreferencesEditor.commit();
            check = true;
        } else {
            Snackbar snackbar = Snackbar.make(linearLayoutStartIntroEmail, getString(R.string.req_filed), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.colorGrey));
            snackbar.show();
            check = false;
        }
    }
}
