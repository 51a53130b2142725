// Stand-in for the Firebase Storage SDK (not served here): why an upload or a download-URL lookup
// failed.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {

    StorageException(String message) {
        super(message);
    }
}
