// Stand-in for a Firebase database error (shrunk name b).
package com.google.firebase.database;

public class b {
}
