// Stand-in for the Firebase Realtime Database (shrunk name e). No server is reached: the database
// is a JSON tree read from the file named by the system property "recall.flags", or else from the
// flags.json shipped next to this class.
package com.google.firebase.database;

public class e {
    private static final e instance = new e();

    private e() {
    }

    public static e a() {
        return instance;
    }

    /**
     * The reference to the root of the tree.
     */
    public d b() {
        return new d(new String[0]);
    }
}
