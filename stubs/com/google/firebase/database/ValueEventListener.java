// Stand-in for the Firebase Realtime Database SDK (not served here): the callback for the data at a
// location, called on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
