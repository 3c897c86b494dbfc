/*
 * Shows the current user's conversations, loaded through a chain of one-shot database reads. First
 * the conversation IDs under MY_CONVERSATION_UID_MATCHES/<own uid> are read, then each
 * CONVERSATIONS/<id>. When all have arrived, they are sorted newest first and the other
 * participant's USERS record is fetched for each. Only after every player arrives is
 * InboxMessagesAdaptor built and the list shown; no IDs shows the sad layout instead. Tapping a
 * row opens ChatActivity for the other user, and each resume after the first reruns onCreate, so
 * the screen is rebuilt from scratch.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class InboxActivity extends Activity {

    Session curSession;

    ListView messagesListView;
    ArrayList<Conversation> conversationsList;
    ArrayList<Player> playersList;
    DatabaseReference databaseReferenceForMyConversationUidMatches;
    ValueEventListener valueEventListenerForMyConversationUidMatches;
    RelativeLayout rlChatLoadContent;
    AVLoadingIndicatorView loadAvi;
    TextView load_content_text;
    /**
     * Filled by loadConversations; its size is the target count that getConversations waits for.
     */
    ArrayList<String> myConversationIDsList;

    Typeface alicem_font_regular;
    Typeface alicem_font_medium;
    Typeface alicem_font_bold;

    ImageView chat_back_img;
    MediaPlayer mediaPlayer;	// click sound
    ImageView whoImg;	//	current user's picture
    TextView sadTetxt1, sadText2, sadText3, sadTextMid;
    RelativeLayout sadLayout;	//	sad layout that is being displayed when user has no conversations

    /**
     * Set true at the end of onCreate; onResume flips it to false, so only resumes after the first
     * rebuild the screen.
     */
    boolean firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        curSession = new Session(InboxActivity.this);
        playersList = new ArrayList<>();
        conversationsList = new ArrayList<>();
        myConversationIDsList = new ArrayList<>();
        setContentView(R.layout.activity_inbox);

        messagesListView = findViewById(R.id.inbox_messages_list_view);
        messagesListView.setVisibility(View.GONE);

        AdView activity_ad_view;
        activity_ad_view = findViewById(R.id.adView);
        // Ads load unless the session hides them, in which case the ad area just gets a dark
        // background.
        if(!curSession.getHideAds()){
            MobileAds.initialize(InboxActivity.this,"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            activity_ad_view.loadAd(adRequest);
        }
        else{
            activity_ad_view.setBackgroundColor(Color.rgb(40,40,40));
        }

        // Load Fonts
        alicem_font_regular = Typeface.createFromAsset(getAssets(),
                "fonts/brandonregular.ttf");
        alicem_font_medium = Typeface.createFromAsset(getAssets(),
                "fonts/brandonmedium.ttf");
        alicem_font_bold = Typeface.createFromAsset(getAssets(),
                "fonts/brandonbold.ttf");

        // Created once: every later resume runs onCreate again and reuses it.
        if(mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this,R.raw.select);
        }

        chat_back_img = findViewById(R.id.chat_back_img);

        // Returns to MainActivity and finishes, so this screen leaves the back stack.
        chat_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(curSession.getItem("voiceOn").equals("Y")){
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                Intent i = new Intent(InboxActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        whoImg = findViewById(R.id.chat_my_img);
        whoImg.setImageResource(R.drawable.anon);
        setMyPicture();
        TextView chatHeaderText = findViewById(R.id.chat_header_text);
        chatHeaderText.setText("MESAJLAR");
        chatHeaderText.setTypeface(alicem_font_bold);
        rlChatLoadContent = findViewById(R.id.rl_chat_load_content);
        rlChatLoadContent.setVisibility(View.VISIBLE);
        loadAvi = findViewById(R.id.chat_load_content_avi);
        // The spinner stays visible until showConversations, handleNoConversation or a cancelled
        // read hides it.
        loadAvi.smoothToShow();
        load_content_text = findViewById(R.id.chat_load_content_text);
        load_content_text.setText("Mesajlar yükleniyor");
        load_content_text.setTypeface(alicem_font_medium);
        sadTetxt1 = findViewById(R.id.sadText1);
        sadText2 = findViewById(R.id.sadText2);
        sadText3 = findViewById(R.id.sadText3);
        sadTextMid = findViewById(R.id.sadTextmid);
        // set fonts
        sadTetxt1.setTypeface(alicem_font_bold);
        sadText2.setTypeface(alicem_font_medium);
        sadText3.setTypeface(alicem_font_medium);
        sadTextMid.setTypeface(alicem_font_regular);
        sadLayout = findViewById(R.id.sadLayout);
        sadLayout.setVisibility(View.GONE);

        // Starts the read chain: loadConversations, then getConversations, then loadPlayers, then
        // showConversations.
        loadConversations();
        firstTime = true;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(InboxActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    private void loadConversations(){
        // Conversation IDs live under the current user's firebase_uid from the session.
        databaseReferenceForMyConversationUidMatches = FirebaseDatabase.getInstance().getReference("MY_CONVERSATION_UID_MATCHES").child(curSession.getItem("firebase_uid"));
        // load the conversation ids of the current user
        valueEventListenerForMyConversationUidMatches = new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot != null){
                    for(DataSnapshot conversationIDSnaphot : dataSnapshot.getChildren()){
                        String curID = conversationIDSnaphot.getValue(String.class);
                        myConversationIDsList.add(curID);
                        System.out.println("InboxActivity new conversationID: " + curID);
                    }
                    // No IDs means the sad layout is shown; the listener is removed here because
                    // the return skips the removal at the end.
                    if(myConversationIDsList.size() == 0){
                        // there is no conversation
                        databaseReferenceForMyConversationUidMatches.removeEventListener(valueEventListenerForMyConversationUidMatches);
                        handleNoConversation();
                        return;
                    }
                    else{
                        //start to load the conversations of user
                        getConversations();
                    }
                }
                else{
                    // there is no conversation
                    handleNoConversation();
                }
                // Removing after the first delivery makes this a single read, so later database
                // changes do not add more IDs.
                databaseReferenceForMyConversationUidMatches.removeEventListener(valueEventListenerForMyConversationUidMatches);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read only the spinner is hidden and a toast shown; the sad layout
                // stays hidden.
                rlChatLoadContent.setVisibility(View.GONE);
                Toast.makeText(InboxActivity.this, "Mesajlar yüklenemedi.", Toast.LENGTH_SHORT).show();
            }
        };
        databaseReferenceForMyConversationUidMatches.addValueEventListener(valueEventListenerForMyConversationUidMatches);

    }

    private void loadPlayers(){
        System.out.println("InboxActivity loadPlayers called");
        for(int i=0;i<conversationsList.size();i++){
            final Conversation curConversation = conversationsList.get(i);
            String cur_p_id = "";
            // The other participant is whichever UID is not the current user; if neither matches,
            // the id stays empty.
            if (curConversation.USER1_UID.equals(curSession.getItem("firebase_uid"))) {
                cur_p_id = curConversation.USER2_UID;
            } else if (curConversation.USER2_UID.equals(curSession.getItem("firebase_uid"))) {
                cur_p_id = curConversation.USER1_UID;
            }
            final DatabaseReference databaseReferenceForUsers = FirebaseDatabase.getInstance().getReference("USERS").child(cur_p_id);
            com.google.firebase.database.ValueEventListener valueEventListenerForUsers = new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot != null){
                        Player curPlayer = dataSnapshot.getValue(Player.class);
                        playersList.add(curPlayer);
                        System.out.println("InboxActivity new Player loaded");
                    }
                    // Counts are compared, so the list appears only once a player has arrived for
                    // every conversation; each listener removes itself, so every player adds at
                    // most once.
                    if(playersList.size() == conversationsList.size()){
                        showConversations();
                    }
                    databaseReferenceForUsers.removeEventListener(this);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            databaseReferenceForUsers.addValueEventListener(valueEventListenerForUsers);
        }
    }

    private void showConversations(){
        System.out.println("InboxActivity showConversations called");
        rlChatLoadContent.setVisibility(View.GONE);
        // The adapter gets the players, the sorted conversations, the three fonts and the user's
        // own uid.
        InboxMessagesAdaptor inboxMessagesAdaptor = new InboxMessagesAdaptor(playersList, conversationsList,
                alicem_font_bold, alicem_font_medium, alicem_font_regular, getLayoutInflater(),
                InboxActivity.this, curSession.getItem("firebase_uid"));
        messagesListView.setAdapter(inboxMessagesAdaptor);
        messagesListView.setDivider(null);
        messagesListView.setDividerHeight(0);
        messagesListView.setVisibility(View.VISIBLE);
        messagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    if(curSession.getItem("voiceOn").equals("Y")){
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }
                    // Position indexes the sorted conversationsList, the same list the adapter was
                    // given.
                    Conversation curConv = conversationsList.get(position);
                    String myfirebaseuid = curSession.getItem("firebase_uid");
                    String otherfirebaseuid = "";
                    if(myfirebaseuid.equals(curConv.USER1_UID)){
                        otherfirebaseuid = curConv.USER2_UID;
                    }
                    else if(myfirebaseuid.equals(curConv.USER2_UID)){
                        otherfirebaseuid = curConv.USER1_UID;
                    }
                    Intent i = new Intent(InboxActivity.this, ChatActivity.class);
                    // ChatActivity receives the other user's uid under "firebase_uid"; this
                    // activity is not finished, so back returns here.
                    i.putExtra("firebase_uid", otherfirebaseuid);
                    startActivity(i);
                }
                catch (Exception e){
                    Toast.makeText(InboxActivity.this, "Bir hata oldu :(", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstTime) {
            System.out.println("InboxActivity onResume first time");
        } else {
            System.out.println("InboxActivity onResume not first time");
            // Reruns the whole setup: new lists, views rebound, data reloaded from the database.
            // mediaPlayer is kept because its field is already set.
            onCreate(null);
        }
        firstTime = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the click sound player created in onCreate.
        mediaPlayer.release();
    }

    private void handleNoConversation(){
        System.out.println("InboxActivity handleNoConversations called");
        rlChatLoadContent.setVisibility(View.GONE);
        sadLayout.setVisibility(View.VISIBLE);
    }

    private void getConversations(){
        // One single-read listener per ID; conversations may arrive in any order, so completion is
        // judged by count.
        for(int i=0;i<myConversationIDsList.size();i++){
            final DatabaseReference databaseReferenceForConversations = FirebaseDatabase.getInstance().getReference("CONVERSATIONS")
                    .child(myConversationIDsList.get(i));
            com.google.firebase.database.ValueEventListener valueEventListenerForConversations = new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot != null){
                        Conversation curConversation = dataSnapshot.getValue(Conversation.class);
                        System.out.println("InboxActivity received new conversation:" + dataSnapshot.getKey());
                        conversationsList.add(curConversation);
                        // When the last conversation arrives, the list is sorted before players
                        // are loaded, so the list order matches the sorted order.
                        if(conversationsList.size() == myConversationIDsList.size()){
                            arrangeConversationOrder();
                            loadPlayers();
                        }
                    }
                    databaseReferenceForConversations.removeEventListener(this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            databaseReferenceForConversations.addValueEventListener(valueEventListenerForConversations);
        }
    }

    private void setMyPicture(){
        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(), curSession, whoImg);
    }

    private Date convertStringToDate(String str){
        Date date;
        // Expects day/month/year hour:minute. An unparseable value falls back to the current time,
        // so it sorts as the newest.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            date = formatter.parse(str);
        } catch (Exception e) {
            System.out.println("InboxActivity converStringToDate exception: " + e);
            date = new Date();
        }
        return date;
    }

    private void arrangeConversationOrder(){
        // The parameter names are swapped, so compare(a, b) compares b's date with a's and the
        // result is newest first. For example, if a is at 10:00 and b at 11:00 on the same day,
        // 11:00 compared with 10:00 is positive, a goes after b, and b is listed first.
        Collections.sort(conversationsList, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation o2, Conversation o1) {
                return convertStringToDate(o1.LAST_MESSAGE_DATE).compareTo(convertStringToDate(o2.LAST_MESSAGE_DATE));
            }
        });
    }

}
