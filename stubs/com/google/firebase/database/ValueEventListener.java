// Stand-in for Firebase Realtime Database ValueEventListener in this project (in-memory, this process only).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
