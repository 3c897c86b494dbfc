/*
 * Data holder for one two-person conversation. It keeps both user ids, the id of its message list,
 * the last message's text, date and id, and a seen value for each user, all as public Strings.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class Conversation {
    /**
     * A no-argument constructor is required for Firebase's DataSnapshot.getValue(Class) mapping.
     */
    public Conversation(){

    }

    public Conversation(String USER1_UID,String USER2_UID,String CONVERSATION_MESSAGES_ID,String LAST_MESSAGE,String LAST_MESSAGE_DATE,String LAST_MESSAGE_UUID,String USER1_SEEN,String USER2_SEEN){
        this.USER1_UID = USER1_UID;
        this.USER2_UID = USER2_UID;
        this.CONVERSATION_MESSAGES_ID = CONVERSATION_MESSAGES_ID;
        this.LAST_MESSAGE = LAST_MESSAGE;
        this.LAST_MESSAGE_DATE = LAST_MESSAGE_DATE;
        this.LAST_MESSAGE_UUID = LAST_MESSAGE_UUID;
        this.USER1_SEEN =USER1_SEEN;
        this.USER2_SEEN =USER2_SEEN;
    }
    public String USER1_UID;
    public String USER2_UID;
    public String CONVERSATION_MESSAGES_ID;
    public String LAST_MESSAGE;
    public String LAST_MESSAGE_DATE;
    public String LAST_MESSAGE_UUID;
    public String USER1_SEEN;
    public String USER2_SEEN;
}
