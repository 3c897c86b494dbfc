/*
 * Adapter that builds one inbox row per conversation, showing the other player's name cut to ten
 * characters, the last message text and its time. Rows come from two parallel lists read by the
 * same position: conversation i is shown with player i. getView decides which side of the
 * conversation the local user is on by comparing myFirebaseUid with both user uids. That side's
 * seen flag decides whether the avatar gets a coloured border, and the other side's uid goes to
 * the photo loader.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class InboxMessagesAdaptor extends BaseAdapter {
    /**
     * Read with the same index as conversationsList in getView, so it must be in the same order
     * and at least as long.
     */
    ArrayList<Player> playersList;
    ArrayList<Conversation> conversationsList;
    Activity activity;
    Typeface alicem_font_bold;
    Typeface alicem_font_medium;
    Typeface alicem_font_regular;
    LayoutInflater layoutInflater;
    /**
     * Compared with USER1_UID and USER2_UID to pick which seen flag applies to the local user and
     * which uid belongs to the other player.
     */
    String myFirebaseUid;


    public InboxMessagesAdaptor(ArrayList<Player> playersList, ArrayList<Conversation> conversationsList, Typeface alicem_font_bold, Typeface alicem_font_medium, Typeface alicem_font_regular,LayoutInflater layoutInflater,Activity activity, String myFirebaseUid) {
        this.playersList = playersList;
        this.conversationsList = conversationsList;
        this.alicem_font_bold = alicem_font_bold;
        this.alicem_font_medium = alicem_font_medium;
        this.alicem_font_regular = alicem_font_regular;
        this.layoutInflater = layoutInflater;
        this.activity = activity;
        this.myFirebaseUid = myFirebaseUid;

    }

    @Override
    public int getCount() {
        // The row count comes only from the conversations list.
        return this.conversationsList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.conversationsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call, and the parent only supplies layout params
        // because attachToRoot is false.
        View v = this.layoutInflater.inflate(R.layout.inbox_chat_message_layout, viewGroup, false);

        Conversation curConversation = this.conversationsList.get(i);
        Player curPlayer = this.playersList.get(i);

        ImageView playerImage = v.findViewById(R.id.inbox_chat_who_img);
        TextView playerName = v.findViewById(R.id.inbox_chat_who_name);
        TextView snapshot = v.findViewById(R.id.inbox_chat_message_snapshot);
        TextView lastTime = v.findViewById(R.id.inbox_chat_message_last_send_time);

        playerName.setTypeface(alicem_font_medium);
        snapshot.setTypeface(alicem_font_regular);
        lastTime.setTypeface(alicem_font_regular);

        playerName.setText(limitPlayerName(curPlayer.name));
        snapshot.setText(curConversation.LAST_MESSAGE);
        lastTime.setText(curConversation.LAST_MESSAGE_DATE);

        // If the local uid matches neither user, no border is set and this initial value is what
        // reaches the photo loader.
        String otherFirebaseUid = "";
        // Example: when USER1_UID equals myFirebaseUid, the other player is USER2 and the local
        // user's flag is USER1_SEEN.
        if(curConversation.USER1_UID.equals(myFirebaseUid)){
            otherFirebaseUid = curConversation.USER2_UID;
            if(curConversation.USER1_SEEN.equals("N")){
                // The cast requires the layout's image view to be a CircleImageView; any other
                // type throws ClassCastException.
                CircleImageView ciw =  (CircleImageView) playerImage;
                ciw.setBorderColor(Color.parseColor("#abce45"));
            }
        }else if(curConversation.USER2_UID.equals(myFirebaseUid)) {
            otherFirebaseUid = curConversation.USER1_UID;
            if(curConversation.USER2_SEEN.equals("N")){
                CircleImageView ciw =  (CircleImageView) playerImage;
                ciw.setBorderColor(Color.parseColor("#abce45"));
            }
        }

        // Runs after the border is set, with the uid chosen above.
        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(activity,curPlayer,otherFirebaseUid,playerImage);

        return v;

    }

    /**
     * Names of ten characters or fewer come back unchanged; a twelve-character name keeps only its
     * characters at index 0 to 9.
     */
    private String limitPlayerName(String playerName){

        String limitedName = playerName;
        if(playerName.length()>10){
            limitedName = playerName.substring(0,10);
        }

        return limitedName;

    }
}
