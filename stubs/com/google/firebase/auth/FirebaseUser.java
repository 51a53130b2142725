// Stand-in for Firebase Authentication (a sign-in service, not served here): an email/password
// account of FirebaseAuth. Nothing here sets a display name or photo, so it has neither.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
