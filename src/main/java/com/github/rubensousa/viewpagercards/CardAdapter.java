package com.github.rubensousa.viewpagercards;

import android.support.v7.widget.CardView;

/**
 * A pager adapter whose pages are cards; ShadowTransformer lifts the card in focus by it.
 */
public interface CardAdapter {

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
