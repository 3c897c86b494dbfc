/*
 * Supplies rows for a list of chat messages. getView picks a layout by comparing each message's
 * sender uid with the current user's uid: own messages use message_layout, all others use
 * message_layout_left. It then fills the text and date with the fonts passed to the constructor.
 * The adapter keeps the caller's list by reference, so count and items always reflect that list's
 * current contents.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MessagesAdaptor extends BaseAdapter {

    private LayoutInflater layoutInflater;
    String myFirebaseUid;
    /**
     * Same list object the caller passed in; it is not copied.
     */
    ArrayList<Message> messagesList;
    Typeface alicemFontRegular;
    Typeface alicemFontMedium;

    public MessagesAdaptor(Activity activity, ArrayList<Message> messagesList, String myFirebaseUid, Typeface regularFont, Typeface mediumFont) {
        this.messagesList = messagesList;
        this.myFirebaseUid = myFirebaseUid;
        this.alicemFontRegular = regularFont;
        this.alicemFontMedium = mediumFont;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messagesList.size();
    }

    @Override
    public Object getItem(int i) {
        return messagesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids are not stable when the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Message curMessage = messagesList.get(i);
        View messageView;
        // A message whose senderFirebaseUid is null throws here.
        if (curMessage.senderFirebaseUid.equals(myFirebaseUid)) {
            messageView = layoutInflater.inflate(R.layout.message_layout, parent, false);
        } else {
            messageView = layoutInflater.inflate(R.layout.message_layout_left, parent, false);
        }

        TextView messageText = messageView.findViewById(R.id.message_txt);
        messageText.setTypeface(alicemFontMedium);
        messageText.setText(curMessage.messageContent);

        TextView dateText = messageView.findViewById(R.id.date_txt);
        dateText.setTypeface(alicemFontRegular);
        dateText.setText(curMessage.messageDate);
        return messageView;
    }
}
