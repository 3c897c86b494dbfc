// Stand-in for the AdMob banner view placed in the activity layouts (id adView etc.). It shows
// no ad: it stays an empty banner-sized slot, so the activities' own background colour (used
// when ads are hidden) is all that can appear in it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private static final int BANNER_WIDTH_DP = 320;
    private static final int BANNER_HEIGHT_DP = 50;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Accepts the request; no ad will arrive, so the view keeps drawing nothing. */
    public void loadAd(AdRequest adRequest) {
        if (adRequest == null) {
            throw new IllegalArgumentException("AdRequest must not be null.");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content becomes a standard banner slot instead of filling the parent.
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize(Math.round(BANNER_WIDTH_DP * density), widthMeasureSpec);
        int height = resolveSize(Math.round(BANNER_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
