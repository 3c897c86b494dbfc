// Stand-in for the AdMob ad request the project builds with new AdRequest.Builder().build()
// before AdView.loadAd / InterstitialAd.loadAd. No ad is ever served for it.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code passed to AdListener.onAdFailedToLoad: there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
