// Stand-in for the Fabric kit base class: in this project the only kit is
// com.twitter.sdk.android.Twitter, registered from MainActivity through Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called by Fabric.with when this kit is registered. */
    protected void onInitialize(Context context) {
    }
}
