// Stand-in for the Twitter Kit result wrapper; AuthenticationManager reads result.data.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
