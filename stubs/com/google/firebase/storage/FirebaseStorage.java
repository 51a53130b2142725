// Stand-in for the Firebase Storage SDK (not served here): objects are files under the app's own
// files dir, files/storage/<path>, and their download URLs are file: URIs to them.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
