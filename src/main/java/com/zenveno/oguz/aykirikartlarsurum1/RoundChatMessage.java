package com.zenveno.oguz.aykirikartlarsurum1;

//A chat message sent during a round
public class RoundChatMessage {
    public String from_game_name;
    public String msg;

    /**
     * Empty constructor, so the object can be created first and its public fields filled
     * afterwards.
     */
    public RoundChatMessage() {
    }

    //Constructor receiving all the necessary parameters
    public RoundChatMessage(String from_game_name,String msg) {
        this.from_game_name = from_game_name;
        this.msg = msg;
    }

}
