/*
 * Binds twelve switches to twelve string flags in users/{me}. fields[i] pairs with ids[i], so both
 * arrays must keep the same length and order. All switches stay disabled until one read of the
 * document returns. Then each switch is set from its stored value, given a listener that writes
 * "yes" or "no" to its field alone, and enabled. There is no save button: each toggle sends its
 * own update.
 */
package com.teldazo.loome.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.teldazo.loome.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches for the privacy flags other screens read from users/{me}. Each change is saved at once
 * as "yes" or "no".
 */
public class PrivacyActivity extends AppCompatActivity {

    /**
     * Order must match ids. The loops index both arrays by the length of this one.
     */
    static final String[] fields = {"show_profile", "show_status", "show_match", "share_location",
            "share_birthage", "share_visits", "block_genders", "block_photos", "block_stranger",
            "allow_verified", "allow_premium", "allow_country"};
    /**
     * Layout ids of the switches, in the same order as fields.
     */
    static final int[] ids = {R.id.switchPrivacyShowProfile, R.id.switchPrivacyShowStatus,
            R.id.switchPrivacyShowMatch, R.id.switchPrivacyShareLocation, R.id.switchPrivacyShareBirthage,
            R.id.switchPrivacyShareVisits, R.id.switchPrivacyBlockGenders, R.id.switchPrivacyBlockPhotos,
            R.id.switchPrivacyBlockStranger, R.id.switchPrivacyAllowVerified, R.id.switchPrivacyAllowPremium,
            R.id.switchPrivacyAllowCountry};

    /**
     * Both are set when the activity is constructed. onCreate calls getUid on firebaseUser, so a
     * signed-in user is required.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    String currentUser;

    Toolbar toolbarPrivacy;
    /**
     * Sized to fields; each entry is filled from ids[i] in onCreate.
     */
    SwitchCompat[] switches = new SwitchCompat[fields.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        currentUser = firebaseUser.getUid();

        toolbarPrivacy = findViewById(R.id.toolbarPrivacy);
        setSupportActionBar(toolbarPrivacy);
        getSupportActionBar().setTitle(R.string.toolbar_title_privacy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarPrivacy.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        for (int i = 0; i < fields.length; i++) {
            switches[i] = findViewById(ids[i]);
            // Disabled so no toggle happens before the stored state is known.
            switches[i].setEnabled(false);
        }

        firebaseFirestore.collection("users").document(currentUser).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                for (int i = 0; i < fields.length; i++) {
                    // Final so each listener keeps its own field name.
                    final String field = fields[i];
                    // A missing field gives null, which the next line resolves by prefix.
                    String value = documentSnapshot.getString(field);
                    // Readers treat a share_ flag as on unless it is "no", and every other flag
                    // as on only when it is "yes".
                    switches[i].setChecked(field.startsWith("share_") ? !"no".equals(value) : "yes".equals(value));
                    // Set after the stored value, so showing it writes nothing.
                    switches[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Map<String, Object> privacy = new HashMap<>();
                            // The map holds one entry, so the update changes only this flag.
                            privacy.put(field, isChecked ? "yes" : "no");
                            // No listener is attached; if the update fails, the switch keeps its
                            // new position.
                            firebaseFirestore.collection("users").document(currentUser).update(privacy);
                        }
                    });
                    // Enabled last, after both its value and its listener are in place.
                    switches[i].setEnabled(true);
                }
            }
        });
    }
}
