/*
 * Holds one store row's product ID, background colour, title, price text, icon and whether it can
 * still be bought; the constructor sets every field.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.graphics.drawable.Drawable;

public class MarketItem
{
   private int itemID,backgroundColor;
   private String itemHeader,itemPrice;
   private Drawable itemDrawable;
   /**
    * False means the product is already owned, and the adapter then shows the purchased icon on
    * that row.
    */
   boolean showPurchaseIcon;


    public MarketItem(int itemID, int backgroundColor, String itemHeader, String itemPrice, Drawable itemDrawable, boolean showPurchaseIcon) {
        this.itemID = itemID;
        this.backgroundColor = backgroundColor;
        this.itemHeader = itemHeader;
        this.itemPrice = itemPrice;
        this.itemDrawable = itemDrawable;
        this.showPurchaseIcon = showPurchaseIcon;
    }

    public int getItemID() {
        return itemID;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getItemHeader() {
        return itemHeader;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public Drawable getItemDrawable() {
        return itemDrawable;
    }

    public boolean isShowPurchaseIcon() {
        return showPurchaseIcon;
    }
}
