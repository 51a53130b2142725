package com.teldazo.loome.Extra;

import android.content.Context;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

/**
 * Presence of the signed-in user: screens call UserStatus("online") when they come to the
 * foreground and UserStatus("offline") when they leave.
 */
public class StatusClass {
    Context context;
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

    public StatusClass(Context context) {
        this.context = context;
    }

    /**
     * Updates user_status and user_online (now) in users/{uid}, which the user lists and the chat
     * toolbar read. The user is looked up on each call; with nobody signed in nothing is written.
     */
    public void UserStatus(String status) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            HashMap<String, Object> hashMapStatus = new HashMap<>();
            hashMapStatus.put("user_status", status);
            hashMapStatus.put("user_online", Timestamp.now());
            firebaseFirestore.collection("users").document(firebaseUser.getUid()).update(hashMapStatus);
        }
    }
}
