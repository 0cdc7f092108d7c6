// Stand-in for Firebase Realtime Database, which the Maven registry does not serve: the error a
// listener gets when the database file can't be read.
package com.google.firebase.database;

public class DatabaseError {
}
