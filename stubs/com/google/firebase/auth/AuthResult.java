// Stand-in for Firebase Authentication (a sign-in service, not served here): the result of creating
// an account or signing in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
