/*
 * Robolectric tests for player-to-player chat, with the other phone played by writing straight
 * into the Firebase test database in the same shape its ChatActivity writes. They check that a
 * first message creates a single conversation that both players' match entries point at, and that
 * it sends exactly one push to the other player's token, caught by the test push server. They also
 * check that a message of only spaces writes nothing. The inbox test checks newest-first order,
 * the unseen border, marking a conversation seen when it is opened, and a live reply showing up in
 * an open chat.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import de.hdodenhof.circleimageview.CircleImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTest {

    /**
     * Reads my uid from the profile screen's static context, so it only works after
     * signInAnonymously.
     */
    static String me() {
        return new Session(ProfileActivity.profileActivityContext).getItem("firebase_uid");
    }

    /** Another phone signed in: its player and its push token. */
    static void otherPlayer(String uid) {
        // The token is derived from the uid so that a push can be matched to its target.
        ref("USERS").child(uid).setValue(new Player("ANON", "aykırı_" + uid, "NULL", "NULL", "NULL", "NULL", "0", "0", "10", "1", "0", "0"));
        ref("REGISTRATION_TOKENS").child(uid).setValue(uid + "-token");
    }

    /** What the other phone's ChatActivity writes when it starts a conversation with me. */
    static String conversationFrom(String uid, String text, String date) {
        // The other phone writes its first message under a new messages node, then the
        // conversation that points at that node.
        DatabaseReference messages = ref("CONVERSATION_MESSAGES").push();
        Message message = new Message(text, "10:00", uid, UUID.randomUUID().toString());
        messages.push().setValue(message);
        DatabaseReference conversation = ref("CONVERSATIONS").push();
        conversation.setValue(new Conversation(uid, me(), messages.getKey(), text, date, message.uuid, "Y", "N"));
        // Match entries are written in both directions so each side finds the same conversation
        // from its own uid.
        ref("MY_CONVERSATION_UID_MATCHES").child(uid).child(me()).setValue(conversation.getKey());
        ref("MY_CONVERSATION_UID_MATCHES").child(me()).child(uid).setValue(conversation.getKey());
        idle();
        return conversation.getKey();
    }

    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatEditText)).setText(text);
        chat.findViewById(R.id.chatSendIco).performClick();
        idle();
    }

    static String row(ListView list, int position, int textId) {
        // Builds a fresh row view from the adapter instead of reading a child of the list, so no
        // layout pass is needed.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    /** From the profile through the recent answers screen to the chat with the answer's author. */
    static ChatActivity chatFromRecent(ProfileActivity profile, String author) {
        // Seeds a recent answer by the given author. Grid position 1 opens the recent answers
        // screen, and its chat text opens a chat with that author.
        ref("RECENT").push().setValue(new Recent("1", "2", author, 0, 0));
        ((GridView) profile.findViewById(R.id.profile_grid)).performItemClick(null, 1, 1);
        GuncelNewActivity guncel = next(profile, GuncelNewActivity.class);
        guncel.findViewById(R.id.guncel_chat_txt).performClick();
        return next(guncel, ChatActivity.class);
    }

    @Test
    public void firstMessageStartsTheConversationForBothSidesAndPushesTheOtherPlayer() throws Exception {
        otherPlayer("bob");
        ProfileActivity profile = signInAnonymously();
        // Runs the token service the profile started, which writes my push token under my uid.
        Robolectric.buildService(MyFireBaseInstanceIDService.class, shadowOf(profile).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("REGISTRATION_TOKENS/" + me()).getValue());

        ChatActivity chat = chatFromRecent(profile, "bob");
        assertEquals("aykırı_bob", ((TextView) chat.findViewById(R.id.chat_header_text)).getText().toString());
        send(chat, "Merhaba");
        send(chat, "Nasılsın?");

        String conversationId = (String) read("MY_CONVERSATION_UID_MATCHES/" + me() + "/bob").getValue();
        assertEquals(conversationId, read("MY_CONVERSATION_UID_MATCHES/bob/" + me()).getValue());
        // Two messages still make only one conversation; the second one just updates LAST_MESSAGE.
        assertEquals(1, read("CONVERSATIONS").getChildrenCount());
        Conversation conversation = read("CONVERSATIONS/" + conversationId).getValue(Conversation.class);
        assertEquals("Nasılsın?", conversation.LAST_MESSAGE);
        // The other player has not seen the conversation yet.
        assertEquals("N", conversation.USER2_SEEN);
        assertEquals(2, read("CONVERSATION_MESSAGES/" + conversation.CONVERSATION_MESSAGES_ID).getChildrenCount());
        assertEquals(2, ((ListView) chat.findViewById(R.id.messages)).getAdapter().getCount());

        // Waits up to 5 s for the push. The body uses the first 10 characters of my name, and the
        // second poll shows that the second message sent no push of its own.
        JSONObject pushed = push.received.poll(5, TimeUnit.SECONDS);
        assertEquals("bob-token", pushed.getJSONArray("registration_ids").getString(0));
        String myName = new Session(chat).getItem("name");
        assertEquals(myName.substring(0, 10) + " seninle bir konuşma başlattı!", pushed.getJSONObject("notification").getString("body"));
        assertNull(push.received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aMessageOfOnlySpacesIsNotSent() {
        otherPlayer("bob");
        ChatActivity chat = chatFromRecent(signInAnonymously(), "bob");
        // Blank text writes neither a conversation nor a message, and adds no row.
        send(chat, "   ");

        assertNull(read("CONVERSATIONS").getValue());
        assertNull(read("CONVERSATION_MESSAGES").getValue());
        assertEquals(0, ((ListView) chat.findViewById(R.id.messages)).getAdapter().getCount());
    }

    @Test
    public void inboxListsNewestFirstMarksUnseenAndOpensTheConversation() throws Exception {
        otherPlayer("bob");
        otherPlayer("carol");
        ProfileActivity profile = signInAnonymously();
        // The older conversation is marked seen; the newer one stays unseen and should be listed
        // first.
        String bobs = conversationFrom("bob", "Eski mesaj", "15/02/2024 10:00");
        ref("CONVERSATIONS").child(bobs).child("USER2_SEEN").setValue("Y");
        String carols = conversationFrom("carol", "Selam", "01/03/2024 09:00");

        profile.findViewById(R.id.profile_inbox_img).performClick();
        InboxActivity inbox = next(profile, InboxActivity.class);
        ListView list = (ListView) inbox.findViewById(R.id.inbox_messages_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Names are cut to 10 characters in the inbox: "aykırı_carol" shows as "aykırı_car", while
        // "aykırı_bob" is exactly 10 and shows whole.
        assertEquals("aykırı_car", row(list, 0, R.id.inbox_chat_who_name));
        assertEquals("Selam", row(list, 0, R.id.inbox_chat_message_snapshot));
        assertEquals("aykırı_bob", row(list, 1, R.id.inbox_chat_who_name));
        int unseen = Color.parseColor("#abce45");
        assertEquals(unseen, ((CircleImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.inbox_chat_who_img)).getBorderColor());
        assertEquals(false, unseen == ((CircleImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.inbox_chat_who_img)).getBorderColor());

        list.performItemClick(null, 0, 0);
        ChatActivity chat = next(inbox, ChatActivity.class);
        ListView messages = (ListView) chat.findViewById(R.id.messages);
        assertEquals("Selam", row(messages, 0, R.id.message_txt));
        // Opening the conversation marks my side as seen.
        assertEquals("Y", read("CONVERSATIONS/" + carols + "/USER2_SEEN").getValue());

        send(chat, "Merhaba Carol");
        Conversation conversation = read("CONVERSATIONS/" + carols).getValue(Conversation.class);
        assertEquals("Merhaba Carol", conversation.LAST_MESSAGE);
        // My message marks the other side as unseen and adds a second message.
        assertEquals("N", conversation.USER1_SEEN);
        assertEquals(2, read("CONVERSATION_MESSAGES/" + conversation.CONVERSATION_MESSAGES_ID).getChildrenCount());

        // Carol's phone answers as its ChatActivity does: the conversation, then the message.
        Message reply = new Message("Naber?", "10:05", "carol", UUID.randomUUID().toString());
        conversation.LAST_MESSAGE = reply.messageContent;
        conversation.LAST_MESSAGE_UUID = reply.uuid;
        ref("CONVERSATIONS").child(carols).setValue(conversation);
        ref("CONVERSATION_MESSAGES").child(conversation.CONVERSATION_MESSAGES_ID).push().setValue(reply);
        idle();
        // The reply reaches the open chat live, as a third row.
        assertEquals(3, messages.getAdapter().getCount());
        assertEquals("Naber?", row(messages, 2, R.id.message_txt));
        assertEquals(View.VISIBLE, messages.getVisibility());
        // No push goes out for my message in a conversation that already exists.
        assertNull(push.received.poll(200, TimeUnit.MILLISECONDS));
    }
}
