/*
 * Holds one achievement row: its title, explanation text, whether the player has earned it, and
 * its picture. The constructor sets every value once, and the class only exposes them through
 * getters, with no setters.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.graphics.drawable.Drawable;

public class Achievement {

    private String title;
    private String explanation;
    private boolean is_accomplished;
    private Drawable img;

    public Achievement(String title, String explanation, boolean is_accomplished, Drawable img) {
        this.title = title;
        this.explanation = explanation;
        this.is_accomplished = is_accomplished;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public String getExplanation() {
        return explanation;
    }

    public boolean getIsAccomplished() {
        return is_accomplished;
    }

    public Drawable getImg() {
        return img;
    }
}
