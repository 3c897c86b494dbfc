/*
 * Runs one ten-round friendly match for three to five players, kept in step through the Firebase
 * node FRIENDLY_GAMES/<game_key>. onCreate reads the setup from intent extras, finds this client's
 * slot by its session uid, parses its 14-card hand of answer indexes, and attaches listeners to
 * IS_GAME_ACTIVE, POWERUPS, ROUNDS and CHATMESSAGES. In each round the player taps one of five
 * visible cards and sends its index to ROUND_n/PLAYERk_ANSWER. processRound, driven by every
 * ROUNDS change, marks arrivals; once all answers are in, setVoteScreen shows the other answers.
 * Votes are written as PLAYER_x, tallied locally by calculatePoints, and once all are in,
 * goToNextRound moves on. After round ten the top score's uid goes to WinnerActivity; card swaps
 * draw from the shared POWERUPS pool, chat bubbles come from CHATMESSAGES, and an N in
 * IS_GAME_ACTIVE from any player's exit ends the match for everyone.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.github.rubensousa.viewpagercards.CardPagerAdapter;
import com.github.rubensousa.viewpagercards.CardPagerAdapter3;
import com.github.rubensousa.viewpagercards.ShadowTransformer;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Match state lives in fields shared by UI callbacks and Firebase listeners. The repeated
 * per-player fields are indexed by slot 1 to 5, and slots 4 and 5 only take part when
 * total_player_count reaches 4 or 5.
 */
public class FriendlyGameActivity extends AppCompatActivity {

    AnimationManager animationManager;

    /**
     * Own slot number, 1 to 5, found by whoAmI() from the session's firebase_uid. It picks the
     * PLAYERk_ANSWER and PLAYERk_VOTE keys this client writes and the deck string it plays from.
     */
    int whoAmi;

    int total_player_count;
    /**
     * Current round, starting at 1. goToNextRound raises it, and a value above 10 ends the match.
     * Firebase keys and question positions derive from it: round 3 uses ROUND_3 and question_ids
     * index 2.
     */
    int which_round;

    // BACKGROUND MUSIC
    boolean voice_on;
    /**
     * Looping background track, separate from the four effect players below. onResume starts it
     * only when the session's voiceOn is Y, and onPause pauses it.
     */
    MediaPlayer  media_player;

    // SPEAKER
    ImageView speaker_img;

    /**
     * Set by goToNextRound and cleared only in setVoteScreen. Between advancing and the next vote
     * screen, processRound therefore ignores votes, and neither checkIfAllVoted nor
     * processSentVote can advance a second time.
     */
    boolean goToNextRoundCalled;
    /**
     * Limits setVoteScreen to one call per round. initRound clears it for the next round.
     */
    boolean setVoteScreenCalled;
    /**
     * Stays false until the first chat bubble has been built, so the chat runnable never touches
     * toolTipView or cust_view before they exist.
     */
    boolean any_message_sent_at_all;

    /**
     * The toast currently on screen. Most callers cancel it before making a new one, so a burst of
     * updates shows only the latest message instead of a queue.
     */
    Toast globalToast;

    MediaPlayer mediaPlayer;
    MediaPlayer reverseMediaPlayer;
    MediaPlayer dingMediaPlayer;
    MediaPlayer newMessageMediaPlayer;

    /**
     * Firebase uids per slot. Slots 4 and 5 are read from the intent only when the player count
     * includes them, so they stay null in smaller matches.
     */
    String player1_firebase_uid;
    String player2_firebase_uid;
    String player3_firebase_uid;
    String player4_firebase_uid;
    String player5_firebase_uid;

    /**
     * Holds the own answer cards and the other players' answers for voting. setVoteScreen moves
     * forward to the vote view with showNext, and goToNextRound goes back with showPrevious.
     */
    ViewSwitcher viewSwitcherForAnswers;
    Animation vsForAnswersAnim1;
    Animation vsForAnswersAnim2;

    // FIREBASE REFS
    DatabaseReference curGameRef;
    /**
     * Children of curGameRef, assigned in setFirebaseReferences. They must be set before
     * setListeners and removeEventListeners are used.
     */
    DatabaseReference isGameActiveRef;
    DatabaseReference powerUpsRef;
    DatabaseReference roundsRef;
    DatabaseReference gameChatMessagesRef;

    // FIREBASE EVENT LISTENERS
    ValueEventListener isGameActiveEventListener;
    ValueEventListener powerUpsListener;
    ValueEventListener roundsListener;
    ChildEventListener gameChatMessagesEventListener;

    /**
     * Avatar views per slot. They also anchor chat bubbles and supply the images shown on the vote
     * cards.
     */
    ImageView player1_img;
    ImageView player2_img;
    ImageView player3_img;
    ImageView player4_img;
    ImageView player5_img;

    /**
     * The same views as player*_img, cast to CircleImageView so their border colour can be set.
     */
    CircleImageView player1_circular_img;
    CircleImageView player2_circular_img;
    CircleImageView player3_circular_img;
    CircleImageView player4_circular_img;
    CircleImageView player5_circular_img;

    /**
     * Containers around the avatars. arrangeImageVisibilities hides those of slots beyond the
     * player count.
     */
    RelativeLayout p1_img_rl;
    RelativeLayout p2_img_rl;
    RelativeLayout p3_img_rl;
    RelativeLayout p4_img_rl;
    RelativeLayout p5_img_rl;

    TextView player1_points_txt;
    TextView player2_points_txt;
    TextView player3_points_txt;
    TextView player4_points_txt;
    TextView player5_points_txt;

    TextView player1_name_txt;
    TextView player2_name_txt;
    TextView player3_name_txt;
    TextView player4_name_txt;
    TextView player5_name_txt;

    String player1_type;
    String player2_type;
    String player3_type;
    String player4_type;
    String player5_type;

    String player1_social_id;
    String player2_social_id;
    String player3_social_id;
    String player4_social_id;
    String player5_social_id;

    /**
     * Display names, cut to at most 10 characters in onCreate. The untruncated copies in
     * player*_full_name are what TWT photo loading uses.
     */
    String player1_name;
    String player2_name;
    String player3_name;
    String player4_name;
    String player5_name;

    String player1_full_name;
    String player2_full_name;
    String player3_full_name;
    String player4_full_name;
    String player5_full_name;

    Typeface alicem_font_regular;
    Typeface alicem_font_medium;
    Typeface alicem_font_bold;

    /**
     * Per-round answered flags. processRound sets one when that slot's answer is no longer YOK;
     * the own slot's flag is also set at send time. initRound clears them all.
     */
    boolean p1_answered;
    boolean p2_answered;
    boolean p3_answered;
    boolean p4_answered;
    boolean p5_answered;

    /**
     * Per-round voted flags, set only by processRound when a slot's vote is no longer YOK. They
     * decide when checkIfAllVoted and processSentVote may advance the round.
     */
    boolean p1_voted;
    boolean p2_voted;
    boolean p3_voted;
    boolean p4_voted;
    boolean p5_voted;

    /**
     * isAnswering is true during the answer phase and false once setVoteScreen runs; it decides
     * which branch the send icon takes. isVoteSelected becomes true on the first vote card tap of
     * a round.
     */
    boolean isAnswering;
    boolean isWaiting;
    boolean isVoteSelected;

    /**
     * Created only when this client's send finds some slot still missing. checkIfAllAnswered and
     * checkIfAllVoted act only while the matching dialog reference is non-null.
     */
    ProgressDialog waitForOtherAnswerProgressDialog;
    ProgressDialog waitForOtherVotesProgressDialog;

    /**
     * Stays null if its constructor throws. Its only use, in showMyVotesInfo, is wrapped in try.
     */
    DailyCompetitionsUtils dailyCompetitionsUtils;
    // CURRENT SESSION
    Session curSession;

    // GAME ID
    String game_key;

    // MY DECK
    String myDeck;
    /**
     * Own hand as indexes into QAResources.answers. It starts with 14 entries, and the first five
     * are the visible cards. Each sent answer removes one, and 14 = 5 + 9 leaves five cards for
     * the tenth round.
     */
    ArrayList<Integer> myDeckList;

    // DECK OF THE PLAYERS
    String player1_deck;
    /**
     * Each deck arrives as 14 dash-separated answer indexes. Only the one belonging to whoAmi is
     * parsed.
     */
    String player2_deck;
    String player3_deck;
    String player4_deck;
    String player5_deck;

    // QUESTIONS
    ArrayList<Integer> question_ids;

    // QUESTION TEXT VIEW
    com.github.rubensousa.viewpagercards.AutoResizeTextView question_text;
    /**
     * Second question card. It shows the text of the currently selected answer or vote, or the
     * vote-phase instruction.
     */
    TextView question_text_part_2;
    CardView question_card_part_2;

    // CARD ADAPTERS
    CardPagerAdapter cpaForAnswers;
    /**
     * Rebuilt on every vote screen. Its answersList and circularImageViewList are both indexed by
     * vote card position.
     */
    CardPagerAdapter3 cpaForOtherPlayersAnswers;

    // CARD TRANSFORMERS
    ShadowTransformer stForAnswers;
    ShadowTransformer stForOtherPlayersAnswers;

    // MAIN CARD
    ViewPager vpForAnswers;
    /**
     * Pager for the other players' answers, filled by setOtherPlayersAnswersCards on each vote
     * screen.
     */
    ViewPager vpForOtherPlayersAnswers;
    /**
     * 1-based position of the tapped own card: card 0 stores 1. The sender subtracts 1 to read
     * mData.
     */
    int selected_answer_index;
    /**
     * 0-based position in cpaForOtherPlayersAnswers.answersList, unlike the answer index. Its
     * initial 1 is always overwritten before a vote can be sent, because sending requires
     * isVoteSelected, which is set together with it.
     */
    int selected_vote_index;

    // ROUND INDICATOR
    TextView roundIndicator;

    // ROUNDS
    RoundsFriendly rounds;

    // POWERUPS
    ArrayList<Integer> powerUpsList;
    /**
     * Latest POWERUPS value from Firebase: dash-separated answer indexes forming a pool that all
     * players share for card swaps.
     */
    String power_ups_string;
    /**
     * Time in ms of the last accepted power-up. It is seeded at creation, so a swap within the
     * first two seconds is filtered.
     */
    long last_power_up;

