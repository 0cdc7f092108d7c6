// Stand-in for Firebase Realtime Database, which the Maven registry does not serve.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A string, a number, or null when the key is absent. */
    public Object getValue() {
        // An object comes back here as a JSONObject; Firebase gives a Map.
        return value;
    }
}
