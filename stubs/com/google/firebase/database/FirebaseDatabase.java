// Stand-in for the Firebase Realtime Database (FirebaseDatabase). No server is reached: the database
// is a JSON tree read from the file named by the system property "recall.flags", or else from the
// flags.json shipped next to this class.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * The reference to the root of the tree.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }
}
