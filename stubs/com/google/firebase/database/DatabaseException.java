// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.DatabaseException):
// thrown for bad paths and for values that don't map onto the class asked for.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