    /**
     * Wires the match in a fixed order. Intent extras must be read before whoAmI, getMyDeck and
     * parseMyDeck. The Firebase references must exist before the listeners are attached.
     * initGameViews must precede initRound, because setQuestionText writes into question_text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendly_game);

        // HIDING STATUS BAR
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // SETTING CUR SESSION
        curSession = new Session(this.getApplicationContext());

        // CREATING DAILY COMPLETIONS UTILS
        try {
            // A failed construction is only logged, leaving the field null.
            dailyCompetitionsUtils = new DailyCompetitionsUtils();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // LAST POWER UP
        Date cur_date = new Date();
        // Seeds the power-up throttle with the start time.
        last_power_up = cur_date.getTime();

        // SETTING UP ANIMATION CLASS
        animationManager = new AnimationManager();

        // INITIALIZING BOOLEANS
        isAnswering = true;
        isAnswerSelected = false;
        isWaiting = false;
        isVoteSelected = false;
        voteSent = false;

        setVoteScreenCalled = false;
        goToNextRoundCalled = false;

        // INITIALIZING INDEXES
        selected_answer_index = 1;
        selected_vote_index = 1;

        p1_answered = false;
        p2_answered = false;
        p3_answered = false;
        p4_answered = false;
        p5_answered = false;

        p1_voted = false;
        p2_voted = false;
        p3_voted = false;
        p4_voted = false;
        p5_voted = false;

        which_round = 1;


        // INITIALIZING THE POWER UPS
        powerUpsList = new ArrayList<Integer>();
        power_ups_string = "";

        // CHAT INITIALIZING
        any_message_sent_at_all = false;

        // BACKGROUND MUSIC
        media_player = MediaPlayer.create(this, R.raw.situsavais);
        // Only set to loop here; playback begins in onResume when voice is on.
        media_player.setLooping(true);

        // VOICE

        speaker_img = findViewById(R.id.round_speaker_icon);

        // initilizeVoice immediately overwrites this from the session's voiceOn value and picks
        // the speaker icon, so speaker_img must be found first.
        voice_on = false;
        initilizeVoice();
        setSpeakerIconOnClickListener();

        roundIndicator = findViewById(R.id.round_indicator);

        // INITIALIZING MY DECK
        myDeck = null;

        // BRANDON FONTS
        alicem_font_regular = Typeface.createFromAsset(getAssets(),"fonts/brandonregular.ttf");
        alicem_font_medium = Typeface.createFromAsset(getAssets(),"fonts/brandonmedium.ttf");
        alicem_font_bold = Typeface.createFromAsset(getAssets(),"fonts/brandonbold.ttf");

        roundIndicator.setTypeface(alicem_font_medium);
        // Pops in the round indicator once on screen entry; goToNextRound repeats this for later
        // rounds.
        Animation popin = AnimationUtils.loadAnimation(this, R.anim.popin);
        roundIndicator.startAnimation(popin);

        // Both lists must exist before parseQuestions and parseMyDeck append to them below.
        question_ids = new ArrayList<Integer>();
        myDeckList = new ArrayList<Integer>();
        // RECEIVING INTENTS INFO

        whoAmi = 0;
        player1_firebase_uid = null;
        player2_firebase_uid = null;
        player3_firebase_uid = null;
        player4_firebase_uid = null;
        player5_firebase_uid = null;

        player1_name = null;
        player2_name = null;
        player3_name = null;
        player4_name = null;
        player5_name = null;

        player1_type = null;
        player2_type = null;
        player3_type = null;
        player4_type = null;
        player5_type = null;

        player1_social_id = null;
        player2_social_id = null;
        player3_social_id = null;
        player4_social_id = null;
        player5_social_id = null;

        player1_deck = null;
        player2_deck = null;
        player3_deck = null;
        player4_deck = null;
        player5_deck = null;

        // GETTING THEIR SOCIAL ID

        player1_social_id = getIntent().getStringExtra("PLAYER_1_SOCIAL_ID");
        player2_social_id = getIntent().getStringExtra("PLAYER_2_SOCIAL_ID");
        player3_social_id = getIntent().getStringExtra("PLAYER_3_SOCIAL_ID");
        player4_social_id = getIntent().getStringExtra("PLAYER_4_SOCIAL_ID");
        player5_social_id = getIntent().getStringExtra("PLAYER_5_SOCIAL_ID");


        // GETTING THEIR INFO TYPE

        player1_type = getIntent().getStringExtra("PLAYER_1_TYPE");
        player2_type = getIntent().getStringExtra("PLAYER_2_TYPE");
        player3_type = getIntent().getStringExtra("PLAYER_3_TYPE");
        player4_type = getIntent().getStringExtra("PLAYER_4_TYPE");
        player5_type = getIntent().getStringExtra("PLAYER_5_TYPE");

        // GETTING THEIR NAMES

        player1_name = getIntent().getStringExtra("PLAYER_1_NAME");
        player2_name = getIntent().getStringExtra("PLAYER_2_NAME");
        player3_name = getIntent().getStringExtra("PLAYER_3_NAME");
        player4_name = getIntent().getStringExtra("PLAYER_4_NAME");
        player5_name = getIntent().getStringExtra("PLAYER_5_NAME");

        // KEEPING THE FULL NAMES

        player1_full_name = player1_name;
        player2_full_name = player2_name;
        player3_full_name = player3_name;
        player4_full_name = player4_name;
        player5_full_name = player5_name;

        // SETTING SCORES

        player1_score = 0;
        player2_score = 0;
        player3_score = 0;
        player4_score = 0;
        player5_score = 0;

        // SETTING NAMES

        try {
            // substring(0,10) throws for a null name or one shorter than 10 characters. The empty
            // catch then keeps the name as it is, so every result has at most 10 characters.
            player1_name = player1_name.substring(0,10);
        } catch (Exception e) { }

        try {
            player2_name = player2_name.substring(0,10);
        } catch (Exception e) { }

        try {
            player3_name = player3_name.substring(0,10);
        } catch (Exception e) { }

        try {
            player4_name = player4_name.substring(0,10);
        } catch (Exception e) { }

        try {
            player5_name = player5_name.substring(0,10);
        } catch (Exception e) { }

        // GETTING THEIR DECKS

        player1_deck = getIntent().getStringExtra("PLAYER_1_DECK");
        player2_deck = getIntent().getStringExtra("PLAYER_2_DECK");
        player3_deck = getIntent().getStringExtra("PLAYER_3_DECK");
        player4_deck = getIntent().getStringExtra("PLAYER_4_DECK");
        player5_deck = getIntent().getStringExtra("PLAYER_5_DECK");

        // GETTING QUESTIONS

        String questionsStringified = getIntent().getStringExtra("QUESTIONS");
        System.out.println("FriendlyGameActivity questionsStringified: "+questionsStringified);
        // Expects ten dash-separated question indexes, one per round. A wrong count or a bad index
        // leaves the screen through handleErrors.
        parseQuestions(questionsStringified);

        // GETTING PLAYER COUNT
        total_player_count = Integer.valueOf( getIntent().getStringExtra("PLAYER_COUNT") );
        System.out.println("FriendlyGameActivity total_player_count: "+String.valueOf(total_player_count));

        // GETTING GAME KEY
        game_key = getIntent().getStringExtra("game_key");
        System.out.println("FriendlyGameActivity game_key: "+game_key);

        // GETTING FIREBASE UIDS

        player1_firebase_uid = getIntent().getStringExtra("PLAYER_1_FIREBASE_UID");
        System.out.println("FriendlyGameActivity player1 firebase uid:"+player1_firebase_uid);
        player2_firebase_uid = getIntent().getStringExtra("PLAYER_2_FIREBASE_UID");
        System.out.println("FriendlyGameActivity player2 firebase uid:"+player2_firebase_uid);
        player3_firebase_uid = getIntent().getStringExtra("PLAYER_3_FIREBASE_UID");
        System.out.println("FriendlyGameActivity player3 firebase uid:"+player3_firebase_uid);

        // Slots 4 and 5 are read only when the match has that many players, matching the count
        // checks in whoAmI.
        if ( total_player_count >= 4 ) {
            player4_firebase_uid = getIntent().getStringExtra("PLAYER_4_FIREBASE_UID");
            System.out.println("FriendlyGameActivity player4 firebase uid:" + player4_firebase_uid);
        }

        if ( total_player_count == 5 ) {
            player5_firebase_uid = getIntent().getStringExtra("PLAYER_5_FIREBASE_UID");
            System.out.println("FriendlyGameActivity player5 firebase uid:" + player5_firebase_uid);
        }

        // INITIALIZING VARIABLES
        whoAmi = whoAmI();
        System.out.println("FriendlyGameActivity whoamI: "+String.valueOf(whoAmi));
        // getMyDeck needs whoAmi, and parseMyDeck needs the string getMyDeck chose, so these steps
        // keep this order.
        getMyDeck();
        parseMyDeck();

        // SETTING ONBACKPRESSEDLISTENER
        setOnBackPressedDialog();

        // ARRANGING LAYOUT

        arrangeImageVisibilities();
        // Visibility depends on total_player_count. initializeImages must run before
        // setImagesAndNames, which writes into the views it finds.
        initializeImages();
        setImagesAndNames();

        // SETTING FIREBASE REFERENCES
        setFirebaseReferences();

        // SETTING FIREBASE EVENT LISTENERS

        setListeners();

        // CHAT ADD-ONS
        setChatRunnable();
        // Uses curGameRef, so it must follow setFirebaseReferences. Messages already stored are
        // delivered to it as well as new ones.
        setGameChatMessagesListener();

        // The chat icon must be found before setChatIconOnClickEvent binds it.
        chat_img = findViewById(R.id.round_chat_icon);
        setChatIconOnClickEvent();

        // INITING THE GAME
        initGameViews();
        // Resets the per-round flags and sets round one's question into the view that
        // initGameViews located.
        initRound();

        // The sound effects are created here. Every callback that plays one first checks that the
        // session's voiceOn is Y.
        mediaPlayer = MediaPlayer.create(this, R.raw.select);
        reverseMediaPlayer = MediaPlayer.create(this, R.raw.reverse);
        dingMediaPlayer = MediaPlayer.create(this, R.raw.ding);
        newMessageMediaPlayer = MediaPlayer.create(this, R.raw.newmessage);

    }

    // SET NEW DECK GETTING A USED INDEX
    private void setNewDeck(int answer_id) {
        // Removes a played answer from the hand by moving the last card into its slot and dropping
        // the tail, which keeps the first five positions filled. Example: [8,3,15,2,6,11,…,40]
        // with 15 played becomes [8,3,40,2,6,11,…]. The id must be in the hand, because indexOf
        // gives -1 otherwise and set(-1) throws.
        int position = myDeckList.indexOf(new Integer(answer_id));
        myDeckList.set(position, myDeckList.get(myDeckList.size() - 1));
        myDeckList.remove(myDeckList.size() - 1);
    }

    // SEND ANSWER TO RECENT NODE
    public void sendAnswerToRecentNode(int answer_id){
        // Pushes a Recent entry under a new push key in RECENT. It holds the current round's
        // QUESTION_ID, the answer index, the own uid, and zero likes and dislikes. The caller
        // wraps it in try, so a failure here does not stop the answer flow.
        String qid = getCurRound().QUESTION_ID;
        String aid = String.valueOf(answer_id);
        String firebase_uid = curSession.getItem("firebase_uid");
        int like_count = 0;
        int dislike_count = 0;
        Recent recent = new Recent(qid, aid, firebase_uid, like_count, dislike_count);
        FirebaseDatabase.getInstance().getReference("RECENT").push().setValue(recent);
    }

    // PLAYER SCORES
    int player1_score, player2_score, player3_score, player4_score, player5_score;

    // CALCULATING POINTS
    public void calculatePoints(String vote_info){
        // Adds one point to the slot named by a vote value such as PLAYER_3 and refreshes that
        // label with a pop-in, posted through runOnUiThread. Null or unknown values change
        // nothing. Each client keeps its own tally from the votes processRound sees.
        final Animation popin = AnimationUtils.loadAnimation(this, R.anim.popin);
        if ( vote_info != null ){
            if (vote_info.equals("PLAYER_1")){
                player1_score++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player1_points_txt != null) {
                            player1_points_txt.setText(String.valueOf(player1_score));
                            player1_points_txt.startAnimation(popin);
                        }
                    }
                });
            }
            if (vote_info.equals("PLAYER_2")){
                player2_score++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player2_points_txt != null) {
                            player2_points_txt.setText(String.valueOf(player2_score));
                            player2_points_txt.startAnimation(popin);
                        }
                    }
                });
            }
            if (vote_info.equals("PLAYER_3")){
                player3_score++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player3_points_txt != null) {
                            player3_points_txt.setText(String.valueOf(player3_score));
                            player3_points_txt.startAnimation(popin);
                        }
                    }
                });
            }
            if (vote_info.equals("PLAYER_4")){
                player4_score++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player4_points_txt != null) {
                            player4_points_txt.setText(String.valueOf(player4_score));
                            player4_points_txt.startAnimation(popin);
                        }
                    }
                });
            }
            if (vote_info.equals("PLAYER_5")){
                player5_score++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player5_points_txt != null) {
                            player5_points_txt.setText(String.valueOf(player5_score));
                            player5_points_txt.startAnimation(popin);
                        }
                    }
                });
            }
        }
    }

    // SHOW MY VOTE INFO
    private void showMyVotesInfo(){
        // Called after which_round has been raised, so it reads the round just finished:
        // which_round 4 selects ROUND_3, and 2 falls to the ROUND_1 default.
        int myScoreForLastRound = 0;
        RoundFriendly lastRound = rounds.ROUND_1;
        if (which_round == 3){ lastRound = rounds.ROUND_2; }
        if (which_round == 4){ lastRound = rounds.ROUND_3; }
        if (which_round == 5){ lastRound = rounds.ROUND_4; }
        if (which_round == 6){ lastRound = rounds.ROUND_5; }
        if (which_round == 7){ lastRound = rounds.ROUND_6; }
        if (which_round == 8){ lastRound = rounds.ROUND_7; }
        if (which_round == 9){ lastRound = rounds.ROUND_8; }
        if (which_round == 10){ lastRound = rounds.ROUND_9; }

        // Counts the vote fields of that round that name the own slot. All five PLAYERn_VOTE
        // fields are dereferenced, so each must be non-null even in smaller matches.
        if (whoAmi == 1){
            if ( lastRound.PLAYER1_VOTE.equals("PLAYER_1") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER2_VOTE.equals("PLAYER_1") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER3_VOTE.equals("PLAYER_1") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER4_VOTE.equals("PLAYER_1") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER5_VOTE.equals("PLAYER_1") ){ myScoreForLastRound++; }
        }
        if (whoAmi == 2){
            if ( lastRound.PLAYER1_VOTE.equals("PLAYER_2") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER2_VOTE.equals("PLAYER_2") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER3_VOTE.equals("PLAYER_2") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER4_VOTE.equals("PLAYER_2") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER5_VOTE.equals("PLAYER_2") ){ myScoreForLastRound++; }
        }
        if (whoAmi == 3){
            if ( lastRound.PLAYER1_VOTE.equals("PLAYER_3") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER2_VOTE.equals("PLAYER_3") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER3_VOTE.equals("PLAYER_3") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER4_VOTE.equals("PLAYER_3") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER5_VOTE.equals("PLAYER_3") ){ myScoreForLastRound++; }
        }
        if (whoAmi == 4){
            if ( lastRound.PLAYER1_VOTE.equals("PLAYER_4") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER2_VOTE.equals("PLAYER_4") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER3_VOTE.equals("PLAYER_4") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER4_VOTE.equals("PLAYER_4") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER5_VOTE.equals("PLAYER_4") ){ myScoreForLastRound++; }
        }
        if (whoAmi == 5){
            if ( lastRound.PLAYER1_VOTE.equals("PLAYER_5") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER2_VOTE.equals("PLAYER_5") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER3_VOTE.equals("PLAYER_5") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER4_VOTE.equals("PLAYER_5") ){ myScoreForLastRound++; }
            if ( lastRound.PLAYER5_VOTE.equals("PLAYER_5") ){ myScoreForLastRound++; }
        }
        // Zero votes keeps the default text. Any votes also report "VOTE n" to the daily
        // competitions utility. A count of total_player_count - 1, such as 2 in a three-player
        // match, switches to the all-votes message.
        String infoText = "Kimse sana oy vermedi.";
        if (myScoreForLastRound != 0) {
            infoText = String.valueOf(myScoreForLastRound) + " oy aldın!";
            try {
                dailyCompetitionsUtils.receiveActionData(curSession, "VOTE "+String.valueOf(myScoreForLastRound));
            } catch (Exception e) { e.printStackTrace(); }
        }
        // This check runs after the count message, so in a three-player match with 2 votes the
        // all-votes text replaces "2 oy aldın!".
        if (myScoreForLastRound == (total_player_count - 1) ){ infoText = "Tüm oyları sen aldın!";
        }
            LayoutInflater layoutInflater = getLayoutInflater();
            View layout = layoutInflater.inflate(R.layout.vote_info,
                    (ViewGroup) findViewById(R.id.vote_info_root));
            TextView vote_info_txt = layout.findViewById(R.id.vote_info_txt);
            vote_info_txt.setTypeface(alicem_font_bold);
        // Cancels any earlier toast so this vote summary is not queued behind it.
        if (globalToast != null) { globalToast.cancel(); }
            vote_info_txt.setText(infoText);

            globalToast = new Toast(getApplicationContext());
            globalToast.setDuration(Toast.LENGTH_SHORT);
            globalToast.setView(layout);
            globalToast.show();
            // The ding plays only when voiceOn is Y. seekTo(0) restarts it if it was already
            // played.
            if (curSession.getItem("voiceOn").equals("Y")){ dingMediaPlayer.seekTo(0); dingMediaPlayer.start(); }

    }

    // FIND WHO WON AND FINISH GAME
    private void findWhoWonAndFinishGame(){
        // FINDING THE MAX
        int[] scores = new int[] {player1_score, player2_score, player3_score, player4_score, player5_score};
        // Scans all five scores with >=, so a tie goes to the highest slot: scores 3,5,5,0,0 pick
        // index 2, player 3. Absent slots keep the score 0 they started with.
        int max = player1_score;
        int max_index = 0;
        for ( int i = 1 ; i < 5 ; i++ ) {
            if (scores[i] >= max) { max = scores[i]; max_index = i; }
        }

        // winner_type is always REAL here. winner_id is the uid of the chosen slot.
        String winner_type = "REAL";
        String winner_id = "";
        if ( max_index == 0){ winner_id = player1_firebase_uid; }
        if ( max_index == 1){ winner_id = player2_firebase_uid; }
        if ( max_index == 2){ winner_id = player3_firebase_uid; }
        if ( max_index == 3){ winner_id = player4_firebase_uid; }
        if ( max_index == 4){ winner_id = player5_firebase_uid; }

        // Detaches listeners before handing over, so no further round or chat update reaches this
        // finishing activity.
        removeEventListeners();
        Intent intent = new Intent(this, WinnerActivity.class);
        intent.putExtra("winner_type", winner_type);
        intent.putExtra("winner_id", winner_id);
        startActivity(intent);
        finish();
    }

    // GO TO NEXT ROUND
    public void goToNextRound(){
        // The flag is set first, so processRound and checkIfAllVoted stop acting on votes until
        // setVoteScreen clears it.
        goToNextRoundCalled = true;
        System.out.println("FriendlyGameActivity goToNextRound called");
        which_round++;

        // For rounds 2 to 10, the answer phase is restored. initRound resets the flags. The send
        // icon's animation is stopped and the icon disabled. The cards are rebuilt from the
        // shrunken hand, the switcher returns to the own cards, the hint and selection card are
        // hidden, and the finished round's vote toast appears.
        if (which_round <= 10) {
            // INITIALIZING THE ROUND
            initRound();
            roundIndicator.setText("ROUND "+String.valueOf(which_round));
            Animation popin = AnimationUtils.loadAnimation(this, R.anim.popin);
            roundIndicator.startAnimation(popin);
            animationManager.cancel();
            send_answer_or_vote_img.clearAnimation();
            send_answer_or_vote_img.setImageResource(R.drawable.sendanswer_disabled);
            setAnswersText();
            setAnswersClickEvents();
            viewSwitcherForAnswers.showPrevious();
            infoToolTipView.setVisibility(View.GONE);
            question_card_part_2.clearAnimation();
            question_card_part_2.setVisibility(View.GONE);
            showMyVotesInfo();
        }  else {
            System.out.println("FriendlyGameActivity gameFinished");
            // which_round of 11 means ten rounds have been played.
            findWhoWonAndFinishGame();
        }


    }

    // CHECK IF ALL VOTED
    public void checkIfAllVoted(){
        System.out.println("FriendlyGameActivity checkIfAllVoted called");
        // Counts only the slots up to total_player_count. Any other count leaves the result false.
        boolean shouldCloseProgressDialog = false;
        if ( total_player_count == 3 ) {
            if ( p1_voted && p2_voted && p3_voted )
            { shouldCloseProgressDialog = true; }
            else { shouldCloseProgressDialog = false; }
        }
        if ( total_player_count == 4 ) {
            if ( p1_voted && p2_voted && p3_voted && p4_voted )
            { shouldCloseProgressDialog = true; }
            else { shouldCloseProgressDialog = false; }
        }
        if ( total_player_count == 5 ) {
            if ( p1_voted && p2_voted && p3_voted && p4_voted && p5_voted )
            { shouldCloseProgressDialog = true; }
            else { shouldCloseProgressDialog = false; }
        }

        if (shouldCloseProgressDialog){
            System.out.println("FriendlyGameActivity checkIfAllVoted shouldCloseProgressDialog");
            // Advances only when this client is waiting behind the votes dialog; a client that
            // voted last already advanced in processSentVote. Once one vote in a processRound pass
            // advances the round, the goToNextRoundCalled check blocks another advance.
            if ( waitForOtherVotesProgressDialog != null ) {
                try {
                    if (goToNextRoundCalled == false){
                        try {
                            if (waitForOtherVotesProgressDialog.isShowing()) {
                                waitForOtherVotesProgressDialog.dismiss();
                            }
                        } catch (Exception e1){

                        }
                        goToNextRound();
                    }
                } catch ( Exception e ) { e.printStackTrace(); }
            }
        }
    }

    // EXECUTE NECESSARY STEPS AFTER VOTE SENT
    public void processSentVote(){
        // Decides after this client's vote is written. If any counted slot has not voted, a
        // blocking dialog is shown and checkIfAllVoted advances later. Otherwise the round
        // advances now. The own slot's voted flag comes only from processRound seeing the written
        // vote.
        boolean shouldWait = false;
        if ( total_player_count == 3 ) {
            if ( p1_voted && p2_voted && p3_voted )
            { shouldWait = false; }
            else { shouldWait = true; }
        }
        if ( total_player_count == 4 ) {
            if ( p1_voted && p2_voted && p3_voted && p4_voted )
            { shouldWait = false; }
            else { shouldWait = true; }
        }
        if ( total_player_count == 5 ) {
            if ( p1_voted && p2_voted && p3_voted && p4_voted && p5_voted )
            { shouldWait = false; }
            else { shouldWait = true; }
        }

        if (shouldWait) {
            // SHOW PROGRESS DIALOG
            waitForOtherVotesProgressDialog = new ProgressDialog(this);
            waitForOtherVotesProgressDialog.setTitle("Sabır");
            waitForOtherVotesProgressDialog.setMessage("Arkadaşların bekleniyor");
            waitForOtherVotesProgressDialog.setIcon(R.drawable.hourglass);
            waitForOtherVotesProgressDialog.setCancelable(false);
            waitForOtherVotesProgressDialog.show();

        } else {
            // GO TO NEXT ROUND
            if (goToNextRoundCalled == false) { goToNextRound();  }
        }
    }

    // SETTING TOOLTIP FOR SEND ANSWER/VOTE ICON
    View toolTipView;
    /**
     * cust_view holds the current chat message, shown inside the tooltip toolTipView over the
     * sender's avatar.
     */
    View cust_view;
    /**
     * infoToolTipView is the "send your choice" hint over the send icon, and infoCustView is its
     * content.
     */
    View infoToolTipView;
    View infoCustView;

