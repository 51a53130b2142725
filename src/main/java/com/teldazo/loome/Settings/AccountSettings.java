/*
 * Loads user_email and user_mobile from users/{me} into two edit boxes and writes both back,
 * trimmed, in one update per Save tap. Save becomes usable only after the load returns. Each tap
 * then sends an update and reports the result in a toast. The screen stays open whether the update
 * succeeds or fails.
 */
package com.teldazo.loome.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Account settings: the e-mail and mobile stored in users/{me} (user_email, user_mobile), shown
 * and saved.
 */
public class AccountSettings extends AppCompatActivity {

    /**
     * Both are set when the activity is constructed. onCreate calls getUid on firebaseUser, so a
     * signed-in user is required.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * The uid is cached in onCreate and used for both the read and every save.
     */
    String currentUser;

    Toolbar toolbarAccount;
    EditText editTextAccountEmail, editTextAccountMobile;
    Button buttonAccountSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_settings);
        // Needs the signed-in user above and must run before the document path is built.
        currentUser = firebaseUser.getUid();

        toolbarAccount = findViewById(R.id.toolbarAccount);
        editTextAccountEmail = findViewById(R.id.editTextAccountEmail);
        editTextAccountMobile = findViewById(R.id.editTextAccountMobile);
        buttonAccountSave = findViewById(R.id.buttonAccountSave);

        setSupportActionBar(toolbarAccount);
        getSupportActionBar().setTitle(R.string.toolbar_title_account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarAccount.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Save stays disabled until the stored values are shown.
        firebaseFirestore.collection("users").document(currentUser).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // A missing field gives null, which shows as an empty box.
                editTextAccountEmail.setText(documentSnapshot.getString("user_email"));
                editTextAccountMobile.setText(documentSnapshot.getString("user_mobile"));
                // Enabled only after both boxes hold the stored values.
                buttonAccountSave.setEnabled(true);
            }
        });

        buttonAccountSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new map per tap, so each save sends exactly these two fields and leaves the
                // rest of the document alone.
                Map<String, Object> account = new HashMap<>();
                // Unlike the profile editor, an empty box is stored as "" rather than null.
                account.put("user_email", editTextAccountEmail.getText().toString().trim());
                account.put("user_mobile", editTextAccountMobile.getText().toString().trim());
                // update fails if users/{me} does not exist; the failure listener below then shows
                // the error.
                firebaseFirestore.collection("users").document(currentUser).update(account).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Only a toast on success; the activity stays open.
                        Toast.makeText(AccountSettings.this, R.string.account_updated, Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Shows the exception's message, with no retry logic.
                        Toast.makeText(AccountSettings.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
