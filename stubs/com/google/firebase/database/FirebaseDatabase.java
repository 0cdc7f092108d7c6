// Stand-in for Firebase Realtime Database, which the Maven registry does not serve: the database
// is a JSON object in a local file (see DatabaseReference).
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        // Each call makes a new instance; Firebase returns one shared instance.
        return new FirebaseDatabase();
    }

    /** The root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }
}
