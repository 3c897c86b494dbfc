/*
 * Fits the text to the view's box by laying it out in a StaticLayout, with a copy of the view's
 * paint, at falling sizes and applying the first size whose height fits. The fit is redone when
 * layout changes the view's size and whenever the text changes. Both paths use resizeText and the
 * largest size, which is read at construction.
 */
package com.github.rubensousa.viewpagercards;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that lowers its text size, one pixel at a time down to 8sp, until its text fits its
 * box. The size set in the layout is the largest it uses.
 */
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once, after the superclass has applied the layout's size, so later shrinking never
        // lowers this ceiling.
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resizeText(right - left, bottom - top);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    private void resizeText(int width, int height) {
        int w = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int h = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first layout the width and height are 0, so a text change then does nothing
        // and the fit waits for onLayout.
        if (w <= 0 || h <= 0 || mMaxTextSize == 0) {
            return;
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // Example: at a density of 2.0 the floor is 16px; starting at 40px the loop tries 40, 39,
        // … down to 17 and stops at the first that fits, or ends at 16 without measuring it.
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, w, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= h) {
                break;
            }
            size -= 1;
        }
        // The size is set in pixels because it was measured in pixels; setting it in sp would
        // scale it again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
