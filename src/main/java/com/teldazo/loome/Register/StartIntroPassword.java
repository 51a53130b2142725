/*
 * Slide that asks for a password of at least 8 characters. Nothing is written to preferences and
 * the field is never pre-filled. On a passing policy check the text is handed straight to the
 * StartIntro host activity's stringPassword field. A failing check leads AppIntro to the callback
 * that shows a grey Snackbar prompt.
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

public class StartIntroPassword extends Fragment implements ISlideBackgroundColorHolder, ISlidePolicy {

    LinearLayout linearLayoutStartIntroPassword;
    EditText editTextStartIntroPassword;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;
    View view;

    public StartIntroPassword() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.start_intro_password, container, false);

        // The preferences and editor are set up here; the only use shown is a key check in
        // isPolicyRespected.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferencesEditor = sharedPreferences.edit();

        linearLayoutStartIntroPassword = view.findViewById(R.id.linearLayoutStartIntroPassword);
        editTextStartIntroPassword = view.findViewById(R.id.editTextStartIntroPassword);

        return view;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {

    }

    @Override
    public int getDefaultBackgroundColor() {
        return 0;
    }

    @Override
    public boolean isPolicyRespected() {
        // At least 8 characters are required, and spaces count. The cast requires the host
        // activity to be StartIntro, or it throws.
        if (!TextUtils.isEmpty(editTextStartIntroPassword.getText()) && editTextStartIntroPassword.getText().length() >= 8) {
            ((StartIntro) getActivity()).stringPassword = editTextStartIntroPassword.getText().toString();
            return true;
        }
        if(sharedPreferences.contains("string_email")){

        }
        return false;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // Shown after the policy check refused the move for an empty or too-short password.
        Snackbar snackbar = Snackbar.make(linearLayoutStartIntroPassword, getString(R.string.please_enter_password_to_continue), Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorGrey));
        snackbar.show();
    }
}
