package com.zenveno.oguz.aykirikartlarsurum1;

import android.util.Log;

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

        // This is the only place the token is kept, because sendRegistrationToServer does nothing.
        REGISTRATION_TOKEN = refreshedToken;
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Does nothing; the token is only kept in REGISTRATION_TOKEN.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
