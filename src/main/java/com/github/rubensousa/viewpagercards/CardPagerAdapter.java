/*
 * Inflates one card per answer string when the pager asks for it and records its CardView by
 * position, so ShadowTransformer can reach it through getCardViewAt. The first inflated card's
 * elevation becomes the base for every card after it.
 */
package com.github.rubensousa.viewpagercards;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenveno.oguz.aykirikartlarsurum1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's answer cards, one page each; each card has a change (power-up) button. The cards
 * are made when the pager shows them, so getCardViewAt is null before that.
 */
public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    private List<CardView> mViews;
    private float mBaseElevation;
    public List<String> mData;

    public CardPagerAdapter(List<String> mData) {
        this.mData = mData;
        mViews = new ArrayList<>();

        // Five null slots let instantiateItem and destroyItem set positions 0 to 4 directly,
        // without adding entries first.
        for (int i = 0; i < 5; i++) {
            mViews.add(null);
        }
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.adapter, container, false);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(mData.get(position));

        container.addView(view);
        CardView cardView = view.findViewById(R.id.cardView);

        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        // ShadowTransformer raises the focused card to eight times the base, so the max elevation
        // is set to match.
        cardView.setMaxCardElevation(mBaseElevation * 8);
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Cleared so that ShadowTransformer, which skips null cards, no longer touches a card that
        // has been removed.
        mViews.set(position, null);
    }
}
