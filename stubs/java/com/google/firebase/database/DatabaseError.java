/*
 * Stand-in for the Firebase Realtime Database (DatabaseError): carries the message of a read
 * that failed (the server could not be reached or gave no JSON).
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
