// Stand-in for Firebase Authentication: email/password accounts kept in memory for this process,
// with at most one user signed in at a time.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> accounts = new HashMap<>(); // by email
    private final Map<String, String> passwords = new HashMap<>(); // by email
    private volatile FirebaseUser current;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    /** The signed-in user, or null when nobody is signed in. */
    public FirebaseUser getCurrentUser() { return current; }

    public String getUid() {
        FirebaseUser u = current;
        return u == null ? null : u.getUid();
    }

    /**
     * Creates the account and signs it in; fails for a malformed email, a password under 6
     * characters or an email already registered.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new IllegalArgumentException("The password must be 6 characters long or more."));
        }
        String key = email.trim().toLowerCase();
        if (accounts.containsKey(key)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        accounts.put(key, user);
        passwords.put(key, password);
        current = user;
        return Tasks.<AuthResult>forResult(new AuthResult() { });
    }

    /** Signs an existing account in again (tests use it to act as the other side of a chat). */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase();
        FirebaseUser user = accounts.get(key);
        if (user == null || !passwords.get(key).equals(password)) {
            return Tasks.forException(new IllegalArgumentException("The email or password is wrong."));
        }
        current = user;
        return Tasks.<AuthResult>forResult(new AuthResult() { });
    }
}
