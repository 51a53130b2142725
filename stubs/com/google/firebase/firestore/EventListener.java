// Stand-in for com.google.firebase.firestore.EventListener of the Firebase SDK (not served here): the
// callback of a snapshot listener, called on the main thread.
package com.google.firebase.firestore;

public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
