/*
 * Edits the signed-in user's profile text fields: one labelled row per name in fields, all filled
 * by a single read of users/{me}, all written back by one update on Save. Index i ties the steps
 * together. Row i gets label i and editTexts[i], and fields[i] is both read into and saved from
 * that box. Adding a field therefore needs its label at the same position in
 * R.array.profile_edit_labels. Save is enabled only after the load returns. It is disabled again
 * while an update is pending.
 */
package com.teldazo.loome.Profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.teldazo.loome.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the signed-in user's own text fields that ProfileActivity shows and saves them to
 * users/{me}. ProfileFragment reloads its header on resume, so it shows the changes on return.
 */
public class ProfileEditActivity extends AppCompatActivity {

    /**
     * In the order of the labels in R.array.profile_edit_labels.
     */
    static final String[] fields = {"user_name", "user_city", "user_state", "user_country",
            "user_about", "user_looking", "user_seeking", "user_marital", "user_sexual", "user_height",
            "user_weight", "user_appearance", "user_feature", "user_ethnicity", "user_bodytype",
            "user_bodyart", "user_eyecolor", "user_eyewear", "user_haircolor", "user_starsign",
            "user_jobtitle", "user_company", "user_income", "user_education", "user_language",
            "user_religion", "user_drinking", "user_smoking", "user_living", "user_relocation",
            "user_interests", "user_activities", "user_movies", "user_musics", "user_tvshows",
            "user_sports", "user_books"};

    /**
     * Both are set when the activity is constructed. onCreate calls getUid on firebaseUser, so a
     * signed-in user is required.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * The uid is cached in onCreate and used for both the read and the update.
     */
    String currentUser;

    Toolbar toolbarProfileEdit;
    LinearLayout linearLayoutProfileEditFields;
    Button buttonProfileEditSave;
    /**
     * Sized to match fields. The loop in onCreate fills the array, so it holds nulls until that
     * loop runs.
     */
    EditText[] editTexts = new EditText[fields.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activity);
        currentUser = firebaseUser.getUid();

        toolbarProfileEdit = findViewById(R.id.toolbarProfileEdit);
        linearLayoutProfileEditFields = findViewById(R.id.linearLayoutProfileEditFields);
        buttonProfileEditSave = findViewById(R.id.buttonProfileEditSave);

        setSupportActionBar(toolbarProfileEdit);
        getSupportActionBar().setTitle(R.string.toolbar_title_profile_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarProfileEdit.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This array needs at least as many entries as fields, or labels[i] throws
        // ArrayIndexOutOfBoundsException.
        String[] labels = getResources().getStringArray(R.array.profile_edit_labels);
        for (int i = 0; i < fields.length; i++) {
            // Inflated with attachToRoot false so the row gets the container's layout params. It
            // is then added explicitly below.
            View row = LayoutInflater.from(this).inflate(R.layout.profile_edit_item, linearLayoutProfileEditFields, false);
            ((TextView) row.findViewById(R.id.textViewProfileEditLabel)).setText(labels[i]);
            // Looked up on the row, not the activity, because every row reuses the same view ids.
            editTexts[i] = row.findViewById(R.id.editTextProfileEditValue);
            linearLayoutProfileEditFields.addView(row);
        }

        // Save stays disabled until the fields are filled, so an early tap cannot clear them.
        firebaseFirestore.collection("users").document(currentUser).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // getString returns null for a missing field, and setText(null) shows an empty
                // box.
                for (int i = 0; i < fields.length; i++) {
                    editTexts[i].setText(documentSnapshot.getString(fields[i]));
                }
                buttonProfileEditSave.setEnabled(true);
            }
        });

        buttonProfileEditSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        // The map always holds every field, so each save rewrites the whole text profile,
        // including fields the user left unchanged.
        Map<String, Object> profile = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {
            // Trimming turns a whitespace-only entry such as "   " into "", which the next line
            // stores as null.
            String text = editTexts[i].getText().toString().trim();
            // An emptied field is stored as null, so ProfileActivity hides its row.
            profile.put(fields[i], text.isEmpty() ? null : text);
        }
        // The null check also catches a name of only spaces. "  " trims to "", becomes null, and
        // shows the toast without any write.
        if (profile.get("user_name") == null) {
            Toast.makeText(this, R.string.please_enter_name_to_continue, Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before the write so a second tap cannot send another update while this one is
        // pending.
        buttonProfileEditSave.setEnabled(false);
        // Firestore update fails if users/{me} does not exist; that case goes to the failure
        // listener below.
        firebaseFirestore.collection("users").document(currentUser).update(profile).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(ProfileEditActivity.this, R.string.profile_updated, Toast.LENGTH_SHORT).show();
                // Closing on success returns to the calling screen.
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Re-enabled so the user can retry after the error shown in the toast.
                buttonProfileEditSave.setEnabled(true);
                Toast.makeText(ProfileEditActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
