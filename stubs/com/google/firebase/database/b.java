// Stand-in for a Firebase database error (shrunk name b).
package com.google.firebase.database;

public class b {
    private final String message;

    b(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
