// Stand-in for Firebase Realtime Database Transaction in this project (in-memory, this process only).
// DatabaseReference.runTransaction calls the handler once with the node's value under the database's
// lock, so no other write comes between its read and its write; onComplete is posted to the main thread.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object tree;

        Result(boolean success, Object tree) {
            this.success = success;
            this.tree = tree;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.tree);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
