/* Stand-in for the Firebase Realtime Database SDK: the error handed to onCancelled (never raised here). */
package com.google.firebase.database;

public class DatabaseError {
}
