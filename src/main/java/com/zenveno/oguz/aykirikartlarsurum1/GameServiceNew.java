/*
 * Runs one multiplayer card game as an Android service that talks to the UI only through local
 * broadcasts on the GAME_MESSAGES action. It first writes a matchmaking entry under PENDING_NEW
 * and waits until the server replaces its STATUS with a game key. It then follows that game under
 * GAMES_NEW, validates it once and loads this player's deck. Each round passes through chained
 * Handler timers: a question countdown, a wait for everyone's answers, a vote countdown and a wait
 * for everyone's votes, after which the next round or the end of the game follows. Since
 * sendMessage broadcasts on the same action the service listens to, some steps
 * (render_vote_screen, increase_cur_round, game_finished) reach processReceivedMessage from the
 * service itself.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The Handlers are created with the default constructor from onStartCommand and from broadcast
 * handling, so they post to the main thread, where Firebase callbacks and local broadcasts also
 * arrive; timer runs, listeners and messages therefore take turns on the fields below.
 */
public class GameServiceNew extends Service {

    /**
     * Durations are counted in one-second ticks: the question and vote countdowns start from 40
     * and 30, and the answer and vote checks stop waiting after 5 runs.
     */
    private final int QUESTION_ANSWER_TOTAL_TIME = 40;
    private final int VOTE_TOTAL_TIME = 30;
    private final int ANSWERS_COMPLETED_MAX_WAIT_TIME = 5;
    private final int VOTES_COMPLETED_MAX_WAIT_TIME = 5;

    // Firebase stuff
    DatabaseReference databaseReferenceForPendingNewNode;
    ValueEventListener valueEventListenerForPendingNewNode;
    DatabaseReference databaseReferenceForGameNewNode;
    ValueEventListener valueEventListenerForGameNewNode;
    DatabaseReference databaseReferenceForChatMessages;
    ChildEventListener childEventListenerForChatMessages;

    /**
     * Each Handler and Runnable pair is one repeating or one-shot timer; clean removes every
     * pending runnable before nulling the fields.
     */
    Handler handlerForGameStartCountDown;
    Runnable runnableForGameStartCountDown;
    Handler handlerForConnectivityCheck;
    Runnable runnableForConnectivityCheck;
    Handler handlerForQuestionCountdown;
    Runnable runnableForQuestionCountdown;
    Handler handlerForCheckAnswersCompleted;
    Runnable runnableForCheckAnswersCompleted;
    /**
     * Has no Handler of its own: it is posted on handlerForQuestionCountdown, which is why clean
     * removes it from that handler.
     */
    Runnable runnableForVoteStartOperations;
    Handler handlerForVoteCountdown;
    Runnable runnableForVoteCountdown;
    Handler handlerForCheckVotesCompleted;
    Runnable runnableForCheckVotesCompleted;
    /**
     * Posted on handlerForVoteCountdown, and removed from that handler in clean.
     */
    Runnable runnableForNextRoundStartOperations;

    // Session stuff
    Session curSession;
    Logger logger;
    /**
     * Copied from the pending entry's STATUS once the server assigns a game; every GAMES_NEW and
     * chat path below is built from it.
     */
    String game_key;
    /**
     * Push key of this player's entry under PENDING_NEW, created in onStartCommand and deleted
     * once a game key arrives or in clean.
     */
    String pending_key;

    // Broadcast stuff
    LocalBroadcastManager broadcaster;
    BroadcastReceiver receiver;

    // Local game stuff
    GameNew game;
    /**
     * Limits checkGameValidity to the first snapshot of the game node.
     */
    boolean gameValidityChecked;
    /**
     * Set by errorHandler; read right after the validity check to decide whether the deck is
     * loaded.
     */
    boolean error_flag;
    int gameStartCounter;
    ArrayList<GameChatMessageNew> gameChatMessages;
    /**
     * Number of one-second answer checks made this round; reset to 0 when the question countdown
     * ends.
     */
    int answersCompletedTimer;
    int votesCompletedTimer;
    /**
     * Seconds left on the running vote and question countdowns; each tick decrements and
     * broadcasts the value.
     */
    int voteCountdown;
    int questionCountdown;

    ArrayList<Integer> myVotes; // Size = ROUND_LIMIT (10), default values = -1

    // My information;
    int myIndex;
    ArrayList<Integer> myDeck; // My cards for this game
    ArrayList<Answer> myAnswers; // Size = ROUND_LIMIT (10), all set to EMPTY at the beginning

    // Info about the current round
    int curRound; // Starts from 1

