/*
 * Data holder for an emoji sent by a user: the sender's uid, the sender's name and the emoji type,
 * all public Strings, with a no-argument constructor.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class EmojiNew {
    public EmojiNew(){}

    public EmojiNew(String firebase_uid, String sender_name, String emoji_type){
        this.SENDER_FIREBASE_UID = firebase_uid;
        this.SENDER_NAME = sender_name;
        this.EMOJI_TYPE = emoji_type;
    }

    public String SENDER_FIREBASE_UID;
    public String SENDER_NAME;
    public String EMOJI_TYPE;
}
