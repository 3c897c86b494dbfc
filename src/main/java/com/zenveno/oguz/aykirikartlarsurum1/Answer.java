/*
 * Holds one answer's type, numeric ID and text; the empty constructor allows building it first and
 * setting the public fields later.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class Answer {

    public String TYPE;
    public Integer ANSWER_ID;
    public String TEXT_CONTENT;

    public Answer(){

    }

    public Answer(String TYPE, Integer ANSWER_ID, String TEXT_CONTENT){
        this.TYPE = TYPE;
        this.ANSWER_ID = ANSWER_ID;
        this.TEXT_CONTENT = TEXT_CONTENT;
    }

}
