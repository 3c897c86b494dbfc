/*
 * Runs the waiting lobby of a friendly game. It shows the join code, fills in player avatars as
 * slots under FRIENDLY_GAMES/<game_key> are taken, and hands everything to FriendlyGameActivity
 * when the start button is pressed. onCreate reads the key and player count from the launching
 * intent, then attaches Firebase value listeners to the five PLAYER_n slots, IS_GAME_ACTIVE,
 * POWERUPS and ROUNDS. Player listeners raise a shared join counter that drives the waiting text
 * and reveals the start block once nobody is missing. A 200 ms poll marks the lobby ready when
 * both POWERUPS and ROUNDS have arrived, and starts the game itself if the button was pressed
 * earlier.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FriendlyGameLobyActivity extends AppCompatActivity {

    /**
     * Full game key, used for every database path under FRIENDLY_GAMES.
     */
    String game_key;
    /**
     * The key without its first character; this is the code displayed, copied and shared with
     * friends.
     */
    String game_key_shown;
    PlayerFriendly player1;
    PlayerFriendly player2;
    PlayerFriendly player3;
    PlayerFriendly player4;
    PlayerFriendly player5;
    String powerUps;
    RoundsFriendly roundsFriendly;
    ImageView p1_img,p2_img,p3_img,p4_img,p5_img;
    Typeface alicem_font_regular,alicem_font_medium,alicem_font_bold;
    /**
     * Player count from the intent (0 if the extra is missing); it picks the 3, 4 or 5 avatar
     * layout and decides whether player 4 and 5 extras are sent on start.
     */
    int total_player_count;
    /**
     * Number of slot updates that met the join condition so far; the waiting text shows
     * total_player_count minus this value.
     */
    int how_many_players_inside;
    DialogInterface.OnClickListener yes_no_dialog_on_click_listener;
    AVLoadingIndicatorView avi;
    DatabaseReference curGameRef;
    AnimationManager animationManager;
    Session cur_session;
    MediaPlayer mediaPlayer;
    MediaPlayer dingMediaPlayer;
    DatabaseReference powerUpsRef;
    ValueEventListener powerUpsListener;
    /**
     * Each listener is kept so it can be removed later from the same reference it was added to, in
     * removeEventListeners.
     */
    ValueEventListener player1Listener,player2Listener,player3Listener,player4Listener,player5Listener;
    DatabaseReference player1Ref,player2Ref,player3Ref,player4Ref,player5Ref,gameActiveRef;
    DatabaseReference roundsRef;
    ValueEventListener roundsListener;
    /**
     * Set true by the poll once powerUps and roundsFriendly are both non-null, and never reset
     * afterwards, so the start button can start at once from then on.
     */
    boolean isInfosComplete;
    /**
     * The handler and runnable together form the readiness poll. The poll stops reposting itself
     * when info is complete, and startGame and onDestroy remove it.
     */
    Handler handler;
    Runnable runnable;
    ValueEventListener gameActiveListener;
    /**
     * Set when start is pressed before the info is complete, so that the poll calls startGame as
     * soon as both values arrive.
     */
    boolean shouldStart;
    ProgressDialog progressDialog;
    TextView waiting_player_count_text_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendly_game_loby);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cur_session = new Session(FriendlyGameLobyActivity.this);
        mediaPlayer = MediaPlayer.create(FriendlyGameLobyActivity.this, R.raw.select);
        dingMediaPlayer = MediaPlayer.create(FriendlyGameLobyActivity.this, R.raw.ding);
        how_many_players_inside = 0;
        isInfosComplete = false;
        shouldStart = false;
        handler = new Handler();
        powerUps = null;
        roundsFriendly = null;
        // The Handler is created on the UI thread in onCreate, so this runnable already runs
        // there, and runOnUiThread executes startGame immediately.
        runnable = new Runnable() {
            @Override
            public void run() {
                //check whether powerups and rounds are set
                //if so, unlock activity
                if((powerUps != null)
                        && (roundsFriendly != null)){
                    isInfosComplete = true;
                    // Only the deferred case is handled here. If the button had not been pressed
                    // yet, the button itself calls startGame later, because it sees
                    // isInfosComplete as true.
                    if(shouldStart){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startGame();
                            }
                        });
                    }
                }

                // Reposts every 200 ms until both values exist. For example, if ROUNDS arrives
                // after 1 second, about five checks run before the poll stops.
                if(!isInfosComplete){
                    handler.postDelayed(this, 200);
                }
            }
        };

        // The first check runs 200 ms after onCreate, so listener callbacks have a chance to fill
        // powerUps and roundsFriendly first.
        handler.postDelayed(runnable, 200);

        game_key = getIntent().getStringExtra("game_key");
        System.out.println("FriendlyGameLobyActivity called with key: " + game_key);

        // game_key must be non-null here because substring is called on it. A key of length 7
        // gives a 6-character code.
        game_key_shown = game_key.substring(1);
        System.out.println("FriendlyGameLobyActivity shown key: " + game_key_shown);

        total_player_count = getIntent().getIntExtra("how_many_players",0);

        alicem_font_regular = Typeface.createFromAsset(getAssets(),  "fonts/brandonregular.ttf");
        alicem_font_medium = Typeface.createFromAsset(getAssets(),  "fonts/brandonmedium.ttf");
        alicem_font_bold = Typeface.createFromAsset(getAssets(),  "fonts/brandonbold.ttf");

        // The view must be bound before setHowManyPlayersWaitingText runs, since that method
        // writes into it. With nobody counted yet, a four-player game shows "4 oyuncu bekleniyor".
        waiting_player_count_text_view = findViewById(R.id.waiting_how_many_players_txt);
        waiting_player_count_text_view.setTypeface(alicem_font_medium);

        //set how many players are waiting
        setHowManyPlayersWaitingText();

        avi = findViewById(R.id.friendly_game_loby_avi);
        avi.show();

        EditText code_edt_txt = findViewById(R.id.friendly_game_code_edit_text);
        TextView copy_txt = findViewById(R.id.friendly_game_copy_code_txt);
        TextView share_txt = findViewById(R.id.friendly_game_code_share_txt);
        final TextView friendly_game_start_block_txt = findViewById(R.id.friendly_game_start_block_text);
        friendly_game_start_block_txt.setTypeface(alicem_font_medium);
        final ImageView wat_img = findViewById(R.id.friendly_game_code_wat);

        animationManager = new AnimationManager();
        // The help icon gets the same looping button animation that the start image gets later in
        // setHowManyPlayersWaitingText.
        animationManager.MainActivity_StartNasilButonAnim(getApplicationContext(), wat_img);

        code_edt_txt.setText(game_key_shown);
        code_edt_txt.setTypeface(alicem_font_medium);
        code_edt_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click sounds play only when the session item voiceOn equals "Y". seekTo(0)
                // rewinds the player so that quick repeated taps replay the sound from the start.
                if(cur_session.getItem("voiceOn").equals("Y")){
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                // The code placed on the clipboard is the shortened shown key, not game_key.
                setClipboard(getApplicationContext(), game_key_shown);
                Toast.makeText(FriendlyGameLobyActivity.this, "Kod kopyalandı!", Toast.LENGTH_SHORT).show();
            }
        });

        copy_txt.setTypeface(alicem_font_medium);
        share_txt.setTypeface(alicem_font_medium);

        LinearLayout code_share_layout = findViewById(R.id.friendly_game_code_share_layout);
        LinearLayout code_copy_layout = findViewById(R.id.friendly_game_copy_code_layout);
        code_copy_layout.setClickable(true);
        code_share_layout.setClickable(true);
        // The copy layout repeats the edit-text click action, so tapping either one copies the
        // code.
        code_copy_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cur_session.getItem("voiceOn").equals("Y")){
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                setClipboard(getApplicationContext(), game_key_shown);
                Toast.makeText(FriendlyGameLobyActivity.this, "Kod kopyalandı!", Toast.LENGTH_SHORT).show();
            }
        });

        code_share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cur_session.getItem("voiceOn").equals("Y")){
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                // Sends the shown code as plain text through ACTION_SEND, and the system lets the
                // user pick the receiving app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, game_key_shown);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        wat_img.setClickable(true);
        wat_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cur_session.getItem("voiceOn").equals("Y")){
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                // An information dialog only; its single button just dismisses it, and dismissal
                // errors are ignored.
                new AlertDialog.Builder(FriendlyGameLobyActivity.this)
                        .setTitle("Bu nedir?")
                        .setMessage("Bu kod, arkadaşlarınızın oyuna girerken kullanacağı koddur." +
                                " Kodu kopyalayabilir veya \"Kodu paylaş\" butonunu kullanarak " +
                                "arkadaşlarınızla paylaşabilirsiniz.\n" +
                                "Eğer elinizde paylaşacak bir arkadaş yoksa arkadaş edinmeyi deneyebilirsiniz.")
                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    dialog.dismiss();
                                }catch(Exception e){

                                }
                            }
                        })
                        .setIcon(getResources().getDrawable(R.drawable.watthis))
                        .show();
            }
        });

        // Shared by both buttons of the back-press dialog. Only BUTTON_POSITIVE acts, and "Hayır"
        // simply lets the dialog close.
        yes_no_dialog_on_click_listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Listeners are removed before IS_GAME_ACTIVE is written as "N". This stops this
                // activity's own gameActiveListener from reacting to that write and showing the "a friend closed
                // the game" dialog to the player who left. The other clients still receive the
                // "N".
                if(which == DialogInterface.BUTTON_POSITIVE){
                    //mark the game as inactive in the database
                    removeEventListeners();

                    FirebaseDatabase.getInstance().getReference("FRIENDLY_GAMES")
                            .child(game_key).child("IS_GAME_ACTIVE").setValue("N");

                    //intent to main
                    Intent i = new Intent(FriendlyGameLobyActivity.this, MainActivity.class);
                    // CLEAR_TOP removes activities above an existing MainActivity in the task
                    // instead of stacking a new one on top of this lobby.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

            }
        };

        p1_img = findViewById(R.id.friendly_p1_img);
        p2_img = findViewById(R.id.friendly_p2_img);
        p3_img = findViewById(R.id.friendly_p3_img);
        p4_img = findViewById(R.id.friendly_p4_img);
        p5_img = findViewById(R.id.friendly_p5_img);
        // Visibility is set before any player image is drawn, so setPlayerImg only ever targets
        // views that the chosen layout keeps visible.
        arrangePlayerImageVisibility();
        initializePlayerImageColors();

        //set database references
        curGameRef = FirebaseDatabase.getInstance().getReference("FRIENDLY_GAMES").child(game_key);
        // Slots are fixed at PLAYER_1 to PLAYER_5 even for 3- or 4-player games; listeners on
        // unused slots simply receive no joined player.
        player1Ref = curGameRef.child("PLAYERS").child("PLAYER_1");
        player2Ref = curGameRef.child("PLAYERS").child("PLAYER_2");
        player3Ref = curGameRef.child("PLAYERS").child("PLAYER_3");
        player4Ref = curGameRef.child("PLAYERS").child("PLAYER_4");
        player5Ref = curGameRef.child("PLAYERS").child("PLAYER_5");

        // A Firebase value listener fires once with the current data as soon as it is attached, so
        // players already in the game are drawn right away.
        setPlayerListeners();
        setGameNoLongerActiveListener();
        setPowerUpsListener();
        setRoundsListener();

        //add listener to the start button
        LinearLayout start_game_linear_layout_button = findViewById(R.id.friendly_game_start_block_linear_button);
        start_game_linear_layout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cur_session.getItem("voiceOn").equals("Y")){
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                // The dialog cannot be cancelled by the user; startGame dismisses it. If the info
                // is incomplete, it stays up while the poll waits.
                progressDialog = new ProgressDialog(FriendlyGameLobyActivity.this);

                progressDialog.setMessage("Başlanıyor");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Two start paths exist. Direct start happens when the info is ready; otherwise
                // start is deferred to the poll through shouldStart.
                if(isInfosComplete){

                    try{
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        String currentDateandTime = sdf.format(new Date());

                        // The GAME_START_LOGS entry is a pushed timestamp string formatted as
                        // yyyyMMdd_HHmmss. It is written only on this direct path, not when the
                        // poll starts the game.
                        FirebaseDatabase.getInstance().getReference("GAME_START_LOGS").push().setValue(currentDateandTime);
                    }catch(Exception e){

                    }
                    startGame();
                }else{
                    // The game is not started here; the poll checks this flag on its next run.
                    shouldStart = true;
                }
            }
        });

        //increment oyun_sayisi and update it in db
        {
            // Increments the stored game counter once per lobby creation. For example, "7" becomes
            // "8" in the session and under USERS/<firebase_uid>/oyun_sayisi.
            try {

                // If the item is not a number, parseInt throws and the catch skips both updates
                // silently.
                String cur_oyun_sayisi = cur_session.getItem("oyun_sayisi");
                int cur_oyun_sayisi_int = Integer.parseInt(cur_oyun_sayisi);
                cur_oyun_sayisi_int++;

                //update on session
                cur_session.setItem("oyun_sayisi", String.valueOf(cur_oyun_sayisi_int));

                //update on firebase database
                String firebaseUID = cur_session.getItem("firebase_uid");
                DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference("USERS");
                // The session is written before the database. A failure at this step therefore
                // leaves the local count already incremented while the remote one stays old.
                usersRef.child(firebaseUID).child("oyun_sayisi").setValue(String.valueOf(cur_oyun_sayisi_int));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Keeps roundsFriendly in step with the ROUNDS node. The poll only needs it to be non-null
     * once.
     */
    private void setRoundsListener(){
        roundsRef = curGameRef.child("ROUNDS");
        roundsListener = roundsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue gives null when ROUNDS does not exist yet, which keeps the poll
                // waiting.
                roundsFriendly = dataSnapshot.getValue(RoundsFriendly.class);

                System.out.println("FriendlyGameLobyActivity: ROUNDS RECEIVED");
                if(roundsFriendly != null){
                    testPrintRounds();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reached either from the start button or from the poll. It relies on player1 to player3, plus
     * player4 and player5 when the count needs them, holding the last snapshots stored by the slot
     * listeners.
     */
    private void startGame(){
        System.out.println("FriendlyGameLobyActivity startGame called");
        // Listeners are detached first, so that later database changes cannot update fields or
        // show dialogs while this activity is finishing.
        removeEventListeners();
        try{
            handler.removeCallbacks(runnable);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // Both callers of startGame run after the start button has created progressDialog. The
            // try ensures that a failure here cannot block navigation.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        System.out.println("FriendlyGameLobyActivity starting friendly game");
        // Rounds are passed as one dash-joined string of question IDs instead of as objects.
        String questionsStringified = stringifyQuestions();
        System.out.println("FriendlyGameLobyActivity questions stringified: " + questionsStringified);
        Intent i = new Intent(FriendlyGameLobyActivity.this, FriendlyGameActivity.class);
        i.putExtra("game_key", game_key);
        i.putExtra("QUESTIONS", questionsStringified);
        i.putExtra("PLAYER_COUNT", String.valueOf(total_player_count));

        // Players 1 to 3 are always sent, since every supported layout has at least three players.
        i.putExtra("PLAYER_1_DECK", player1.DECK);
        i.putExtra("PLAYER_1_TYPE", player1.TYPE);
        i.putExtra("PLAYER_1_NAME", player1.PLAYER_NAME);
        i.putExtra("PLAYER_1_SOCIAL_ID", player1.SOCIAL_ID);
        i.putExtra("PLAYER_1_FIREBASE_UID", player1.FIREBASE_UID);

        i.putExtra("PLAYER_2_DECK", player2.DECK);
        i.putExtra("PLAYER_2_TYPE", player2.TYPE);
        i.putExtra("PLAYER_2_NAME", player2.PLAYER_NAME);
        i.putExtra("PLAYER_2_SOCIAL_ID", player2.SOCIAL_ID);
        i.putExtra("PLAYER_2_FIREBASE_UID", player2.FIREBASE_UID);

        i.putExtra("PLAYER_3_DECK", player3.DECK);
        i.putExtra("PLAYER_3_TYPE", player3.TYPE);
        i.putExtra("PLAYER_3_NAME", player3.PLAYER_NAME);
        i.putExtra("PLAYER_3_SOCIAL_ID", player3.SOCIAL_ID);
        i.putExtra("PLAYER_3_FIREBASE_UID", player3.FIREBASE_UID);

        // A 4-player game sends slot 4 only, and a 5-player game sends slots 4 and 5. A 3-player
        // game sends neither.
        if(total_player_count >= 4){
            //additional 4th player
            i.putExtra("PLAYER_4_DECK", player4.DECK);
            i.putExtra("PLAYER_4_TYPE", player4.TYPE);
            i.putExtra("PLAYER_4_NAME", player4.PLAYER_NAME);
            i.putExtra("PLAYER_4_SOCIAL_ID", player4.SOCIAL_ID);
            i.putExtra("PLAYER_4_FIREBASE_UID", player4.FIREBASE_UID);
        }

        if(total_player_count == 5){
            //additional 5th player
            i.putExtra("PLAYER_5_DECK", player5.DECK);
            i.putExtra("PLAYER_5_TYPE", player5.TYPE);
            i.putExtra("PLAYER_5_NAME", player5.PLAYER_NAME);
            i.putExtra("PLAYER_5_SOCIAL_ID", player5.SOCIAL_ID);
            i.putExtra("PLAYER_5_FIREBASE_UID", player5.FIREBASE_UID);
        }


        startActivity(i);
        // Finishing removes the lobby from the back stack, so back from the game does not return
        // here.
        finish();
    }

    /**
     * Joins the ten round question IDs with "-" and adds no trailing dash. For example, IDs 12, 5,
     * …, 30 give "12-5-…-30". Every ROUND_n must be present.
     */
    private String stringifyQuestions(){
        String questionsStringified = "";

        questionsStringified += (roundsFriendly.ROUND_1.QUESTION_ID + "-");
        questionsStringified += (roundsFriendly.ROUND_2.QUESTION_ID + "-");
        questionsStringified += (roundsFriendly.ROUND_3.QUESTION_ID + "-");
        questionsStringified += (roundsFriendly.ROUND_4.QUESTION_ID + "-");
        questionsStringified += (roundsFriendly.ROUND_5.QUESTION_ID + "-");
        questionsStringified += (roundsFriendly.ROUND_6.QUESTION_ID + "-");
        questionsStringified += (roundsFriendly.ROUND_7.QUESTION_ID + "-");
        questionsStringified += (roundsFriendly.ROUND_8.QUESTION_ID + "-");
        questionsStringified += (roundsFriendly.ROUND_9.QUESTION_ID + "-");
        questionsStringified += (roundsFriendly.ROUND_10.QUESTION_ID);

        return questionsStringified;
    }

    /**
     * Keeps powerUps equal to the POWERUPS string. The value stays null until that node holds a
     * string, which holds back readiness.
     */
    private void setPowerUpsListener(){
        powerUpsRef = curGameRef.child("POWERUPS");
        powerUpsListener = powerUpsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                powerUps = dataSnapshot.getValue(String.class);

                System.out.println("FriendlyGameLobyActivity powerUps received: " + powerUps);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Before Honeycomb, the clipboard uses the older text ClipboardManager. From Honeycomb on, it
     * stores a ClipData labelled "Copied Text".
     */
    @SuppressWarnings("deprecation")
    private void setClipboard(Context context, String text) {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Recomputes the remaining count from the two counters on every call and plays the ding in
     * both branches.
     */
    private void setHowManyPlayersWaitingText(){
        // For example, a total of 5 with 2 joined shows "3 oyuncu bekleniyor". Once remaining
        // reaches zero or below, the else branch runs instead.
        if(total_player_count - how_many_players_inside > 0){
            waiting_player_count_text_view.setText(String.valueOf(total_player_count - how_many_players_inside) + " oyuncu bekleniyor");

            if(cur_session.getItem("voiceOn").equals("Y")){
                dingMediaPlayer.seekTo(0);
                dingMediaPlayer.start();
            }
        }else{
            // Everyone is in. The code block is swapped for the start block, which gets the
            // looping button animation and a pop-in, and the loading indicator is hidden.
            waiting_player_count_text_view.setText("Herkes hazır!");

            RelativeLayout friendly_game_code_block = findViewById(R.id.friendly_game_code_block);
            RelativeLayout friendly_game_start_block = findViewById(R.id.friendly_game_start_block_root);

            //make visibility changes
            friendly_game_code_block.setVisibility(View.GONE);
            friendly_game_start_block.setVisibility(View.VISIBLE);

            ImageView oyna_img = findViewById(R.id.friendly_game_start_block_img);

            animationManager.MainActivity_StartNasilButonAnim(getApplicationContext(), oyna_img);

            avi.setVisibility(View.INVISIBLE);
            Animation popin = AnimationUtils.loadAnimation(this, R.anim.popin);
            friendly_game_start_block.startAnimation(popin);


            if(cur_session.getItem("voiceOn").equals("Y")){
                dingMediaPlayer.seekTo(0);
                dingMediaPlayer.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll too when the lobby is left before POWERUPS and ROUNDS have arrived.
        handler.removeCallbacks(runnable);
        // Both MediaPlayer instances are created once in onCreate and released only here.
        mediaPlayer.release();
        dingMediaPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the lobby directly. It asks for confirmation through a dialog, and
        // yes_no_dialog_on_click_listener handles the answer.
        AlertDialog.Builder builder = new AlertDialog.Builder(FriendlyGameLobyActivity.this);

        builder.setTitle("Çıkış");
        builder.setMessage("Oyundan çıkmak istediğine emin misin?");


        builder.setPositiveButton("Evet", yes_no_dialog_on_click_listener);
        builder.setNegativeButton("Hayır", yes_no_dialog_on_click_listener);

        builder.show();
    }

    /**
     * With 3 players, p1 and p2 are hidden and p3, p4 and p5 remain. With 4 players, only p3 is
     * hidden. With 5 players, all stay visible.
     */
    private void arrangePlayerImageVisibility(){
        if(total_player_count == 3){
            p1_img.setVisibility(View.INVISIBLE);
            p2_img.setVisibility(View.INVISIBLE);
        }

        if(total_player_count == 4){
            p3_img.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every avatar starts with a red border; setPlayerImg turns the border green when that slot
     * joins.
     */
    private void initializePlayerImageColors(){

        CircleImageView ciw_p1 = (CircleImageView)p1_img;
        CircleImageView ciw_p2 = (CircleImageView)p2_img;
        CircleImageView ciw_p3 = (CircleImageView)p3_img;
        CircleImageView ciw_p4 = (CircleImageView)p4_img;
        CircleImageView ciw_p5 = (CircleImageView)p5_img;

        ciw_p1.setBorderColor(Color.rgb(216, 0, 39));
        ciw_p2.setBorderColor(Color.rgb(216, 0, 39));
        ciw_p3.setBorderColor(Color.rgb(216, 0, 39));
        ciw_p4.setBorderColor(Color.rgb(216, 0, 39));
        ciw_p5.setBorderColor(Color.rgb(216, 0, 39));
    }

    /**
     * All five slot listeners share the same logic and differ only in the field they fill and the
     * index passed to setPlayerImg.
     */
    private void setPlayerListeners(){
        player1Listener = player1Ref.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                player1 = dataSnapshot.getValue(PlayerFriendly.class);

                if(player1 != null){
                    // A slot counts as joined only if TYPE and PLAYER_NAME are both not "YOK" and
                    // TAKEN is "Y".
                    if(!(player1.TYPE.equals("YOK")) && !(player1.PLAYER_NAME.equals("YOK")) && player1.TAKEN.equals("Y")){
                        //draw player1 image

                        try{
                            setPlayerImg(player1, 1);
                            // The counter is raised only after setPlayerImg returns. If drawing
                            // throws, the catch logs the error and this slot is not counted.
                            how_many_players_inside++;
                            setHowManyPlayersWaitingText();

                        }catch (Exception e){
                            System.out.println("EXCEPTION ON player1");
                        }

                    }
                }else{
                    System.out.print("PLAYER1 NULL");
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Slot 2 is handled in the same way as slot 1, using index 2.
        player2Listener = player2Ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                player2 = dataSnapshot.getValue(PlayerFriendly.class);

                if(player2 != null){
                    if(!(player2.TYPE.equals("YOK")) && !(player2.PLAYER_NAME.equals("YOK")) && player2.TAKEN.equals("Y")){
                        //draw player2 image

                        try{
                            setPlayerImg(player2, 2);
                            how_many_players_inside++;
                            setHowManyPlayersWaitingText();
                        }catch (Exception e){
                            System.out.println("EXCEPTION ON PLAYER2");
                        }


                    }
                }else{
                    System.out.println("PLAYER2 NULL");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {


            }
        });

        // Slot 3 is handled in the same way, using index 3.
        player3Listener = player3Ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                player3 = dataSnapshot.getValue(PlayerFriendly.class);

                if(player3 != null){
                    if(!(player3.TYPE.equals("YOK")) && !(player3.PLAYER_NAME.equals("YOK")) && player3.TAKEN.equals("Y")){
                        //draw player3 image

                        try{
                            setPlayerImg(player3, 3);
                            how_many_players_inside++;
                            setHowManyPlayersWaitingText();

                        }catch (Exception e){
                            System.out.println("EXCEPTION ON PLAYER3");
                        }

                    }
                }else{
                    System.out.println("PLAYER3 NULL");
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Slot 4 is handled in the same way, using index 4; it only matters when four or more
        // players are expected.
        player4Listener = player4Ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                player4 = dataSnapshot.getValue(PlayerFriendly.class);

                if(player4 != null){
                    if(!(player4.TYPE.equals("YOK")) && !(player4.PLAYER_NAME.equals("YOK")) && player4.TAKEN.equals("Y")){
                        //draw player4 image

                        try{
                            setPlayerImg(player4, 4);
                            how_many_players_inside++;
                            setHowManyPlayersWaitingText();

                        }catch (Exception e){
                            System.out.println("EXCEPTION ON PLAYER4");
                        }


                    }
                }else{
                    System.out.println("PLAYER4 NULL");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Slot 5 is handled in the same way, using index 5; it only matters in a 5-player game.
        player5Listener = player5Ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                player5 = dataSnapshot.getValue(PlayerFriendly.class);

                if(player5 != null){
                    if(!(player5.TYPE.equals("YOK")) && !(player5.PLAYER_NAME.equals("YOK")) && player5.TAKEN.equals("Y")){
                        //draw player5 image

                        try{
                            setPlayerImg(player5, 5);
                            how_many_players_inside++;
                            setHowManyPlayersWaitingText();

                        }catch (Exception e){
                            System.out.println("EXCEPTION ON PLAYER5");
                        }

                    }
                }else{
                    System.out.println("PLAYER5 NULL");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Maps a slot index to an avatar view according to total_player_count, loads the photo into
     * that view, and sets its border green.
     */
    private void setPlayerImg(PlayerFriendly player, int index){
        System.out.println("setPlayerImg called #" + String.valueOf(index));
        System.out.println("TYPE: " + player.TYPE);
        System.out.println("NAME: " + player.PLAYER_NAME);
        System.out.println("SOCIAL ID: " + player.SOCIAL_ID);

        // p1_img is the fallback when no case below matches the count and index.
        ImageView target_img_view = p1_img;

        // With 3 players, slots 1, 2 and 3 go to p3, p4 and p5, which are the views left visible.
        // With 4 players, slots 1 to 4 go to p1, p2, p4 and p5, skipping the hidden p3. With 5
        // players, slot 1 takes p3 and slots 2 to 5 take p1, p2, p4 and p5.
        if(total_player_count == 3){
            if(index == 1){
                target_img_view = p3_img;
            }
            if(index == 2){
                target_img_view = p4_img;
            }
            if(index == 3){
                target_img_view = p5_img;
            }
        }

        if(total_player_count == 4){
            if(index == 1){
                target_img_view = p1_img;
            }
            if(index == 2){
                target_img_view = p2_img;
            }
            if(index == 3){
                target_img_view = p4_img;
            }
            if(index == 4){
                target_img_view = p5_img;
            }
        }

        if(total_player_count == 5){
            if(index == 1){
                target_img_view = p3_img;
            }
            if(index == 2){
                target_img_view = p1_img;
            }
            if(index == 3){
                target_img_view = p2_img;
            }
            if(index == 4){
                target_img_view = p4_img;
            }
            if(index == 5){
                target_img_view = p5_img;
            }
        }

        // load the player's photo
        try {
            // If the loader throws, the anon drawable is shown instead. The green border is set
            // either way.
            PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player, target_img_view);
        } catch (Exception e) {
            // on failure, set anon image
            target_img_view.setImageResource(R.drawable.anon);
        }



        ((CircleImageView)target_img_view).setBorderColor(Color.rgb(145, 220, 90));
    }

    /**
     * Watches IS_GAME_ACTIVE. Any "N" write, including one already present when the listener is
     * attached, triggers the closing dialog.
     */
    private void setGameNoLongerActiveListener(){
        gameActiveRef = curGameRef.child("IS_GAME_ACTIVE");
        gameActiveListener = gameActiveRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("FriendlyGameConnector bug FriendlyGameLoby activelistener");
                String val = dataSnapshot.getValue(String.class);
                if(val != null){
                    System.out.println("GAME STATUS: "+val);

                    try{
                        // Any value other than "N" leaves the lobby running.
                        if(val.equals("N")){
                            System.out.println("GAME IS NO LONGER ACTIVE");
                            new AlertDialog.Builder(FriendlyGameLobyActivity.this)
                                    .setTitle("Posta!")
                                    .setMessage("Bir arkadaşın oyunu kapattı!")
                                    .setPositiveButton("Vay hain", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Listeners are detached before going to MainActivity.
                                            // This path adds no CLEAR_TOP flag.
                                            removeEventListeners();

                                            //intent to main
                                            Intent i = new Intent(FriendlyGameLobyActivity.this, MainActivity.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .setIcon(getResources().getDrawable(R.drawable.monitor))
                                    .setCancelable(false)
                                    .show();
                        }
                    }catch(Exception e){

                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Each group has its own try, so a failure in one group does not skip the others. Inside the
     * player group, however, a failure stops removal of the remaining slots.
     */
    private void removeEventListeners(){
        try{

            player1Ref.removeEventListener(player1Listener);
            player2Ref.removeEventListener(player2Listener);
            player3Ref.removeEventListener(player3Listener);
            player4Ref.removeEventListener(player4Listener);
            player5Ref.removeEventListener(player5Listener);

        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            gameActiveRef.removeEventListener(gameActiveListener);
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            powerUpsRef.removeEventListener(powerUpsListener);
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            roundsRef.removeEventListener(roundsListener);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Logs one round's question ID.
     */
    private void testPrintRound(RoundFriendly rf){
        System.out.println("FriendlyGameLobyActivity testPrintRound : " + rf.QUESTION_ID);
    }


    /**
     * Logs all ten question IDs each time a non-null ROUNDS value arrives.
     */
    private void testPrintRounds(){
        testPrintRound(roundsFriendly.ROUND_1);
        testPrintRound(roundsFriendly.ROUND_2);
        testPrintRound(roundsFriendly.ROUND_3);
        testPrintRound(roundsFriendly.ROUND_4);
        testPrintRound(roundsFriendly.ROUND_5);
        testPrintRound(roundsFriendly.ROUND_6);
        testPrintRound(roundsFriendly.ROUND_7);
        testPrintRound(roundsFriendly.ROUND_8);
        testPrintRound(roundsFriendly.ROUND_9);
        testPrintRound(roundsFriendly.ROUND_10);
    }

}
