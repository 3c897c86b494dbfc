/*
 * Records who started a conversation with whom, and when, as three public String fields.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class ConversationStartLog {
    public ConversationStartLog(String name1,String name2,String date){
        STARTER_NAME = name1;
        STARTEE_NAME = name2;
        DATE = date;
    }
    public ConversationStartLog(){

    }

    public String STARTER_NAME;
    public String STARTEE_NAME;
    public String DATE;
}
