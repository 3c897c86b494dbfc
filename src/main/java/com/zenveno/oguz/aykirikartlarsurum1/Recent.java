/*
 * Plain record of a question id, answer id, Firebase uid and like and dislike counts. It is
 * created either empty, with the public fields set later, or complete through the five-argument
 * constructor.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class Recent {
    public String QUESTION_ID;
    public String ANSWER_ID;
    public String FIREBASE_UID;
    public int LIKE_COUNT;
    public int DISLIKE_COUNT;

    public Recent(){}
    public Recent(String QUESTION_ID, String ANSWER_ID, String FIREBASE_UID, int LIKE_COUNT, int DISLIKE_COUNT){
        this.QUESTION_ID = QUESTION_ID;
        this.ANSWER_ID = ANSWER_ID;
        this.FIREBASE_UID = FIREBASE_UID;
        this.LIKE_COUNT = LIKE_COUNT;
        this.DISLIKE_COUNT = DISLIKE_COUNT;
    }
}
