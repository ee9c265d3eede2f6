/* Stand-in for the Firebase Realtime Database SDK: thrown for a value it cannot store. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
