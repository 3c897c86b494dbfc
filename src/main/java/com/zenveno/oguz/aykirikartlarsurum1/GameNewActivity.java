/*
 * Runs the in-game screen of a multiplayer card game whose game logic lives in a bound
 * GameServiceNew. onCreate only binds the service; the views, sounds, animations and listeners are
 * built in init once onServiceConnected fires, because init reads the deck, round and timing
 * values from the service. The two sides talk through LocalBroadcastManager on the "GAME_MESSAGES"
 * action: sendMessage posts command strings such as "new_custom_answer <text>", and the receiver
 * hands each incoming string to processReceivedMessage, which matches it by exact text or prefix
 * to drive countdowns, voting, round changes and the winner screen. Most of the visual work is
 * delegated to GameUtils static helpers, the session's "voiceOn" flag gates the sounds played
 * here, and BillingProcessor callbacks route completed purchases into processPurchase.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.github.rubensousa.viewpagercards.ShadowTransformer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

/**
 * Implements IBillingHandler so the same instance receives the BillingProcessor callbacks
 * (onProductPurchased, onBillingError, onBillingInitialized, onPurchaseHistoryRestored) for the
 * purchases started from this screen.
 */
public class GameNewActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler
{
    /**
     * Passed as the license key argument when the BillingProcessor is constructed in
     * initBillingProcessor.
     */
    final String licenceKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Left null when construction or initialize throws; it is still handed to the deck adapters
     * and purchase helpers in that case.
     */
    BillingProcessor billingProcessor;

    Session curSession;
    Logger logger;
    AVLoadingIndicatorView loadingIndicator;
    Typeface alicem_font_regular,alicem_font_medium,alicem_font_bold;
    ImageView game_new_replay_img;
    ProgressBar progressBar;
    ViewPager deckViewPager;
    ShadowTransformer shadowTransformer;
    GameNewDeckAdapter gameNewDeckAdapter;
    EditText yourAnswerEditText;
    AppCompatTextView questionTextView,answerTextView;
    MediaPlayer mediaClick,mediaNewMessage,mediaTick,mediaDing,mediaGameNewMusic;
    /**
     * Cleared in onPause and onStop, set in init and onResume; passed to progressBarTick on every
     * question and vote tick.
     */
    boolean appOnForeground;
    LocalBroadcastManager broadcaster;
    BroadcastReceiver receiver;
    GameServiceNew gameService;
    FloatingActionButton floatingActionButtonForCustomAnswers,floatingActionButtonForSendCustomAnswers,floatingActionButtonForCancelCustomAnswers;
    RelativeLayout loadingIndicatorRelativeLayout;
    LinearLayout winnerLayout;
    ServiceConnection serviceConnection;
    CardView questionCardView,answerCardView;
    RelativeLayout cards_and_bars_layout,answer_segment;
    TextView game_new_my_coin_count_text,game_start_countdown_text,game_new_header_round_text,round_indicator_linetextview;
    RelativeLayout round_indicator_layout,top_bar_layout,bottom_bar_layout;
    RelativeLayout game_start_countdown_layout;
    ImageView game_new_my_img,round_new_players_icon,round_new_chat_icon,round_new_emoji_icon,round_new_audio_icon,collapse_icon_score_img,game_chat_collapse_icon,game_chat_send_icon;
    ImageView pl1_img,pl2_img,pl3_img,pl4_img,pl5_img;
    CircleImageView ranking_p1_img,ranking_p2_img,ranking_p3_img,ranking_p4_img,ranking_p5_img;
    ImageView ranking_p1_star,ranking_p2_star,ranking_p3_star,ranking_p4_star,ranking_p5_star;
    ImageView emoji_1,emoji_2,emoji_3,emoji_4,emoji_5,emoji_cancel,winnerStatusImg;
    CircleImageView chat_header_field_p1_img,chat_header_field_p2_img,chat_header_field_p3_img,chat_header_field_p4_img,chat_header_field_p5_img;
    TextView pl1_name,pl2_name,pl3_name,pl4_name,pl5_name,ranking_p1_name,ranking_p2_name,ranking_p3_name,ranking_p4_name,ranking_p5_name;
    TextView ranking_p1_point,ranking_p2_point,ranking_p3_point,ranking_p4_point,ranking_p5_point,winnerStatusTxt;
    LinearLayout show_player_images_layout,bottom_bar_menu_content_layout,bottom_bar_menu_emoji_layout,chat_field_header;
    LinearLayout ranking_name_point_container_1,ranking_name_point_container_2,ranking_name_point_container_3,ranking_name_point_container_4,ranking_name_point_container_5;
    RelativeLayout show_players_layout;
    float appropriateElevation;
    float appropriateItemWidth;
    TextView screenSizeIndicator;
    Animation gameStartFromDown;
    Animation gameStartFromTop;
    Animation gameStartToDown;
    Animation gameStartToUp;
    Animation cardToLeft,cardToRight,cardToLeft2,cardToRight2;
    Animation cardFromLeft,cardFromRight;
    MediaPlayer note_do,note_re,note_mi,note_fa,note_sol;
    /**
     * Tracks whether the heartbeat animation is currently bound to the chat icon; it is passed to
     * the bind and unbind helpers and then updated by the caller, not by the helpers.
     */
    Boolean chatIconAnimtionStarted;
    Animation heartBeat;
    Animation pop1,pop2,pop3,pop4,pop5;
    Animation alph1,alph2,alph3,alph4,alph5,alph;
    Animation roundCenterToTop,roundCenterToTop2,roundBottomToCenter,roundBottomToCenter2;
    Animation gameStartAlph,gameStartAlph2,gameStartToRight,gameStartToLeft;
    Animation floatingActionButtonForCustomAnswersPopin;
    Animation floatingActionButtonForCustomAnswersShrink;
    Animation floatingActionButtonForSendCustomAnswerShrinkToStartVote;
    Animation floatingActionButtonForCancelCustomAnswerShrinkToStartVote;
    Animation floatingActionButtonForOkCustomAnswerShrinkToStartVote;
    Animation floatingActionButtonForCancelCustomAnswersPopin;
    Animation floatingActionButtonForCancelCustomAnswersShrink;
    Animation floatingActionButtonForSendCustomAnswersPopin;
    Animation floatingActionButtonForSendCustomAnswersShrink;
    GameChatNewAdapter gameChatAdapter;
    Animation powerUpIconAnimation1,powerUpIconAnimation2;
    RelativeLayout menu_players,menu_chat;
    LinearLayout player_scores_layout;
    RelativeLayout game_chat_no_data;
    ListView game_chat_messages_list_view;
    EditText game_chat_edittext;
    SlidingUpPanelLayout slidingUpPanelLayout;
    RelativeLayout collapse_icon_score_layout;
    RelativeLayout contentLayout;
    RelativeLayout drag_view;
    LinearLayout game_chat_edittext_and_button_container;
    /**
     * Mirrors the sliding panel state from the panel listener; true only in COLLAPSED. It decides
     * how new chat messages are shown and what the back button does.
     */
    boolean panelCollapsed;
    /**
     * Stays null until a "next_round_starts" message takes it from the pager; until then
     * "render_vote_screen" passes null to handleOpenVoteScreenAnimations.
     */
    GameNewDeckAdapterForVotes adapterForVotes;
    LinearLayout cardsLayout;
    TextView game_chat_no_data_txt;
    /**
     * Epoch milliseconds of the last alerter shown; GameUtils.filterAlerter compares against it to
     * space out chat alerters.
     */
    long lastAlerterSeenTime;
    /**
     * Set only by newGame; onDestroy reads it to decide whether to restart the service and open
     * the lobby after this activity is gone.
     */
    boolean newGameFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //herzaman fullscreen olsun
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before init, which looks up every view by id.
        setContentView(R.layout.activity_game_new);

        //session ve logger initialization
        initSessionAndLogger();
        // The logger is created first because the service callbacks log; init is not called here
        // but from onServiceConnected, since it needs gameService.
        handleServiceBinding();

