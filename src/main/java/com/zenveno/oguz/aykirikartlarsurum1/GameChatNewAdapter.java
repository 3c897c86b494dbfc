/*
 * Feeds chat messages to a list view, building one of four row layouts for each
 * GameChatMessageNew. Emoji or text is chosen by TYPE. The row goes on the right when the sender's
 * Firebase UID equals myFirebaseUID, and otherwise on the left, where it also shows the sender's
 * name and avatar. Avatars are not downloaded per row: they are copied from the five player
 * ImageViews passed in. The message list is kept, not copied, so items the owner adds show up once
 * the adapter is refreshed.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GameChatNewAdapter extends BaseAdapter {
    private ArrayList<GameChatMessageNew> gameChatMessages;
    private String myFirebaseUID;
    private Typeface alicem_font_medium,alicem_font_regular;
    private LayoutInflater layoutInflater;
    private ImageView p1_img,p2_img,p3_img,p4_img,p5_img;
    private int myGameIndex; /* Oyundaki kacinci oyuncu oldugumuz --> Orn. P1 vs.. */

    public GameChatNewAdapter(int myGameIndex,ArrayList<GameChatMessageNew> gameChatMessages,
                              String myFirebaseUID,LayoutInflater layoutInflater,
                              Typeface alicem_font_medium,Typeface alicem_font_regular,
                              ImageView p1_img,ImageView p2_img,ImageView p3_img,ImageView p4_img,ImageView p5_img){
        this.myGameIndex = myGameIndex;
        this.gameChatMessages = gameChatMessages;
        this.myFirebaseUID = myFirebaseUID;
        this.layoutInflater = layoutInflater;
        this.alicem_font_regular = alicem_font_regular;
        this.alicem_font_medium = alicem_font_medium;
        this.p1_img = p1_img;
        this.p2_img = p2_img;
        this.p3_img = p3_img;
        this.p4_img = p4_img;
        this.p5_img = p5_img;
    }


    @Override
    public int getCount() {
        return gameChatMessages.size();
    }

    @Override
    public Object getItem(int i) {
        return gameChatMessages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an id follows the position and not the message if items
        // are inserted earlier in the list.
        return i;
    }

    /**
     * Maps an emoji key in CONTENT to a drawable. For example, "sad" gives game_emoji_cry. An
     * unknown key leaves the ImageView as the layout inflated it, and a null key throws.
     */
    private void insertEmoji(String type,ImageView emojiView){
        if(type.equals("happy")){
            emojiView.setImageResource(R.drawable.game_emoji_laugh);
        }
        else if(type.equals("angry")) {
            emojiView.setImageResource(R.drawable.game_emoji_angry);
        }
        else if(type.equals("love")) {
            emojiView.setImageResource(R.drawable.game_emoji_love);
        }
        else if(type.equals("sad")) {
            emojiView.setImageResource(R.drawable.game_emoji_cry);
        }
        else if(type.equals("weird")) {
            emojiView.setImageResource(R.drawable.game_emoji_weird);
        }
    }

    /**
     * Indexes 0 to 4 select the views of players 1 to 5. Any other index leaves the row's avatar
     * untouched. The row takes whatever drawable that header view holds at the moment the row is
     * built, so a picture loaded into the header later only reaches rows built after it.
     */
    private void inserPlayerImage(int player_index,ImageView playerImg){
        if(player_index == 0) playerImg.setImageDrawable(p1_img.getDrawable());
        else if(player_index == 1) playerImg.setImageDrawable(p2_img.getDrawable());
        else if(player_index == 2) playerImg.setImageDrawable(p3_img.getDrawable());
        else if(player_index == 3) playerImg.setImageDrawable(p4_img.getDrawable());
        else if(player_index == 4) playerImg.setImageDrawable(p5_img.getDrawable());
    }

    /**
     * Layout for other players' emoji messages: date, sender name and avatar around the emoji.
     */
    private View inflateEmojiMessageLeft(ViewGroup viewGroup,GameChatMessageNew curMessage){
        View row = layoutInflater.inflate(R.layout.game_new_chat_emoji_left_layout,viewGroup,false);
        TextView senttime = row.findViewById(R.id.date_txt);
        ImageView sender_img = row.findViewById(R.id.chat_sender_img);
        TextView sender_name = row.findViewById(R.id.message_sender_name_txt);
        ImageView emojiType = row.findViewById(R.id.emoji_content);
        senttime.setTypeface(alicem_font_regular);
        sender_name.setTypeface(alicem_font_medium);
        senttime.setText(curMessage.DATE);
        sender_name.setText(curMessage.SENDER_NAME);
        insertEmoji(curMessage.CONTENT,emojiType);
        inserPlayerImage(curMessage.SENDER_PLAYER_INDEX,sender_img);
        return row;
    }

    /**
     * The user's own emoji rows show only the date and the emoji, with no name or avatar.
     */
    private View inflateEmojiMessageRight(ViewGroup viewGroup,GameChatMessageNew curMessage){
        View row = layoutInflater.inflate(R.layout.game_new_chat_emoji_layout,viewGroup,false);
        TextView senttime = row.findViewById(R.id.date_txt);
        senttime.setTypeface(alicem_font_regular);
        senttime.setText(curMessage.DATE);
        ImageView emojiType = row.findViewById(R.id.emoji_content);
        insertEmoji(curMessage.CONTENT,emojiType);
        return row;
    }

    /**
     * Layout for other players' text messages: sender name, avatar, message text and date.
     */
    private View inflateTextMessasgeLeft(ViewGroup viewGroup,GameChatMessageNew curMessage){
        View row = layoutInflater.inflate(R.layout.game_new_chat_message_left_layout,viewGroup,false);
        ImageView sender_img = row.findViewById(R.id.chat_sender_img);
        TextView sender_name = row.findViewById(R.id.message_sender_name_txt);
        TextView message = row.findViewById(R.id.message_txt);
        TextView senttime = row.findViewById(R.id.date_txt);

        sender_name.setTypeface(alicem_font_medium);
        message.setTypeface(alicem_font_medium);
        senttime.setTypeface(alicem_font_regular);

        senttime.setText(curMessage.DATE);
        message.setText(curMessage.CONTENT);
        sender_name.setText(curMessage.SENDER_NAME);
        inserPlayerImage(curMessage.SENDER_PLAYER_INDEX,sender_img);

        return row;
    }

    /**
     * The user's own text rows carry only the message text and the date.
     */
    private View inflateTextMessageRight(ViewGroup viewGroup,GameChatMessageNew curMessage){
        View row = layoutInflater.inflate(R.layout.game_new_chat_message_layout,viewGroup,false);
        TextView message = row.findViewById(R.id.message_txt);
        TextView senttime = row.findViewById(R.id.date_txt);
        message.setTypeface(alicem_font_medium);
        senttime.setTypeface(alicem_font_regular);
        message.setText(curMessage.CONTENT);
        senttime.setText(curMessage.DATE);
        return  row;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = null;
        GameChatMessageNew curMessage = gameChatMessages.get(i);

        // The layout is picked in two steps, type and then sender. For example, TYPE "EMOJI" with
        // CONTENT "love" from myFirebaseUID gives the right-side emoji row with game_emoji_love. A
        // TYPE other than "EMOJI" or "TEXT" leaves row null, and null is returned.
        if(curMessage.TYPE.equals("EMOJI") == true){
            // If myFirebaseUID is null, every message falls to the left-side layout. A null
            // SENDER_FIREBASE_UID throws here.
            if(curMessage.SENDER_FIREBASE_UID.equals(myFirebaseUID) == true){
                row = inflateEmojiMessageRight(viewGroup,curMessage);
            }
            else{
                row = inflateEmojiMessageLeft(viewGroup,curMessage);
            }
        }
        else if(curMessage.TYPE.equals("TEXT")){
            if(curMessage.SENDER_FIREBASE_UID.equals(myFirebaseUID) == true){
                row = inflateTextMessageRight(viewGroup,curMessage);
            }
            else{
                row = inflateTextMessasgeLeft(viewGroup,curMessage);
            }
        }

        return row;
    }
}
