/*
 * Stand-in for the Firebase Realtime Database (FirebaseDatabase), a small working replacement:
 * it reads nodes over the database's REST form (see DatabaseReference) from the server
 * stand-in at DATABASE_URL.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    /** The database address; stubs/hosts points the name todoapps.example at this machine. */
    static final String DATABASE_URL = "https://todoapps.example";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
