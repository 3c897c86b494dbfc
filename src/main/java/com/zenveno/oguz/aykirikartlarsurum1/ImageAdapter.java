/*
 * Feeds four fixed drawables to an adapter-backed view. getView builds a new ImageView for each
 * request and ignores the recycled view, and every item reports id 0.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {

    Integer [] drawableIDs = {R.drawable.oyna,R.drawable.guncel,R.drawable.basari,R.drawable.kazan};
    Context mycontext;

    public  ImageAdapter(Context context){
        this.mycontext = context;
    }

    @Override
    public int getCount() {
        return drawableIDs.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the drawable resource id for the position.
        return drawableIDs[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView tempCurView = new ImageView(mycontext);
        // FIT_START with adjusted bounds keeps the image's aspect ratio and aligns it to the
        // top-left.
        tempCurView.setScaleType(ImageView.ScaleType.FIT_START);
        tempCurView.setAdjustViewBounds(true);
        tempCurView.setImageResource(drawableIDs[i]);
        return tempCurView;
    }

}
