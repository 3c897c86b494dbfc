/*
 * Runs a one-to-one chat screen with the user whose Firebase uid arrives in the launching intent,
 * backed by Firebase Realtime Database. Startup is a chain of one-shot reads: the other user's
 * profile under USERS, then the conversation id stored under MY_CONVERSATION_UID_MATCHES, then the
 * conversation's CONVERSATION_MESSAGES_ID, after which a child listener streams every message into
 * messagesList. The loadedAll flag splits that stream into an initial history load, which ends
 * when a message's uuid equals the conversation's LAST_MESSAGE_UUID, and a live phase where only
 * other people's messages are appended. If no conversation exists, the empty chat is shown at
 * once, and the first sent message creates the message node, the conversation and the uid matches
 * for both users. Persistent listeners and both media players are released in onDestroy.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * All state lives in fields because the anonymous Firebase listeners and click handlers created in
 * onCreate and prepareChatView read and write it across callbacks on the main thread.
 */
public class ChatActivity extends Activity {

    Typeface alicem_font_regular, alicem_font_medium, alicem_font_bold;
    ImageView whoImg, chat_back_img, chatSendIco;

    TextView load_content_text, whoText;
    EditText chatEditText;

    /**
     * References stay null until their stage of the startup chain or the first send reaches them,
     * which is why onDestroy guards each removal.
     */
    DatabaseReference databaseReferenceForMyConversationUidMatches, databaseReferenceForOtherUser, databaseReferenceForConversations, databaseReferenceForConversationMessages;
    ValueEventListener valueEventListenerForMyConversationUidMatches, valueEventListenerForOtherUser, valueEventListenerForConversations;
    ChildEventListener childEventListenerForConversationMessages;

    ListView messagesListView;
    MessagesAdaptor messagesAdaptor;
    ArrayList<Message> messagesList;
    RelativeLayout editText_rl;

    /**
     * otherUserFirebaseUid comes from the intent; the local user's uid is always read from
     * curSession with the key "firebase_uid".
     */
    String otherUserFirebaseUid, otherChatUserNameLimited;

    RelativeLayout load_rl;

    Conversation curConversation;
    /**
     * conversationID keys CONVERSATIONS and conversationMessagesID keys CONVERSATION_MESSAGES; a
     * null conversationID is how the send handler knows a conversation still has to be created.
     */
    String conversationID, conversationMessagesID;

    AVLoadingIndicatorView avi;

    Player otherChatUser;

    /**
     * mediaPlayer plays the select sound for taps and sends, new_message_media_player plays on
     * incoming messages; both are created here once and released in onDestroy.
     */
    MediaPlayer mediaPlayer, new_message_media_player;

    /**
     * While false, onChildAdded only buffers history into messagesList; once true, it treats
     * arrivals as live messages, so it must be true before prepareChatView runs.
     */
    boolean loadedAll;

    Session curSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the first layout already has no
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadedAll = false;
        setContentView(R.layout.activity_chat);

        AndroidBug5497Workaround.assistActivity(ChatActivity.this);

        new_message_media_player = MediaPlayer.create(ChatActivity.this, R.raw.newmessage);

        messagesList = new ArrayList<>();
        mediaPlayer = MediaPlayer.create(ChatActivity.this, R.raw.select);

        alicem_font_regular = Typeface.createFromAsset(getAssets(), "fonts/brandonregular.ttf");
        alicem_font_medium = Typeface.createFromAsset(getAssets(), "fonts/brandonmedium.ttf");
        alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");

        curSession = new Session(ChatActivity.this);

