// Stand-in for the Firebase Realtime Database SDK (not served here): thrown when stored data can't
// be converted to the class asked for, and given by DatabaseError.toException().
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
