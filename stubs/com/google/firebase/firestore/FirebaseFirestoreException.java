// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException of the Firebase SDK (not served
// here): the error of a failed Firestore call, e.g. an update of a document that doesn't exist.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
