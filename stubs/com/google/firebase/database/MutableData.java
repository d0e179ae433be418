// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.MutableData): the
// value a transaction handler reads and replaces.
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
