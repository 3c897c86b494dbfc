// Stand-in for the Twitter Kit entry point: MainActivity passes it to Fabric.with; once that
// has happened, TwitterAuthClient can sign in the local account.
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private static volatile boolean initialized;

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        if (authConfig == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be null.");
        }
        this.authConfig = authConfig;
    }

    @Override
    protected void onInitialize(Context context) {
        initialized = true;
    }

    /** True once Fabric.with has registered a Twitter kit (checked by TwitterAuthClient). */
    public static boolean isInitialized() {
        return initialized;
    }
}
