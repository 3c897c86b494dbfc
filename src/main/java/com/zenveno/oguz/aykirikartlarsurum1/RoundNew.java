package com.zenveno.oguz.aykirikartlarsurum1;

import java.util.ArrayList;

//One round: the question id with the players' answers and votes
public class RoundNew {
    /**
     * Unlike RoundFriendly, answers and votes are lists and the question id is an Integer.
     */
    public ArrayList<Answer> PLAYER_ANSWERS;
    public ArrayList<Integer> PLAYER_VOTES;
    public Integer QUESTION_ID;

    public RoundNew() {
    }

    public RoundNew(ArrayList<Answer> PLAYER_ANSWERS, ArrayList<Integer> PLAYER_VOTES, Integer QUESTION_ID) {
        // The lists are kept by reference, so later changes by the caller show up here.
        this.PLAYER_ANSWERS = PLAYER_ANSWERS;
        this.PLAYER_VOTES = PLAYER_VOTES;
        this.QUESTION_ID = QUESTION_ID;
    }
}
