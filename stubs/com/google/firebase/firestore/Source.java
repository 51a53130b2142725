// Stand-in for com.google.firebase.firestore.Source of the Firebase SDK (not served here): where a get()
// reads from; the in-memory Firestore has one place, so all three read the same.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
