// Stand-in for Firebase Authentication AuthCredential in this project (in-memory, this process only).
// Made by FacebookAuthProvider and TwitterAuthProvider; the uid is derived from these values.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;
    final String secret;

    AuthCredential(String provider, String token, String secret) {
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }
}
