// Stand-in for com.google.firebase.firestore.ListenerRegistration of the Firebase SDK (not served here):
// the handle of a snapshot listener; remove() stops its events.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}
