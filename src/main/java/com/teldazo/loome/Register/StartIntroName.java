/*
 * Slide that asks for the user's name and stores it in the default SharedPreferences. The view
 * pre-fills the field from the saved name. When AppIntro checks the slide policy, a name that
 * passes is committed and the move is allowed. Otherwise the library calls the illegal-next
 * callback, which shows a grey Snackbar prompt.
 */
package com.teldazo.loome.Register;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.android.material.snackbar.Snackbar;
import com.teldazo.loome.R;

public class StartIntroName extends Fragment implements ISlideBackgroundColorHolder, ISlidePolicy {

    LinearLayout linearLayoutStartIntroName;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;
    EditText editTextStartIntroName;
    private static final int MAP_BUTTON_REQUEST_CODE = 99;
    View view;

    public StartIntroName() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.start_intro_name, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferencesEditor = sharedPreferences.edit();

        linearLayoutStartIntroName = view.findViewById(R.id.linearLayoutStartIntroName);
        editTextStartIntroName = view.findViewById(R.id.editTextStartIntroName);

        // Pre-filling means a returning user passes the check without typing, as long as the saved
        // name still fits the rule below.
        if (sharedPreferences.contains("string_name")) {
            String nameString = sharedPreferences.getString("string_name", "");
            editTextStartIntroName.setText(nameString);
        }

        return view;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {

    }

    @Override
    public int getDefaultBackgroundColor() {
        // 0 is the ARGB int for fully transparent; setBackgroundColor above ignores whatever color
        // it is given.
        return 0;
    }

    @Override
    public boolean isPolicyRespected() {
        // The length test is strict, so at most 14 characters pass: a 15-character name is refused
        // here. Whitespace is not trimmed, so a name of only spaces is accepted.
        if (!TextUtils.isEmpty(editTextStartIntroName.getText()) && editTextStartIntroName.getText().length() < 15) {
            // The raw field text is stored and committed synchronously before the slide is allowed
            // to change.
            sharedPreferencesEditor.putString("string_name", editTextStartIntroName.getText().toString());
            sharedPreferencesEditor.commit();
            return true;
        }
        return false;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // Shown after isPolicyRespected refused the move, with the prompt text taken from string
        // resources.
        Snackbar snackbar = Snackbar.make(linearLayoutStartIntroName, getString(R.string.please_enter_name_to_continue), Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorGrey));
        snackbar.show();
    }
}
