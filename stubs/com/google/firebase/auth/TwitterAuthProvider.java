// Stand-in for Firebase Authentication TwitterAuthProvider in this project (in-memory, this process only).
package com.google.firebase.auth;

public class TwitterAuthProvider {

    private TwitterAuthProvider() {
    }

    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential("twitter.com", token, secret);
    }
}