    // TOOL TIP VIEW - HIDER HANDLER-RUNNABLE
    Handler infoToolViewHiderHandler;
    /**
     * Created anew in each initRound; it hides the hint three seconds after it is shown.
     */
    Runnable infoToolViewHiderRunnable;

    /**
     * Per-round flags reset in initRound. answerSent and voteSent make the send icon write at most
     * once per phase.
     */
    boolean isAnswerSelected;
    boolean answerSent;
    boolean voteSent;

    private void setTooltipForSendAnswerOrVoteIcon(){
        // Shows a hint bubble anchored to the send icon in the shared tooltip layout, then
        // schedules the hider runnable for 3 seconds later. The try absorbs a handler that
        // initRound has not yet created.
        ImageView targetIW = this.findViewById(R.id.send_answer_or_vote_icon);
        infoCustView = getLayoutInflater().inflate(R.layout.chat_message, null);
        TextView txt = infoCustView.findViewById(R.id.bubble_msg_txt);
        txt.setText("Seçimini gönder");
        txt.setTypeface(alicem_font_medium);
        ToolTipRelativeLayout toolTipRelativeLayout = findViewById(R.id.round_message_bubble);
        ToolTip tooltip = new ToolTip()
                .withColor(Color.argb(125,0,0,0))
                .withShadow()
                .withContentView(infoCustView)
                .withAnimationType(ToolTip.AnimationType.NONE);
        infoToolTipView = toolTipRelativeLayout.showToolTipForView(tooltip, targetIW);
        infoToolTipView.setVisibility(View.VISIBLE);

        try {
            infoToolViewHiderHandler.postDelayed(infoToolViewHiderRunnable, 3*1000);
        } catch (Exception e){ e.printStackTrace(); }
    }



