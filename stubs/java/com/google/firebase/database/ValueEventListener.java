/*
 * Stand-in for the Firebase Realtime Database (ValueEventListener): what a read of a
 * DatabaseReference reports to, on the main thread.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
