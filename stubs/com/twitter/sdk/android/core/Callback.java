// Stand-in for the Twitter Kit result callback that AuthenticationManager passes to
// TwitterAuthClient.authorize.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
