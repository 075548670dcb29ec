// Stand-in for Firebase Realtime Database's DatabaseError: the local tree never cancels a listener, so none is ever made.
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
