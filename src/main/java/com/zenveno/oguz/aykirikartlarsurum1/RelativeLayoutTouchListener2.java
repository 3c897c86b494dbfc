/*
 * Detects swipes on a view for NotificationsActivity. The press point saved on ACTION_DOWN is
 * compared with the release point on ACTION_UP, and a horizontal travel above MIN_DISTANCE calls
 * triggerSwipe with 0 or 1. Horizontal travel is tested before vertical, so a diagonal swipe that
 * is long on both axes counts as horizontal. Vertical swipes produce log lines only.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RelativeLayoutTouchListener2 implements View.OnTouchListener {

    private NotificationsActivity activity;

    public RelativeLayoutTouchListener2(NotificationsActivity activity) {
        this.activity = activity;
    }

    static final String logTag = "ActivitySwipeDetector";
    /**
     * The press coordinates must survive between two separate onTouch calls, which is why they are
     * fields rather than locals.
     */
    private float downX, downY, upX, upY;
    static final int MIN_DISTANCE = 100;

    public void onRightToLeftSwipe(){
        Log.i(logTag, "RightToLeftSwipe!");
        activity.triggerSwipe(0); // 0 means right-to-left swipe.
    }

    public void onLeftToRightSwipe(){
        Log.i(logTag, "LeftToRightSwipe!");
        activity.triggerSwipe(1); // 1 means left-to-right swipe.
    }

    /**
     * Only logs; vertical swipes never reach the activity.
     */
    public void onTopToBottomSwipe(){
        Log.i(logTag, "onTopToBottomSwipe!");
    }

    public void onBottomToTopSwipe(){
        Log.i(logTag, "onBottomToTopSwipe!");
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                return true; // consume the down event so the up event is delivered
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Example: down at x=100, up at x=260 gives deltaX=-160; its size beats 100 and it
                // is negative, so onLeftToRightSwipe runs and the activity gets triggerSwipe(1).
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if(Math.abs(deltaX) > MIN_DISTANCE){
                    // left or right
                    if(deltaX < 0) {
                        this.onLeftToRightSwipe();
                        return true;
                    }
                    if(deltaX > 0) {
                        this.onRightToLeftSwipe();
                        return true;
                    }
                }
                else {
                    // Reached when horizontal travel is 100 or less; only in that case does the
                    // vertical check below run.
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                }

                // swipe vertical?
                if(Math.abs(deltaY) > MIN_DISTANCE){
                    // top or down
                    if(deltaY < 0) {
                        this.onTopToBottomSwipe();
                        return true;
                    }
                    if(deltaY > 0) {
                        this.onBottomToTopSwipe();
                        return true;
                    }
                }
                else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                }

                return false; // no swipe horizontally and no swipe vertically
            }

            // ACTION_MOVE, ACTION_CANCEL and any other action return false.
            default: {
                return false;
            }
        }
    }
}
