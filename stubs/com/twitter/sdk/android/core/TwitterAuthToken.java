// Stand-in for the Twitter OAuth token/secret pair that AuthenticationManager hands to
// Firebase's TwitterAuthProvider.getCredential.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
