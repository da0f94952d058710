// Stand-in for Firebase's DatabaseReference: a path into the stand-in's JSON tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DatabaseReference {
    private final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    public DatabaseReference child(String child) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = child;
        return new DatabaseReference(childPath);
    }

    /**
     * Reads the value at this path and hands it to the listener on the main thread, or an error
     * when the tree can't be read or has no value there.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Object value;
        try {
            value = new JSONObject(readTree());
            for (String key : path) {
                value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
            }
        } catch (IOException | JSONException e) {
            value = null;
        }
        final Object found = value;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (found != null) {
                    listener.onDataChange(new DataSnapshot(found));
                } else {
                    // A missing value gives onCancelled here, while Firebase reports it through
                    // onDataChange with a null snapshot value. The tree is read once, so no later
                    // updates follow.
                    listener.onCancelled(new DatabaseError());
                }
            }
        });
        return listener;
    }

    private static String readTree() throws IOException {
        String file = System.getProperty("recall.flags");
        try (InputStream in = file != null ? new FileInputStream(file) : DatabaseReference.class.getResourceAsStream("flags.json")) {
            if (in == null) {
                throw new IOException("flags.json not found");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
