/*
 * Builds the pages of a ViewPager of player cards, one page per entry in mData, each showing that
 * entry's text and a round avatar copied from the ImageView at the same index of cData. The
 * constructor stores its lists in static fields, and instantiateItem and destroyItem read them by
 * page position. While pages are built and destroyed, two lists stay in step with them: mViews
 * keeps each built CardView at its position for getCardViewAt, and cwList collects the avatar
 * views. The first card inflated fixes the base elevation, and every card's maximum elevation is
 * set from it.
 */
package com.github.rubensousa.viewpagercards;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveno.oguz.aykirikartlarsurum1.R;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter2 extends PagerAdapter implements CardAdapter {

    private List<CardView> mViews;
    private float mBaseElevation;
    /**
     * These lists are static, so every instance of this adapter, and any other code reading them,
     * sees the lists passed to the most recent constructor call.
     */
    public static List<String> mData;
    public static List<ImageView> cData;
    public static List<Integer> cwIDList;
    /**
     * Holds the avatar views of the pages currently built: instantiateItem appends each one, and
     * destroyItem removes that same view.
     */
    public static List<CircleImageView> cwList;
    public static List<Integer> playerNoList;
    public static List<String> playerNamesList;
    private Context context;


    public CardPagerAdapter2(List<String> mData, List<ImageView> cData,List<Integer> cwIDList,List<Integer> playerNoList,List<String> playerNamesList) {
        CardPagerAdapter2.cwIDList = cwIDList;
        cwList = new ArrayList<>();
        CardPagerAdapter2.mData = mData;
        CardPagerAdapter2.cData = cData;
        CardPagerAdapter2.playerNoList = playerNoList;
        CardPagerAdapter2.playerNamesList = playerNamesList;
        mViews = new ArrayList<>();

        // Fills mViews with five null slots, so that set(position, ...) in instantiateItem and
        // destroyItem can replace entries by index for positions 0 to 4.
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
        // The page count follows mData, so cData and playerNamesList need at least as many
        // entries, since both are indexed by the same position.
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so reference equality
        // is enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        context = container.getContext();
        View view = null;
        try{
            view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.adapter2, container, false);
        } catch(Exception e){
            System.out.println("MEMERR : CARDPAGERADAPTER2");
            FirebaseDatabase.getInstance().getReference("ERROR").push().setValue("CARDPAGERADAPTER2 MEMORY");
        }
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(mData.get(position));


        container.addView(view);
        CardView cardView = view.findViewById(R.id.cardView);
        CircleImageView userImage = view.findViewById(R.id.usr_img);
        // Only the drawable is taken from the ImageView at this position, so the card shows the
        // same image without reusing that view.
        userImage.setImageDrawable(cData.get(position).getDrawable());
        cwList.add(userImage);

        // The base is taken from the first card only and kept afterwards. For example, a base of 4
        // gives each card a maximum elevation of 32.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        cardView.setMaxCardElevation(mBaseElevation * 8);
        mViews.set(position, cardView);
        System.out.println("OGUZ OGUZ " + String.valueOf(position));
        System.out.println("TEXTONCARD : " + playerNamesList.get(position));
        context = null;
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mViews.set(position, null);
        // List.remove(Object) matches with equals, and View keeps Object's identity equality, so
        // this removes the exact avatar instance that instantiateItem added.
        cwList.remove(((View) object).findViewById(R.id.usr_img));
        System.out.println("OGUZ DESTROY " + String.valueOf(position));

    }
}