    /**
     * Returns a new LocalBinder whose getService hands the bound client this instance, through
     * which it reads state via the getters at the end.
     */
    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("GameServiceNew onBind called");
        return new LocalBinder();
    }

    /**
     * initialize must run first, since it builds the session, logger, references and listeners
     * used below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        System.out.println("GameServiceNew onStartCommand called");
        this.initialize();

        logger.log("GameServiceNew onStartCommand called");

        Player player = new Player(curSession.getItem("type"), curSession.getItem("name"),
                curSession.getItem("social_id"), curSession.getItem("email"), curSession.getItem("birthday"),
                curSession.getItem("city"), curSession.getItem("oyun_sayisi"), curSession.getItem("consecutive_win_count"),
                curSession.getItem("coin_count"), curSession.getItem("rank"), curSession.getItem("win_count"),
                curSession.getItem("achievements"));
        PendingNew pendingNew = new PendingNew(player, curSession.getItem("firebase_uid"),
                "PENDING", "15");
        // push() generates a unique child key, and the listener is attached to that child alone,
        // so only this player's entry is watched.
        pending_key = databaseReferenceForPendingNewNode.push().getKey();
        databaseReferenceForPendingNewNode.child(pending_key).setValue(pendingNew);
        databaseReferenceForPendingNewNode.child(pending_key).addValueEventListener(valueEventListenerForPendingNewNode);
        // START_NOT_STICKY keeps the system from recreating the service after it has been killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        System.out.println("GameServiceNew onCreate called");
    }

    /**
     * Every stop path, including errorHandler, the connectivity check and game_finished, ends
     * here, so clean detaches listeners and cancels timers.
     */
    @Override
    public void onDestroy() {
        System.out.println("GameServiceNew onDestroy called");
        logger.log("GameServiceNew onDestroy called");
        clean();
    }

    /**
     * Builds all per-game state, listeners and runnables. Only the broadcast receiver and the
     * connectivity check are started here; the Firebase listeners and the other timers are
     * attached later by the step that needs them.
     */
    private void initialize() {
        curRound = 1;
        curSession = new Session(this);
        logger = new Logger(curSession.getItem("firebase_uid"));
        gameChatMessages = new ArrayList<>();
        gameValidityChecked = false;
        error_flag = false;

        // Setting up the broadcaster
        broadcaster = LocalBroadcastManager.getInstance(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String val = intent.getStringExtra("message");
                processReceivedMessage(val);
            }
        };
        // Registered for the same action sendMessage uses, so this service also receives its own
        // broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GAME_MESSAGES"));

        // Initialize answers and votes
        myAnswers = new ArrayList<>();
        for (int i=0;i<getROUND_LIMIT();i++) {
            myAnswers.add(new Answer("EMPTY", -1, "NULL"));
        }
        // myVotes is written at curRound - 1 when a vote is chosen, so round 1 uses slot 0 and
        // round 10 slot 9.
        myVotes = new ArrayList<>();
        for (int i=0;i<getROUND_LIMIT();i++) {
            myVotes.add(new Integer(-1));
        }

        // Polls every 2 seconds and reposts itself while connected. On loss it marks this player
        // absent, tells the UI and stops the service; updatePresence has its own try so a failed
        // write does not skip the notice and stopSelf.
        handlerForConnectivityCheck = new Handler();
        runnableForConnectivityCheck = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!GameUtils.isConnectedToInternet(GameServiceNew.this)) {
                        logger.log("GameServiceNew internet connection lost");
                        try {
                            updatePresence("N");
                        } catch (Exception e) {}
                        sendMessage("internet_connection_lost");
                        stopSelf();
                    } else {
                        handlerForConnectivityCheck.postDelayed(this, 2000);
                    }
                } catch (Exception e) {}
            }
        };
        handlerForConnectivityCheck.postDelayed(runnableForConnectivityCheck, 2000);

        // Firebase stuff
        databaseReferenceForGameNewNode = FirebaseDatabase.getInstance().getReference().child("GAMES_NEW");
        // Replaces game with each new snapshot, so GameUtils calls work on the latest server
        // state. Only the first non-null snapshot is validated; if validation passed,
        // DECKS[myIndex] becomes myDeck and the UI gets game_loaded. A snapshot whose value is
        // null, such as after the node is removed, ends the service through errorHandler.
        valueEventListenerForGameNewNode = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    try {
                        game = dataSnapshot.getValue(GameNew.class);
                        if (game != null) {
                            if (!gameValidityChecked) {
                                checkGameValidity();
                                // Set even when the check failed, so later snapshots are never
                                // validated again.
                                gameValidityChecked = true;
                                if (!error_flag) {
                                    logger.log("GameServiceNew game valid, my index: " + String.valueOf(myIndex));
                                    try {
                                        myDeck = GameUtils.initializeMyDeck(game.DECKS.get(myIndex));
                                        sendMessage("game_loaded");
                                    } catch (Exception e) {
                                        errorHandler("6", e);
                                    }
                                }
                            }
                        } else {
                            errorHandler("3_2", null);
                        }
                    } catch (Exception e) {
                        errorHandler("3_1", e);
                    }
                } else {
                    errorHandler("3", null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        databaseReferenceForPendingNewNode = FirebaseDatabase.getInstance().getReference().child("PENDING_NEW");
        // The server signals a match by replacing STATUS with the game key. Until then each update
        // forwards SERVER_TIME_LEFT to the UI as server_status_wait_time,<value>.
        valueEventListenerForPendingNewNode = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    try {
                        PendingNew pending = dataSnapshot.getValue(PendingNew.class);
                        if (pending != null) {
                            if (!pending.STATUS.equals("PENDING")) {
                                logger.log("GameServiceNew server responded with game code: " + pending.STATUS);
                                // Detached before removePendingChild so the deletion does not fire
                                // this listener with a null value, which would go to errorHandler
                                // through the null check below.
                                databaseReferenceForPendingNewNode.child(pending_key).removeEventListener(this);
                                sendMessage("game_is_about_to_start");
                                game_key = pending.STATUS;
                                // From here on the game node drives the service; the pending entry
                                // is no longer needed.
                                databaseReferenceForGameNewNode.child(game_key).addValueEventListener(valueEventListenerForGameNewNode);
                                removePendingChild();
                            } else {
                                sendMessage("server_status_wait_time,"+pending.SERVER_TIME_LEFT);
                            }
                        } else {
                            errorHandler("1_1", null);
                        }
                    } catch (Exception e) {
                        errorHandler("1", e);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Firebase calls onChildAdded once for each existing message when the listener is attached
        // and then for each new one, so the list gets the chat history too; the UI is only told to
        // refresh and reads the list through getGameChatMessages.
        childEventListenerForChatMessages = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    try {
                        GameChatMessageNew message = dataSnapshot.getValue(GameChatMessageNew.class);
                        gameChatMessages.add(message);
                        sendMessage("received_new_chat_message");
                    } catch (Exception e) {
                        logger.log("gameServiceNew childEventListenerForChatMessges exception: "+e.getMessage());
                    }
                }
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
        };
        // After connection_established the runs broadcast 4, 3, 2, 1 and 0 one second apart; the
        // sixth run takes it to -1, attaches the chat listener and starts the first question 4
        // seconds later.
        gameStartCounter = 5;
        handlerForGameStartCountDown = new Handler();
        runnableForGameStartCountDown = new Runnable() {
            @Override
            public void run() {
                gameStartCounter --;
                if (gameStartCounter < 0) {
                    databaseReferenceForChatMessages = FirebaseDatabase.getInstance().getReference("GAME_CHAT_MESSAGES_NEW").child(game_key);
                    databaseReferenceForChatMessages.addChildEventListener(childEventListenerForChatMessages);

                    // Short delay before the first question starts
                    handleQuestionAnswerCountdownTimer(4000);
                } else {
                    sendMessage("game_start_counter "+String.valueOf(gameStartCounter));
                    handlerForGameStartCountDown.postDelayed(this, 1000);
                }
            }
        };
        // Runs 2 seconds after the question countdown ends and hands the answer-check handler and
        // runnable to GameUtils.voteStartOperations.
        runnableForVoteStartOperations = new Runnable() {
            @Override
            public void run() {
                GameUtils.voteStartOperations(game, handlerForCheckAnswersCompleted, runnableForCheckAnswersCompleted, broadcaster);
            }
        };
        // Runs 2 seconds after the vote countdown ends and hands the vote-check handler and
        // runnable, ROUND_LIMIT and curRound to GameUtils.nextRoundStartOperations.
        runnableForNextRoundStartOperations = new Runnable() {
            @Override
            public void run() {
                GameUtils.nextRoundStartOperations(game, handlerForCheckVotesCompleted, runnableForCheckVotesCompleted, broadcaster, getROUND_LIMIT(),getCurRound());
            }
        };

        handlerForCheckAnswersCompleted = new Handler();
        // Repeats once a second while answers are missing. The counter starts at 0, so runs 1 to 4
        // may repost and run 5 stops waiting regardless. Then render_vote_screen, which comes back
        // to processReceivedMessage and starts the vote countdown, is sent only if
        // GameUtils.checkIfAnswerCountMoreThanTwo holds; otherwise the game ends through
        // errorHandler.
        runnableForCheckAnswersCompleted = new Runnable() {
            @Override
            public void run() {
                answersCompletedTimer ++;
                SystemOutPrintln("GameUtils LOG", "runnableForCheckAnswersCompleted: "+String.valueOf(answersCompletedTimer));
                if (!GameUtils.checkIfAllAnswersReceived(game, curRound) && answersCompletedTimer < ANSWERS_COMPLETED_MAX_WAIT_TIME) {
                    handlerForCheckAnswersCompleted.postDelayed(this, 1000);
                } else {
                    if (GameUtils.checkIfAnswerCountMoreThanTwo(game,curRound)) {
                        SystemOutPrintln("GameUtils LOG", "runnableForCheckAnswersCompleted: OK");
                        sendMessage("render_vote_screen");
                    } else {
                        SystemOutPrintln("GameUtils LOG", "runnableForCheckAnswersCompleted: not enough players left");
                        errorHandler("7",null);
                    }
                }
            }
        };

        handlerForCheckVotesCompleted = new Handler();
        // Same wait as the answer check, for votes, with its exceptions reported as code 11.
        runnableForCheckVotesCompleted = new Runnable() {
            @Override
            public void run() {
                try {
                    votesCompletedTimer ++;
                    SystemOutPrintln("GameUtils LOG", "runnableForCheckVotesCompleted: "+String.valueOf(votesCompletedTimer));
                    if (!GameUtils.checkIfAllVotesReceived(game, curRound) && votesCompletedTimer < VOTES_COMPLETED_MAX_WAIT_TIME) {
                        handlerForCheckVotesCompleted.postDelayed(this, 1000);
                    } else {
                        // Round ROUND_LIMIT (10) is the last one,
                        // so it ends the game instead of starting another round.
                        if (curRound < ROUND_LIMIT) {
                            // Queued before render_next_round, so the service advances curRound
                            // before the next-round message is delivered.
                            sendMessage("increase_cur_round");
                            sendMessage("render_next_round");
                        } else {
                            sendMessage("game_finished");
                        }
                    }
                } catch (Exception e) {
                    errorHandler("11", e);
                }
            }
        };
    }

    /**
     * Starts after delay and ticks once a second from VOTE_TOTAL_TIME: 30 ticks broadcast
     * vote_tick 29 down to 0, and the next run closes the vote. If no vote was chosen this round a
     * random one is sent and the UI is warned; then next_round_starts goes out, the vote-wait
     * counter is reset and the next-round step runs 2 seconds later. A new Handler and Runnable
     * replace the fields on each call.
     */
    private void handleVoteCountdownTimer(long delay) {
        try {
            SystemOutPrintln("handleVoteCountdownTimer", "called");
            voteCountdown = VOTE_TOTAL_TIME;
            handlerForVoteCountdown = new Handler();
            runnableForVoteCountdown = new Runnable() {
                @Override
                public void run() {
                    if (voteCountdown > 0) {
                        SystemOutPrintln("handleVoteCountdownTimer", String.valueOf(voteCountdown));
                        voteCountdown --;
                        sendMessage("vote_tick "+String.valueOf(voteCountdown));
                        handlerForVoteCountdown.postDelayed(this, 1000);
                    } else {
                        // The check reads myVotes, which selected_vote_for_this_round fills in
                        // processReceivedMessage.
                        if (!GameUtils.checkIfVoteSelectedThisRound(myVotes, curRound)) {
                            GameUtils.sendRandomVote(game, myVotes,
                                    databaseReferenceForGameNewNode.child(game_key), myIndex, curRound, logger);
                            sendMessage("show_alerter_no_vote_selected");
                        }
                        sendMessage("next_round_starts");
                        votesCompletedTimer = 0;
                        handlerForVoteCountdown.postDelayed(runnableForNextRoundStartOperations, 2000);
                    }
                }
            };
            handlerForVoteCountdown.postDelayed(runnableForVoteCountdown, delay);
        } catch (Exception e) {
            errorHandler("9", e);
        }
    }

    /**
     * Same shape as the vote countdown: 40 ticks broadcast question_answer_tick 39 to 0, then the
     * closing run records this round's answer through sendAnswerToRecent, sends a random card from
     * myDeck if game holds no answer for myIndex, broadcasts vote_starts and schedules the
     * vote-start step 2 seconds later. Called with 4000 ms for the first round and 10 ms on
     * fu_manchu_action_is_go.
     */
    private void handleQuestionAnswerCountdownTimer(long delay) {
        try {
            SystemOutPrintln("handleQuestionAnswerCountdownTimer", "called");
            questionCountdown = QUESTION_ANSWER_TOTAL_TIME;
            handlerForQuestionCountdown = new Handler();
            runnableForQuestionCountdown = new Runnable() {
                @Override
                public void run() {
                    if (questionCountdown > 0) {
                        SystemOutPrintln("runnableForQuestionCountdown", String.valueOf(questionCountdown));
                        questionCountdown --;
                        sendMessage("question_answer_tick "+String.valueOf(questionCountdown));
                        handlerForQuestionCountdown.postDelayed(this, 1000);
                    } else {
                        SystemOutPrintln("runnableForQuestionCountdown", "vote starts");
                        GameUtils.sendAnswerToRecent(curRound, myAnswers, logger, game, curSession);
                        if (!GameUtils.checkIfAnswerSelectedThisRound(game, curRound, myIndex)) {
                            boolean result = GameUtils.sendRandomAnswer(myDeck, curRound, myIndex, logger, databaseReferenceForGameNewNode.child(game_key));
                            // Execution continues after errorHandler, so vote_starts is still
                            // broadcast and the vote-start step still posted; clean in onDestroy
                            // removes that step from the handler.
                            if (!result) {
                                errorHandler("8",null);
                            }
                        }
                        sendMessage("vote_starts");
                        // Reset here so the answer check started by the vote-start step counts its
                        // runs from 0 in every round.
                        answersCompletedTimer = 0;
                        handlerForQuestionCountdown.postDelayed(runnableForVoteStartOperations, 2000);
                    }
                }
            };
            handlerForQuestionCountdown.postDelayed(runnableForQuestionCountdown, delay);
        } catch (Exception e) {
            errorHandler("5", e);
        }
    }

    /**
     * Console-only trace with a fixed prefix; it does not go through Logger.
     */
    private void SystemOutPrintln(String header, String parameter) {
        System.out.println("GameServiceNew SystemOutPrintln: "+header+ " --- "+parameter);
    }

    /**
     * Called once a game key arrives and again from clean; the listener on the entry must already
     * be detached.
     */
    private void removePendingChild() {
        databaseReferenceForPendingNewNode.child(pending_key).removeValue();
        logger.log("GameServiceNew removed pending child node");
    }

    /**
     * Detaches Firebase listeners, removes the pending entry, cancels pending timers and drops
     * references. Each step has its own try so one failure does not skip the rest.
     */
    private void clean() {
        SystemOutPrintln("clean","cleaning");

        try {
            // Unregistering first keeps broadcasts, including this service's own, from reaching
            // processReceivedMessage while fields are being nulled.
            LocalBroadcastManager.getInstance(GameServiceNew.this).unregisterReceiver(receiver);
            receiver = null;
            broadcaster = null;
        } catch (Exception e) {
            SystemOutPrintln("error", e.getMessage());
        }

        try {
            // Same order as in the pending listener: listener off, then the entry deleted.
            databaseReferenceForPendingNewNode.child(pending_key).removeEventListener(valueEventListenerForPendingNewNode);
            removePendingChild();
        } catch (Exception e) {}
        try {
            databaseReferenceForPendingNewNode = null;
        } catch (Exception e) {}
        try {
            valueEventListenerForPendingNewNode = null;
        } catch (Exception e) {}
        try {
            databaseReferenceForGameNewNode.child(game_key).removeEventListener(valueEventListenerForGameNewNode);
        } catch (Exception e) {}
        try {
            databaseReferenceForGameNewNode = null;
        } catch (Exception e) {}
        try {
            valueEventListenerForGameNewNode = null;
        } catch (Exception e) {}
        try {
            handlerForGameStartCountDown.removeCallbacks(runnableForGameStartCountDown);
        } catch (Exception e) {

        }
        try {
            handlerForGameStartCountDown = null;
        } catch (Exception e) {}
        try {
            runnableForGameStartCountDown = null;
        } catch (Exception e) {}
        try {
            databaseReferenceForChatMessages.removeEventListener(childEventListenerForChatMessages);
        } catch (Exception e) {}
        try {
            databaseReferenceForChatMessages = null;
        } catch (Exception e) {}
        try {
            childEventListenerForChatMessages = null;
        } catch (Exception e) {}
        try {
            handlerForConnectivityCheck.removeCallbacks(runnableForConnectivityCheck);
        } catch (Exception e) {

        }
        try {
            handlerForConnectivityCheck = null;
        } catch (Exception e) {}
        try {
            runnableForConnectivityCheck = null;
        } catch (Exception e) {}
        try {
            handlerForQuestionCountdown.removeCallbacks(runnableForQuestionCountdown);
            handlerForQuestionCountdown.removeCallbacks(runnableForVoteStartOperations);
        } catch (Exception e) {

        }
        try {
            handlerForQuestionCountdown = null;
        } catch (Exception e) {}
        try {
            runnableForQuestionCountdown = null;
        } catch (Exception e) {}
        try {
            runnableForVoteStartOperations = null;
        } catch (Exception e) {}
        try {
            handlerForCheckAnswersCompleted.removeCallbacks(runnableForCheckAnswersCompleted);
        } catch (Exception e) {

        }
        try {
            handlerForCheckAnswersCompleted = null;
        } catch (Exception e) {}
        try {
            runnableForCheckAnswersCompleted= null;
        } catch (Exception e) {}
        try {
            handlerForVoteCountdown.removeCallbacks(runnableForVoteCountdown);
            handlerForVoteCountdown.removeCallbacks(runnableForNextRoundStartOperations);
        } catch (Exception e) {

        }
        try {
            handlerForVoteCountdown = null;
        } catch (Exception e) {}
        try {
            runnableForVoteCountdown = null;
        } catch (Exception e) {}
        try {
            handlerForCheckVotesCompleted.removeCallbacks(runnableForCheckVotesCompleted);
        } catch (Exception e) {

        }
        try {
            handlerForCheckVotesCompleted = null;
        } catch (Exception e) {}
        try {
            runnableForCheckVotesCompleted = null;
        } catch (Exception e) {}
    }

    /**
     * Sets error_flag, logs the code and any exception message, broadcasts
     * error_happened_in_game_service and asks the service to stop, after which onDestroy runs
     * clean. It does not stop the caller, so callers that must not continue return right after it.
     */
    private void errorHandler(String errorCode, Exception e) {
        try {
            error_flag = true;
            if (e != null) {
                logger.log("GameServiceNew errorCode: " + errorCode + ", EXCEPTION:" + e.getMessage());
            } else {
                logger.log("GameServiceNew errorCode: " + errorCode);
            }

            sendMessage("error_happened_in_game_service");
            stopSelf();
        } catch (Exception exception) {
            if (logger != null) {
                logger.log("GameServiceNew errorHandler error: " + exception.getMessage());
            }
        }
    }

    /**
     * Writes Y or N for this player at GAMES_NEW/<game_key>/USER_PRESENCES/<myIndex>, so it relies
     * on game_key and myIndex being set. Y is written on game_initialized, N on game_ondestroy or
     * lost connection.
     */
    private void updatePresence(String val) {
        logger.log("GameServiceNew updatePresence: "+val);
        databaseReferenceForGameNewNode.child(game_key).child("USER_PRESENCES").child(String.valueOf(myIndex)).setValue(val);
    }

    // Handles messages received on the GAME_MESSAGES broadcast
    private void processReceivedMessage(String val) {
        // Each branch is a separate if, so every message is tested against all names and prefixes.
        // Commands carry their argument after a space, e.g. change 3. Exceptions outside the emoji
        // and chat blocks, such as a missing or non-numeric argument, end the game through
        // errorHandler with code 2.
        try {
            if (val.equals("lobby_ondestroy")) {
                stopSelf();
            }
            if (val.equals("game_ondestroy")) {
                updatePresence("N");
                stopSelf();
            }
            if (val.equals("game_initialized")) {
                updatePresence("Y");
            }
            if (val.equals("connection_established")) {
                // Begins the pre-game countdown one second later.
                handlerForGameStartCountDown.postDelayed(runnableForGameStartCountDown, 1000);

            }

            if (val.startsWith("sendemoji")) {
                try {
                    // sendemoji_love splits to [sendemoji, love], so index 1 is the emoji type;
                    // sendEmoji ignores unknown types.
                    String type = (val.split("_"))[1];
                    sendEmoji(type);
                } catch (Exception e) {
                }
            }

            if (val.startsWith("send_new_chat_message")) {
                try {
                    // The limit of 2 keeps spaces inside the text: send_new_chat_message hi there
                    // yields hi there. Failures in this block are swallowed, unlike the other
                    // commands.
                    String msg = val.split(" ", 2)[1];
                    String uniqueID = UUID.randomUUID().toString();
                    String chatMessageType = "TEXT";
                    String date = GameUtils.getMessageDate();
                    String senderFirebaseUid = curSession.getItem("firebase_uid");
                    int senderIndex = myIndex;
                    GameChatMessageNew gameChatMessageNew = new GameChatMessageNew(uniqueID, chatMessageType, msg, date,
                            senderFirebaseUid, senderIndex, GameUtils.formatName(curSession.getItem("name")));
                    databaseReferenceForChatMessages.push().setValue(gameChatMessageNew);
                } catch (Exception e) {
                }
            }

            if (val.startsWith("new_custom_answer")) {
                // Same two-part split as chat, so a custom answer may contain spaces.
                String msg = val.split(" ", 2)[1];
                GameUtils.sendCustomAnswer(msg, myIndex, databaseReferenceForGameNewNode.child(game_key),
                        curRound, myAnswers);
                logger.log("GameServiceNew custom answer sent: "+msg);
            }

            if (val.startsWith("change")) {
                // change 3 replaces card 3: GameUtils.changeCard returns the new answer index,
                // which is stored in myDeck and echoed to the UI as switchcards 3,<new index>.
                int cardIndexToChange = Integer.parseInt(val.split(" ")[1]);
                int newAnswerIndex = GameUtils.changeCard(cardIndexToChange, myDeck, game, game_key,
                        databaseReferenceForGameNewNode);
                myDeck.set(cardIndexToChange, newAnswerIndex);
                sendMessage("switchcards " + String.valueOf(cardIndexToChange) +"," + String.valueOf(newAnswerIndex));
            }

            if (val.startsWith("selected_answer_for_this_round")) {
                int selectedAnswerIndex = Integer.parseInt(val.split(" ")[1]);
                GameUtils.sendDefaultAnswer(selectedAnswerIndex,myIndex, databaseReferenceForGameNewNode.child(game_key),
                        curRound, myAnswers);
                logger.log("GameServiceNew default answer sent: "+String.valueOf(selectedAnswerIndex));
            }
            if (val.equals("send_null_answer")) {
                GameUtils.sendNullAnswer(myIndex, databaseReferenceForGameNewNode.child(game_key),
                        curRound, myAnswers);
                logger.log("GameServiceNew answer selection reset.");
            }

            if (val.startsWith("selected_vote_for_this_round")) {
                int selectionPlayerIndex = Integer.parseInt(val.split(" ")[1]);
                GameUtils.sendVote(curRound, selectionPlayerIndex, databaseReferenceForGameNewNode.child(game_key), myIndex);
                // Recorded locally at curRound - 1 so the vote countdown can tell a vote was
                // chosen and skip the random vote.
                myVotes.set(curRound-1, new Integer(selectionPlayerIndex));

            }

            // Sent by this service's own answer check; the vote countdown starts 1.5 seconds
            // later.
            if (val.equals("render_vote_screen")) {
                handleVoteCountdownTimer(1500);
            }

            // Also sent by this service, from the vote check, ahead of render_next_round.
            if (val.equals("increase_cur_round")) {
                curRound ++;
            }

            if (val.equals("fu_manchu_action_is_go")) {
                handleQuestionAnswerCountdownTimer(10);
            }

            // After the last round curRound goes from ROUND_LIMIT to 11 before scoring, and the
            // result is broadcast as you_won <myIndex> or you_lost <winnerIndex>. clean runs here
            // before stopSelf and again in onDestroy, where its per-step try blocks absorb the
            // fields already nulled.
            if (val.equals("game_finished")) {
                curRound ++;
                int maxPoint = GameUtils.winnerMaxPoint(curRound, game, logger);
                SystemOutPrintln("game_finished", "max point calculated: "+String.valueOf(maxPoint));

                if (GameUtils.didIWin(maxPoint, game, myIndex, curRound, logger)) {
                    SystemOutPrintln("game_finished", "I WON");
                    sendMessage("you_won "+String.valueOf(myIndex));
                } else {
                    int winnerIndex = GameUtils.whoWon(maxPoint, game, curRound, logger);
                    SystemOutPrintln("game_finished", "winner index: "+String.valueOf(winnerIndex));
                    sendMessage("you_lost "+String.valueOf(winnerIndex));

                }
                SystemOutPrintln("game_finished", "finishing");
                clean();
                stopSelf();
            }

            if (val.equals("null_pointer_happened_in_gameutils")) {
                errorHandler("12", null);
            }

        } catch (Exception e) {
            errorHandler("2", e);
        }
    }

    /**
     * Only the five listed types are posted; the type goes in as the message text with kind EMOJI,
     * built like a text chat message.
     */
    private void sendEmoji(String type) {
        try {
            if (type.equals("happy") || type.equals("angry") || type.equals("love")
                    || type.equals("sad") || type.equals("weird")) {

                String uniqueID = UUID.randomUUID().toString();
                String chatMessageType = "EMOJI";
                String date = GameUtils.getMessageDate();
                String senderFirebaseUid = curSession.getItem("firebase_uid");
                int senderIndex = myIndex;
                GameChatMessageNew gameChatMessageNew = new GameChatMessageNew(uniqueID, chatMessageType, type, date,
                        senderFirebaseUid, senderIndex, GameUtils.formatName(curSession.getItem("name")));
                databaseReferenceForChatMessages.push().setValue(gameChatMessageNew);
            }
        } catch (Exception e) {
            logger.log("gameServiceNew sendEmoji exception: "+e.getMessage());
        }
    }

    /**
     * Every UI notice and self-command goes out here as the message extra of a GAME_MESSAGES
     * broadcast; a failure is reported as code 10.
     */
    private void sendMessage(String val) {
        try {
            Intent intent = new Intent("GAME_MESSAGES");
            intent.putExtra("message", val);
            broadcaster.sendBroadcast(intent);
        } catch (Exception e) {
            errorHandler("10", e);
        }
    }

    /**
     * Finds myIndex as the position of this session's firebase uid in FIREBASE_UIDS: with [a, b,
     * c] and uid b it is 1. With [b, x, b] myIndex becomes 2 before the duplicate fails with 4_5,
     * and an absent uid fails with 4_2. Then every card in every deck must index
     * QAResources.answers, every QUESTION_ID must index QAResources.questions, and no player,
     * round or presence may be null.
     */
    public void checkGameValidity() {
        try {
            if (game == null) {
                errorHandler("4_1", null);
            } else {
                boolean me_found = false;

                ArrayList<String> firebase_uids = game.FIREBASE_UIDS;

                for (int i=0;i<firebase_uids.size();i++) {
                    if (firebase_uids.get(i).equals(curSession.getItem("firebase_uid"))) {
                        myIndex = i;

                        if (me_found) {
                            errorHandler("4_5", null);
                            return;
                        }

                        me_found = true;
                    }
                }

                if (!me_found) {
                    errorHandler("4_2", null);
                } else {
                    for (int x=0;x<game.DECKS.size();x++) {
                        ArrayList<Integer> curDeck = game.DECKS.get(x);

                        for (int i=0;i<curDeck.size();i++) {
                            if (curDeck.get(i) >= QAResources.answers.size()) {
                                logger.log("GameServiceNew answers outofbounds (ANWERS SIZE:"+String.valueOf(QAResources.answers.size()) +", INDEX:)"+String.valueOf(curDeck.get(i)));
                                errorHandler("4_3", null);
                                return;
                            }
                        }
                    }

                    for (int i=0;i<game.ROUNDS.size();i++) {
                        // This local RoundNew hides the round-number field only inside the loop.
                        RoundNew curRound = game.ROUNDS.get(i);
                        if (curRound.QUESTION_ID >= QAResources.questions.size()) {
                            logger.log("GameServiceNew questions outofbounds (QUESTIONS SIZE:"+String.valueOf(QAResources.questions.size()) +", INDEX:)"+String.valueOf(curRound.QUESTION_ID));
                            errorHandler("4_4", null);
                            return;
                        }
                    }

                    for (int i=0;i<game.PLAYERS.size();i++) {
                        if (game.PLAYERS.get(i) == null) {
                            errorHandler("4_6", null);
                            return;
                        }
                    }
                    for (int i=0;i<game.ROUNDS.size();i++) {
                        if (game.ROUNDS.get(i) == null) {
                            errorHandler("4_7", null);
                            return;
                        }
                    }
                    for (int i=0;i<game.USER_PRESENCES.size();i++) {
                        if (game.USER_PRESENCES.get(i) == null) {
                            errorHandler("4_8", null);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            errorHandler("4", e);
        }
    }

    /**
     * getService is package-private, so only clients in this package can reach the instance
     * through the binder.
     */
    public class LocalBinder extends Binder {
        GameServiceNew getService() {
            return GameServiceNew.this;
        }
    }

    /**
     * The getters return the fields themselves, so callers see later updates, and changes made to
     * the returned lists reach the service.
     */
    public GameNew getGame() { return game;}

    public int getCurRound() {return curRound; }
    public ArrayList<GameChatMessageNew> getGameChatMessages() { return gameChatMessages; }
    public int getMyIndex() { return myIndex; }
    public int getQUESTION_ANSWER_TOTAL_TIME() { return QUESTION_ANSWER_TOTAL_TIME; }
    public int getVOTE_TOTAL_TIME() { return VOTE_TOTAL_TIME; }
    public ArrayList<Integer> getMyDeck() { return myDeck; }
    public ArrayList<Answer> getMyAnswers() {return myAnswers; }
    /**
     * Replaces the list that change and the random-answer step read from.
     */
    public void setMyDeck(ArrayList<Integer> cards) {myDeck = cards;}

    private final boolean LOG_TO_SYSTEM_OUT = true;
    /**
     * Sizes myAnswers and myVotes and decides in the vote check whether another round follows or
     * the game ends.
     */
    private final int ROUND_LIMIT = 10;
    public int getROUND_LIMIT() { return ROUND_LIMIT; }

}
