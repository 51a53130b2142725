// Stand-in for com.google.firebase.firestore.SetOptions of the Firebase SDK (not served here): how set()
// writes; merge() keeps the fields of an existing document that the data leaves out.
package com.google.firebase.firestore;

public final class SetOptions {

    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
