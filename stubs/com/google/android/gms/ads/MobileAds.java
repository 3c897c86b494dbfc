// Stand-in for AdMob start-up (MobileAds.initialize with the app id) called by the activities
// that show banners; there is no ad service here, so it only checks its arguments.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Safe to call from any thread (ProfileActivityLoader calls it from doInBackground). */
    public static void initialize(Context context, String applicationCode) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
    }
}