    // CHECK IF ALL ANSWERED
    private void checkIfAllAnswered(){
        // Counts only the slots up to total_player_count. Any other count leaves the result false.
        boolean shouldCloseProgressDialog = false;
        if ( total_player_count == 3 ) {
            if ( p1_answered && p2_answered && p3_answered )
            { shouldCloseProgressDialog = true; }
            else { shouldCloseProgressDialog = false; }
        }
        if ( total_player_count == 4 ) {
            if ( p1_answered && p2_answered && p3_answered && p4_answered )
            { shouldCloseProgressDialog = true; }
            else { shouldCloseProgressDialog = false; }
        }
        if ( total_player_count == 5 ) {
            if ( p1_answered && p2_answered && p3_answered && p4_answered && p5_answered )
            { shouldCloseProgressDialog = true; }
            else { shouldCloseProgressDialog = false; }
        }


        if (shouldCloseProgressDialog){
            // Switches to voting only when this client is waiting behind the answer dialog, which
            // means it sent before others. A client that sent last already switched in
            // processSentAnswer. initRound nulls the dialog each round.
            if ( waitForOtherAnswerProgressDialog != null ) {
                try {
                    if (setVoteScreenCalled == false){
                        try {
                            if ( waitForOtherAnswerProgressDialog.isShowing() ) {
                                waitForOtherAnswerProgressDialog.dismiss();
                            }
                        } catch (Exception e1){

                        }
                        setVoteScreen();
                    }
                } catch ( Exception e ) { e.printStackTrace(); }
            }
        }
    }

    private void setAllVoteCardImagesBlack(){
        // Resets every vote card avatar border to black so only the tapped one is highlighted
        // green afterwards.
        for ( int i = 0 ; i < cpaForOtherPlayersAnswers.answersList.size() ; i++ ) {
            cpaForOtherPlayersAnswers.circularImageViewList.get(i).setBorderColor(Color.rgb(0,0,0));
        }
    }

