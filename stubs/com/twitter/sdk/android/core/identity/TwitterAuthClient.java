// Stand-in for the Twitter login client used by AuthenticationManager.authenticateTwitter: it
// signs in one fixed local account instead of opening Twitter, so the same account always
// yields the same token/secret (and thus the same Firebase credential).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final long LOCAL_USER_ID = 4200000001L;
    private static final String LOCAL_USER_NAME = "yerel_oyuncu";
    private static final String LOCAL_TOKEN = "4200000001-yerel-oyuncu-token";
    private static final String LOCAL_SECRET = "yerel-oyuncu-secret";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TwitterAuthClient() {
    }

    /**
     * Reports the local account to success on the main thread, or failure if Fabric.with was
     * never called with a Twitter kit.
     */
    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        final boolean ready = Twitter.isInitialized();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.failure(new TwitterException(
                            "Twitter kit is not initialised; call Fabric.with(context, new Twitter(config)) first."));
                    return;
                }
                TwitterAuthToken token = new TwitterAuthToken(LOCAL_TOKEN, LOCAL_SECRET);
                callback.success(new Result<>(new TwitterSession(token, LOCAL_USER_ID, LOCAL_USER_NAME)));
            }
        });
    }

    /** No login screen is opened by this stand-in, so there is no result to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
