// Stand-in for Firebase Authentication's AuthResult: the outcome of a successful sign-up.
package com.google.firebase.auth;

public interface AuthResult {
}
