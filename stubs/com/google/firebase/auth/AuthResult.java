// Stand-in for Firebase Authentication AuthResult in this project (in-memory, this process only).
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
