// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.Transaction): the
// in-memory database runs the handler once, against the current value, and commits its result.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private Result() {
        }
    }

    public static Result success(MutableData resultData) {
        return new Result();
    }
}
