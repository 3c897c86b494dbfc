/*
 * Groups one round in eleven public String fields: a question id plus an answer and a vote for
 * each of player positions 1 to 5. The full constructor fills them in that order, and the empty
 * one leaves all eleven null.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

//One round: the question id and each player's answer and vote as strings
public class RoundFriendly {
    public String QUESTION_ID;
    public String PLAYER1_ANSWER;
    public String PLAYER2_ANSWER;
    public String PLAYER3_ANSWER;
    public String PLAYER4_ANSWER;
    public String PLAYER5_ANSWER;
    public String PLAYER1_VOTE;
    public String PLAYER2_VOTE;
    public String PLAYER3_VOTE;
    public String PLAYER4_VOTE;
    public String PLAYER5_VOTE;

    /**
     * Leaves every field null so the fields can be assigned one by one afterwards.
     */
    public RoundFriendly() {
    }

    //Constructor for one round
    public RoundFriendly(String QUESTION_ID, String PLAYER1_ANSWER, String PLAYER2_ANSWER, String PLAYER3_ANSWER,
                         String PLAYER4_ANSWER, String PLAYER5_ANSWER, String PLAYER1_VOTE, String PLAYER2_VOTE,
                         String PLAYER3_VOTE, String PLAYER4_VOTE, String PLAYER5_VOTE) {
        // Arguments are stored as given, with no checks, so null answers or votes are kept as
        // null.
        this.QUESTION_ID = QUESTION_ID;
        this.PLAYER1_ANSWER = PLAYER1_ANSWER;
        this.PLAYER2_ANSWER = PLAYER2_ANSWER;
        this.PLAYER3_ANSWER = PLAYER3_ANSWER;
        this.PLAYER4_ANSWER = PLAYER4_ANSWER;
        this.PLAYER5_ANSWER = PLAYER5_ANSWER;
        this.PLAYER1_VOTE = PLAYER1_VOTE;
        this.PLAYER2_VOTE = PLAYER2_VOTE;
        this.PLAYER3_VOTE = PLAYER3_VOTE;
        this.PLAYER4_VOTE = PLAYER4_VOTE;
        this.PLAYER5_VOTE = PLAYER5_VOTE;
    }

}
