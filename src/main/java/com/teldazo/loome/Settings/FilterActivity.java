/*
 * Runs a filter screen where the signed-in user picks an age range, online-only and VIP-only
 * toggles, a search radius, and which gender and location to be shown. Age, toggles and radius are
 * restored from SharedPref in onCreate but saved only when Apply is pressed, which also returns
 * RESULT_OK. Gender and location work differently: choosing one in a dialog saves it at once to
 * the user's Firestore document and sets refresh flags in the default SharedPreferences. onStart
 * reads the same document to fill the location choices and the two labels.
 */
package com.teldazo.loome.Settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.teldazo.loome.R;
import com.teldazo.loome.util.Constants;
import com.teldazo.loome.util.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FilterActivity extends AppCompatActivity {

    LinearLayout linearLayoutGender, linearLayoutLocation;
    TextView textViewSettingsGender, textViewSettingsLocation, age;
    Button apply;
    ImageButton close;

    /**
     * The gender options come from a resource array, while the four location options are rebuilt
     * from the user's city, state and country on each tap of the location row.
     */
    String[] string_array_show_lookingfor, string_array_show_lookingin;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;

    RadioButton vip_yes, vip_no, online_yes, online_no;
    RadioGroup online_group;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    String currentUser;
    FirebaseFirestore firebaseFirestore;
    /**
     * These are filled asynchronously by the Firestore read in onStart and stay null until it
     * succeeds.
     */
    String user_city, user_state, user_country;
    private EditText etRadius;
    CrystalRangeSeekbar rangeSeekbar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseFirestore = FirebaseFirestore.getInstance();
        // getUid() is called on the current user, so this screen expects someone to be signed in.
        currentUser = firebaseUser.getUid();

        linearLayoutGender = findViewById(R.id.linearLayoutGender);
        linearLayoutLocation = findViewById(R.id.linearLayoutLocation);
        textViewSettingsGender = findViewById(R.id.textViewSettingsGender);
        textViewSettingsLocation = findViewById(R.id.textViewSettingsLocation);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);

        string_array_show_lookingfor = getResources().getStringArray(R.array.string_array_show_gender);
        string_array_show_lookingin = new String[4];

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferencesEditor = sharedPreferences.edit();

        online_group = findViewById(R.id.online_group);
        vip_yes = findViewById(R.id.vip_yes);
        vip_no = findViewById(R.id.vip_no);
        online_yes = findViewById(R.id.online_yes);
        online_no = findViewById(R.id.online_no);
        age = findViewById(R.id.age);
        etRadius = findViewById(R.id.etRadius);

        rangeSeekbar1 = findViewById(R.id.rangeSeekbar1);


        // The flags are stored as the strings "true" and "false"; any stored value other than
        // "false" (case-insensitive) checks the "yes" button.
        if (SharedPref.getInstance(FilterActivity.this).getString("only_vip", "false").equalsIgnoreCase("false")) {
            vip_no.setChecked(true);
        } else {
            vip_yes.setChecked(true);
        }
        if (SharedPref.getInstance(FilterActivity.this).getString("only_online", "false").equalsIgnoreCase("false")) {
            online_no.setChecked(true);
        } else {
            online_yes.setChecked(true);
        }
        // The defaults 18 and 60 match the seekbar's fixed bounds, so a first visit shows the full
        // range.
        int minAge = SharedPref.getInstance(FilterActivity.this).getInt("min_age", 18);
        int maxAge = SharedPref.getInstance(FilterActivity.this).getInt("max_age", 60);
        rangeSeekbar1.setMinValue(18);
        rangeSeekbar1.setMaxValue(60);
        rangeSeekbar1.setMinStartValue(minAge);
        rangeSeekbar1.setMaxStartValue(maxAge);
        // The start values set above take effect on the seekbar only once apply() runs.
        rangeSeekbar1.apply();
        // With false, the label shows the stored range without writing it back.
        setAge(false);
        rangeSeekbar1.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                setAge(false);
            }
        });
        // Both listeners only redraw the label during and after a drag; nothing is saved until
        // Apply.
        rangeSeekbar1.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                setAge(false);
            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this call passes true, so the age range is saved just here.
                setAge(true);
                SharedPref.getInstance(FilterActivity.this).put("only_online", online_yes.isChecked() ? "true" : "false");
                SharedPref.getInstance(FilterActivity.this).put("only_vip", vip_yes.isChecked() ? "true" : "false");
                // This flag tells whichever screen reads it that the user list should be reloaded
                // with the new filters.
                SharedPref.getInstance(FilterActivity.this).put("should_refresh_users", "true");
                // The radius is stored as the raw field text, so an empty field saves an empty
                // string.
                SharedPref.getInstance(FilterActivity.this).put(Constants.RADIUS, etRadius.getText().toString());
                Intent returnIntent = new Intent();
                // The intent carries no extras; the caller only gets the RESULT_OK code.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        linearLayoutGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "show_gender" is the Firestore field the chosen label is written to.
                ProfileDialogRadio(string_array_show_lookingfor, textViewSettingsGender, "show_gender", getResources().getString(R.string.string_gender));
            }
        });
        linearLayoutLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array is refilled on every tap because the city, state and country arrive
                // later from onStart; if that read has not finished, these entries are null.
                string_array_show_lookingin[0] = "Anywhere";
                string_array_show_lookingin[1] = user_city;
                string_array_show_lookingin[2] = user_state;
                string_array_show_lookingin[3] = user_country;
                ProfileDialogRadio(string_array_show_lookingin, textViewSettingsLocation, "show_location", getResources().getString(R.string.string_location));
            }
        });
    }

    /**
     * Reads the seekbar's current thumbs, saves them only when apply is true, and always refreshes
     * the label. For example, thumbs at 25 and 60 give "Age: 25 - 60+", because the top bound of
     * 60 is shown as open-ended.
     */
    private void setAge(boolean apply) {
        int minValue = rangeSeekbar1.getSelectedMinValue().intValue();
        int maxValue = rangeSeekbar1.getSelectedMaxValue().intValue();
        if (apply) {
            SharedPref.getInstance(FilterActivity.this).put("min_age", minValue);
            SharedPref.getInstance(FilterActivity.this).put("max_age", maxValue);
        }
        age.setText(String.format("Age: %d - %d%s", minValue, maxValue, maxValue == 60 ? "+" : ""));
    }

    /**
     * Shows a single-choice dialog whose preselected item matches the label's current text. On OK
     * it copies the chosen entry into that label and passes it to ProfileUpdate under the field
     * name dialogUser.
     */
    private void ProfileDialogRadio(final String[] dialogArray, final TextView dialogTextView, final String dialogUser, String title) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(title);
        String mainString = dialogTextView.getText().toString();
        // indexOf returns -1 when the label text matches no entry, for example a default label,
        // and the dialog then starts with nothing checked.
        int indexString = new ArrayList<>(Arrays.asList(dialogArray)).indexOf(mainString);
        // The click listener does nothing; the choice is read from the list view only when OK is
        // pressed, so Cancel changes nothing.
        mBuilder.setSingleChoiceItems(dialogArray, indexString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Set the positive/yes button click listener
        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ListView reports -1 here when no item is checked.
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // Nothing selected
                if (position < 0) {
                    return;
                }
                dialogTextView.setText(dialogArray[position]);
                FilterActivity.this.ProfileUpdate(dialogUser, dialogArray[position]);
            }
        });
        // Set the negative/cancel button click listener
        mBuilder.setNegativeButton("Cancel", null);
        AlertDialog dialog = mBuilder.create();
        dialog.show();
    }

    /**
     * Saves one profile field to the current user's Firestore document. It first writes refresh
     * hints to the default SharedPreferences, then reads the document to decide between update and
     * set.
     */
    private void ProfileUpdate(String inputString, String inputValue) {
        Map mapProfileUpdate = new HashMap();
        mapProfileUpdate.put(inputString, inputValue);
        // Both refresh keys receive the field name, here "show_gender" or "show_location", rather
        // than the chosen value.
        sharedPreferencesEditor.putString("RefreshUsers", inputString);
        sharedPreferencesEditor.putString("RefreshSwipe", inputString);
        // commit() writes synchronously on the calling thread, so the flags are on disk before the
        // Firestore calls start.
        sharedPreferencesEditor.commit();

        firebaseFirestore.collection("users").document(currentUser).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // Firestore update() fails on a missing document, so a first-time profile is
                // created with set() instead. A failed read still saves the choice with update().
                if (!task.isSuccessful() || task.getResult().exists()) {
                    firebaseFirestore.collection("users").document(currentUser).update(mapProfileUpdate);
                } else {
                    firebaseFirestore.collection("users").document(currentUser).set(mapProfileUpdate);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The user and Firestore instance are fetched again on every start, replacing the ones set
        // in onCreate.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseFirestore = FirebaseFirestore.getInstance();

        String userID = firebaseUser.getUid();

        // This read runs each time the screen becomes visible, so the location choices and labels
        // reflect the latest saved profile.
        firebaseFirestore.collection("users").document(userID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // On a failed read the location fields keep their earlier values and the labels
                // are left as they are.
                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    user_city = documentSnapshot.getString("user_city");
                    user_state = documentSnapshot.getString("user_state");
                    user_country = documentSnapshot.getString("user_country");

                    String user_show_gender = documentSnapshot.getString("show_gender");
                    String user_show_location = documentSnapshot.getString("show_location");

                    String user_show_profile_public = documentSnapshot.getString("show_profile");
                    String user_show_status = documentSnapshot.getString("show_status");
                    String user_show_match = documentSnapshot.getString("show_match");
                    String user_status = documentSnapshot.getString("user_status");

                    // A missing field returns null, and the check keeps the layout's default label
                    // text in that case.
                    if (user_show_gender != null) textViewSettingsGender.setText(user_show_gender);
                    if (user_show_location != null) textViewSettingsLocation.setText(user_show_location);
                }
            }
        });
    }
}