    private void setOtherPlayersAnswersClickEvents(){
        // Binds each vote card. One popin instance is shared, so the listener attached on the
        // first tap starts the repeating send-icon animation when the pop-in ends.
        final Animation popin = AnimationUtils.loadAnimation(this, R.anim.popin);
        for ( int i = 0 ; i < cpaForOtherPlayersAnswers.answersList.size() ; i++ ){
            final int x = i;
            CardView curCW = cpaForOtherPlayersAnswers.getCardViewAt(x);
            curCW.setClickable(true);
            curCW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (curSession.getItem("voiceOn").equals("Y")){ mediaPlayer.seekTo(0); mediaPlayer.start(); }
                    setAllVoteCardImagesBlack();
                    cpaForOtherPlayersAnswers.circularImageViewList.get(x).setBorderColor(Color.rgb(145,220,90));
                    cpaForOtherPlayersAnswers.circularImageViewList.get(x).startAnimation(popin);
                    // Only the first vote tap of a round enables the send icon and shows the hint.
                    // Later taps just move the highlight and the selection.
                    if ( !isVoteSelected ){
                        send_answer_or_vote_img.setImageResource(R.drawable.sendanswer);
                        send_answer_or_vote_img.startAnimation(popin);
                        setTooltipForSendAnswerOrVoteIcon();
                        popin.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                animationManager.cancel();
                                animationManager.MainActivity_StartNasilButonAnim(FriendlyGameActivity.this, send_answer_or_vote_img);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    // x is the 0-based card position, and findVotedForWho maps it back to the
                    // author's slot.
                    selected_vote_index = x;
                    isVoteSelected = true;
                    question_text_part_2.setText(cpaForOtherPlayersAnswers.answersList.get(x));
                }
            });
        }


    }

    private void setVoteScreen(){
        // Clearing goToNextRoundCalled reopens vote processing in processRound.
        // setVoteScreenCalled marks the vote screen as shown for this round.
        goToNextRoundCalled = false;
        setVoteScreenCalled = true;
        System.out.println("FriendlyGameActivity setVoteScreen called");
        // SHOW OTHER PLAYERS ANSWERS
        setOtherPlayersAnswersCards();
        // CHANGE VIEW SWITCHER
        viewSwitcherForAnswers.showNext();

        // HIDE START SENDING BUTTON
        send_answer_or_vote_img.setImageResource(R.drawable.sendanswer_disabled);
        // The send icon stays disabled and still until a vote card is tapped.
        send_answer_or_vote_img.clearAnimation();

        // With isAnswering false, the send listener takes the vote branch.
        isAnswering = false;
        question_text_part_2.setText("Arkadaşlarının cevaplarından en sevdiğine tıkla ve ona oy ver.");
        Animation popin = AnimationUtils.loadAnimation(this, R.anim.popin);
        question_card_part_2.clearAnimation();
        question_card_part_2.startAnimation(popin);
        setOtherPlayersAnswersClickEvents();
        roundIndicator.setText("OYLA");
    }

    private void processSentAnswer() {
        // The own answered flag is already true when this runs. If any counted slot still lacks an
        // answer, a blocking wait dialog is shown; otherwise the vote screen opens at once.
        boolean shouldWait = false;
        if ( total_player_count == 3 ) {
            if ( p1_answered && p2_answered && p3_answered )
            { shouldWait = false; }
            else { shouldWait = true; }
        }
        if ( total_player_count == 4 ) {
            if ( p1_answered && p2_answered && p3_answered && p4_answered )
            { shouldWait = false; }
            else { shouldWait = true; }
        }
        if ( total_player_count == 5 ) {
            if ( p1_answered && p2_answered && p3_answered && p4_answered && p5_answered )
            { shouldWait = false; }
            else { shouldWait = true; }
        }

        if (shouldWait) {
            // SHOW PROGRESS DIALOG
            waitForOtherAnswerProgressDialog = new ProgressDialog(this);
            waitForOtherAnswerProgressDialog.setTitle("Sabır");
            waitForOtherAnswerProgressDialog.setMessage("Arkadaşların bekleniyor");
            waitForOtherAnswerProgressDialog.setIcon(R.drawable.hourglass);
            waitForOtherAnswerProgressDialog.setCancelable(false);
            waitForOtherAnswerProgressDialog.show();

        } else {
            if (setVoteScreenCalled == false) { setVoteScreen(); }
        }
    }

    // PRINT MY DECK

    private void printMyDeck(){
        // Logs the hand as space-separated indexes, for example "8 3 40 2 ".
        String myDeckStr = "";
        for ( int i = 0 ; i < myDeckList.size() ; i++ ){
            myDeckStr += String.valueOf(myDeckList.get(i))+" ";
        }
        System.out.println("FriendlyGameActivity printMyDeck : "+myDeckStr);
    }

    // STRINGIFY POWER UP LIST
    private String stringfyPowerUpList(){
        // Joins the pool with dashes: [12,40,7] gives "12-40-7", and an empty pool gives an empty
        // string.
        String powerUpsStringified = "";
        for (int i = 0; i < powerUpsList.size(); i++) {
            if (i != powerUpsList.size() - 1) {
                powerUpsStringified += String.valueOf(powerUpsList.get(i)) + "-";
            } else {
                powerUpsStringified += String.valueOf(powerUpsList.get(i));
            }
        }
        return powerUpsStringified;
    }

    // SEND NEW POWER UPS TO FIREBASE
    private void sendNewPowerUpsToFirebase() {
        // Overwrites the whole POWERUPS value, so the powerUpsListener on every client, this one
        // included, reparses it.
        String val = stringfyPowerUpList();
        powerUpsRef.setValue(val);
        System.out.println("FriendlyGameActivity stringifyPowerUpList value sent: " + val);
    }

    // SEND ANSWER IW
    ImageView send_answer_or_vote_img;

    private int stringToIndex_Answers(String answer){
        // Maps card text back to its index through the first equal entry in QAResources.answers.
        // Text that is not found gives -1 without an exception. Other failures go to code 11.
        System.out.println("FriendlyGameActivity stringToIndex_Answers called for :"+answer);
        int i = 0;
        try{
            i = QAResources.answers.indexOf(answer);
        } catch ( Exception e ){
            handleErrors(11);
        }
        System.out.println("FriendlyGameActivity stringToIndex_Answers found : "+String.valueOf(i));
        return i;
    }
    // ARRANGE CARDS AFTER POWERUP

    private void arrangeCardsAfterPowerUp(int which) {
        // Swaps the card at position which with the head of the shared pool. Example: pool
        // "12-40-7" with card 33 at slot 2 leaves slot 2 holding 12 and the pool "40-7-33", which
        // is written back. An empty pool throws here, and powerUp reports that as code 11.
        int newCardIndex = powerUpsList.get(0);
        powerUpsList.remove(0);
        int index = stringToIndex_Answers( cpaForAnswers.mData.get(which) );
        powerUpsList.add(index);
        sendNewPowerUpsToFirebase();
        // which is also the hand position, because during the answer phase the visible cards are
        // the first five entries of myDeckList.
        myDeckList.set(which, newCardIndex);
        printMyDeck();
        cpaForAnswers.mData.set(which, QAResources.answers.get(newCardIndex) );
        // A new adapter and transformer are built over the same data list so the pager redraws the
        // changed card. The page stays on which, and click events are bound to the new card views.
        cpaForAnswers = new CardPagerAdapter(cpaForAnswers.mData);
        stForAnswers = new ShadowTransformer(vpForAnswers, cpaForAnswers);

        vpForAnswers.setAdapter(cpaForAnswers);
        vpForAnswers.setPageTransformer(false, stForAnswers);

        vpForAnswers.setOffscreenPageLimit(5);

        vpForAnswers.setCurrentItem(which);

        setAnswersClickEvents();

    }
    // PAY FOR POWER UP
    private void payForPowerUp(int cur_coin_count){
        // Deducts the fixed price of 2 coins: 5 becomes 3 in the session and, when the own uid is
        // known, in USERS/<uid>/coin_count as a string.
        int new_coin_count = cur_coin_count - 2;
        // UPDATING THE CUR COIN COUNT IN SESSION
        String firebaseUid = "";
        if (whoAmi == 1){
            firebaseUid = player1_firebase_uid;
        }
        if (whoAmi == 2){
            firebaseUid = player2_firebase_uid;
        }
        if (whoAmi == 3){
            firebaseUid = player3_firebase_uid;
        }
        if (whoAmi == 4){
            firebaseUid = player4_firebase_uid;
        }
        if (whoAmi == 5){
            firebaseUid = player5_firebase_uid;
        }

        // UPDATING THE SESSION
        curSession.setItem("coin_count", String.valueOf(new_coin_count));

        // UPDATING THE COIN COUNT VALUE ON FIREBASE
        if ( firebaseUid != null && !(firebaseUid.equals("")) ) {
            DatabaseReference usr_database_ref = FirebaseDatabase.getInstance().getReference("USERS").child(firebaseUid).child("coin_count");
            usr_database_ref.setValue(String.valueOf(new_coin_count));
        }

    }

    private boolean filterPowerUp() {
        // Returns true to block a swap within two seconds of the last accepted one. A zero
        // reference never blocks.
        boolean isFiltered = false;
        if ( last_power_up != 0 ) {
            try {
                Date cur_date = new Date();
                long cur_time = cur_date.getTime();
                long diff = (cur_time - last_power_up) / 1000;
                System.out.println("FriendlyGameACtivity filterPowerUp diff: " + String.valueOf(diff));
                // The gap is truncated to whole seconds: 1999 ms gives 1 and is blocked, while
                // 2000 ms passes and becomes the new reference time.
                if (diff >= 2) {
                    last_power_up = cur_time;
                    return isFiltered;
                } else {
                    isFiltered = true;
                    return isFiltered;
                }
            } catch ( Exception e ) {
                isFiltered = true;
                return isFiltered;
            }
        }
        return isFiltered;
    }

    // POWER UP
    private void powerUp(int which) {
        // A swap needs the throttle to pass and either 2 coins or the unlimited flag. Each attempt
        // that gets past the throttle resets the two-second window, even if it then lacks coins.
        System.out.println("FriendlyGameActivity powerUp #" + String.valueOf(which));

        // FILTER POWER UP

        boolean isPowerUpFiltered = filterPowerUp();

        if ( isPowerUpFiltered ){
            System.out.println("FriendlyGameActivity powerUp FILTERED");
        } else {

            System.out.println("FriendlyGameActivity powerUp NOT FILTERED");

            // The session's coin_count must be a numeric string; parseInt throws otherwise.
            int cur_coin_count = Integer.parseInt( curSession.getItem("coin_count"));

            // CHECKING FOR UNLIMITED POWER UP
            if (cur_coin_count >= 2 || curSession.getUnlimitedChangePowerUp()) {
                // PAY IF YOU DONT HAVE UNLIMITED POWER UP
                if ( !curSession.getUnlimitedChangePowerUp() ) {
                    // Players with unlimited swaps skip both the payment and the "-2 coins" toast.
                    payForPowerUp(cur_coin_count);
                    // SHOWING INFO TO USER
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View layout = layoutInflater.inflate(R.layout.minus_two_coins,
                            (ViewGroup) findViewById(R.id.minus_two_root));
                    TextView two_x_txt = layout.findViewById(R.id.two_x_txt);
                    two_x_txt.setTypeface(alicem_font_medium);
                    globalToast = new Toast(getApplicationContext());
                    globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                    globalToast.setDuration(Toast.LENGTH_SHORT);
                    globalToast.setView(layout);
                    globalToast.show();
                }

                // Any failure during the swap, such as an empty pool, is handled as a technical
                // error.
                try {
                    arrangeCardsAfterPowerUp(which);
                } catch (Exception e) {
                    handleErrors(11);
                }

                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }

            } else {
                Toast.makeText(this, "Kart değiştirmek için yeterli altın yok.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // SETTING CLICK EVENTS

    private void setAnswersClickEvents() {
        // Binds the five visible answer cards and their power-up icons. A card whose view does not
        // exist yet comes back null and is skipped, and onWindowFocusChanged binds again later.
        // Binding again just replaces the listeners.
        for (int i = 0; i < 5; i++) {
            final int x = i;
            CardView curCV = cpaForAnswers.getCardViewAt(i);

            if (curCV != null) {
                curCV.setClickable(true);
                curCV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (curSession.getItem("voiceOn").equals("Y")){ mediaPlayer.seekTo(0); mediaPlayer.start(); }
                        System.out.println("FriendlyGameActivity : onClick answer " + String.valueOf(x));
                        question_text_part_2.setText(cpaForAnswers.mData.get(x));
                        question_card_part_2.setVisibility(View.VISIBLE);
                        // Pops the selection card only when the choice changes. Because
                        // selected_answer_index starts at 1, a first tap on card 0 shows the card
                        // without the pop-in.
                        if (selected_answer_index != x + 1) {
                            question_card_part_2.clearAnimation();
                            Animation popin = AnimationUtils.loadAnimation(FriendlyGameActivity.this, R.anim.popin);
                            question_card_part_2.startAnimation(popin);
                            selected_answer_index = x + 1;
                        }

                        // Only the first selection of a round enables the send icon, shows the
                        // hint, and starts the icon's repeating animation once the pop-in ends.
                        if ( isAnswerSelected == false ) {
                            send_answer_or_vote_img.setImageResource(R.drawable.sendanswer);
                            send_answer_or_vote_img.setClickable(true);
                            Animation popin = AnimationUtils.loadAnimation(FriendlyGameActivity.this, R.anim.popin);
                            send_answer_or_vote_img.startAnimation(popin);
                            setTooltipForSendAnswerOrVoteIcon();
                            popin.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    animation.cancel();
                                    animationManager.MainActivity_StartNasilButonAnim(FriendlyGameActivity.this, send_answer_or_vote_img);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        isAnswerSelected = true;
                    }
                });

                final ImageView power_up_img = curCV.findViewById(R.id.powerup_img);
                power_up_img.setClickable(true);
                power_up_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // x is the card position, and powerUp may swap the card there.
                        powerUp(x);
                        Animation popin = AnimationUtils.loadAnimation(FriendlyGameActivity.this, R.anim.popin);
                        power_up_img.startAnimation(popin);
                    }
                });
            } else {
                System.out.println("FriendlyGameActivity cw null");
            }
        }


    }

    // GET CUR ROUND

    private RoundFriendly getCurRound(){
        // Maps which_round 1 to 10 to its round object. Any other value, including 11 after the
        // last round, falls back to ROUND_1. rounds must already be loaded by the rounds listener.
        RoundFriendly cur_rf = rounds.ROUND_1;
        if ( which_round == 2 ){ cur_rf = rounds.ROUND_2; }
        if ( which_round == 3 ){ cur_rf = rounds.ROUND_3; }
        if ( which_round == 4 ){ cur_rf = rounds.ROUND_4; }
        if ( which_round == 5 ){ cur_rf = rounds.ROUND_5; }
        if ( which_round == 6 ){ cur_rf = rounds.ROUND_6; }
        if ( which_round == 7 ){ cur_rf = rounds.ROUND_7; }
        if ( which_round == 8 ){ cur_rf = rounds.ROUND_8; }
        if ( which_round == 9 ){ cur_rf = rounds.ROUND_9; }
        if ( which_round == 10 ){ cur_rf = rounds.ROUND_10; }
        return cur_rf;
    }

    // GET OTHER PLAYERS ANSWERS LIST

    private List<String> getOtherPlayersAnswersList(){
        // Collects the answer texts of every other slot whose answer is not YOK, in slot order.
        // The stored values are answer indexes as strings, and each PLAYERn_ANSWER field is
        // dereferenced, so it must be non-null.
        List<String> returnList = new ArrayList<String>();

        RoundFriendly curRound = getCurRound();

        if ( !(curRound.PLAYER1_ANSWER.equals("YOK")) && whoAmi != 1 ){
            int index = Integer.parseInt(curRound.PLAYER1_ANSWER);
            try {
                returnList.add(QAResources.answers.get(index));
            } catch ( Exception e ){
                handleErrors(7);
            }
        }

        if ( !(curRound.PLAYER2_ANSWER.equals("YOK")) && whoAmi != 2){
            int index = Integer.parseInt(curRound.PLAYER2_ANSWER);
            try {
                returnList.add(QAResources.answers.get(index));
            } catch ( Exception e ){
                handleErrors(7);
            }
        }

        if ( !(curRound.PLAYER3_ANSWER.equals("YOK")) && whoAmi != 3){
            int index = Integer.parseInt(curRound.PLAYER3_ANSWER);
            try {
                returnList.add(QAResources.answers.get(index));
            } catch ( Exception e ){
                handleErrors(7);
            }
        }

        if ( !(curRound.PLAYER4_ANSWER.equals("YOK")) && whoAmi != 4){
            int index = Integer.parseInt(curRound.PLAYER4_ANSWER);
            try {
                returnList.add(QAResources.answers.get(index));
            } catch ( Exception e ){
                handleErrors(7);
            }
        }
        if ( !(curRound.PLAYER5_ANSWER.equals("YOK")) && whoAmi != 5){
            int index = Integer.parseInt(curRound.PLAYER5_ANSWER);
            try {
                returnList.add(QAResources.answers.get(index));
            } catch ( Exception e ){
                handleErrors(7);
            }
        }

        return returnList;
    }

    private List<ImageView> getOtherPlayersImagesList(){
        // Returns the other players' avatars in the same slot order, filtered by player count
        // rather than by answer. It lines up with the answer list only when every other player has
        // answered, which is the condition for showing the vote screen.
        List<ImageView> otherPlayersImageViews = new ArrayList<ImageView>();
        if ( whoAmi != 1 ) { otherPlayersImageViews.add(player1_img); }
        if ( whoAmi != 2 ) { otherPlayersImageViews.add(player2_img); }
        if ( whoAmi != 3 ) { otherPlayersImageViews.add(player3_img); }
        if ( total_player_count >= 4 && whoAmi != 4 ) { otherPlayersImageViews.add(player4_img);  }
        if ( total_player_count == 5 && whoAmi != 5 ) { otherPlayersImageViews.add(player5_img);  }
        return otherPlayersImageViews;
    }

    // SET OTHER PLAYERS ANSWERS CARDS
    private void setOtherPlayersAnswersCards(){
        // STEP 1 : CREATE LIST OF OTHER PLAYERS ANSWERS
        List<String> otherPlayersAnswersList = getOtherPlayersAnswersList();
        // Logs each collected answer text.
        for ( int i = 0 ; i < otherPlayersAnswersList.size() ; i++ ){
            System.out.println("FriendlyGameActivity getOtherPlayersAnswersList : "+otherPlayersAnswersList.get(i));
        }

        // STEP 1.5 : CREATE LIST OF IMAGEVIEWS
        List<ImageView> otherPlayersImageViewsList = getOtherPlayersImagesList();

        // STEP 2 : CREATE NEW CARD PAGER AND TRANSFORMERS

        try {
            // The adapter pairs answersList[i] with image i. Any failure while building or
            // attaching it goes to code 12.
            cpaForOtherPlayersAnswers = new CardPagerAdapter3(otherPlayersAnswersList, otherPlayersImageViewsList);
            stForOtherPlayersAnswers = new ShadowTransformer(vpForOtherPlayersAnswers, cpaForOtherPlayersAnswers);
            vpForOtherPlayersAnswers.setAdapter(cpaForOtherPlayersAnswers);
            vpForOtherPlayersAnswers.setPageTransformer(false, stForOtherPlayersAnswers);

            // Keeps every other player's card page in memory, for example 2 pages in a
            // three-player match.
            vpForOtherPlayersAnswers.setOffscreenPageLimit( total_player_count - 1 );
        } catch ( Exception e ) {
            e.printStackTrace();
            handleErrors(12);
        }

    }

    // SETTING TEXT TO ANSWERS

    private void setAnswersText() {
        // Builds the five visible cards from the first five hand indexes. A hand with fewer than
        // five entries or an invalid index goes to code 7.
        List<String> cardsString = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            try {
                String cur_answer_string = QAResources.answers.get(myDeckList.get(i));
                cardsString.add(cur_answer_string);
            } catch ( Exception e ){
                handleErrors(7);
            }
        }

        try {
            cpaForAnswers = new CardPagerAdapter(cardsString);
            stForAnswers = new ShadowTransformer(vpForAnswers, cpaForAnswers);
            vpForAnswers.setAdapter(cpaForAnswers);
            vpForAnswers.setPageTransformer(false, stForAnswers);
            vpForAnswers.setOffscreenPageLimit(5);
        } catch ( Exception e ) {
            handleErrors(12);
        }

    }

    // PROCESS ROUND
    private void processRound() {
        // Runs on every ROUNDS change and compares the fresh data with the per-round flags, so
        // each answer or vote is announced once however often the node changes.
        System.out.println("FriendlyGameActivity processRound called: " + String.valueOf(which_round));
        Animation popin = AnimationUtils.loadAnimation(this, R.anim.popin);

        RoundFriendly cur_round = rounds.ROUND_1;
        if ( which_round == 1 ){ cur_round = rounds.ROUND_1; }
        if ( which_round == 2 ){ cur_round = rounds.ROUND_2; }
        if ( which_round == 3 ){ cur_round = rounds.ROUND_3; }
        if ( which_round == 4 ){ cur_round = rounds.ROUND_4; }
        if ( which_round == 5 ){ cur_round = rounds.ROUND_5; }
        if ( which_round == 6 ){ cur_round = rounds.ROUND_6; }
        if ( which_round == 7 ){ cur_round = rounds.ROUND_7; }
        if ( which_round == 8 ){ cur_round = rounds.ROUND_8; }
        if ( which_round == 9 ){ cur_round = rounds.ROUND_9; }
        if ( which_round == 10 ){ cur_round = rounds.ROUND_10; }

        // One toast layout is inflated per pass and shared. Each newly found player cancels the
        // previous toast, so when several arrive together only the last message shows.
        LayoutInflater layoutInflater = getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.play_info,
                (ViewGroup) findViewById(R.id.play_info_root));
        TextView play_info_txt = layout.findViewById(R.id.play_info_txt);
        play_info_txt.setTypeface(alicem_font_bold);

        // An answer counts once its value is not YOK. The flag is set even when the avatar is
        // null, but in that case the toast and checkIfAllAnswered do not run.
        if ( p1_answered == false && !cur_round.PLAYER1_ANSWER.equals("YOK") ){
            p1_answered = true;
            if ( player1_img != null) {
                player1_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player1_name+" cevabını seçti!");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                checkIfAllAnswered();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }
        if ( p2_answered == false && !cur_round.PLAYER2_ANSWER.equals("YOK") ){
            p2_answered = true;
            if ( player2_img != null) {
                player2_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player2_name+" cevabını seçti!");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                checkIfAllAnswered();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }
        if ( p3_answered == false && !cur_round.PLAYER3_ANSWER.equals("YOK") ){
            p3_answered = true;
            if ( player3_img != null) {
                player3_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player3_name+" cevabını seçti!");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                checkIfAllAnswered();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }
        if ( p4_answered == false && !cur_round.PLAYER4_ANSWER.equals("YOK") ){
            p4_answered = true;
            if ( player4_img != null) {
                player4_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player4_name+" cevabını seçti!");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                checkIfAllAnswered();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }
        if ( p5_answered == false && !cur_round.PLAYER5_ANSWER.equals("YOK") ){
            p5_answered = true;
            if ( player5_img != null) {
                player5_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player5_name+" cevabını seçti!");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                checkIfAllAnswered();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }

        // Votes are handled only while goToNextRoundCalled is false, that is, after setVoteScreen.
        // Each new vote scores through calculatePoints before checkIfAllVoted runs, so the last
        // vote is counted before the round advances.
        if ( p1_voted == false && goToNextRoundCalled == false && !cur_round.PLAYER1_VOTE.equals("YOK") ){
            p1_voted = true;
            if ( player1_img != null) {
                player1_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player1_name+" oyunu verdi!");
                System.out.println("FriendlyGameActivity voted player1");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                calculatePoints(cur_round.PLAYER1_VOTE);
                checkIfAllVoted();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }
        if ( p2_voted == false && goToNextRoundCalled == false && !cur_round.PLAYER2_VOTE.equals("YOK")){
            p2_voted = true;
            if ( player2_img != null) {
                player2_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player2_name+" oyunu verdi!");
                System.out.println("FriendlyGameActivity voted player2");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                calculatePoints(cur_round.PLAYER2_VOTE);
                checkIfAllVoted();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }
        if ( p3_voted == false && goToNextRoundCalled == false && !cur_round.PLAYER3_VOTE.equals("YOK")){
            p3_voted = true;
            if ( player3_img != null) {
                player3_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player3_name+" oyunu verdi!");
                System.out.println("FriendlyGameActivity voted player3");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                calculatePoints(cur_round.PLAYER3_VOTE);
                checkIfAllVoted();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }
        if ( p4_voted == false && goToNextRoundCalled == false && !cur_round.PLAYER4_VOTE.equals("YOK")){
            p4_voted = true;
            if ( player4_img != null) {
                player4_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player4_name+" oyunu verdi!");
                System.out.println("FriendlyGameActivity voted player4");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                calculatePoints(cur_round.PLAYER4_VOTE);
                checkIfAllVoted();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }
        if ( p5_voted == false && goToNextRoundCalled == false && !cur_round.PLAYER5_VOTE.equals("YOK")){
            p5_voted = true;
            if ( player5_img != null) {
                player5_img.startAnimation(popin);
                if (globalToast != null) { globalToast.cancel(); }
                globalToast = new Toast(getApplicationContext());
                play_info_txt.setText(player5_name+" oyunu verdi!");
                System.out.println("FriendlyGameActivity voted player5");
                globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                globalToast.setDuration(Toast.LENGTH_SHORT);
                globalToast.setView(layout);
                globalToast.show();
                calculatePoints(cur_round.PLAYER5_VOTE);
                checkIfAllVoted();
                if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
            }
        }

    }

    // SET QUESTION TEXT

    private void setQuestionText() {
        // Reads question_ids[which_round - 1], so round 1 uses the first parsed id. A missing
        // entry goes to code 2.
        try {
            question_text.setText(QAResources.questions.get(question_ids.get(which_round-1)));
        } catch ( Exception e ) {
            handleErrors(2);
        }
    }

    // SET ANSWER OR VOTE SENDER CLICK EVENT

    private void setAnswerOrVoteSenderClickEvent(){
        // One listener serves both phases. The isAnswering, selection and sent flags choose which
        // branch runs.
        send_answer_or_vote_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatabaseReference curRoundRef = roundsRef.child("ROUND_"+String.valueOf(which_round));
                // Answer branch, run once per round. It writes the chosen card's answer index, not
                // its text, for example ROUND_3/PLAYER2_ANSWER = "57".
                if ( isAnswering && isAnswerSelected && answerSent == false ) {
                    if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
                    answerSent = true;
                    DatabaseReference curAnswerRef = curRoundRef.child("PLAYER"+String.valueOf(whoAmi)+"_ANSWER");
                    // selected_answer_index is 1-based, hence the -1.
                    String selected_answer_str = cpaForAnswers.mData.get( (selected_answer_index-1) );
                    int selected_answer_int = stringToIndex_Answers(selected_answer_str);
                    curAnswerRef.setValue(String.valueOf(selected_answer_int));
                    Animation popin = AnimationUtils.loadAnimation(FriendlyGameActivity.this, R.anim.popin);
                    send_answer_or_vote_img.startAnimation(popin);

                    // SEND TO RECENT NODE
                    try {
                        // After the RECENT entry, the played index leaves the hand, so the next
                        // round's five cards are refilled from its tail.
                        sendAnswerToRecentNode(selected_answer_int);
                    } catch ( Exception e  ) { e.printStackTrace(); }

                    // SET NEW DECK
                    setNewDeck( selected_answer_int );

                    // MARK MYSELF AS ANSWERED
                    if ( whoAmi == 1 ) { p1_answered = true; }
                    if ( whoAmi == 2 ) { p2_answered = true; }
                    if ( whoAmi == 3 ) { p3_answered = true; }
                    if ( whoAmi == 4 ) { p4_answered = true; }
                    if ( whoAmi == 5 ) { p5_answered = true; }

                    // processSentAnswer waits for the pop-in to end, so the wait dialog or vote
                    // screen appears after the icon animation. The own answered flag is already
                    // set by then.
                    popin.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // WAIT FOR OTHERS OR GO TO VOTE SCREEN
                            processSentAnswer();
                            if ( infoToolTipView != null ) { infoToolTipView.setVisibility(View.GONE); }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });


                }

                // Vote branch. It writes the PLAYER_x of the chosen answer's author to
                // ROUND_n/PLAYERk_VOTE, then decides whether to wait; voteSent blocks a second
                // vote.
                if ( !isAnswering && isVoteSelected && voteSent == false ) {
                    if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
                    DatabaseReference curVoteRef = curRoundRef.child("PLAYER"+String.valueOf(whoAmi)+"_VOTE");
                    curVoteRef.setValue(findVotedForWho());
                    processSentVote();
                    voteSent = true;
                }

                // Tapping send before choosing anything, in either phase, plays the tap sound and
                // shows a reminder toast instead.
                if ( isAnswering && isAnswerSelected == false ) {
                    if (curSession.getItem("voiceOn").equals("Y")){ mediaPlayer.seekTo(0); mediaPlayer.start(); }
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View layout = layoutInflater.inflate(R.layout.play_info,
                            (ViewGroup) findViewById(R.id.play_info_root));
                    TextView play_info_txt = layout.findViewById(R.id.play_info_txt);
                    play_info_txt.setTypeface(alicem_font_bold);
                    if (globalToast != null) { globalToast.cancel(); }
                    globalToast = new Toast(getApplicationContext());
                    play_info_txt.setText("Henüz seçimini yapmadın");
                    globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                    globalToast.setDuration(Toast.LENGTH_SHORT);
                    globalToast.setView(layout);
                    globalToast.show();
                }

                if ( isAnswering == false && isVoteSelected == false ) {
                    if (curSession.getItem("voiceOn").equals("Y")){ mediaPlayer.seekTo(0); mediaPlayer.start(); }
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View layout = layoutInflater.inflate(R.layout.play_info,
                            (ViewGroup) findViewById(R.id.play_info_root));
                    TextView play_info_txt = layout.findViewById(R.id.play_info_txt);
                    play_info_txt.setTypeface(alicem_font_bold);
                    if (globalToast != null) { globalToast.cancel(); }
                    globalToast = new Toast(getApplicationContext());
                    play_info_txt.setText("Henüz seçimini yapmadın");
                    globalToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                    globalToast.setDuration(Toast.LENGTH_SHORT);
                    globalToast.setView(layout);
                    globalToast.show();
                }
            }
        });
    }

    // FIND VOTED FOR WHO
    private String findVotedForWho(){
        // Maps the chosen vote card to its author by comparing the card's answer index with
        // PLAYER2 to PLAYER5 answers. Later matches overwrite earlier ones, and with no match the
        // result stays PLAYER_1. Two players holding the same answer resolve to the higher slot.
        String who = "PLAYER_1";

        String selected_str = cpaForOtherPlayersAnswers.answersList.get(selected_vote_index);
        int selected_index = stringToIndex_Answers(selected_str);
        String selected_index_str = String.valueOf(selected_index);

        RoundFriendly curRound = getCurRound();

        if ( curRound.PLAYER2_ANSWER.equals(selected_index_str) ){
            who = "PLAYER_2";
        }
        if ( curRound.PLAYER3_ANSWER.equals(selected_index_str) ){
            who = "PLAYER_3";
        }
        if ( curRound.PLAYER4_ANSWER.equals(selected_index_str) ){
            who = "PLAYER_4";
        }
        if ( curRound.PLAYER5_ANSWER.equals(selected_index_str) ){
            who = "PLAYER_5";
        }

        return who;
    }

    // INIT TEH GAME
    private void initGameViews() {
        // Locates the question views, the answer pager, the send icon and the switcher that later
        // steps use. vpForAnswers must be assigned before setAnswersText attaches its adapter.
        question_text = findViewById(R.id.question_txt_1);
        question_card_part_2 = findViewById(R.id.question_card_part_2);
        question_text_part_2 = findViewById(R.id.question_txt_2);
        // CREATING ANSWERS CARDS

        vpForAnswers = findViewById(R.id.view_pager);
        setQuestionText();
        setAnswersText();

        send_answer_or_vote_img = findViewById(R.id.send_answer_or_vote_icon);
        send_answer_or_vote_img.setClickable(false);

        // SETTING ANSWER OR VOTE SENDER CLICK EVENT
        setAnswerOrVoteSenderClickEvent();


        // INITIALIZING VIEW SWITCHER

        vsForAnswersAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left);
        vsForAnswersAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right);
        viewSwitcherForAnswers = findViewById(R.id.view_switcher_for_answers);

        // INITIALIZING OTHER PLAYERS ANSWERS
        vpForOtherPlayersAnswers = findViewById(R.id.view_pager2);


    }

    // PARSE POWER UPS
    private void parsePowerUps(){
        // Rebuilds the pool from power_ups_string: "12-40-7" gives [12,40,7]. An empty string
        // splits to one empty piece that parseInt rejects, which goes to code 9.
        try {
            powerUpsList = null;
            powerUpsList = new ArrayList<Integer>();
            String[] powerUpsSplitted = power_ups_string.split("-");
            for (int i = 0; i < powerUpsSplitted.length; i++) {
                powerUpsList.add(Integer.parseInt(powerUpsSplitted[i]));
                int x = Integer.parseInt(powerUpsSplitted[i]);
                // An index at or beyond the answer count goes to code 10, though the value has
                // already been added.
                if (x >= QAResources.answers.size()) {
                    handleErrors(10);
                }
            }
            System.out.println("FriendlyGameActivity powerUps size:"+String.valueOf(powerUpsList.size()));

        } catch ( Exception e ){
            handleErrors(9);
        }
    }

    // CHAT HANDLER AND RUNNABLE

    Handler chat_handler;
    Runnable chat_runnable;
    long last_message_bubble_date;

    private void setChatRunnable(){
        // Polls once a second and hides the current chat bubble once more than three whole seconds
        // have passed since it appeared: 3999 ms truncates to 3 and keeps it, while 4000 ms hides
        // it. It reposts itself, and onPause removes its callbacks.
        chat_handler = new Handler();
        chat_runnable = new Runnable() {
            @Override
            public void run() {
                if ( any_message_sent_at_all ){
                    Date d = new Date();
                    long ct = d.getTime();
                    long diff_in_second = (ct - last_message_bubble_date) / 1000;
                    if ( diff_in_second > 3 ) {
                        toolTipView.setVisibility(View.GONE);
                        cust_view.setVisibility(View.GONE);
                    }
                }
                chat_handler.postDelayed(chat_runnable, 1000);
            }
        };
        chat_handler.postDelayed(chat_runnable, 1000);
    }

    // INITIALIZE ROUND

    private void initRound(){
        // Resets every per-round flag for the round in which_round. goToNextRoundCalled is left as
        // it is, so votes stay ignored until setVoteScreen.
        p1_answered = false;
        p2_answered = false;
        p3_answered = false;
        p4_answered = false;
        p5_answered = false;

        p1_voted = false;
        p2_voted = false;
        p3_voted = false;
        p4_voted = false;
        p5_voted = false;

        isAnswering = true;
        isWaiting = false;
        isAnswerSelected = false;
        isVoteSelected = false;

        answerSent = false;
        voteSent = false;

        setVoteScreenCalled = false;


        // Nulling the dialog makes checkIfAllAnswered wait until this round's own dialog exists.
        waitForOtherAnswerProgressDialog = null;

        // TOOL TIP VIEW - HIDER HANDLER-RUNNABLE
        infoToolViewHiderHandler = new Handler();
        // The hider posts its view change to the UI thread and hides infoToolTipView. A new
        // handler and runnable pair is made each round.
        infoToolViewHiderRunnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoToolTipView.setVisibility(View.GONE);
                    }
                });
            }
        };
        setQuestionText();
    }

    // SHOW CHAT BUBBLE

    private void showChatBubble(RoundChatMessage rcm){

        // Only one chat bubble shows at a time, so the previous one is hidden first. The catch
        // covers the first call, when none exists yet.
        try {
            toolTipView.setVisibility(View.GONE);
            cust_view.setVisibility(View.GONE);
        } catch ( Exception e ){ }

        cust_view = getLayoutInflater().inflate(R.layout.chat_message, null);
        TextView txt = cust_view.findViewById(R.id.bubble_msg_txt);
        txt.setText(rcm.msg);
        txt.setTypeface(alicem_font_medium);

        // from_game_name picks the anchor avatar, and unknown values keep player 1's. PLAYER_4 or
        // PLAYER_5 in a smaller match goes to code 8.
        ImageView which_iw = player1_img;
        if (rcm.from_game_name.equals("PLAYER_2")){ which_iw = player2_img; }
        if (rcm.from_game_name.equals("PLAYER_3")){ which_iw = player3_img; }
        if (rcm.from_game_name.equals("PLAYER_4")){ if ( total_player_count < 4 ) { handleErrors(8); } which_iw = player4_img; }
        if (rcm.from_game_name.equals("PLAYER_5")){ if ( total_player_count < 5 ) { handleErrors(8); } which_iw = player5_img; }

        ToolTipRelativeLayout toolTipRelativeLayout = findViewById(R.id.round_message_bubble);
        ToolTip tooltip = new ToolTip()
                .withColor(Color.argb(125,0,0,0))
                .withShadow()
                .withContentView(cust_view)
                .withAnimationType(ToolTip.AnimationType.NONE);
        toolTipView = toolTipRelativeLayout.showToolTipForView(tooltip, which_iw);
        toolTipView.setVisibility(View.VISIBLE);
        cust_view.setVisibility(View.VISIBLE);

        // The timestamp feeds the chat runnable's three-second hide.
        Date cdate = new Date();
        last_message_bubble_date = cdate.getTime();
        any_message_sent_at_all = true;
    }

    // ADDING CHILD EVENT LISTENER FOR CHAT MESSAGES

    private void setGameChatMessagesListener(){
        // Firebase calls onChildAdded for each message already stored when the listener attaches,
        // then for each new one, including this client's own. Every call replaces the visible
        // bubble and, when voice is on, plays the new-message sound.
        gameChatMessagesRef = curGameRef.child("CHATMESSAGES");
        gameChatMessagesEventListener = gameChatMessagesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                RoundChatMessage newMessage = dataSnapshot.getValue(RoundChatMessage.class);
                showChatBubble(newMessage);
                if (curSession.getItem("voiceOn").equals("Y")){ newMessageMediaPlayer.seekTo(0); newMessageMediaPlayer.start(); }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    Dialog message_sender_dialog;

    ImageView chat_img;

    // SETTING CHAT ADD ONS

    private void setChatIconOnClickEvent(){
        // Each tap builds a fresh input dialog. Sending pushes a RoundChatMessage tagged PLAYER_k
        // under CHATMESSAGES, which comes back through the chat listener as a bubble over the
        // sender's avatar. The dialog then clears its text, hides the keyboard and closes.
        chat_img.setClickable(true);
        chat_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curSession.getItem("voiceOn").equals("Y")){ mediaPlayer.seekTo(0); mediaPlayer.start(); }
                message_sender_dialog = new Dialog(FriendlyGameActivity.this);
                message_sender_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                message_sender_dialog.setContentView(R.layout.round_message_sender);
                TextView txt = message_sender_dialog.findViewById(R.id.message_send_text);
                final EditText message_sender_edit_text = message_sender_dialog.findViewById(R.id.message_sender_edit_text);
                final ImageView message_sender_send = message_sender_dialog.findViewById(R.id.message_sender_img);
                txt.setTypeface(alicem_font_medium);
                message_sender_edit_text.setTypeface(alicem_font_regular);
                message_sender_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                message_sender_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                message_sender_dialog.show();

                message_sender_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (curSession.getItem("voiceOn").equals("Y")){ reverseMediaPlayer.seekTo(0); reverseMediaPlayer.start(); }
                        RoundChatMessage new_message = new RoundChatMessage("PLAYER_"+String.valueOf(whoAmi), message_sender_edit_text.getText().toString());
                        curGameRef.child("CHATMESSAGES").push().setValue(new_message);
                        message_sender_edit_text.setText("");
                        message_sender_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        try {
                            if (message_sender_dialog.isShowing()) {
                                message_sender_dialog.dismiss();
                            }
                        } catch (Exception e1){

                        }

                    }
                });

            }
        });
    }

    private void setSpeakerIconOnClickListener(){
        // Flips the session's voiceOn between Y and N; every sound effect checks it before
        // playing. The looping background track is started or paused only in onResume and onPause.
        speaker_img.setClickable(true);
        speaker_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curSession.getItem("voiceOn").equals("Y")) {
                    curSession.setItem("voiceOn", "N");
                    speaker_img.setImageResource(R.drawable.speaker_off);
                } else {
                    curSession.setItem("voiceOn", "Y");
                    speaker_img.setImageResource(R.drawable.speaker_on);
                }

                voice_on = !voice_on;
            }
        });
    }

    // INITILIZE VOICE
    private void initilizeVoice(){
        // Any voiceOn value other than Y counts as off. equals is called on the session value, so
        // it must be non-null.
        if (curSession.getItem("voiceOn").equals("Y") == false){
            voice_on = false;
            speaker_img.setImageResource(R.drawable.speaker_off);
        } else {
            voice_on = true;
            speaker_img.setImageResource(R.drawable.speaker_on);
        }
    }


    // SETTING ON BACK PRESSED DIALOG
    DialogInterface.OnClickListener yes_no_dialog_on_click_listener;

    private void setOnBackPressedDialog() {
        // Builds the listener for the exit dialog. Only the positive button acts; the negative
        // button just closes the dialog.
        yes_no_dialog_on_click_listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE){
                    // Listeners are removed before IS_GAME_ACTIVE is set to N, so this client does
                    // not receive its own N and open the abandoned-game dialog, while the other
                    // clients do.
                    removeEventListeners();
                    isGameActiveRef.setValue("N");
                    Intent i = new Intent(FriendlyGameActivity.this, MainActivity.class);
                    // CLEAR_TOP lets an existing MainActivity instance in the back stack be
                    // reused.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        };
    }

    // PARSING MY DECK
    private void parseMyDeck() {
        // Expects exactly 14 dash-separated indexes. A different count goes to code 6, and any
        // index at or beyond the answer count goes to code 7.
        String[] myDeckSplitted = myDeck.split("-");
        if ( myDeckSplitted.length != 14 ){
            handleErrors(6);
        }
        for ( int i = 0 ; i < 14 ; i++ ){
            myDeckList.add( Integer.parseInt( myDeckSplitted[i] ) );
        }
        if ( myDeckList.size() != 14 ) { handleErrors(6); }

        for (int i = 0; i < 14; i++){
            System.out.println("FriendlyGameActivity myDeck: "+String.valueOf(myDeckList.get(i)));
            if ( myDeckList.get(i) >= QAResources.answers.size() ){
                handleErrors(7);
            }
        }
    }

    // GET MY DECK

    private void getMyDeck() {
        // Picks the deck string of the own slot. whoAmi 0 leaves myDeck null.
        if (whoAmi == 1 ){ myDeck = player1_deck; }
        if (whoAmi == 2 ){ myDeck = player2_deck; }
        if (whoAmi == 3 ){ myDeck = player3_deck; }
        if (whoAmi == 4 ){ myDeck = player4_deck; }
        if (whoAmi == 5 ){ myDeck = player5_deck; }
        System.out.println("FriendlyGameActivity myDeck : "+myDeck);
    }

    // REMOVE EVENT LISTENERS
    private void removeEventListeners(){
        // Detaches all four listeners, each in its own try, so a null reference or listener, as in
        // an early handleErrors call, does not skip the rest. It runs on exit, at game end, on
        // errors and in onDestroy, so repeated calls must be harmless.
        try {
            isGameActiveRef.removeEventListener(isGameActiveEventListener);
        } catch ( Exception e ){ e.printStackTrace(); }
        try {
            gameChatMessagesRef.removeEventListener(gameChatMessagesEventListener);
        } catch (Exception e) { e.printStackTrace(); }
        try {
            powerUpsRef.removeEventListener(powerUpsListener);
        } catch (Exception e) { e.printStackTrace(); }
        try {
            roundsRef.removeEventListener(roundsListener);
        } catch (Exception e) { e.printStackTrace(); }
    }

    // HANDLE GAME NO LONGER ACTIVE
    private void handleGameNoLongerActive(){
        // Detaches listeners first so no round or chat update arrives behind the dialog. The
        // dialog cannot be cancelled, and its only button returns to MainActivity.
        removeEventListeners();
        new AlertDialog.Builder(this)
                .setTitle("Posta!")
                .setMessage("Bir arkadaşın oyunu kapattı!")
                .setPositiveButton("Vay hain", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Intent i = new Intent(FriendlyGameActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setIcon(getResources().getDrawable(R.drawable.monitor))
                .setCancelable(false)
                .show();
    }

    // SETTING FIREBASE EVENT LISTENERS

    private void setListeners(){
        // An IS_GAME_ACTIVE value of N, from any client's exit, ends the match here. Null or other
        // values are ignored.
        isGameActiveEventListener = isGameActiveRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String val = dataSnapshot.getValue(String.class);
                if ( val != null ) { if ( val.equals("N") ) { handleGameNoLongerActive(); } }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Each POWERUPS change, including this client's own write, replaces the local pool.
        powerUpsListener = powerUpsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String pups = dataSnapshot.getValue(String.class);
                if ( pups != null ){
                    power_ups_string = pups;
                    System.out.println("FriendlyGameActivity powerUps: "+power_ups_string);
                    parsePowerUps();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The whole ROUNDS node is deserialized on every change, and processRound compares it with
        // the flags. A null node, meaning nothing has been written yet, is skipped.
        roundsListener = roundsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                rounds =  dataSnapshot.getValue(RoundsFriendly.class);
                System.out.println("FriendlyGameActivity : ROUNDS updated");
                if ( rounds != null ) {
                    processRound();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // SETTING FIREBASE REFERENCES

    private void setFirebaseReferences(){
        // All game nodes live under FRIENDLY_GAMES/<game_key>.
        curGameRef = FirebaseDatabase.getInstance().getReference("FRIENDLY_GAMES").child(game_key);
        isGameActiveRef = curGameRef.child("IS_GAME_ACTIVE");
        powerUpsRef = curGameRef.child("POWERUPS");
        roundsRef = curGameRef.child("ROUNDS");
    }


    // OVERRIDE ON BACK PRESSED
    @Override
    public void onBackPressed() {

        // Replaces the default finish with a confirmation dialog. Both buttons use the listener
        // from setOnBackPressedDialog, which acts only on Evet.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Çıkış");
        builder.setMessage("Oyundan çıkmak istediğine emin misin?");
        builder.setPositiveButton("Evet", yes_no_dialog_on_click_listener);
        builder.setNegativeButton("Hayır", yes_no_dialog_on_click_listener);
        builder.show();
    }

    // INITIALIZING IMAGES AND NAMES

    private void setImagesAndNames() {
        try {

            // Names are the truncated ones. A null name keeps the placeholder set in
            // initializeImages.
            if (player1_name != null) { player1_name_txt.setText(player1_name); }
            if (player2_name != null) { player2_name_txt.setText(player2_name); }
            if (player3_name != null) { player3_name_txt.setText(player3_name); }
            if (player4_name != null) { player4_name_txt.setText(player4_name); }
            if (player5_name != null) { player5_name_txt.setText(player5_name); }

            // The type picks the photo source: FB passes the social id, TWT the full untruncated
            // name, and ANON nothing. A failure falls back to the anonymous image, and any other
            // type keeps the placeholder.
            if (player1_type != null) {
                try {
                    if (player1_type.equals("FB")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player1_firebase_uid, player1_img, "FB", player1_social_id);
                    }
                    if (player1_type.equals("TWT")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player1_firebase_uid, player1_img, "TWT", player1_full_name);
                    }
                    if (player1_type.equals("ANON")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player1_firebase_uid, player1_img, "ANON", null);
                    }
                } catch (Exception e){ player1_img.setImageResource(R.drawable.anon); }
            }
            if ( player2_type != null ) {
                try {
                if (player2_type.equals("FB")) { PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player2_firebase_uid, player2_img, "FB", player2_social_id); }
                if (player2_type.equals("TWT")) { PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player2_firebase_uid, player2_img, "TWT", player2_full_name); }
                if (player2_type.equals("ANON")) { PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player2_firebase_uid, player2_img, "ANON", null); }
                } catch (Exception e){ player2_img.setImageResource(R.drawable.anon); }
            }
            if ( player3_type != null ) {
                try {
                    if (player3_type.equals("FB")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player3_firebase_uid, player3_img, "FB", player3_social_id);
                    }
                    if (player3_type.equals("TWT")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player3_firebase_uid, player3_img, "TWT", player3_full_name);
                    }
                    if (player3_type.equals("ANON")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player3_firebase_uid, player3_img, "ANON", null);
                    }
                } catch (Exception e){ player3_img.setImageResource(R.drawable.anon); }
            }
            if ( player4_type != null ) {
                try {
                    if (player4_type.equals("FB")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player4_firebase_uid, player4_img, "FB", player4_social_id);
                    }
                    if (player4_type.equals("TWT")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player4_firebase_uid, player4_img, "TWT", player4_full_name);
                    }
                    if (player4_type.equals("ANON")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player4_firebase_uid, player4_img, "ANON", null);
                    }
                } catch (Exception e){ player4_img.setImageResource(R.drawable.anon); }
            }
            if ( player5_type != null ) {
                try {
                    if (player5_type.equals("FB")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player5_firebase_uid, player5_img, "FB", player5_social_id);
                    }
                    if (player5_type.equals("TWT")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player5_firebase_uid, player5_img, "TWT", player5_full_name);

                    }
                    if (player5_type.equals("ANON")) {
                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), player5_firebase_uid, player5_img, "ANON", null);
                    }
                } catch (Exception e){ player5_img.setImageResource(R.drawable.anon); }
            }
        } catch ( Exception e ){
            handleErrors(5);
        }
    }

    // INITIALIZE IMAGES

    private void initializeImages(){
        // INITIALIZING IMAGEVIEW VARIABLES

        try {
            // Finds all five slots even in smaller matches, since arrangeImageVisibilities only
            // hides their containers.
            player1_img = findViewById(R.id.player1_img);
            player2_img = findViewById(R.id.player2_img);
            player3_img = findViewById(R.id.player3_img);
            player4_img = findViewById(R.id.player4_img);
            player5_img = findViewById(R.id.player5_img);

            // The casts require the layout to use CircleImageView. A ClassCastException goes to
            // code 5.
            player1_circular_img = (CircleImageView)player1_img;
            player2_circular_img = (CircleImageView)player2_img;
            player3_circular_img = (CircleImageView)player3_img;
            player4_circular_img = (CircleImageView)player4_img;
            player5_circular_img = (CircleImageView)player5_img;

            player1_circular_img.setBorderColor(Color.rgb(145,220,90));
            player2_circular_img.setBorderColor(Color.rgb(145,220,90));
            player3_circular_img.setBorderColor(Color.rgb(145,220,90));
            player4_circular_img.setBorderColor(Color.rgb(145,220,90));
            player5_circular_img.setBorderColor(Color.rgb(145,220,90));

            player1_img.setImageResource(R.drawable.anon);
            player2_img.setImageResource(R.drawable.anon);
            player3_img.setImageResource(R.drawable.anon);
            player4_img.setImageResource(R.drawable.anon);
            player5_img.setImageResource(R.drawable.anon);

            player1_points_txt = findViewById(R.id.player1_point);
            player2_points_txt = findViewById(R.id.player2_point);
            player3_points_txt = findViewById(R.id.player3_point);
            player4_points_txt = findViewById(R.id.player4_point);
            player5_points_txt = findViewById(R.id.player5_point);

            player1_name_txt = findViewById(R.id.player1_name);
            player2_name_txt = findViewById(R.id.player2_name);
            player3_name_txt = findViewById(R.id.player3_name);
            player4_name_txt = findViewById(R.id.player4_name);
            player5_name_txt = findViewById(R.id.player5_name);


            // Labels start at 0 to match the player*_score fields.
            player1_points_txt.setText("0");
            player2_points_txt.setText("0");
            player3_points_txt.setText("0");
            player4_points_txt.setText("0");
            player5_points_txt.setText("0");

            player1_name_txt.setText("oyuncu1");
            player2_name_txt.setText("oyuncu2");
            player3_name_txt.setText("oyuncu3");
            player4_name_txt.setText("oyuncu4");
            player5_name_txt.setText("oyuncu5");

            player1_points_txt.setTypeface(alicem_font_medium);
            player2_points_txt.setTypeface(alicem_font_medium);
            player3_points_txt.setTypeface(alicem_font_medium);
            player4_points_txt.setTypeface(alicem_font_medium);
            player5_points_txt.setTypeface(alicem_font_medium);

            player1_name_txt.setTypeface(alicem_font_bold);
            player2_name_txt.setTypeface(alicem_font_bold);
            player3_name_txt.setTypeface(alicem_font_bold);
            player4_name_txt.setTypeface(alicem_font_bold);
            player5_name_txt.setTypeface(alicem_font_bold);

        } catch ( Exception e ){
            e.printStackTrace();
            handleErrors(5);
        }
    }

    // INITIALIZE IMAGELISTVISIBILITIES AND LOAD ALLIMAGES
    private void arrangeImageVisibilities(){
        try {
            // Hides the containers of slots 4 and 5 for three players and of slot 5 for four; five
            // players show all. A missing view goes to code 5.
            p1_img_rl = findViewById(R.id.rl_p1_img);
            p2_img_rl = findViewById(R.id.rl_p2_img);
            p3_img_rl = findViewById(R.id.rl_p3_img);
            p4_img_rl = findViewById(R.id.rl_p4_img);
            p5_img_rl = findViewById(R.id.rl_p5_img);

            if (total_player_count == 3) {
                p4_img_rl.setVisibility(View.GONE);
                p5_img_rl.setVisibility(View.GONE);
            }
            if (total_player_count == 4) {
                p5_img_rl.setVisibility(View.GONE);
            }
        } catch ( Exception e ){ handleErrors(5); }
    }

    private int whoAmI(){
        // Compares the session's firebase_uid with each slot's uid, checking slots 4 and 5 only
        // when the count includes them. A failure during the comparisons, such as a null session
        // uid, reports code 4, and the resulting 0 then also reports code 3.
        int whoami = 0;
        String my_firebase_uid = curSession.getItem("firebase_uid");
        try {
            if (my_firebase_uid.equals(player1_firebase_uid)) { whoami = 1; }
            if (my_firebase_uid.equals(player2_firebase_uid)) { whoami = 2; }
            if (my_firebase_uid.equals(player3_firebase_uid)) { whoami = 3; }
            if (total_player_count >= 4 && my_firebase_uid.equals(player4_firebase_uid)) { whoami = 4; }
            if (total_player_count == 5 && my_firebase_uid.equals(player5_firebase_uid)) { whoami = 5; }
        } catch ( Exception e ){
            e.printStackTrace();
            handleErrors(4);
        }
        if ( whoami==0 ){ handleErrors(3); }
        return whoami;
    }

    // PARSE QUESTIONS

    private void parseQuestions(String questionsStringified){
        String[] splitted = questionsStringified.split("-");
        if ( splitted.length != 10 ){ handleErrors(1); }
        for ( int i = 0 ; i < 10 ; i++){
            question_ids.add(Integer.valueOf(splitted[i]));
        }
        for ( int i = 0 ; i < question_ids.size() ; i++ ){
            System.out.println("FriendlyGameActivitiy parseQuestions parse "+String.valueOf(question_ids.get(i)));
            if ( question_ids.get(i) >= QAResources.questions.size() ){
                handleErrors(2);
            }
        }
    }

    // HANDLE ERRORS
    private void handleErrors(int errorCode){
        // Detaches listeners, stores TECH_ERR or OUT_OF_BOUNDS under last_friendly_game_err, and
        // returns to MainActivity. Codes 2, 7 and 10 come from index checks against QAResources.
        // Codes 1, 3, 4, 5, 6, 8, 9, 11 and 12 are technical, and any other code only detaches
        // listeners. finish() only schedules the activity's end, so the calling method keeps
        // running after this returns.
        System.out.println("FriendlyGameActivity handleError called with code :"+String.valueOf(errorCode));
        removeEventListeners();
        if ( errorCode == 1 || errorCode == 3 || errorCode == 4 || errorCode == 5 || errorCode == 6 || errorCode == 8 || errorCode == 9 || errorCode == 11 || errorCode == 12 ){
            handleTechnicalError();
        }
        if ( errorCode == 2 || errorCode == 7 || errorCode == 10 ){
            handleOutOfBoundsErr();
        }
    }

    // HANDLE ERRORS
    private void handleTechnicalError(){
        // Records the technical error kind for MainActivity to read from the session, then leaves.
        curSession.setItem("last_friendly_game_err","TECH_ERR");
        goBackToMainActivity();
    }

    private void handleOutOfBoundsErr(){
        curSession.setItem("last_friendly_game_err","OUT_OF_BOUNDS");
        goBackToMainActivity();
    }

    // GO BACK TO MAIN ACTIVITYT

    private void goBackToMainActivity(){
        // Starts MainActivity without the CLEAR_TOP flag that the exit dialog uses, then finishes
        // this activity.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    // ON RESUME

    @Override
    public void onResume(){
        // Background music resumes only when voiceOn is Y. The chat poll is posted again, and the
        // try absorbs a null handler.
        super.onResume();
        if (curSession.getItem("voiceOn").equals("Y")) { media_player.start(); }
        try { chat_handler.postDelayed(chat_runnable, 1000); } catch ( Exception e ) { e.printStackTrace(); }
    }

    @Override
    public void onPause(){
        // Pauses the music and stops the chat poll. removeCallbacks drops every pending post of
        // that runnable.
        super.onPause();
        try {
            if ( media_player != null ){ media_player.pause(); }
            chat_handler.removeCallbacks(chat_runnable);
        } catch ( Exception e ){ }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // NO CALLBACK MAY PLAY THE SOUNDS ONCE THEY ARE RELEASED
        removeEventListeners();
        // Releases the background track and all four effect players created in onCreate.
        media_player.release();
        mediaPlayer.release();
        reverseMediaPlayer.release();
        dingMediaPlayer.release();
        newMessageMediaPlayer.release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Binds the answer cards again whenever the window gains focus, picking up card views that
        // did not exist when setAnswersClickEvents first ran.
        if (hasFocus) {
            setAnswersClickEvents();
        }
    }

}
