// Stand-in for Firebase's value event listener (shrunk name i).
package com.google.firebase.database;

public interface i {
    void a(a_2 snapshot);

    void a(b error);
}
