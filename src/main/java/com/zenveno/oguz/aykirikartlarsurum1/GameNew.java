/*
 * Plain holder for a game's lists, kept in public fields with no logic. It can be built empty and
 * filled in afterwards, or built at once from six lists.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import java.util.ArrayList;

public class GameNew {

    public ArrayList<ArrayList<Integer>> DECKS;
    public ArrayList<String> FIREBASE_UIDS;
    public ArrayList<Player> PLAYERS;
    public ArrayList<Integer> POWERUPS;
    public ArrayList<RoundNew> ROUNDS;
    public ArrayList<String> USER_PRESENCES;

    public GameNew(){


    }

    /**
     * Stores the given list references directly, so later changes to those lists show through this
     * object.
     */
    public GameNew(
            ArrayList<ArrayList<Integer>> DECKS,
            ArrayList<String> FIREBASE_UIDS,
            ArrayList<Player> PLAYERS,
            ArrayList<Integer> POWERUPS,
            ArrayList<RoundNew> ROUNDS,
            ArrayList<String> USER_PRESENCES){

        this.DECKS = DECKS;
        this.FIREBASE_UIDS = FIREBASE_UIDS;
        this.PLAYERS = PLAYERS;
        this.POWERUPS = POWERUPS;
        this.ROUNDS = ROUNDS;
        this.USER_PRESENCES = USER_PRESENCES;
    }
}
