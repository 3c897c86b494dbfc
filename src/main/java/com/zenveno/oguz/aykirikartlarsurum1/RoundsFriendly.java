/*
 * Bundles ten RoundFriendly references, ROUND_1 to ROUND_10, into one object. The ten-argument
 * constructor assigns them in parameter order, and the empty constructor leaves all ten null.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

//Holds the 10 ROUND objects of a game
public class RoundsFriendly {
    public RoundFriendly ROUND_1;
    public RoundFriendly ROUND_2;
    public RoundFriendly ROUND_3;
    public RoundFriendly ROUND_4;
    public RoundFriendly ROUND_5;
    public RoundFriendly ROUND_6;
    public RoundFriendly ROUND_7;
    public RoundFriendly ROUND_8;
    public RoundFriendly ROUND_9;
    public RoundFriendly ROUND_10;

    /**
     * Any round that is never assigned stays null.
     */
    public RoundsFriendly() {
    }

    public RoundsFriendly(RoundFriendly ROUND_1, RoundFriendly ROUND_2, RoundFriendly ROUND_3, RoundFriendly ROUND_4, RoundFriendly ROUND_5, RoundFriendly ROUND_6, RoundFriendly ROUND_7, RoundFriendly ROUND_8, RoundFriendly ROUND_9, RoundFriendly ROUND_10) {
        // References are stored, not copied, so later changes to a passed RoundFriendly show
        // through here.
        this.ROUND_1 = ROUND_1;
        this.ROUND_2 = ROUND_2;
        this.ROUND_3 = ROUND_3;
        this.ROUND_4 = ROUND_4;
        this.ROUND_5 = ROUND_5;
        this.ROUND_6 = ROUND_6;
        this.ROUND_7 = ROUND_7;
        this.ROUND_8 = ROUND_8;
        this.ROUND_9 = ROUND_9;
        this.ROUND_10 = ROUND_10;
    }

}
