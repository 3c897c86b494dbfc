/*
 * Holds one chat message: its text, a display date string, the sender's Firebase uid and an id;
 * the empty constructor allows creation by reflection.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class Message {
    public String messageContent;
    public String messageDate;
    public String senderFirebaseUid;
    public String uuid;

    public Message() {

    }

    public Message(String messageContent, String messageDate, String senderFirebaseUid, String uuid) {
        this.messageContent = messageContent;
        this.messageDate = messageDate;
        this.senderFirebaseUid = senderFirebaseUid;
        this.uuid = uuid;
    }

}
