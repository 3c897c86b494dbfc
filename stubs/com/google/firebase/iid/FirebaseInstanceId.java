// Stand-in for Firebase Instance ID (FirebaseInstanceId) in this project (in-memory, this process only).
// The token is made once per process and stays the same.
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String TOKEN_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        token = randomChars(11) + ":APA91b" + randomChars(134);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    private static String randomChars(int count) {
        SecureRandom random = new SecureRandom();
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length()));
        }
        return new String(chars);
    }
}
