// Stand-in for com.google.firebase.firestore.MetadataChanges of the Firebase SDK (not served here):
// whether snapshot listeners also hear of metadata-only changes (the in-memory Firestore has none).
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE,
    INCLUDE
}
