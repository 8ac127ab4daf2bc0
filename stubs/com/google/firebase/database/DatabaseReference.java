// Stand-in for Firebase Realtime Database (not served here): a path in the in-memory tree of
// FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Checks no characters, unlike the real child, which rejects '.', '#', '$', '[' and ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /**
     * Writes at once; the real setValue returns a Task.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** Answers once, later on the main thread, with what is stored here at that time. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean denied;
                synchronized (database) {
                    denied = database.readsDenied;
                }
                if (denied) {
                    listener.onCancelled(new DatabaseError("Permission denied"));
                } else {
                    listener.onDataChange(new DataSnapshot(database.read(path)));
                }
            }
        });
    }
}
