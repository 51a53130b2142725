// Stand-in for the Facebook core SDK's FacebookSdk (facebook-core won't start without a Facebook
// app id): only getCacheDir, the app's cache directory. The application context comes from the
// default FirebaseApp, which is set up as the app starts.
package com.facebook;

import com.google.firebase.FirebaseApp;

import java.io.File;

public final class FacebookSdk {

    public static File getCacheDir() {
        return FirebaseApp.getInstance().getApplicationContext().getCacheDir();
    }
}
