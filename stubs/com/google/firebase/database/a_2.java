// Stand-in for a Firebase data snapshot (shrunk name a_2): the value found at a path.
package com.google.firebase.database;

public class a_2 {
    private final Object value;

    a_2(Object value) {
        this.value = value;
    }

    public Object a() {
        return value;
    }
}
