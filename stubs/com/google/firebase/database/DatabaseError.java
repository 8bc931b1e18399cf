// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory tree never cancels a
// listener, so none is ever made; it exists for ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