        AdView adView = findViewById(R.id.adView);
        // The banner ad is requested only when the session does not hide ads; otherwise the empty
        // ad view is painted dark gray, rgb(40,40,40).
        if(!curSession.getHideAds())
        {
            MobileAds.initialize(ChatActivity.this, "ca-app-pub-0000000000000000~0000000000");

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else
        {
            adView.setBackgroundColor(Color.rgb(40,40,40));
        }

        // getExtras() must be non-null here, so the activity has to be started with a
        // "firebase_uid" extra naming the other user.
        otherUserFirebaseUid = getIntent().getExtras().getString("firebase_uid");

        load_content_text = findViewById(R.id.chat_load_content_text);
        load_content_text.setText("Konuşma yükleniyor");
        load_content_text.setTypeface(alicem_font_medium);

        // Header, message list and input stay hidden while only the loading panel with its spinner
        // shows; showOtherUserInfos and prepareChatView reveal them later.
        whoImg = findViewById(R.id.chat_my_img);
        whoImg.setVisibility(View.INVISIBLE);

        whoText = findViewById(R.id.chat_header_text);
        whoText.setVisibility(View.INVISIBLE);
        whoText.setTypeface(alicem_font_bold);

        messagesListView = findViewById(R.id.messages);
        messagesListView.setVisibility(View.GONE);

        chatEditText = findViewById(R.id.chatEditText);

        chatSendIco = findViewById(R.id.chatSendIco);

        editText_rl = findViewById(R.id.editTextRl);

        load_rl = findViewById(R.id.rl_chat_load_content);
        load_rl.setVisibility(View.VISIBLE);
        editText_rl.setVisibility(View.GONE);

        avi = findViewById(R.id.chat_load_content_avi);
        avi.smoothToShow();

        chat_back_img = findViewById(R.id.chat_back_img);

        chat_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound is played only when the session item "voiceOn" is exactly "Y"; seekTo(0)
                // rewinds the player so repeated taps replay the clip from the start.
                if (curSession.getItem("voiceOn").equals("Y")) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                finish();
            }
        });

        // This node holds the id of the conversation between the local user (first key) and the
        // other user (second key) as a plain string.
        databaseReferenceForMyConversationUidMatches = FirebaseDatabase.getInstance().getReference("MY_CONVERSATION_UID_MATCHES").child(curSession.getItem("firebase_uid")).child(otherUserFirebaseUid);

        // Used as a one-shot read: it removes itself at the end of onDataChange, so the lookup
        // runs once per activity.
        valueEventListenerForMyConversationUidMatches = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String convID = null;
                if (dataSnapshot != null) {
                    // A missing node or a value that is not a String leaves convID null, which
                    // takes the no-conversation path below.
                    try {
                        convID = dataSnapshot.getValue(String.class);
                    }
                    catch (Exception e) {}
                }
                if (convID != null) {
                    System.out.println("ChatActivity previous record found: " + convID);
                    // Reset before history starts streaming so every existing message is buffered
                    // rather than treated as live.
                    loadedAll = false;
                    conversationID = convID;
                    databaseReferenceForConversations = FirebaseDatabase.getInstance().getReference("CONVERSATIONS").child(conversationID);
                    // This persistent listener keeps curConversation in step with the server, so
                    // read marks and sends write back the latest summary fields.
                    databaseReferenceForConversations.addValueEventListener(valueEventListenerForConversations);
                    // A second, one-shot listener on the same node reads the messages id once; it
                    // removes itself because every later conversation write, such as the read
                    // marks from onChildAdded, would otherwise attach another child listener and
                    // duplicate each message.
                    final DatabaseReference databaseReferenceForConversationsOnce = FirebaseDatabase.getInstance().getReference("CONVERSATIONS").child(conversationID);
                    ValueEventListener valueEventListenerForConversationsOnce = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot != null) {
                                curConversation = dataSnapshot.getValue(Conversation.class);
                                conversationMessagesID = curConversation.CONVERSATION_MESSAGES_ID;
                                databaseReferenceForConversationMessages = FirebaseDatabase.getInstance().getReference("CONVERSATION_MESSAGES").child(conversationMessagesID);
                                databaseReferenceForConversationMessages.addChildEventListener(childEventListenerForConversationMessages);
                                databaseReferenceForConversationsOnce.removeEventListener(this);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    };
                    databaseReferenceForConversationsOnce.addValueEventListener(valueEventListenerForConversationsOnce);
                }
                else {
                    System.out.println("ChatActivity no previous conversation record found");
                    loadedAll = true;
                    // No stored conversation means no history to wait for, so the empty chat opens
                    // immediately and the first send creates everything.
                    prepareChatView();
                }
                databaseReferenceForMyConversationUidMatches.removeEventListener(valueEventListenerForMyConversationUidMatches);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        databaseReferenceForOtherUser = FirebaseDatabase.getInstance().getReference("USERS").child(otherUserFirebaseUid);

        // One-shot read of the other user's profile; it fills the header and then starts the
        // conversation lookup, which makes the profile read the first step of the chain.
        valueEventListenerForOtherUser = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    try {
                        // A failed mapping or a null name is logged and leaves the header hidden,
                        // while the chain still continues below.
                        otherChatUser = dataSnapshot.getValue(Player.class);
                        System.out.println("ChatActivity otherChatUser got " + otherChatUser.name);
                        showOtherUserInfos();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The match lookup only starts once the profile has been read, so
                // otherChatUserNameLimited is already set by the time createNewConversation logs
                // it; a missing profile leaves it null but still lets the chat load.
                databaseReferenceForMyConversationUidMatches.addValueEventListener(valueEventListenerForMyConversationUidMatches);
                databaseReferenceForOtherUser.removeEventListener(valueEventListenerForOtherUser);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Entry point of the startup chain; everything else in onCreate only prepares listeners
        // that this read sets in motion.
        databaseReferenceForOtherUser.addValueEventListener(valueEventListenerForOtherUser);

        // Firebase calls onChildAdded once for each existing child and again for each new one, so
        // one listener serves both the history load and live updates.
        childEventListenerForConversationMessages = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                if (dataSnapshot != null) {
                    try {
                        Message newMessage = dataSnapshot.getValue(Message.class);

                        // Every arriving message marks the conversation as read for whichever side
                        // the local user is, writing the whole curConversation back; that write
                        // also comes back through valueEventListenerForConversations.
                        if (curConversation != null && conversationID != null) {
                            //mark the conversation as read
                            try {
                                if (curConversation.USER1_UID.equals(curSession.getItem("firebase_uid"))) {
                                    curConversation.USER1_SEEN = "Y";

                                    FirebaseDatabase.getInstance().getReference("CONVERSATIONS").child(conversationID).setValue(curConversation);
                                }
                                else if (curConversation.USER2_UID.equals(curSession.getItem("firebase_uid"))) {
                                    curConversation.USER2_SEEN = "Y";

                                    FirebaseDatabase.getInstance().getReference("CONVERSATIONS").child(conversationID).setValue(curConversation);
                                }
                            }
                            catch (Exception e) {

                            }

                        }
                        // Example: with three stored messages whose third uuid equals
                        // LAST_MESSAGE_UUID, the first two are only buffered and the third
                        // triggers prepareChatView with all three rows; if curConversation is null
                        // the equals call throws and the catch below logs it.
                        if (!loadedAll) {
                            //initial load
                            messagesList.add(newMessage);

                            //check if this was the last message in the conversation
                            if (newMessage.uuid.equals(curConversation.LAST_MESSAGE_UUID)) {
                                loadedAll = true;
                                prepareChatView();
                            }
                        } else {
                            // In live mode the local user's own messages are skipped because the
                            // send handler already appended them; adding them here too would show
                            // each sent message twice.
                            System.out.println("ChatActivity childEventListenerForConversationMessages: " + newMessage.messageContent);
                            if (!newMessage.senderFirebaseUid.equals(curSession.getItem("firebase_uid"))) {
                                //received a message from someone else
                                if (curSession.getItem("voiceOn").equals("Y")) {
                                    new_message_media_player.seekTo(0);
                                    new_message_media_player.start();

                                }
                                //add the message to the chat
                                messagesList.add(newMessage);

                                messagesAdaptor.notifyDataSetChanged();
                                // Selecting the last adapter position scrolls the list to the
                                // newest message.
                                messagesListView.setSelection(messagesListView.getAdapter().getCount() - 1);
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Mirrors the server copy of the conversation into curConversation on every change; read
        // marks and sends modify this object and write the whole of it back.
        valueEventListenerForConversations = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    curConversation = dataSnapshot.getValue(Conversation.class);
                    System.out.println("ChatActivity received new conversation data");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Shortens the name to its first 10 characters, e.g. "abcdefghijkl" becomes "abcdefghij";
     * substring throws for shorter names such as "abc", and the catch then keeps the full name.
     */
    private void showOtherUserInfos() {
        try {
            otherChatUserNameLimited = otherChatUser.name.substring(0, 10);
        }
        catch (Exception e) {
            otherChatUserNameLimited = otherChatUser.name;
        }

        Animation playerNameAnim = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.antishrinkdelayed2_x);

        whoText.setVisibility(View.VISIBLE);
        whoImg.setVisibility(View.VISIBLE);

        whoText.setText(otherChatUserNameLimited);
        whoText.startAnimation(playerNameAnim);

        whoImg.setVisibility(View.VISIBLE);

        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), otherChatUser, otherUserFirebaseUid, whoImg);

        // Tapping the photo opens FullScreenImageActivity for any type other than "ANON", passing
        // social_id for "FB", the name for "TWT" and no param for other types; any exception, such
        // as a null type, shows an error toast.
        whoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (otherChatUser != null && !otherChatUser.type.equals("ANON")) {
                        Intent i = new Intent(ChatActivity.this, FullScreenImageActivity.class);
                        i.putExtra("type", otherChatUser.type);
                        if (otherChatUser.type.equals("FB")) {
                            i.putExtra("param", otherChatUser.social_id);
                        }
                        else if (otherChatUser.type.equals("TWT")) {
                            i.putExtra("param", otherChatUser.name);
                        }
                        startActivity(i);
                    }
                }
                catch (Exception e) {
                    Toast.makeText(ChatActivity.this, "Bir hata meydana geldi :(", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Swaps the loading panel for the message list and input bar and binds the adapter to the
     * shared messagesList, so later add calls plus notifyDataSetChanged show up; it runs once,
     * either after history finishes or when no conversation exists.
     */
    private void prepareChatView() {
        load_rl.setVisibility(View.GONE);
        editText_rl.setVisibility(View.VISIBLE);
        messagesListView.setVisibility(View.VISIBLE);

        messagesListView.setDivider(null);

        messagesAdaptor = new MessagesAdaptor(ChatActivity.this, messagesList, curSession.getItem("firebase_uid"), alicem_font_regular, alicem_font_medium);
        messagesListView.setAdapter(messagesAdaptor);

        // The selection is skipped for an empty list, where the last position would be -1.
        if (messagesList.size() > 0) {
            messagesListView.setSelection(messagesListView.getAdapter().getCount() - 1);
        }

        chatEditText.setTypeface(alicem_font_medium);

        chatSendIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = chatEditText.getText().toString();

                // Blank input is ignored without sound or network writes.
                if (filterContent(content)) {

                    if (curSession.getItem("voiceOn").equals("Y")) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }

                    // The random uuid is later stored as LAST_MESSAGE_UUID, which is how the next
                    // history load recognises its last message.
                    String uniqueID = UUID.randomUUID().toString();

                    Message message = new Message(content, getMessageDate(), curSession.getItem("firebase_uid"), uniqueID);

                    //send the message away!
                    if (conversationID == null) {
                        //create the new conversation
                        System.out.println("ChatActivity ConversationID null");
                        DatabaseReference newConversationMessagesRef = FirebaseDatabase.getInstance().getReference("CONVERSATION_MESSAGES").push();
                        conversationMessagesID = newConversationMessagesRef.getKey();
                        newConversationMessagesRef.push().setValue(message);
                        System.out.println("ChatActivity new conversationMessagesID: " + conversationMessagesID);
                        createNewConversation(message);
                    } else {
                        //update the current conversation
                        curConversation.LAST_MESSAGE = message.messageContent;
                        curConversation.LAST_MESSAGE_DATE = getMessageDateWithDayAndStuff();
                        curConversation.LAST_MESSAGE_UUID = message.uuid;
                        if (curConversation.USER1_UID.equals(curSession.getItem("firebase_uid"))) {
                            curConversation.USER1_SEEN = "Y";
                            curConversation.USER2_SEEN = "N";
                        } else if (curConversation.USER2_UID.equals(curSession.getItem("firebase_uid"))) {
                            curConversation.USER2_SEEN = "Y";
                            curConversation.USER1_SEEN = "N";
                        }
                        FirebaseDatabase.getInstance().getReference("CONVERSATIONS").child(conversationID).setValue(curConversation);
                        FirebaseDatabase.getInstance().getReference("CONVERSATION_MESSAGES").child(conversationMessagesID).push().setValue(message);
                    }

                    // The message is appended locally right away; the live listener skips it when
                    // the server echoes it back.
                    messagesListView.scheduleLayoutAnimation();

                    messagesList.add(message);

                    messagesAdaptor.notifyDataSetChanged();

                    messagesListView.clearFocus();

                    // Posting the selection defers it until the list has laid out the new row, so
                    // the scroll reaches the message just added.
                    messagesListView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Select the last row so it will scroll into view...
                            messagesListView.setSelection(messagesListView.getAdapter().getCount() - 1);
                        }
                    });

                    chatEditText.setText("");

                    try {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the soft keyboard's state; any failure here is
                        // ignored.
                        imm.toggleSoftInput(0, 0);
                    } catch (Exception e) {
                    }
                }
                else {
                    System.out.println("ChatActivity filterContent returned false");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Each removal sits in its own try because the references are still null when the chain
        // never reached that stage, such as a new chat where nothing was sent.
        super.onDestroy();
        try {
            databaseReferenceForConversationMessages.removeEventListener(childEventListenerForConversationMessages);
        }
        catch (Exception e) {

        }
        try {
            databaseReferenceForConversations.removeEventListener(valueEventListenerForConversations);
        }
        catch (Exception e) {

        }
        mediaPlayer.release();
        new_message_media_player.release();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Writes the mirrored uid match so the other user's lookup finds this same conversation id,
     * then constructs a ChatPushNotificationSender with the other uid and the local user's name.
     */
    private void notifyOtherUser() {
        FirebaseDatabase.getInstance().getReference("MY_CONVERSATION_UID_MATCHES").child(otherUserFirebaseUid).child(curSession.getItem("firebase_uid")).setValue(conversationID);
        new ChatPushNotificationSender(otherUserFirebaseUid, curSession.getItem("name"));
    }

    /**
     * Creates the conversation with the local user as USER1 and seen flags "Y" for the sender and
     * "N" for the other side, so it must run after conversationMessagesID is set.
     */
    private void createNewConversation(Message lastMessage) {
        curConversation = new Conversation(curSession.getItem("firebase_uid"), otherUserFirebaseUid, conversationMessagesID, lastMessage.messageContent, getMessageDateWithDayAndStuff(), lastMessage.uuid, "Y", "N");
        DatabaseReference newConversationsReference = FirebaseDatabase.getInstance().getReference("CONVERSATIONS").push();
        // The pushed key becomes conversationID, and its listener is attached before the write so
        // curConversation follows the server from the start.
        conversationID = newConversationsReference.getKey();
        databaseReferenceForConversations = FirebaseDatabase.getInstance().getReference("CONVERSATIONS").child(conversationID);
        databaseReferenceForConversations.addValueEventListener(valueEventListenerForConversations);
        newConversationsReference.setValue(curConversation);

        FirebaseDatabase.getInstance().getReference("MY_CONVERSATION_UID_MATCHES").child(curSession.getItem("firebase_uid")).child(otherUserFirebaseUid).setValue(conversationID);

        System.out.println("ChatActivity new conversationID: " + conversationID);

        // loadedAll is already true on this path, so the first message, already written under this
        // node, arrives in live mode and is skipped as the local user's own.
        databaseReferenceForConversationMessages = FirebaseDatabase.getInstance().getReference("CONVERSATION_MESSAGES").child(conversationMessagesID);
        databaseReferenceForConversationMessages.addChildEventListener(childEventListenerForConversationMessages);

        notifyOtherUser();

        // The start log stores only day/month/year, together with the sender's name and the
        // shortened other name.
        SimpleDateFormat sdfr = new SimpleDateFormat("dd/MM/yyyy");
        String date = sdfr.format(new Date());

        //add the log
        FirebaseDatabase.getInstance().getReference("CONVERSATION_START_LOGS").push().setValue(new ConversationStartLog(curSession.getItem("name"), otherChatUserNameLimited, date));
    }

    /**
     * Day/month/year plus 24-hour hour:minute, used for the conversation's LAST_MESSAGE_DATE.
     */
    private String getMessageDateWithDayAndStuff() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyy HH:mm");
        return sdf.format(new Date());
    }

    /**
     * Hour and minute only, in 24-hour form, stored on each Message.
     */
    private String getMessageDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date());
    }

    /**
     * Only plain spaces are removed before the emptiness check: "   " becomes "" and returns
     * false, while " hi " becomes "hi" and returns true.
     */
    private boolean filterContent(String content) {
        System.out.println("ChatActivity filterContent received: " + content);
        try {
            if (content == null) {
                System.out.println("ChatActivity content null");
                return false;
            }

            String replaced = content.replace(" ", "");

            if (replaced == null) {
                System.out.println("ChatActivity filterContent replaced null");
                return false;
            }

            if (replaced.length() == 0) {
                System.out.println("ChatActivity filterContent replace length 0");
                return false;
            }

            return true;
        }
        catch (Exception e) {
            System.out.println("ChatActivity filterContent exception: " + e);
            return false;
        }
    }
}
