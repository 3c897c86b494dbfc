package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen window is not resized for the soft keyboard (Android issue 5497), so the input at
 * the bottom would sit under it. This fits the content to the part of the window left visible.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View child;
    private int usable_height_previous;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int usable_height = visible.bottom - visible.top;
        if (usable_height != usable_height_previous) {
            child.getLayoutParams().height = usable_height;
            child.requestLayout();
            usable_height_previous = usable_height;
        }
    }
}
