/*
 * Registers itself on the pager in the constructor. On each scroll step it sets the scale and
 * elevation of the card being left and the card coming in, both taken from the adapter's
 * CardViews. transformPage is empty, so all the work runs through onPageScrolled.
 */
package com.github.rubensousa.viewpagercards;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * Lifts and enlarges the card in focus while a card pager scrolls, and lowers the one leaving.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final float SCALE = 0.1f;

    private CardAdapter adapter;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float base = adapter.getBaseElevation();
        // Example: at position 2 with offset 0.25, card 2 gets focus 0.75 (scale 1.075, elevation
        // 6.25 × base) and card 3 gets focus 0.25 (scale 1.025, elevation 2.75 × base).
        lift(adapter.getCardViewAt(position), 1 - positionOffset, base);
        if (position + 1 < adapter.getCount()) {
            lift(adapter.getCardViewAt(position + 1), positionOffset, base);
        }
    }

    private static void lift(CardView card, float focus, float base) {
        if (card == null) {
            return;
        }
        card.setScaleX(1 + SCALE * focus);
        card.setScaleY(1 + SCALE * focus);
        // Focus 1 gives 8 × base, which is the max elevation both adapters set.
        card.setCardElevation(base + base * 7 * focus);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