        // Runs after the logger exists, because a failed initialisation is logged from the catch
        // block.
        initBillingProcessor();

    }

    private void initBillingProcessor() {

        try{
            // This activity is both the context and the billing handler; any exception during
            // construction or initialize leaves billingProcessor null and only logs the message.
            billingProcessor = new BillingProcessor(this,licenceKey,this);
            billingProcessor.initialize();
        }catch (Exception e){
            billingProcessor = null;
            logger.log("GameNewActivity initBillingProcessor error: " + e.getMessage());
        }


    }

    private void handleServiceBinding() {

        // The connection callbacks are what start the screen: nothing is initialised until the
        // binder arrives.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                GameServiceNew.LocalBinder binder = (GameServiceNew.LocalBinder) service;
                // The binder is the service's LocalBinder, so the cast gives direct access to the
                // service object in this process.
                gameService = binder.getService();
                logger.log("GameNewActivity connected to Game Service");
                // init runs on each connection callback, after gameService is set, because it
                // reads the deck, round and timing from the service.
                init();
                // Sent after init, so the broadcast receiver registered inside init already exists
                // when the service answers.
                sendMessage("connection_established");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the reference is dropped; views and listeners built by init stay in place.
                gameService = null;
                logger.log("GameNewActivity disconnected from Game Service");
            }
        };

        Intent serviceIntent = new Intent(this, GameServiceNew.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, so binding alone is
        // enough to start a game session.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    private void initSessionAndLogger() {

        curSession = new Session(this);
        // The logger is keyed by the "firebase_uid" stored in the session.
        logger = new Logger(curSession.getItem("firebase_uid"));

    }

    private void init(){

        // Cleared on every init so a replay is only signalled by an explicit newGame call.
        newGameFlag = false;

        game_new_replay_img = findViewById(R.id.game_new_replay_img);

        loadingIndicatorRelativeLayout = findViewById(R.id.loadingIndicatorRelativeLayout);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        questionCardView = findViewById(R.id.questionCard);
        answerCardView = findViewById(R.id.answerCard);
        screenSizeIndicator = findViewById(R.id.screenSizeIndicator);
        contentLayout = findViewById(R.id.content);

        //winner layout
        winnerStatusImg = findViewById(R.id.winnerStatusImg);
        winnerStatusTxt = findViewById(R.id.winnerStatusTxt);
        cardsLayout = findViewById(R.id.cards);
        // The cards area starts visible and the winner layout hidden; renderWinnerScreen later
        // switches them for the result.
        cardsLayout.setVisibility(View.VISIBLE);
        winnerLayout = findViewById(R.id.winnerLayout);
        winnerLayout.setVisibility(View.GONE);

        cards_and_bars_layout = findViewById(R.id.cards_and_bars_layout);
        // Hidden until the start countdown reaches zero and startGameAnimations brings the cards
        // and bars in.
        cards_and_bars_layout.setVisibility(View.GONE);

        deckViewPager = findViewById(R.id.deckViewPager);
        // With clipping off, neighbouring cards and the shadows ShadowTransformer draws can extend
        // past the pager's own bounds instead of being cut at its edges.
        deckViewPager.setClipToPadding(false);
        deckViewPager.setClipChildren(false);

        answer_segment = findViewById(R.id.answer_segment);
        // Same reason for the parent: without this the pager's overflowing cards would be clipped
        // by answer_segment.
        answer_segment.setClipChildren(false);
        answer_segment.setClipToPadding(false);

        appOnForeground = true;
        chatIconAnimtionStarted = false;

        //son alerter gösterimi
        lastAlerterSeenTime = new Date().getTime();

        //score görünme durumu
        panelCollapsed = true;

        // A snapshot taken once; it only sets the initial audio icon and is passed to the player
        // intro. The click handlers reread "voiceOn" from the session each time.
        boolean  soundActive = curSession.getItem("voiceOn").equals("Y") ? true : false;

        mediaClick=MediaPlayer.create(this,R.raw.select);
        mediaNewMessage=MediaPlayer.create(this,R.raw.newmessagesound);
        mediaTick=MediaPlayer.create(this,R.raw.gamenewtick);
        mediaDing=MediaPlayer.create(this,R.raw.ding);
        mediaGameNewMusic = GameUtils.decideGameMusic(this);
        // Music plays at half volume and the tick at 0.6 so the effects stay audible over the
        // background track.
        mediaGameNewMusic.setVolume(0.5f,0.5f);
        mediaTick.setVolume(0.6f,0.6f);

        //game music loop
        mediaGameNewMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer player)
            {
                if(!curSession.getItem("voiceOn").equals("Y"))
                    return;

                try{
                    mediaGameNewMusic.seekTo(0);
                    mediaGameNewMusic.start();
                }catch (Exception e){

                }

            }
        });

        broadcaster = LocalBroadcastManager.getInstance(this);

        //gelen mesajları dinle
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String val = intent.getStringExtra("message");
                try {
                    processReceivedMessage(val);
                }catch (Exception e){
                    errorHandler("3",e);
                }

            }
        };
        // The same "GAME_MESSAGES" action is used for sending, so this receiver also gets the
        // strings sendMessage posts; none of them matches a branch in processReceivedMessage.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GAME_MESSAGES"));

        //fontlar
        alicem_font_regular = Typeface.createFromAsset(getAssets(),"fonts/brandonregular.ttf");
        alicem_font_medium = Typeface.createFromAsset(getAssets(),"fonts/brandonmedium.ttf");
        alicem_font_bold = Typeface.createFromAsset(getAssets(),"fonts/brandonbold.ttf");

        //powerup

        powerUpIconAnimation1 = AnimationUtils.loadAnimation(this, R.anim.round_new_powerup_animation);
        powerUpIconAnimation2 = AnimationUtils.loadAnimation(this, R.anim.round_new_powerup_animation2);

        game_new_my_coin_count_text = findViewById(R.id.game_new_my_coin_count_text);
        // Both paths end with 5 dp converted to pixels, so the text of cardElevationIndicator does
        // not affect the elevation used.
        try{
            TextView elevationIndicator = findViewById(R.id.cardElevationIndicator);
            Float.valueOf(elevationIndicator.getText().toString());
            //elevation is constant 5dp
            appropriateElevation = GameUtils.converDPToPixels(getApplicationContext(),Float.valueOf("5"));
        }catch (Exception e){
            appropriateElevation = GameUtils.converDPToPixels(getApplicationContext(),Float.valueOf("5"));
        }

        // The card width is derived from the screen size indicator view and shared by this adapter
        // and the ones built for later rounds.
        appropriateItemWidth = GameUtils.findAppropriateDeckItemWidth(screenSizeIndicator,logger);

        // Reads the player's deck from the service, which is why this must run after binding; the
        // coin text view, broadcaster and power-up animations are passed in for the adapter's own
        // use.
        gameNewDeckAdapter = new GameNewDeckAdapter("ROUND",10,appropriateElevation,appropriateItemWidth
                ,gameService.getMyDeck(),curSession,mediaClick,GameNewActivity.this,alicem_font_bold,mediaNewMessage
                ,billingProcessor,powerUpIconAnimation1,powerUpIconAnimation2,game_new_my_coin_count_text,alicem_font_medium,broadcaster);

        // The transformer is bound to this adapter; when a round replaces the adapter, a new
        // transformer is made for it.
        shadowTransformer = new ShadowTransformer(deckViewPager, gameNewDeckAdapter);

        deckViewPager.setAdapter(gameNewDeckAdapter);
        deckViewPager.setPageTransformer(false,shadowTransformer);
        // Keeps up to ten pages on each side alive so the cards are not recreated while swiping.
        deckViewPager.setOffscreenPageLimit(10);

        yourAnswerEditText = findViewById(R.id.yourAnswerEditText);
        questionTextView = findViewById(R.id.questionTextView);
        answerTextView = findViewById(R.id.answerTextView);

        progressBar = findViewById(R.id.countdown_progress);
        // Setting the max to the service's total answer time lets tick values be applied to the
        // bar without scaling.
        progressBar.setMax(gameService.getQUESTION_ANSWER_TOTAL_TIME());
        progressBar.setProgress(0);
        game_new_my_img = findViewById(R.id.game_new_my_img);

        player_scores_layout = findViewById(R.id.player_scores_layout);
        // Android makes a view clickable when setOnClickListener is called, even with null, so
        // taps on this layout are consumed instead of reaching views beneath it.
        player_scores_layout.setOnClickListener(null);

        collapse_icon_score_layout = findViewById(R.id.collapse_icon_score_layout);
        collapse_icon_score_layout.setOnClickListener(null);
        collapse_icon_score_img = findViewById(R.id.collapse_icon_score_img);
        collapse_icon_score_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(curSession.getItem("voiceOn").equals("Y"))
                {
                    try{
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }catch (Exception e){

                    }

                }



                // Collapsing the panel fires the panel listener, which resets panelCollapsed and
                // hides both menus.
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        game_chat_edittext = findViewById(R.id.game_chat_edittext);
        game_chat_no_data = findViewById(R.id.game_chat_no_data);
        game_chat_no_data_txt = findViewById(R.id.game_chat_no_data_txt);
        menu_players = findViewById(R.id.menu_players);
        menu_chat = findViewById(R.id.menu_chat);

        game_start_countdown_text = findViewById(R.id.game_start_countdown_text);
        game_start_countdown_layout = findViewById(R.id.game_start_countdown_layout);

        show_player_images_layout = findViewById(R.id.show_player_images_layout);
        bottom_bar_menu_content_layout = findViewById(R.id.bottom_bar_menu_content_layout);
        bottom_bar_menu_emoji_layout = findViewById(R.id.bottom_bar_menu_emoji_layout);

        pl1_img = findViewById(R.id.pl1_img);
        pl2_img = findViewById(R.id.pl2_img);
        pl3_img = findViewById(R.id.pl3_img);
        pl4_img = findViewById(R.id.pl4_img);
        pl5_img = findViewById(R.id.pl5_img);

        pl1_name = findViewById(R.id.pl1_name);
        pl2_name = findViewById(R.id.pl2_name);
        pl3_name = findViewById(R.id.pl3_name);
        pl4_name = findViewById(R.id.pl4_name);
        pl5_name = findViewById(R.id.pl5_name);

        //animasyon için ekranın dışında beklesinler
        pl1_img.getLayoutParams().width = 0;
        pl2_img.getLayoutParams().width = 0;
        pl3_img.getLayoutParams().width = 0;
        pl4_img.getLayoutParams().width = 0;
        pl5_img.getLayoutParams().width = 0;

        pl1_name.getLayoutParams().width = 0;
        pl2_name.getLayoutParams().width = 0;
        pl3_name.getLayoutParams().width = 0;
        pl4_name.getLayoutParams().width = 0;
        pl5_name.getLayoutParams().width = 0;

        emoji_1 = findViewById(R.id.emoji_1);
        emoji_2 = findViewById(R.id.emoji_2);
        emoji_3 = findViewById(R.id.emoji_3);
        emoji_4 = findViewById(R.id.emoji_4);
        emoji_5 = findViewById(R.id.emoji_5);
        emoji_cancel = findViewById(R.id.emoji_6);

        // The bottom bar starts on its icon menu; the emoji row is only shown by the emoji open
        // animation.
        bottom_bar_menu_content_layout.setVisibility(View.VISIBLE);
        bottom_bar_menu_emoji_layout.setVisibility(View.GONE);


        floatingActionButtonForCustomAnswers = findViewById(R.id.floatingActionButtonForCustomAnswers);
        floatingActionButtonForSendCustomAnswers = findViewById(R.id.floatingActionButtonForSendCustomAnswers);
        floatingActionButtonForCancelCustomAnswers = findViewById(R.id.floatingActionButtonForCancelCustomAnswers);
        // When the custom answer power-up is owned, the deck adapter is reset and the answer
        // editor is opened; otherwise a purchase of product "9" starts, whose success returns
        // through onProductPurchased and processPurchase.
        floatingActionButtonForCustomAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(curSession.getItem("voiceOn").equals("Y"))
                {

                    try{

                        mediaClick.seekTo(0);
                        mediaClick.start();

                    }catch (Exception e){

                    }

                }

                if(GameUtils.isCustomAnswerPowerUpPurchased(curSession)){

                    gameNewDeckAdapter.reset();


                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The input method manager is passed so the helper can bring up the keyboard
                    // for yourAnswerEditText while swapping the buttons.
                    GameUtils.handleWriteCustomAnswerAnimations(yourAnswerEditText,answerTextView,floatingActionButtonForCustomAnswers,floatingActionButtonForCustomAnswersShrink,
                            imm,floatingActionButtonForCancelCustomAnswers,floatingActionButtonForSendCustomAnswers,floatingActionButtonForCancelCustomAnswersPopin,floatingActionButtonForSendCustomAnswersPopin);


                }else{
                    GameUtils.purchase(GameNewActivity.this,alicem_font_bold,"9",billingProcessor);
                }

            }
        });
        // Closing the editor also sends "send_null_answer" to the service before the buttons are
        // animated back.
        floatingActionButtonForCancelCustomAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(curSession.getItem("voiceOn").equals("Y"))
                {

                    try{

                        mediaClick.seekTo(0);
                        mediaClick.start();

                    }catch (Exception e){

                    }


                }


                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                IBinder iBinder = null;
                // The window token of the focused view is what the helper needs to hide the
                // keyboard; it stays null when nothing has focus.
                if(getCurrentFocus() != null) { iBinder = getCurrentFocus().getWindowToken();}

                sendMessage("send_null_answer");

                GameUtils.handleCloseCustomAnswerAnimation(imm,iBinder,floatingActionButtonForCancelCustomAnswers,floatingActionButtonForSendCustomAnswers,floatingActionButtonForCancelCustomAnswersShrink
                        ,floatingActionButtonForSendCustomAnswersShrink,floatingActionButtonForCustomAnswers,floatingActionButtonForCustomAnswersPopin,yourAnswerEditText,answerTextView);

            }
        });
        floatingActionButtonForSendCustomAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                        String content = yourAnswerEditText.getText().toString();

                        // Input rejected by filterCustomAnswer is ignored completely: no sound, no
                        // animation and no message.
                        if(GameUtils.filterCustomAnswer(content)){

                    if(curSession.getItem("voiceOn").equals("Y"))
                    {
                        try{

                            mediaNewMessage.seekTo(0);
                            mediaNewMessage.start();

                        }catch (Exception e){

                        }


                    }

                    IBinder iBinder = null;
                    if(getCurrentFocus() != null) { iBinder = getCurrentFocus().getWindowToken();}

                     InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    GameUtils.handleCloseSendCustomAnswerAnimation(imm,iBinder,floatingActionButtonForCancelCustomAnswers,floatingActionButtonForSendCustomAnswers,floatingActionButtonForCancelCustomAnswersShrink,
                            floatingActionButtonForSendCustomAnswersShrink,floatingActionButtonForCustomAnswers,floatingActionButtonForCustomAnswersPopin,yourAnswerEditText,answerTextView);

                            // The text is copied into the answer card and then sent as
                            // "new_custom_answer <content>"; since content may contain spaces,
                            // everything after the first space belongs to the answer.
                            answerTextView.setText(content);
                            sendMessage("new_custom_answer " + content);
                            // Recording the time here makes the next chat alerter wait as if this
                            // custom answer alerter had just been seen.
                            lastAlerterSeenTime = new Date().getTime();
                            GameUtils.showAlerterForNewCustomAnswer(GameNewActivity.this,alicem_font_bold);

                    }

            }
        });


        round_indicator_layout = findViewById(R.id.round_indicator_layout);
        top_bar_layout = findViewById(R.id.top_bar_layout);
        bottom_bar_layout = findViewById(R.id.bottom_bar_layout);
        round_indicator_linetextview = findViewById(R.id.round_indicator_linetextview);

        show_players_layout = findViewById(R.id.show_players_layout);

        game_chat_messages_list_view = findViewById(R.id.game_chat_messages_list_view);


        chat_field_header = findViewById(R.id.chat_field_header);
        chat_field_header.setOnClickListener(null);
        chat_header_field_p1_img = findViewById(R.id.chat_header_field_p1_img);
        chat_header_field_p2_img = findViewById(R.id.chat_header_field_p2_img);
        chat_header_field_p3_img = findViewById(R.id.chat_header_field_p3_img);
        chat_header_field_p4_img = findViewById(R.id.chat_header_field_p4_img);
        chat_header_field_p5_img = findViewById(R.id.chat_header_field_p5_img);


        ranking_p1_star = findViewById(R.id.ranking_p1_star);
        ranking_p2_star = findViewById(R.id.ranking_p2_star);
        ranking_p3_star = findViewById(R.id.ranking_p3_star);
        ranking_p4_star = findViewById(R.id.ranking_p4_star);
        ranking_p5_star = findViewById(R.id.ranking_p5_star);

        ranking_p1_name = findViewById(R.id.ranking_p1_name);
        ranking_p2_name = findViewById(R.id.ranking_p2_name);
        ranking_p3_name = findViewById(R.id.ranking_p3_name);
        ranking_p4_name = findViewById(R.id.ranking_p4_name);
        ranking_p5_name = findViewById(R.id.ranking_p5_name);

        ranking_p1_point = findViewById(R.id.ranking_p1_point);
        ranking_p2_point = findViewById(R.id.ranking_p2_point);
        ranking_p3_point = findViewById(R.id.ranking_p3_point);
        ranking_p4_point = findViewById(R.id.ranking_p4_point);
        ranking_p5_point = findViewById(R.id.ranking_p5_point);

        //ranking screen
        ranking_p1_img = findViewById(R.id.ranking_p1_img);
        ranking_p2_img = findViewById(R.id.ranking_p2_img);
        ranking_p3_img = findViewById(R.id.ranking_p3_img);
        ranking_p4_img = findViewById(R.id.ranking_p4_img);
        ranking_p5_img = findViewById(R.id.ranking_p5_img);

        ranking_p1_img.getLayoutParams().width = 0;
        ranking_p2_img.getLayoutParams().width = 0;
        ranking_p3_img.getLayoutParams().width = 0;
        ranking_p4_img.getLayoutParams().width = 0;
        ranking_p5_img.getLayoutParams().width = 0;

        ranking_p1_star.getLayoutParams().width = 0;
        ranking_p2_star.getLayoutParams().width = 0;
        ranking_p3_star.getLayoutParams().width = 0;
        ranking_p4_star.getLayoutParams().width = 0;
        ranking_p5_star.getLayoutParams().width = 0;

        ranking_name_point_container_1 = findViewById(R.id.ranking_name_point_container_1);
        ranking_name_point_container_2 = findViewById(R.id.ranking_name_point_container_2);
        ranking_name_point_container_3 = findViewById(R.id.ranking_name_point_container_3);
        ranking_name_point_container_4 = findViewById(R.id.ranking_name_point_container_4);
        ranking_name_point_container_5 = findViewById(R.id.ranking_name_point_container_5);

        ranking_name_point_container_1.getLayoutParams().width = 0;
        ranking_name_point_container_2.getLayoutParams().width = 0;
        ranking_name_point_container_3.getLayoutParams().width = 0;
        ranking_name_point_container_4.getLayoutParams().width = 0;
        ranking_name_point_container_5.getLayoutParams().width = 0;

        slidingUpPanelLayout = findViewById(R.id.game_root);

        drag_view = findViewById(R.id.drag_view);

        // Only onPanelStateChanged does work; the slide offset is not used.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener(){

            @Override
            public void onPanelSlide(View panel, float slideOffset) {


            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {


                // Any state other than COLLAPSED, such as expanded or dragging, counts as open for
                // chat handling and the back button.
                if(newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)){
                    panelCollapsed = true;


                }else
                    panelCollapsed = false;

                //panel kapandığında içerikleri tekrar görünmez yap
                if(newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)){
                    menu_players.setVisibility(View.GONE);
                    menu_chat.setVisibility(View.GONE);
                }




            }
        });


        round_new_players_icon = findViewById(R.id.round_new_players_icon);
        round_new_players_icon.setClickable(true);
        round_new_players_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(curSession.getItem("voiceOn").equals("Y"))
                {
                  try{
                      mediaClick.seekTo(0);
                      mediaClick.start();
                  }catch (Exception e){

                  }
                }



                // Fills the ranking rows from the service's game and current round, reusing the
                // player images, and opens the panel on the players menu.
                GameUtils.openRankingScreen(GameNewActivity.this,alicem_font_regular,alicem_font_bold,
                        gameService.getGame(),slidingUpPanelLayout,
                        gameService.getCurRound(),
                        ranking_p1_img,ranking_p2_img,ranking_p3_img,ranking_p4_img,ranking_p5_img,
                        ranking_p1_star,ranking_p2_star,ranking_p3_star,ranking_p4_star,ranking_p5_star,
                        ranking_p1_name,ranking_p2_name,ranking_p3_name,ranking_p4_name,ranking_p5_name,
                        ranking_p1_point,ranking_p2_point,ranking_p3_point,ranking_p4_point,ranking_p5_point,
                        pl1_img,pl2_img,pl3_img,pl4_img,pl5_img,menu_players,menu_chat);
            }
        });


        game_chat_edittext_and_button_container = findViewById(R.id.game_chat_edittext_and_button_container);
        game_chat_edittext_and_button_container.setOnClickListener(null);

        game_chat_collapse_icon = findViewById(R.id.game_chat_collapse_icon);
        game_chat_collapse_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(curSession.getItem("voiceOn").equals("Y"))
                {
                    try{
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }catch (Exception e){

                    }

                }


                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        round_new_chat_icon = findViewById(R.id.round_new_chat_icon);
        round_new_chat_icon.setClickable(true);
        round_new_chat_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(curSession.getItem("voiceOn").equals("Y"))
                {

                       try{
                           mediaClick.seekTo(0);
                           mediaClick.start();
                       }catch (Exception e){

                       }


                }


                // A new chat adapter is built on each opening over the service's chat message list
                // and kept in gameChatAdapter, so processReceivedMessage can refresh it while the
                // panel is open.
                LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                gameChatAdapter = new GameChatNewAdapter(gameService.getMyIndex(),gameService.getGameChatMessages(),curSession.getItem("firebase_uid")
                        ,mInflater,alicem_font_medium,alicem_font_regular,pl1_img,pl2_img,pl3_img,pl4_img,pl5_img);
                GameUtils.openChatScreen(GameNewActivity.this,alicem_font_bold,alicem_font_medium,alicem_font_regular,
                        menu_chat,menu_players,game_chat_no_data,slidingUpPanelLayout,game_chat_edittext,game_chat_no_data_txt,
                        chat_header_field_p1_img,chat_header_field_p2_img,chat_header_field_p3_img,
                        chat_header_field_p4_img,chat_header_field_p5_img,pl1_img
                        ,pl2_img,pl3_img,pl4_img,pl5_img
                        ,gameService.getGame(),gameService.getGameChatMessages(),
                        game_chat_messages_list_view,gameChatAdapter);

                // Opening the chat stops the heartbeat that unread messages started, and the flag
                // is cleared to match.
                GameUtils.unbindHeartBeatAnimationFromChatImage(round_new_chat_icon,chatIconAnimtionStarted);
                chatIconAnimtionStarted = false;

            }
        });

        game_chat_send_icon = findViewById(R.id.game_chat_send_icon);
        game_chat_send_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(curSession.getItem("voiceOn").equals("Y"))
                {
                    try{
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }catch (Exception e){

                    }
                }

                    try{

                        // Messages failing checkMessageValidity return early, so the text stays in
                        // the field and the keyboard is left as it is.
                        String msg = game_chat_edittext.getText().toString();

                        //geçersiz mesajlar gönderilmesin
                        boolean messageValidity = GameUtils.checkMessageValidity(msg);

                        if(!messageValidity)
                            return;

                        // Sent as "send_new_chat_message <msg>", where msg may contain spaces; the
                        // field is cleared only after the send call returned.
                        sendMessage("send_new_chat_message " + msg);
                        game_chat_edittext.setText("");

                    }catch (Exception e){
                        Toast.makeText(GameNewActivity.this,"Bir hata oldu :(",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try{
                        InputMethodManager inputMethodManager= (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard state, so after a sent message it
                        // hides a keyboard that is showing.
                        inputMethodManager.toggleSoftInput(0,0);
                    }catch (Exception e){

                    }


            }
        });

        // The heartbeat animation is reused for the chat icon each time an unread message arrives
        // while the panel is collapsed.
        heartBeat = AnimationUtils.loadAnimation(this, R.anim.heartbeat);

        //starting game animations

        pop1 = AnimationUtils.loadAnimation(this, R.anim.round_left_to_right);
        pop2 = AnimationUtils.loadAnimation(this, R.anim.round_left_to_right);
        pop3 = AnimationUtils.loadAnimation(this, R.anim.round_left_to_right);
        pop4 = AnimationUtils.loadAnimation(this, R.anim.round_left_to_right);
        pop5 = AnimationUtils.loadAnimation(this, R.anim.round_left_to_right);

        alph = AnimationUtils.loadAnimation(this, R.anim.text_alpha2);
        alph1 = AnimationUtils.loadAnimation(this, R.anim.round_right_to_left);
        alph2 = AnimationUtils.loadAnimation(this, R.anim.round_right_to_left);
        alph3 = AnimationUtils.loadAnimation(this, R.anim.round_right_to_left);
        alph4 = AnimationUtils.loadAnimation(this, R.anim.round_right_to_left);
        alph5 = AnimationUtils.loadAnimation(this, R.anim.round_right_to_left);

       roundCenterToTop = AnimationUtils.loadAnimation(this, R.anim.round_center_to_top);
       roundCenterToTop2 = AnimationUtils.loadAnimation(this, R.anim.round_center_to_top);
        roundBottomToCenter = AnimationUtils.loadAnimation(this, R.anim.round_bottom_to_center);
        roundBottomToCenter2 = AnimationUtils.loadAnimation(this, R.anim.round_bottom_to_center);

        gameStartAlph = AnimationUtils.loadAnimation(this, R.anim.text_alpha);
        gameStartAlph2 = AnimationUtils.loadAnimation(this, R.anim.text_alpha);
        gameStartToRight = AnimationUtils.loadAnimation(this, R.anim.round_to_right);
        gameStartToLeft = AnimationUtils.loadAnimation(this, R.anim.round_to_left);
        gameStartToDown = AnimationUtils.loadAnimation(this, R.anim.round_to_down);
        gameStartFromDown = AnimationUtils.loadAnimation(this, R.anim.round_from_down);
        gameStartToUp = AnimationUtils.loadAnimation(this, R.anim.round_to_up);
        gameStartFromTop = AnimationUtils.loadAnimation(this, R.anim.round_from_up);

        //fabButton custom answers
        floatingActionButtonForCustomAnswersPopin= AnimationUtils.loadAnimation(this, R.anim.popin_p_detail);

        floatingActionButtonForCustomAnswersShrink= AnimationUtils.loadAnimation(this, R.anim.shrink_gna);
       // The three shrink-to-vote animations are separate instances of shrink_gna so the three
       // buttons can shrink at the same moment during handleVoteStartAnimations.
       floatingActionButtonForSendCustomAnswerShrinkToStartVote = AnimationUtils.loadAnimation(this, R.anim.shrink_gna);
       floatingActionButtonForCancelCustomAnswerShrinkToStartVote = AnimationUtils.loadAnimation(this, R.anim.shrink_gna);
       floatingActionButtonForOkCustomAnswerShrinkToStartVote = AnimationUtils.loadAnimation(this, R.anim.shrink_gna);
        floatingActionButtonForCancelCustomAnswersPopin= AnimationUtils.loadAnimation(this, R.anim.popin_p_detail);
        floatingActionButtonForCancelCustomAnswersShrink= AnimationUtils.loadAnimation(this, R.anim.shrink_gna);

        floatingActionButtonForSendCustomAnswersPopin= AnimationUtils.loadAnimation(this, R.anim.popin_p_detail);
        floatingActionButtonForSendCustomAnswersShrink= AnimationUtils.loadAnimation(this, R.anim.shrink_gna);

        // Two pairs of card exit animations are kept: the first pair is used when the game starts
        // and the second when the vote screen opens.
        cardToLeft = AnimationUtils.loadAnimation(this, R.anim.right_back);
        cardToRight = AnimationUtils.loadAnimation(this, R.anim.left_back);

        cardToLeft2 = AnimationUtils.loadAnimation(this, R.anim.right_back);
        cardToRight2 = AnimationUtils.loadAnimation(this, R.anim.left_back);

        cardFromLeft = AnimationUtils.loadAnimation(this, R.anim.push_to_left);
        cardFromRight = AnimationUtils.loadAnimation(this, R.anim.push_to_right);

        // Five players of the same sound let the intro play one note per player without waiting
        // for the previous note to finish.
        note_do = MediaPlayer.create(this,R.raw.start);
        note_re = MediaPlayer.create(this,R.raw.start);
        note_mi = MediaPlayer.create(this,R.raw.start);
        note_fa = MediaPlayer.create(this,R.raw.start);
        note_sol = MediaPlayer.create(this,R.raw.start);

        round_new_emoji_icon = findViewById(R.id.round_new_emoji_icon);
        round_new_emoji_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                try{
                    if(curSession.getItem("voiceOn").equals("Y")){
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }
                }catch (Exception e){

                }

                // The emoji images become clickable on opening; each emoji click makes them
                // non-clickable again, so one emoji is sent per opening.
                GameUtils.makeEmojiImagesClickable(emoji_1,emoji_2,emoji_3,emoji_4,emoji_5);
                GameUtils.handleEmojiScreenOpenAnimations(roundCenterToTop,roundBottomToCenter,bottom_bar_menu_content_layout,bottom_bar_menu_emoji_layout,emoji_cancel,round_new_emoji_icon);

            }
        });

        round_new_audio_icon = findViewById(R.id.round_new_audio_icon);

        // Chooses the audio icon from the init-time snapshot; after this the click handler keeps
        // icon and session in step.
        if(soundActive)
        {
            round_new_audio_icon.setImageResource(R.drawable.roundnewaudioon);
        }else{
            round_new_audio_icon.setImageResource(R.drawable.roundnewaudiooff);
        }

        round_new_audio_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Toggles "voiceOn" in the session, which every sound check in this class reads;
                // turning it on resumes the music from where it was paused.
                if(curSession.getItem("voiceOn").equals("Y"))
                {
                    curSession.setItem("voiceOn","N");
                    round_new_audio_icon.setImageResource(R.drawable.roundnewaudiooff);
                    Toast.makeText(GameNewActivity.this,"Ses kapandı.",Toast.LENGTH_SHORT).show();

                    try{
                        mediaGameNewMusic.pause();
                    }catch (Exception e){

                    }

                }else{
                    curSession.setItem("voiceOn","Y");
                    round_new_audio_icon.setImageResource(R.drawable.roundnewaudioon);
                    Toast.makeText(GameNewActivity.this,"Ses açıldı.",Toast.LENGTH_SHORT).show();

                    try{
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }catch (Exception e){

                    }


                    try{
                        mediaGameNewMusic.start();
                    }catch (Exception e){

                    }

                }

            }
        });

        // Closes the emoji row without sending; the emojis stay clickable until the row is opened
        // again.
        emoji_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                try{
                    if(curSession.getItem("voiceOn").equals("Y")){
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }
                }catch (Exception e){

                }

                GameUtils.handleEmojiScreenCloseAnimations(roundCenterToTop2,roundBottomToCenter2,bottom_bar_menu_content_layout,bottom_bar_menu_emoji_layout,emoji_cancel,round_new_emoji_icon);


            }
        });

        emoji_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                try{
                    if(curSession.getItem("voiceOn").equals("Y"))
                    {
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }
                }catch (Exception e){

                }


                // Each emoji sends its own "sendemoji_<name>" command, here "sendemoji_happy",
                // then closes the row with the same animation pair as the cancel button.
                sendMessage("sendemoji_happy");
                GameUtils.makeEmojiImagesNonClickable(emoji_1,emoji_2,emoji_3,emoji_4,emoji_5);
                GameUtils.handleEmojiScreenCloseAnimations(roundCenterToTop2,roundBottomToCenter2,bottom_bar_menu_content_layout,bottom_bar_menu_emoji_layout,emoji_cancel,round_new_emoji_icon);
                Toast.makeText(GameNewActivity.this,"Emoji yollandı!",Toast.LENGTH_SHORT).show();
            }
        });
        emoji_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    if(curSession.getItem("voiceOn").equals("Y"))
                    {
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }
                }catch (Exception e){

                }


                sendMessage("sendemoji_angry");
                GameUtils.makeEmojiImagesNonClickable(emoji_1,emoji_2,emoji_3,emoji_4,emoji_5);
                GameUtils.handleEmojiScreenCloseAnimations(roundCenterToTop2,roundBottomToCenter2,bottom_bar_menu_content_layout,bottom_bar_menu_emoji_layout,emoji_cancel,round_new_emoji_icon);
                Toast.makeText(GameNewActivity.this,"Emoji yollandı!",Toast.LENGTH_SHORT).show();
            }
        });
        emoji_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    if(curSession.getItem("voiceOn").equals("Y")){
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }
                }catch (Exception e){

                }

                sendMessage("sendemoji_love");
                GameUtils.makeEmojiImagesNonClickable(emoji_1,emoji_2,emoji_3,emoji_4,emoji_5);
                GameUtils.handleEmojiScreenCloseAnimations(roundCenterToTop2,roundBottomToCenter2,bottom_bar_menu_content_layout,bottom_bar_menu_emoji_layout,emoji_cancel,round_new_emoji_icon);
                Toast.makeText(GameNewActivity.this,"Emoji yollandı!",Toast.LENGTH_SHORT).show();
            }
        });
        emoji_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    if(curSession.getItem("voiceOn").equals("Y")){
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }
                }catch (Exception e){

                }

                sendMessage("sendemoji_sad");
                GameUtils.makeEmojiImagesNonClickable(emoji_1,emoji_2,emoji_3,emoji_4,emoji_5);
                GameUtils.handleEmojiScreenCloseAnimations(roundCenterToTop2,roundBottomToCenter2,bottom_bar_menu_content_layout,bottom_bar_menu_emoji_layout,emoji_cancel,round_new_emoji_icon);
                Toast.makeText(GameNewActivity.this,"Emoji yollandı!",Toast.LENGTH_SHORT).show();
            }
        });
        emoji_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    if(curSession.getItem("voiceOn").equals("Y")){
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }
                }catch (Exception e){

                }

                sendMessage("sendemoji_weird");
                GameUtils.makeEmojiImagesNonClickable(emoji_1,emoji_2,emoji_3,emoji_4,emoji_5);
                GameUtils.handleEmojiScreenCloseAnimations(roundCenterToTop2,roundBottomToCenter2,bottom_bar_menu_content_layout,bottom_bar_menu_emoji_layout,emoji_cancel,round_new_emoji_icon);
                Toast.makeText(GameNewActivity.this,"Emoji yollandı!",Toast.LENGTH_SHORT).show();
            }
        });


        try{
            // Animates the player images, names and notes in from the service's game; a failure
            // here leaves the screen through errorHandler code "2".
            GameUtils.handleGameShowPlayersScreen(show_players_layout,game_start_countdown_text,pl1_img,pl2_img,
                    pl3_img,pl4_img,pl5_img,pl1_name,pl2_name,pl3_name,pl4_name,pl5_name,alicem_font_bold,alicem_font_bold,
                    alicem_font_regular,pop1,pop2,pop3,pop4,pop5,alph,alph1,alph2,alph3,alph4,alph5,
                    gameService.getGame(),GameNewActivity.this,note_do,note_re,
                    note_mi,note_fa,note_sol,soundActive);
        }catch (Exception e){
            errorHandler("2",e);
        }

        // The coin count shown comes from the session's "coin_count" value, not from the service.
        PlayerPhotoLoaderUtils.loadMyPhoto(GameNewActivity.this,curSession,game_new_my_img);
        GameUtils.setCoinText(game_new_my_coin_count_text,alicem_font_medium,curSession.getItem("coin_count"));

        game_new_header_round_text = findViewById(R.id.game_new_header_round_text);
        // The header starts on the service's current round; round changes later rewrite it through
        // getRoundHeaderText.
        GameUtils.setRoundHeaderText(gameService.getCurRound(),game_new_header_round_text,alicem_font_bold);

        game_new_replay_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                try{
                    if(curSession.getItem("voiceOn").equals("Y"))
                    {
                        mediaClick.seekTo(0);
                        mediaClick.start();
                    }
                }catch (Exception e){

                }


                // Players with unlimited games restart at once; others must pass
                // canPlayAnotherGame, which leads to payForAnotherGame updating the coin text
                // before restarting, or else to the not-enough-coins alerter.
                if(!curSession.getUnlimitedRandomGame()){

                    if(GameUtils.canPlayAnotherGame(curSession)){
                        GameUtils.payForAnotherGame(curSession,logger,game_new_my_coin_count_text);
                        newGame();
                    }else{

                        try{
                            if(curSession.getItem("voiceOn").equals("Y"))
                            {
                                mediaNewMessage.seekTo(0);
                                mediaNewMessage.start();
                            }
                        }catch (Exception e){

                        }

                        GameUtils.showAlerterForNotEnoughCoins(GameNewActivity.this,alicem_font_bold,billingProcessor);
                    }

                }else{
                    newGame();
                }

            }
        });

        logger.log("GameNewActivity initialized");
        // Sent last, after the receiver, deck and listeners exist, so the service can start
        // sending game events.
        sendMessage("game_initialized");

    }

    private void newGame() {

        // The flag is set before finish because onDestroy reads it to restart GameServiceNew and
        // open LobbyNewActivity.
        GameUtils.increaseGameCount(curSession,logger);
        newGameFlag = true;
        finish();

    }

    /**
     * A chain of independent ifs, not else-ifs, so one string is tested against every branch;
     * parameters are taken from the text after the first space, and a missing one throws, which
     * the receiver turns into errorHandler "3".
     */
    private void processReceivedMessage(String val){


        //service'den kaynaklı bir hata oldu mu
        if(val.equals("error_happened_in_game_service")){
            // Errors reported by the service leave the screen with code "1"; the remaining checks
            // still run but no other branch matches this string.
            errorHandler("1",null);
        }


        // The new message is read as the last element of the service's chat list; an empty list
        // throws and is only logged by the catch at the end of this branch.
        if(val.equals("received_new_chat_message")){

            try{

                if(curSession.getItem("voiceOn").equals("Y"))
                {
                    try{

                        mediaNewMessage.seekTo(0);
                        mediaNewMessage.start();

                    }catch (Exception e){

                    }


                }

            // With the panel open the list is refreshed and scrolled to the newest entry, and the
            // no-data view is swapped out if the list is still hidden.
            if(!panelCollapsed){
                if(gameChatAdapter != null){
                    gameChatAdapter.notifyDataSetChanged();
                }
                //listview position sonuncuya ayarlansın
                if(game_chat_messages_list_view != null && game_chat_messages_list_view.getCount() > 0){
                    game_chat_messages_list_view.setSelection(gameChatAdapter.getCount() - 1);
                }

                //listview opendır fakat listviewden başka no data var
                if(gameChatAdapter != null && game_chat_messages_list_view != null && game_chat_no_data != null && game_chat_messages_list_view.getVisibility() != View.VISIBLE){
                    GameUtils.switchChatScreenState(this,game_chat_messages_list_view,gameChatAdapter,game_chat_no_data);
                }

            }else{
                //kendi mesajımız geldi ise hiçbirşeyle uğraşmayalım

                if(!GameUtils.isMessageBelongToMe(curSession.getItem("firebase_uid"),gameService.getGameChatMessages().get(gameService.getGameChatMessages().size()-1))){



                    if(GameUtils.filterAlerter(lastAlerterSeenTime)){

                        GameUtils.showAlerterForGameChatMessage(this,gameService.gameChatMessages.get(gameService.gameChatMessages.size()-1),alicem_font_bold,round_new_chat_icon);
                        lastAlerterSeenTime = new Date().getTime();
                    }

                    //collapsed ise kalp atışı modunda bekleyelim chat ikonu için
                    GameUtils.bindHeartBeatAnimationToChatImage(heartBeat,round_new_chat_icon,chatIconAnimtionStarted);
                    chatIconAnimtionStarted = true;
                }


            }

            }catch (Exception e){
                logger.log("GameNewActivity processReceivedMessage received_new_chat_message error: " + e.getMessage());
            }

        }

        if(val.equals("internet_connection_lost")){

            // Losing the connection opens NoConnectionActivity and closes this screen.
            Intent i = new Intent(GameNewActivity.this,NoConnectionActivity.class);
            startActivity(i);
            finish();

        }

        if(val.startsWith("game_start_counter")){

            // For "game_start_counter 3" the split gives ["game_start_counter", "3"], so param is
            // 3 and the countdown text shows that step.
            int param = Integer.parseInt(val.split(" ")[1]);
            GameUtils.handleGameStartCountDown(game_start_countdown_text,param);

            // At zero the question and default answer are set first, then the game animations and
            // music start one second later.
            if(param == 0){
                //oyun yükleme süreci tamamlandı , cardText yanıt texti ayarlansın
                setQuestionCardText(gameService.getGame(),gameService.getCurRound(),questionTextView);
                GameUtils.setAnswerCardToDefault(answerTextView,yourAnswerEditText);

                // The receiver runs on the main thread, so this Handler posts to it too;
                // runOnUiThread then runs the animation code immediately.
                new Handler().postDelayed(new Runnable() {

                    @Override

                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                GameUtils.startGameAnimations(game_start_countdown_text,pl1_img,pl2_img,pl3_img,pl4_img,pl5_img,
                                        pl1_name,pl2_name,pl3_name,pl4_name,pl5_name,cards_and_bars_layout,top_bar_layout,bottom_bar_layout,
                                        round_indicator_layout,round_indicator_linetextview,gameStartAlph,gameStartAlph2,
                                        gameStartToRight,gameStartToLeft,gameStartToDown,gameStartToUp,alicem_font_bold,
                                        game_start_countdown_layout,questionCardView,answerCardView,cardToLeft,cardToRight,
                                        floatingActionButtonForCustomAnswers,floatingActionButtonForCustomAnswersPopin,deckViewPager);


                                if(curSession.getItem("voiceOn").equals("Y"))
                                {
                                    try{

                                        mediaGameNewMusic.start();

                                    }catch (Exception e){

                                    }
                                }

                            }
                        });

                    }

                }, 1000);

            }
        }



        if(val.startsWith("question_answer_tick")){

            try{

                // For "question_answer_tick 12" the bar gets 12 against the total answer time; a
                // malformed tick is dropped by the empty catch instead of leaving the screen.
                int countdownVal = Integer.parseInt(val.split(" ")[1]);

                GameUtils.progressBarTick(curSession,mediaTick,progressBar,countdownVal,gameService.getQUESTION_ANSWER_TOTAL_TIME(),appOnForeground);


            }catch (Exception e){
            }

        }

        if(val.equals("vote_starts")){

            // Voting freezes answering: the custom answer buttons and the deck adapter are locked
            // before the cards animate out.
            GameUtils.lockCustomAnswerButtons(floatingActionButtonForCustomAnswers,floatingActionButtonForSendCustomAnswers,floatingActionButtonForCancelCustomAnswers);
            gameNewDeckAdapter.lock();


            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            IBinder iBinder = null;
            if(getCurrentFocus() != null) { iBinder = getCurrentFocus().getWindowToken();}

            // The keyboard token and the service's collected answers go to the helper, which also
            // shows the loading indicator while the vote screen is prepared.
            GameUtils.handleVoteStartAnimations(cardFromLeft,cardFromRight,questionCardView,answerCardView,floatingActionButtonForCustomAnswers,
                    floatingActionButtonForSendCustomAnswerShrinkToStartVote,floatingActionButtonForCancelCustomAnswers,floatingActionButtonForSendCustomAnswers,
                    floatingActionButtonForCancelCustomAnswerShrinkToStartVote,floatingActionButtonForOkCustomAnswerShrinkToStartVote,
                    imm,iBinder,deckViewPager,game_new_header_round_text,gameService.getCurRound(),gameService.getMyAnswers(),
                    GameNewActivity.this,alicem_font_bold,mediaNewMessage,curSession,loadingIndicatorRelativeLayout,loadingIndicator,progressBar);


            if(curSession.getItem("voiceOn").equals("Y"))
            {
                try{
                    mediaDing.seekTo(0);
                    mediaDing.start();

                }catch (Exception e){

                }
            }

        }

        if(val.startsWith("new_powerup_request")){

            // For "new_powerup_request 2" the card index 2 is logged and relayed to the service as
            // "change 2".
            int cardIndexToChange = Integer.parseInt(val.split(" ")[1]);

            logger.log("GameNewActivity new powerup request: " + String.valueOf(cardIndexToChange));
            sendMessage("change " + String.valueOf(cardIndexToChange));
        }

        if(val.startsWith("switchcards")){

            // For "switchcards 3,7" the parameter splits on the comma, so card 3 of the current
            // deck shows answer 7.
            String[] content = val.split(" ")[1].split(",");
            int cardIndex = Integer.parseInt(content[0]);
            int newAnswerIndex = Integer.parseInt(content[1]);

            GameUtils.changeDeckAnswer(cardIndex,newAnswerIndex,gameNewDeckAdapter);

            logger.log("GameNewActivity changed card #" + content[0] + " to answer #" + content[1]);

        }


        if(val.startsWith("new_selected_round_answer_request")){
            // For "new_selected_round_answer_request 4" any custom answer is reset, the answer
            // card shows answer 4, and the service is told with "selected_answer_for_this_round
            // 4".
            String selectedAnswerIndex = val.split(" ")[1];

            GameUtils.resetCustomAnswer(floatingActionButtonForCancelCustomAnswers);
            GameUtils.setSelectedAnswerText(answerTextView,selectedAnswerIndex);

            sendMessage("selected_answer_for_this_round " + selectedAnswerIndex);
        }

        if(val.equals("render_vote_screen")){

            logger.log("GameNewActivity rendering vote screen.");

            // Builds the vote screen on the pager from the service's game, round and player index,
            // passing adapterForVotes as it currently stands.
            GameUtils.handleOpenVoteScreenAnimations(loadingIndicatorRelativeLayout,loadingIndicator,questionCardView,
                    answerCardView,cardToLeft2,cardToRight2,questionTextView,answerTextView,
                    gameService.getGame(),gameService.getCurRound(),game_new_header_round_text,
                    deckViewPager,gameService.getMyIndex(),screenSizeIndicator,logger,appropriateElevation,
                    mediaClick,curSession,broadcaster,answerTextView,adapterForVotes);

        }


        if(val.startsWith("error_happaned_in_game_new_deck_adapter_for_votes")){

            // Only the first word after the prefix is kept, so the log gets "5 <word>" even when
            // the reported exception text had spaces.
            String exception = val.split(" ")[1];
            errorHandler("5 " + exception,null);
        }

        if(val.startsWith("vote_tick")){

            // Vote ticks drive the same progress bar, scaled against the vote total time instead
            // of the answer time.
            int time_left = Integer.parseInt(val.split(" ")[1]);
            GameUtils.progressBarTick(curSession,mediaTick,progressBar,time_left,gameService.getVOTE_TOTAL_TIME(),appOnForeground);
        }

        if(val.equals("show_alerter_no_vote_selected")){

            if(curSession.getItem("voiceOn").equals("Y"))
            {

                try{
                    mediaNewMessage.seekTo(0);
                    mediaNewMessage.start();

                }catch (Exception e){

                }

            }

            // Shown when the service reports that no vote was chosen, telling the player a random
            // vote was sent for them.
            GameUtils.showAlerterForWarning(this,alicem_font_bold,"Hiçbir seçim yapmadığın için senin yerine rastgele bir oy gönderdik.");

        }

        if(val.equals("next_round_starts")){

            if(curSession.getItem("voiceOn").equals("Y"))
            {

                try{
                    mediaDing.seekTo(0);
                    mediaDing.start();

                }catch (Exception e){

                }

            }

            // Precondition: the pager must hold the vote adapter set by the vote screen; any other
            // adapter makes the cast throw, which the receiver routes to errorHandler "3".
            adapterForVotes = (GameNewDeckAdapterForVotes) deckViewPager.getAdapter();
            adapterForVotes.lock();


            GameUtils.handleNextRoundAnimations(cardFromLeft,cardFromRight,questionCardView,answerCardView,deckViewPager,game_new_header_round_text,loadingIndicatorRelativeLayout,loadingIndicator,progressBar);
        }

        if(val.equals("render_next_round")){
            systemOutPrintln("Rendering next round");
            // Rendering a round mirrors the countdown-zero setup: question text, default answer
            // and the header for the service's current round.
            setQuestionCardText(gameService.getGame(),gameService.getCurRound(),questionTextView);
            GameUtils.setAnswerCardToDefault(answerTextView,yourAnswerEditText);
            game_new_header_round_text.setText(GameUtils.getRoundHeaderText(gameService.getCurRound()));

            try{

                // A fresh deck adapter is built for the new round, with a new ShadowTransformer
                // bound to it; the pager is then hidden so renderNextRoundAnimations can bring it
                // back in.
                gameNewDeckAdapter = GameUtils.getDeckAdapter(gameService.getMyDeck()
                , gameService.getGame(),gameService.getCurRound(),gameService,gameService.getMyIndex(),appropriateElevation
                        ,appropriateItemWidth
                ,curSession,mediaClick,GameNewActivity.this,alicem_font_bold,mediaNewMessage
                ,billingProcessor,powerUpIconAnimation1,powerUpIconAnimation2,game_new_my_coin_count_text,alicem_font_medium,broadcaster);

                shadowTransformer = new ShadowTransformer(deckViewPager, gameNewDeckAdapter);

                deckViewPager.setAdapter(gameNewDeckAdapter);
                deckViewPager.setPageTransformer(false,shadowTransformer);
                deckViewPager.setOffscreenPageLimit(10);
                deckViewPager.setVisibility(View.GONE);

            }catch (Exception e){
                errorHandler("6",e);
            }


            // Fresh card exit animations are loaded on each call, so they do not share state with
            // the instances used at game start or at the vote screen.
            GameUtils.renderNextRoundAnimations(loadingIndicator,round_indicator_layout,round_indicator_linetextview,alicem_font_bold,gameService.getCurRound(),questionCardView,
                    answerCardView,AnimationUtils.loadAnimation(this, R.anim.right_back),AnimationUtils.loadAnimation(this, R.anim.left_back),floatingActionButtonForCustomAnswers,
                    floatingActionButtonForCustomAnswersPopin,deckViewPager,game_new_header_round_text,gameService.getCurRound(),gameService.getGame(),gameService.getMyIndex(),
                    this,curSession,mediaNewMessage,broadcaster,logger);

        }

        if(val.equals("fu_manchu_action_is_go")){

            // Restores the clickable states of the three custom answer buttons through the helper.
            GameUtils.handleCustomAnswerClickableStates(floatingActionButtonForCustomAnswers,floatingActionButtonForCancelCustomAnswers,floatingActionButtonForSendCustomAnswers,logger);

        }


        if(val.startsWith("you_won")){

            // A win records both "WIN" and "COMPLET" for the daily competition and raises the win
            // count before the winner screen is drawn.
            GameUtils.handleDailyCompetitionUtils(logger,curSession,"WIN");
            GameUtils.handleDailyCompetitionUtils(logger,curSession,"COMPLET");

            GameUtils.increaseWinCount(curSession,logger);

            // For "you_won 2" the index 2 picks the name and image of the second player slot for
            // the winner screen.
            int myIndex = Integer.parseInt(val.split(" ")[1]);
            String winnerName = GameUtils.getWinnerName(pl1_name,pl2_name,pl3_name,pl4_name,pl5_name,myIndex);
            Drawable winnerDrawable = GameUtils.getWinnerDrawable(pl1_img,pl2_img,pl3_img,pl4_img,pl5_img,myIndex);


            GameUtils.renderWinnerScreen(true,winnerDrawable,winnerName,loadingIndicator,game_new_header_round_text,
                    winnerLayout,winnerStatusImg,winnerStatusTxt,alicem_font_bold,this,curSession,logger,game_new_my_coin_count_text,
                    mediaNewMessage);
        }


        if(val.startsWith("you_lost")){

            // A loss records "LOOSE" and "COMPLET", resets the consecutive win count, and shows
            // the winner named by the index in the message.
            GameUtils.handleDailyCompetitionUtils(logger,curSession,"LOOSE");
            GameUtils.handleDailyCompetitionUtils(logger,curSession,"COMPLET");

            GameUtils.resetConsecutiveWinCount(curSession,logger);

            int winnerIndex = Integer.parseInt(val.split(" ")[1]);
            String winnerName = GameUtils.getWinnerName(pl1_name,pl2_name,pl3_name,pl4_name,pl5_name,winnerIndex);
            Drawable winnerDrawable = GameUtils.getWinnerDrawable(pl1_img,pl2_img,pl3_img,pl4_img,pl5_img,winnerIndex);


            GameUtils.renderWinnerScreen(false,winnerDrawable,winnerName,loadingIndicator,game_new_header_round_text,
                    winnerLayout,winnerStatusImg,winnerStatusTxt,alicem_font_bold,this,curSession,logger,game_new_my_coin_count_text,
                    mediaNewMessage);

        }

        if(val.equals("null_pointer_happened_in_game_new_deck_adapter")){

            // A null pointer reported by the deck adapter leaves the screen with code "7".
            errorHandler("7",null);

        }


    }




    private void systemOutPrintln(String msg){
        System.out.println("GameNewActivity: " + msg);
    }


    /**
     * Wraps the GameUtils call so a failed question lookup leaves the screen through errorHandler
     * with code "4".
     */
    private void setQuestionCardText(GameNew game,int curRound,AppCompatTextView questionTextView){


        boolean result = GameUtils.setQuestionCardText(game,curRound,questionTextView);

        if(!result){
            errorHandler("4",null);
        }



    }

    /**
     * Posts on the same "GAME_MESSAGES" action the receiver listens to, so the strings sent here
     * also arrive back in processReceivedMessage, where no branch matches them.
     */
    private void sendMessage(String val){

        Intent intent = new Intent("GAME_MESSAGES");
        intent.putExtra("message", val);
        broadcaster.sendBroadcast(intent);

    }

    /**
     * Logs the code with the exception message when one is given, sets "error_flag" to "ERROR" in
     * the session, opens MainActivity and finishes; a failure inside is logged only if a logger
     * exists.
     */
    private void errorHandler(String errorCode, Exception e){

        try{
            if(e != null) {
                logger.log("GameNewActivity errorHandler code:" + errorCode + ",exception:" + e.getMessage());
            }else{
                logger.log("GameNewActivity errorHandler code:" + errorCode);
            }

            curSession.setItem("error_flag","ERROR");

            Intent i = new Intent(GameNewActivity.this,MainActivity.class);
            startActivity(i);
            finish();

        }catch (Exception exception){

            if(logger != null){
                logger.log("GameNewActivity errorHandler error: " + exception.getMessage());
            }

        }

    }


    /**
     * Each release sits in its own try so a failure, such as a player init never created, does not
     * skip the remaining releases.
     */
    private void clean() {

        //cleaner
        try{
            if(billingProcessor!=null){billingProcessor.release();}
        }catch (Exception e){

        }

        try{

            // Unregistering stops service messages from reaching this finished screen's views.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        }catch (Exception e){

        }

        try{
            receiver = null;
        }catch (Exception e){

        }

        try {
            broadcaster = null;
        }catch (Exception e){

        }


        try {
            mediaGameNewMusic.release();
        }catch (Exception e){

        }


        try {
            mediaDing.release();
        }catch (Exception e){

        }

        try {
            mediaTick.release();
        }catch (Exception e){

        }

        try {
            mediaNewMessage.release();
        }catch (Exception e){

        }

        try {
            mediaClick.release();
        }catch (Exception e){

        }

        // The five note players are released in one loop with the same per-item catch.
        for (MediaPlayer note : new MediaPlayer[]{note_do,note_re,note_mi,note_fa,note_sol}) {
            try {
                note.release();
            }catch (Exception e){

            }
        }

    }


    @Override
    public void onBackPressed()
    {

        try{
            if(curSession.getItem("voiceOn").equals("Y"))
            {
                mediaClick.seekTo(0);
                mediaClick.start();
            }
        }catch (Exception e){

        }

        // With the panel collapsed, back asks for confirmation before returning to MainActivity;
        // with it open, back only collapses the panel.
        if(panelCollapsed)
        {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:{
                            try {
                                dialog.dismiss();

                                // Confirming exit goes to MainActivity rather than just finishing,
                                // so the player lands on the main screen.
                                Intent i = new Intent(GameNewActivity.this,MainActivity.class);
                                startActivity(i);
                                finish();

                            } catch (Exception e) {}
                            break;
                        }
                        case DialogInterface.BUTTON_NEGATIVE:{
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {}
                            break;
                        }
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Oyundan çıkmak istediğine emin misin?").setPositiveButton("Evet", dialogClickListener)
                    .setNegativeButton("Hayır", dialogClickListener).setTitle("Çıkış").show();
        }else{

            try{

                //chat panelini kapat.
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);


            }catch (Exception e){}



        }


    }

    public void onPause()
    {
        super.onPause();
        // Paused means not in the foreground: progressBarTick receives this flag with every tick.
        appOnForeground = false;

        try {

            if (curSession.getItem("voiceOn").equals("Y"))
            {
                mediaGameNewMusic.pause();
            }
        }catch (Exception e){}


    }

    public void onStop()
    {
        super.onStop();
        // Repeats the onPause work; pausing an already paused player is harmless here.
        appOnForeground = false;

        try {
            if (curSession.getItem("voiceOn").equals("Y"))
            {
                mediaGameNewMusic.pause();
            }
        }catch (Exception e){}



    }

    public void onResume()
    {
        super.onResume();
        // When init has not run yet, mediaGameNewMusic is null and the resulting exception is
        // swallowed, so the music first starts from the countdown instead.
        appOnForeground = true;

        if (curSession.getItem("voiceOn").equals("Y"))
        {

            try {

                mediaGameNewMusic.start();

            }catch (Exception e){

            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try{
            logger.log("GameNewActivity onDestroy");
            // The shutdown message is sent before clean nulls the broadcaster and unregisters the
            // receiver, since sendMessage needs the broadcaster.
            sendMessage("game_ondestroy");
            unbindService(serviceConnection);

            clean();

            // A replay started by newGame restarts GameServiceNew and opens the lobby once this
            // screen is torn down.
            if(newGameFlag){

                Intent i = new Intent(GameNewActivity.this,GameServiceNew.class);
                startService(i);


                Intent ix = new Intent(GameNewActivity.this,LobbyNewActivity.class);
                startActivity(ix);
                finish();

            }


      }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        try{

            if(billingProcessor != null){
                // The product is consumed first so it can be bought again, then the purchase is
                // applied.
                billingProcessor.consumePurchase(productId);
            }

            logger.log("GameNewActivity product purchased: " + productId);
            processPurchase(productId);

        }catch (Exception e){
            logger.log("GameNewActivity onProductPurchased error: " + e.getMessage());
        }

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

        try{

                    // Error code 1 is passed over silently; any other billing error shows the
                    // error alerter.
                    if(errorCode != 1){
                        GameUtils.showAlerterForError(this,alicem_font_bold);
                    }

        }catch (Exception e){

        }

    }

    @Override
    public void onBillingInitialized() {

        try{
            logger.log("GameNewActivity billingProcessor initialized");
        }catch (Exception e){

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            // The billing processor gets the first chance at the result; only results it does not
            // handle reach the default implementation.
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {

                super.onActivityResult(requestCode, resultCode, data);

            }


        }catch (Exception e){

        }

    }

    /**
     * Each known product id goes to its own GameUtils handler: "9" enables custom answers and
     * updates the button, "5" unlimited card changes, "4" unlimited games; any other id does
     * nothing.
     */
    private void processPurchase(String productID) {

        try{
            if(productID.equals("9")){
                GameUtils.processCustomAnswerPurchase(mediaNewMessage,this,alicem_font_bold,curSession,floatingActionButtonForCustomAnswers);
            }

            if(productID.equals("5")){
                GameUtils.processUnlimitedCardChangePurchase(mediaNewMessage,this,alicem_font_bold,curSession);

            }

            if(productID.equals("4")){
                GameUtils.processUnlimitedGamePurchase(mediaNewMessage,this,alicem_font_bold,curSession);
            }
        }catch (Exception e){
            logger.log("GameNewActivity processPurchase error: " + e.getMessage());
        }

    }
}
