/*
 * Holds one in-game chat message: its TYPE ("EMOJI" or "TEXT" for GameChatNewAdapter), its
 * content, a ready-to-show date string, and the sender's Firebase UID, 0-based player index and
 * name.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class GameChatMessageNew {
    public String UUID,TYPE,CONTENT,DATE,SENDER_FIREBASE_UID,SENDER_NAME;
    public int SENDER_PLAYER_INDEX;

    public GameChatMessageNew(String UUID, String TYPE, String CONTENT, String DATE, String SENDER_FIREBASE_UID, int SENDER_PLAYER_INDEX, String SENDER_NAME) {
        this.UUID = UUID;
        this.TYPE = TYPE;
        this.CONTENT = CONTENT;
        this.DATE = DATE;
        this.SENDER_FIREBASE_UID = SENDER_FIREBASE_UID;
        this.SENDER_PLAYER_INDEX = SENDER_PLAYER_INDEX;
        this.SENDER_NAME = SENDER_NAME;
    }

    public GameChatMessageNew(){}
}
