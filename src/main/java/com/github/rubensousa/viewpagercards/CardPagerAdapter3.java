/*
 * Builds every answer card in the constructor and copies each player's picture into the card's
 * circle image. The pages are kept in mPages, so the pager only attaches and detaches them.
 * Because the pages live as long as the adapter, getCardViewAt returns a card for every position
 * from the start.
 */
package com.github.rubensousa.viewpagercards;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveno.oguz.aykirikartlarsurum1.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The other players' answers to vote on, each card with its player's photo. answersList and
 * circularImageViewList go by position. The cards are made here at once, as the vote screen sets
 * their click listeners right after handing the adapter to a pager that has not laid them out yet.
 */
public class CardPagerAdapter3 extends PagerAdapter implements CardAdapter {

    private List<View> mPages;
    private List<CardView> mViews;
    private float mBaseElevation;
    public List<String> answersList;
    public List<CircleImageView> circularImageViewList;

    public CardPagerAdapter3(List<String> answersList, List<ImageView> imageViewList) {
        this.answersList = answersList;
        circularImageViewList = new ArrayList<>();
        mPages = new ArrayList<>();
        mViews = new ArrayList<>();

        for (int i = 0; i < answersList.size(); i++) {
            // imageViewList must have at least as many entries as answersList, since both are read
            // with the same index.
            ImageView player_img = imageViewList.get(i);
            View view = LayoutInflater.from(player_img.getContext()).inflate(R.layout.adapter3, null);
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(answersList.get(i));

            CircleImageView userImage = view.findViewById(R.id.usr_img);
            // The card shows the same Drawable object as the source image; nothing is loaded
            // again.
            userImage.setImageDrawable(player_img.getDrawable());
            circularImageViewList.add(userImage);

            CardView cardView = view.findViewById(R.id.cardView);
            if (mBaseElevation == 0) {
                mBaseElevation = cardView.getCardElevation();
            }
            cardView.setMaxCardElevation(mBaseElevation * 8);
            mPages.add(view);
            mViews.add(cardView);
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
        return answersList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view is handed out each time. destroyItem only detaches it, so it has no parent
        // when it is added back.
        View view = mPages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // mPages keeps the view, unlike CardPagerAdapter, which clears its slot.
        container.removeView((View) object);
    }
}
