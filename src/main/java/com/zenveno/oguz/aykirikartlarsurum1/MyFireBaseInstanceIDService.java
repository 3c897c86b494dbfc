package com.zenveno.oguz.aykirikartlarsurum1;

import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * REGISTRATION_TOKEN is static and holds only the latest token for the life of the process. It
 * stays null until the first refresh.
 */
public class MyFireBaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    public static String REGISTRATION_TOKEN;

    @Override
    public void onCreate() {
        System.out.println("REGISTRATION TOKEN ON CREATE");
        super.onCreate();
    }

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        REGISTRATION_TOKEN = refreshedToken;
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token under REGISTRATION_TOKENS/<my uid>, where the push senders read it. Signed
     * out there is no uid, and nothing is stored.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Session session = new Session(this);
        if (session.isSessioned()) {
            FirebaseDatabase.getInstance().getReference("REGISTRATION_TOKENS").child(session.getItem("firebase_uid")).setValue(token);
        }
    }
}
