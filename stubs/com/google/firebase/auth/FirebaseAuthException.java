// Stand-in for Firebase Authentication (a sign-in service, not served here): why creating an account
// or signing in failed; the message is the one the real service gives.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    FirebaseAuthException(String message) {
        super(message);
    }
}
