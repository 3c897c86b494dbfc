/*
 * Turns a list of MarketItem objects into store rows for a ListView. Fonts are loaded once in the
 * constructor. getView inflates a fresh row on every call, fills in the title, price, icon and
 * background, and swaps the cart icon for a purchased one when the item is not purchasable. The
 * list is kept by reference, so row positions follow the order in which MarketActivity added the
 * items.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MarketItemsAdapter extends BaseAdapter
{
    ArrayList<MarketItem> marketItemsList;
    Activity activity;
    LayoutInflater layoutInflater;
    private Typeface alicem_font_regular;
    private Typeface alicem_font_medium;
    private Typeface alicem_font_bold;

    public MarketItemsAdapter(Activity activity, ArrayList<MarketItem> marketItemsList)
    {
        this.marketItemsList = marketItemsList;
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        this.alicem_font_regular = Typeface.createFromAsset(activity.getAssets(), "fonts/brandonregular.ttf");
        this.alicem_font_medium = Typeface.createFromAsset(activity.getAssets(), "fonts/brandonmedium.ttf");
        this.alicem_font_bold = Typeface.createFromAsset(activity.getAssets(), "fonts/brandonbold.ttf");
    }

    @Override
    public int getCount() {
        return marketItemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return marketItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID; the product ID is read from the MarketItem itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View marketItemView;
        // convertView is ignored, so every call builds a new row. MarketActivity's
        // getViewByPosition relies on this to get a complete row for off-screen positions.
        marketItemView = layoutInflater.inflate(R.layout.market_item_layout,parent,false);

        MarketItem curMarketItem = marketItemsList.get(position);

        TextView header = marketItemView.findViewById(R.id.header_txt);
        TextView price = marketItemView.findViewById(R.id.price_txt);
        ImageView ico = marketItemView.findViewById(R.id.market_ico);
        RelativeLayout rl_root = marketItemView.findViewById(R.id.menu_item_root);

        header.setTypeface(alicem_font_bold);
        price.setTypeface(alicem_font_regular);

        header.setText(curMarketItem.getItemHeader());
        // The price is wrapped in italic markup with a lira sign appended, so "4,99" shows as
        // italic "4,99 ₺".
        price.setText(Html.fromHtml("<i>" + curMarketItem.getItemPrice() + " ₺</i>"));
        ico.setImageDrawable(curMarketItem.getItemDrawable());
        rl_root.setBackgroundColor(curMarketItem.getBackgroundColor());

        // Rows for purchasable items keep the layout's default cart icon.
        if(!curMarketItem.isShowPurchaseIcon())
        {
            ImageView pchsd_ico = marketItemView.findViewById(R.id.add_to_cart_ico);
            pchsd_ico.setImageResource(R.drawable.market_purchased);
        }

        return marketItemView;
    }
}
