// Stand-in for Firebase Cloud Storage's entry point: objects are files under a local folder, the
// one named by the system property "firebase.storage.dir", else java.io.tmpdir.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(""); }

    static File root() {
        return new File(System.getProperty("firebase.storage.dir", System.getProperty("java.io.tmpdir")));
    }
}
