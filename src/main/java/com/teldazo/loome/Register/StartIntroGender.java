/*
 * Slide that asks for the user's gender and stores it in the default SharedPreferences. The view
 * restores any saved choice. The radio listener records "Male" or "Female" in stringGender. When
 * AppIntro checks the slide policy, the value is committed, or the move is refused while no choice
 * exists. A refused move then leads the library to the callback that shows a grey Snackbar prompt.
 */
package com.teldazo.loome.Register;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.teldazo.loome.R;

public class StartIntroGender extends Fragment implements ISlideBackgroundColorHolder, ISlidePolicy {

    LinearLayout linearLayoutStartIntroGender;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;
    RadioGroup radioGroupStartIntroGender;
    RadioButton radioButtonStartIntroMale, radioButtonStartIntroFemale;
    /**
     * Null until a saved value is loaded or a button is checked; isPolicyRespected blocks leaving
     * the slide while it is null.
     */
    String stringGender;

    public StartIntroGender() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.start_intro_gender, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferencesEditor = sharedPreferences.edit();

        linearLayoutStartIntroGender = view.findViewById(R.id.linearLayoutStartIntroGender);
        radioGroupStartIntroGender = view.findViewById(R.id.radioGroupStartIntroGender);
        radioButtonStartIntroMale = view.findViewById(R.id.radioButtonStartIntroMale);
        radioButtonStartIntroFemale = view.findViewById(R.id.radioButtonStartIntroFemale);

        // A saved value other than "Male" or "Female" checks neither button but still lets the
        // slide pass, because stringGender is then non-null.
        if (sharedPreferences.contains("string_gender")) {
            stringGender = sharedPreferences.getString("string_gender", "");
            if (stringGender.equals("Male")) {
                radioButtonStartIntroMale.setChecked(true);
            } else if (stringGender.equals("Female")) {
                radioButtonStartIntroFemale.setChecked(true);
            }
        }

        // With two buttons, any change that does not leave Male checked is recorded as "Female".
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

        return view;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {

    }

    @Override
    public int getDefaultBackgroundColor() {
        // 0 is the ARGB int for fully transparent.
        return 0;
    }

    @Override
    public boolean isPolicyRespected() {
        // Passing the policy check also persists the choice with commit, so each successful leave
        // rewrites the key.
        if (stringGender != null) {
            sharedPreferencesEditor.putString("string_gender", stringGender);
            sharedPreferencesEditor.commit();
            return true;
        }
        return false;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // Reached when isPolicyRespected returned false, which here only happens while no gender
        // has been loaded or chosen.
        Snackbar snackbar = Snackbar.make(linearLayoutStartIntroGender, getString(R.string.please_select_gender_to_continue), Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorGrey));
        snackbar.show();
    }
}
