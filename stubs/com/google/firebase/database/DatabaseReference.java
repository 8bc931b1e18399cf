// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(String path) { super(path, null, null, null, 0); }

    /** A child reference; the path may hold several segments separated by '/'. */
    public DatabaseReference child(String childPath) {
        StringBuilder p = new StringBuilder(path);
        for (String s : childPath.split("/")) {
            if (!s.isEmpty()) p.append(p.length() == 0 ? "" : "/").append(s);
        }
        return new DatabaseReference(p.toString());
    }

    /** A child with a new unique key that sorts after every key pushed before it. */
    public DatabaseReference push() { return child(FirebaseDatabase.pushKey()); }

    /** The last segment of the path, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Writes (or with null removes) the value here; listeners hear of it on the main thread. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, value);
        return Tasks.forResult(null);
    }
}
