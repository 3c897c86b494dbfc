package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.Context;

/**
 * A computer player of random games. The game server gives each bot an id, stored as the
 * player's social_id; the id picks its name and its picture.
 */
public class Bot {

    private static final String[] NAMES = {"Ayşe", "Mehmet", "Zeynep", "Can", "Elif", "Burak", "Deniz", "Ece", "Emre", "Selin"};
    private static final int[] IMAGES = {R.drawable.civciv, R.drawable.elephant, R.drawable.futurama, R.drawable.harambe,
            R.drawable.horseman, R.drawable.kenny, R.drawable.kitty, R.drawable.norway, R.drawable.rick, R.drawable.vader};

    private int id;

    public Bot(int id) {
        this.id = id;
    }

    public Bot(Context context, int id) {
        this(id);
    }

    public String getName() {
        return NAMES[id % NAMES.length];
    }

    public int getImage() {
        return IMAGES[id % IMAGES.length];
    }
}
