/*
 * Static helpers for a multi-player round game kept in Firebase Realtime Database. They write
 * answers and votes under the round's node and read a GameNew snapshot to tell whether all answers
 * or votes are in. They turn votes into points and pick the winner. Coins and counters are changed
 * in the Session and copied to the user's database node. The rest drives the screen changes
 * between answer time, collecting, voting and the winner. The only shared state is one Random,
 * used for random answers, votes and music.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.github.rubensousa.viewpagercards.ShadowTransformer;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Rules and screen helpers of the random game (GameServiceNew, GameNewActivity and its deck
 * adapters). Answers and votes of round r live at GAMES_NEW/<key>/ROUNDS/<r-1>, one slot per player
 * index; an answer of TYPE "EMPTY" or a vote of -1 means none yet. A player's points are the votes
 * his answers got.
 */
public class GameUtils {

    /** Coins a random game costs without the unlimited-game purchase. */
    private static final int GAME_PRICE = 5;
    /** Coins the winner gets, as in WinnerActivity. */
    private static final int WIN_AWARD = 10;

    private static final Random random = new Random();

    // ---- connection, dates, names ----

    public static boolean isConnectedToInternet(Context context) {
        // getActiveNetworkInfo returns null when there is no active network, which gives false
        // rather than an exception.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static String getMessageDate() {
        // 24-hour hour and minute in the device's default time zone, for example 14:05.
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    /** The first word of a name, as the winner screen shows it. */
    public static String formatName(String name) {
        // The name is trimmed, then split on single spaces: "  Ali Veli " gives "Ali". An empty
        // name gives an empty string, because splitting it returns one empty element.
        return name.trim().split(" ")[0];
    }

    // ---- deck, answers and votes ----

    public static ArrayList<Integer> initializeMyDeck(ArrayList<Integer> deck) {
        // A copy, so later changes to the player's deck do not touch the list passed in.
        return new ArrayList<>(deck);
    }

    private static DatabaseReference roundRef(DatabaseReference gameRef, int curRound) {
        // Rounds count from 1 and nodes from 0: round 1 is child "0", and round 3 is child "2".
        return gameRef.child("ROUNDS").child(String.valueOf(curRound - 1));
    }

    private static void sendAnswer(Answer answer, int myIndex, DatabaseReference gameRef, int curRound, ArrayList<Answer> myAnswers) {
        // The answer is written to the database first and then recorded locally at slot curRound -
        // 1, so myAnswers must already have at least curRound entries or set throws.
        roundRef(gameRef, curRound).child("PLAYER_ANSWERS").child(String.valueOf(myIndex)).setValue(answer);
        myAnswers.set(curRound - 1, answer);
    }

    public static void sendCustomAnswer(String msg, int myIndex, DatabaseReference gameRef, int curRound, ArrayList<Answer> myAnswers) {
        // A custom answer carries its text and answer id -1. A default answer carries the card
        // index and the text "NULL". An empty answer carries neither, and answered() treats it as
        // no answer.
        sendAnswer(new Answer("CUSTOM", -1, msg), myIndex, gameRef, curRound, myAnswers);
    }

    public static void sendDefaultAnswer(int answerIndex, int myIndex, DatabaseReference gameRef, int curRound, ArrayList<Answer> myAnswers) {
        sendAnswer(new Answer("DEFAULT", answerIndex, "NULL"), myIndex, gameRef, curRound, myAnswers);
    }

    public static void sendNullAnswer(int myIndex, DatabaseReference gameRef, int curRound, ArrayList<Answer> myAnswers) {
        sendAnswer(new Answer("EMPTY", -1, "NULL"), myIndex, gameRef, curRound, myAnswers);
    }

    /** Sends a card of the deck for a player who chose none; false if it could not be sent. */
    public static boolean sendRandomAnswer(ArrayList<Integer> myDeck, int curRound, int myIndex, Logger logger, DatabaseReference gameRef) {
        try {
            // Picks a random card value from the deck, not a position. An empty deck makes
            // nextInt(0) throw, which the catch turns into false. Unlike sendAnswer, this does not
            // record the answer in myAnswers.
            int answerIndex = myDeck.get(random.nextInt(myDeck.size()));
            roundRef(gameRef, curRound).child("PLAYER_ANSWERS").child(String.valueOf(myIndex)).setValue(new Answer("DEFAULT", answerIndex, "NULL"));
            logger.log("GameUtils random answer sent: " + String.valueOf(answerIndex));
            return true;
        } catch (Exception e) {
            logger.log("GameUtils sendRandomAnswer error: " + e.getMessage());
            return false;
        }
    }

    private static boolean answered(Answer answer) {
        // A null answer, one without TYPE, or one of TYPE "EMPTY" all count as not answered.
        return answer != null && answer.TYPE != null && !answer.TYPE.equals("EMPTY");
    }

    public static boolean checkIfAnswerSelectedThisRound(GameNew game, int curRound, int myIndex) {
        try {
            // A round not yet stored, or a player index past the list, throws and is read as no
            // answer.
            return answered(game.ROUNDS.get(curRound - 1).PLAYER_ANSWERS.get(myIndex));
        } catch (Exception e) {
            return false;
        }
    }

    private static int answerCount(GameNew game, int curRound) {
        int count = 0;
        // Every slot of the round is counted, including slots past the current player count.
        for (Answer answer : game.ROUNDS.get(curRound - 1).PLAYER_ANSWERS) {
            if (answered(answer)) count++;
        }
        return count;
    }

    public static boolean checkIfAllAnswersReceived(GameNew game, int curRound) {
        try {
            // Example: with 4 players and 3 slots answered the count is 3, so false. A missing
            // round also gives false.
            return answerCount(game, curRound) == game.PLAYERS.size();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkIfAnswerCountMoreThanTwo(GameNew game, int curRound) {
        try {
            // True from three answers up; with 2 answers it is false.
            return answerCount(game, curRound) > 2;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkIfAllVotesReceived(GameNew game, int curRound) {
        try {
            ArrayList<Integer> votes = game.ROUNDS.get(curRound - 1).PLAYER_VOTES;
            for (int i = 0; i < game.PLAYERS.size(); i++) {
                // Only the first PLAYERS.size() slots are checked, and a null or -1 in any of them
                // means not yet. If the list is shorter than the players, get throws and the
                // result is false.
                if (votes.get(i) == null || votes.get(i) == -1) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkIfVoteSelectedThisRound(ArrayList<Integer> myVotes, int curRound) {
        // myVotes holds -1 for a round without a vote, and its entry for the round must not be
        // null, since it is unboxed here.
        return myVotes.get(curRound - 1) != -1;
    }

    public static void sendVote(int curRound, int selectionPlayerIndex, DatabaseReference gameRef, int myIndex) {
        // The value written is the slot index of the player voted for, the same index points()
        // later counts.
        roundRef(gameRef, curRound).child("PLAYER_VOTES").child(String.valueOf(myIndex)).setValue(selectionPlayerIndex);
    }

    /** Votes for a random other player who answered this round. */
    public static void sendRandomVote(GameNew game, ArrayList<Integer> myVotes, DatabaseReference gameRef, int myIndex, int curRound, Logger logger) {
        try {
            ArrayList<Integer> choices = voteChoices(game, curRound, myIndex);
            // When no other player answered, nothing is sent and myVotes keeps its -1.
            if (choices.isEmpty()) return;
            int selection = choices.get(random.nextInt(choices.size()));
            sendVote(curRound, selection, gameRef, myIndex);
            // Recorded locally only after the write call, so checkIfVoteSelectedThisRound then
            // sees the vote.
            myVotes.set(curRound - 1, selection);
            logger.log("GameUtils random vote sent: " + String.valueOf(selection));
        } catch (Exception e) {
            logger.log("GameUtils sendRandomVote error: " + e.getMessage());
        }
    }

    /** The indices in PLAYER_ANSWERS of the other players' answers of the round. */
    private static ArrayList<Integer> voteChoices(GameNew game, int curRound, int myIndex) {
        ArrayList<Integer> choices = new ArrayList<>();
        ArrayList<Answer> answers = game.ROUNDS.get(curRound - 1).PLAYER_ANSWERS;
        for (int i = 0; i < answers.size(); i++) {
            // Example: myIndex 1 and answers [A, B, EMPTY, D] give [0, 3]; the player's own answer
            // and the empty slot are left out.
            if (i != myIndex && answered(answers.get(i))) choices.add(i);
        }
        return choices;
    }

    /** Adds this round's chosen card to RECENT, where other players browse answers. */
    public static void sendAnswerToRecent(int curRound, ArrayList<Answer> myAnswers, Logger logger, GameNew game, Session curSession) {
        try {
            Answer answer = myAnswers.get(curRound - 1);
            // Only deck cards go to RECENT, since a custom answer has no answer id to store.
            if (answer.TYPE.equals("DEFAULT")) {
                Recent recent = new Recent(String.valueOf(game.ROUNDS.get(curRound - 1).QUESTION_ID), String.valueOf(answer.ANSWER_ID),
                        curSession.getItem("firebase_uid"), 0, 0);
                // push() creates a new unique child, so entries from different players never
                // overwrite each other.
                FirebaseDatabase.getInstance().getReference("RECENT").push().setValue(recent);
            }
        } catch (Exception e) {
            logger.log("GameUtils sendAnswerToRecent error: " + e.getMessage());
        }
    }

    /**
     * Swaps a deck card with the first card of the game's POWERUPS; the old card goes to the end
     * of POWERUPS. Returns the new card.
     */
    public static int changeCard(int cardIndex, ArrayList<Integer> myDeck, GameNew game, String game_key, DatabaseReference gamesRef) {
        // POWERUPS must not be empty, or remove(0) throws. Example: POWERUPS [7, 12] with card 3
        // at cardIndex returns 7 and leaves [12, 3]. The whole list is written back under the game
        // key, and myDeck itself is not changed here.
        int newAnswerIndex = game.POWERUPS.remove(0);
        game.POWERUPS.add(myDeck.get(cardIndex));
        gamesRef.child(game_key).child("POWERUPS").setValue(game.POWERUPS);
        return newAnswerIndex;
    }

    public static void changeDeckAnswer(int cardIndex, int newAnswerIndex, GameNewDeckAdapter adapter) {
        // Puts the new card into the adapter's list of card indices at the same position, then
        // animates that card.
        adapter.getDeckTextIndices().set(cardIndex, newAnswerIndex);
        adapter.handleChangeCardAnimation(cardIndex);
    }

    /** The next round's deck: the card played last round leaves the deck. */
    public static GameNewDeckAdapter getDeckAdapter(ArrayList<Integer> myDeck, GameNew game, int curRound, GameServiceNew gameService, int myIndex,
                                                    float elevation, float width, Session curSession, MediaPlayer mediaClick, Activity activity,
                                                    Typeface alicem_font_bold, MediaPlayer mediaMessage, BillingProcessor billingProcessor,
                                                    Animation powerUpIconAnimation1, Animation powerUpIconAnimation2, TextView coinTextView,
                                                    Typeface alicem_font_medium, LocalBroadcastManager broadcaster) {
        // A copy, so the previous deck passed in stays as it was; the new deck is handed to the
        // service instead.
        ArrayList<Integer> deck = new ArrayList<>(myDeck);
        // curRound - 2 is the node of the previous round: in round 3 it reads ROUNDS/1, which is
        // round 2. curRound must therefore be at least 2.
        Answer played = game.ROUNDS.get(curRound - 2).PLAYER_ANSWERS.get(myIndex);
        // A custom answer used no deck card, so in that case the deck is passed on unchanged.
        if (played.TYPE.equals("DEFAULT")) {
            deck.remove(played.ANSWER_ID);
        }
        gameService.setMyDeck(deck);
        return new GameNewDeckAdapter("ROUND", deck.size(), elevation, width, deck, curSession, mediaClick, activity, alicem_font_bold,
                mediaMessage, billingProcessor, powerUpIconAnimation1, powerUpIconAnimation2, coinTextView, alicem_font_medium, broadcaster);
    }

    // ---- round flow ----

    /** Starts the poll for the round's answers. */
    public static void voteStartOperations(GameNew game, Handler handler, Runnable runnable, LocalBroadcastManager broadcaster) {
        // Missing inputs are reported to the screen through a GAME_MESSAGES broadcast instead of
        // throwing.
        if (game == null || handler == null || runnable == null) {
            sendMessage(broadcaster, "null_pointer_happened_in_gameutils");
            return;
        }
        // Posted rather than run directly, so the runnable runs on the handler's looper after the
        // current message ends.
        handler.post(runnable);
    }

    /** Starts the poll for the round's votes, which then ends the round or the game. */
    public static void nextRoundStartOperations(GameNew game, Handler handler, Runnable runnable, LocalBroadcastManager broadcaster, int roundLimit, int curRound) {
        System.out.println("GameUtils nextRoundStartOperations round " + curRound + "/" + roundLimit);
        // roundLimit and curRound are only logged; the vote poll starts the same way the answer
        // poll does.
        voteStartOperations(game, handler, runnable, broadcaster);
    }

    private static void sendMessage(LocalBroadcastManager broadcaster, String val) {
        // Receivers of this action read the "message" extra. LocalBroadcastManager delivers only
        // inside this app's process.
        Intent intent = new Intent("GAME_MESSAGES");
        intent.putExtra("message", val);
        broadcaster.sendBroadcast(intent);
    }

    // ---- points and winner ----

    /** Votes each player got in the rounds before curRound. */
    private static int[] points(GameNew game, int curRound) {
        // One counter per player index, all starting at 0.
        int[] points = new int[game.PLAYERS.size()];
        // Only rounds before curRound are counted, and never more rounds than are stored. Example:
        // curRound 3 counts rounds 0 and 1.
        for (int r = 0; r < curRound - 1 && r < game.ROUNDS.size(); r++) {
            for (Integer vote : game.ROUNDS.get(r).PLAYER_VOTES) {
                // Null votes, -1 and out-of-range indices are skipped. Example: votes [2, 0, 2,
                // -1] add 2 points to player 2 and 1 point to player 0.
                if (vote != null && vote >= 0 && vote < points.length) points[vote]++;
            }
        }
        return points;
    }

    public static int winnerMaxPoint(int curRound, GameNew game, Logger logger) {
        // Starting from 0, a game with no votes gives a maximum of 0.
        int max = 0;
        for (int p : points(game, curRound)) max = Math.max(max, p);
        logger.log("GameUtils winnerMaxPoint: " + String.valueOf(max));
        return max;
    }

    public static boolean didIWin(int maxPoint, GameNew game, int myIndex, int curRound, Logger logger) {
        // Every player tied at the maximum gets true: with points [2, 2, 1] both player 0 and
        // player 1 win here, and with no votes at all every player does.
        return points(game, curRound)[myIndex] == maxPoint;
    }

    /** The first player with the most points. */
    public static int whoWon(int maxPoint, GameNew game, int curRound, Logger logger) {
        int[] points = points(game, curRound);
        for (int i = 0; i < points.length; i++) {
            // Among tied players the lowest index is returned, so points [2, 2, 1] give 0.
            if (points[i] == maxPoint) return i;
        }
        // Reached only when no player has maxPoint, for example when maxPoint came from a
        // different curRound.
        return 0;
    }

    public static String getWinnerName(TextView n1, TextView n2, TextView n3, TextView n4, TextView n5, int index) {
        // index must be 0 to 4, or the array access throws. The views are in player order, as
        // handleGameShowPlayersScreen filled them.
        return new TextView[]{n1, n2, n3, n4, n5}[index].getText().toString();
    }

    public static Drawable getWinnerDrawable(ImageView i1, ImageView i2, ImageView i3, ImageView i4, ImageView i5, int index) {
        return new ImageView[]{i1, i2, i3, i4, i5}[index].getDrawable();
    }

    // ---- coins and counts (Session and USERS/<uid>) ----

    private static void setUserItem(Session curSession, String key, String value) {
        curSession.setItem(key, value);
        // The Session is updated first, then USERS/<uid>/<key>. Values are stored as strings on
        // both sides.
        FirebaseDatabase.getInstance().getReference("USERS").child(curSession.getItem("firebase_uid")).child(key).setValue(value);
    }

    private static void addToUserItem(Session curSession, String key, int amount) {
        // Example: coin_count "12" with amount -5 stores "7". A missing or non-numeric value makes
        // parseInt throw before anything is written, and the callers that catch only log it.
        setUserItem(curSession, key, String.valueOf(Integer.parseInt(curSession.getItem(key)) + amount));
    }

    public static void updateCoinCountOnFirebase(Session curSession) {
        // Writes the Session's current value to the database unchanged, so both copies agree
        // again.
        setUserItem(curSession, "coin_count", curSession.getItem("coin_count"));
    }

    public static boolean canPlayAnotherGame(Session curSession) {
        try {
            // Example: 4 coins give false and 5 give true; an unreadable value also gives false.
            return Integer.parseInt(curSession.getItem("coin_count")) >= GAME_PRICE;
        } catch (Exception e) {
            return false;
        }
    }

    public static void payForAnotherGame(Session curSession, Logger logger, TextView coinTextView) {
        // The balance is not checked here, so canPlayAnotherGame must be called before this.
        addToUserItem(curSession, "coin_count", -GAME_PRICE);
        coinTextView.setText(curSession.getItem("coin_count"));
        logger.log("GameUtils paid for another game, coins: " + curSession.getItem("coin_count"));
    }

    public static void increaseGameCount(Session curSession, Logger logger) {
        try {
            addToUserItem(curSession, "oyun_sayisi", 1);
        } catch (Exception e) {
            logger.log("GameUtils increaseGameCount error: " + e.getMessage());
        }
    }

    public static void increaseWinCount(Session curSession, Logger logger) {
        try {
            addToUserItem(curSession, "win_count", 1);
            // Both counters go up by one. If the first parse throws, the second counter is left
            // unchanged, because control jumps to the catch.
            addToUserItem(curSession, "consecutive_win_count", 1);
        } catch (Exception e) {
            logger.log("GameUtils increaseWinCount error: " + e.getMessage());
        }
    }

    public static void resetConsecutiveWinCount(Session curSession, Logger logger) {
        // Stored as the string "0", like the other counters.
        setUserItem(curSession, "consecutive_win_count", "0");
    }

    public static void handleDailyCompetitionUtils(Logger logger, Session curSession, String actionCode) {
        try {
            // A new DailyCompetitionsUtils is made for each action, and any error is only logged.
            new DailyCompetitionsUtils().receiveActionData(curSession, actionCode);
        } catch (Exception e) {
            logger.log("GameUtils handleDailyCompetitionUtils error: " + e.getMessage());
        }
    }

    public static void setCoinText(TextView coinTextView, Typeface font, String coins) {
        coinTextView.setTypeface(font);
        coinTextView.setText(coins);
    }

    // ---- purchases (BillingProcessor; onProductPurchased grants them) ----

    public static boolean isCustomAnswerPowerUpPurchased(Session curSession) {
        // Read from the Session flag only; the database is not asked.
        return curSession.getCustomAnswersUnlocked();
    }

    /** Asks the player to buy the product, then starts the purchase as the market does. */
    public static void purchase(final Activity activity, Typeface font, final String productId, final BillingProcessor billingProcessor) {
        // The dialog text is picked by product id, and any id other than these two gets the third
        // text.
        String product = productId.equals("9") ? "Kendi cevaplarını yazabilmek" : productId.equals("5") ? "Sınırsız kart değişimi" : "Altınsız rastgele oyun";
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Satın al")
                .setMessage(product + " için bu ürünü satın alabilirsin.")
                .setPositiveButton("Satın al", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The purchase starts only when a billing processor exists, the billing
                        // service is available and one-time purchases are supported; otherwise a
                        // toast explains why.
                        if (billingProcessor == null) {
                            Toast.makeText(activity, "Google Play servisine henüz bağlanamadık :(", Toast.LENGTH_SHORT).show();
                        } else if (BillingProcessor.isIabServiceAvailable(activity) && billingProcessor.isOneTimePurchaseSupported()) {
                            billingProcessor.purchase(activity, productId);
                        } else {
                            Toast.makeText(activity, "Google Play servisi bulunamadı :(", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Vazgeç", null).show();
        // Looked up after show(), because the dialog's message view exists only once the dialog is
        // shown.
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) message.setTypeface(font);
    }

    public static void processCustomAnswerPurchase(MediaPlayer media, Activity activity, Typeface font, Session curSession, FloatingActionButton customAnswerButton) {
        curSession.setCustomAnswersUnlocked();
        // Makes the custom answer button usable right away, without waiting for the next round.
        customAnswerButton.setClickable(true);
        play(curSession, media);
        alert(activity, font, "Artık kendi cevaplarını yazabilirsin!");
    }

    public static void processUnlimitedCardChangePurchase(MediaPlayer media, Activity activity, Typeface font, Session curSession) {
        curSession.setUnlimitedChangePowerUp();
        play(curSession, media);
        alert(activity, font, "Artık kartlarını sınırsız değiştirebilirsin!");
    }

    public static void processUnlimitedGamePurchase(MediaPlayer media, Activity activity, Typeface font, Session curSession) {
        curSession.setUnlimitedRandomGame();
        play(curSession, media);
        alert(activity, font, "Artık altın harcamadan oynayabilirsin!");
    }

    // ---- alerters ----

    private static void alert(Activity activity, Typeface font, String text) {
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        View view = toast.getView();
        // getView can return null for a text toast, so the font is applied only when a message
        // view is found.
        TextView textView = view == null ? null : view.findViewById(android.R.id.message);
        if (textView != null) textView.setTypeface(font);
        toast.show();
    }

    private static void play(Session curSession, MediaPlayer media) {
        // Sounds play only when the Session's "voiceOn" is "Y". Rewinding first lets a repeated
        // sound start from the beginning, and errors from the player are ignored.
        if (curSession.getItem("voiceOn").equals("Y")) {
            try {
                media.seekTo(0);
                media.start();
            } catch (Exception e) {
            }
        }
    }

    public static void showAlerterForError(Activity activity, Typeface font) {
        alert(activity, font, "Bir hata oldu :(");
    }

    public static void showAlerterForWarning(Activity activity, Typeface font, String text) {
        alert(activity, font, text);
    }

    public static void showAlerterForNewCustomAnswer(Activity activity, Typeface font) {
        alert(activity, font, "Kendi cevabın gönderildi!");
    }

    public static void showAlerterForNotEnoughCoins(Activity activity, Typeface font, BillingProcessor billingProcessor) {
        alert(activity, font, "Yeni bir oyun için " + GAME_PRICE + " altın gerekiyor.");
        // The warning is followed by the purchase dialog for product "4".
        purchase(activity, font, "4", billingProcessor);
    }

    public static void showAlerterForPowerUpNotEnoughCoins(Activity activity, Typeface font, BillingProcessor billingProcessor) {
        alert(activity, font, "Kart değiştirmek için yeterli altının yok.");
        purchase(activity, font, "5", billingProcessor);
    }

    /** True when the last alerter was shown more than 3 s ago. */
    public static boolean filterAlerter(long lastAlerterSeenTime) {
        // Example: last shown at 10,000 ms and now 12,500 ms gives 2,500, so false.
        return new Date().getTime() - lastAlerterSeenTime > 3000;
    }

    public static void showAlerterForGameChatMessage(Activity activity, GameChatMessageNew message, Typeface font, ImageView chatIcon) {
        // An emoji message shows a fixed text instead of its content.
        alert(activity, font, message.SENDER_NAME + ": " + (message.TYPE.equals("EMOJI") ? "bir emoji yolladı" : message.CONTENT));
    }

    // ---- texts ----

    public static boolean checkMessageValidity(String msg) {
        // A blank message is rejected after trimming, but the 200-character limit is measured on
        // the untrimmed text.
        return msg != null && msg.trim().length() > 0 && msg.length() <= 200;
    }

    public static boolean filterCustomAnswer(String content) {
        // The same rule as chat messages, with a limit of 100 characters.
        return content != null && content.trim().length() > 0 && content.length() <= 100;
    }

    public static boolean isMessageBelongToMe(String firebaseUid, GameChatMessageNew message) {
        // firebaseUid must not be null, since equals is called on it.
        return firebaseUid.equals(message.SENDER_FIREBASE_UID);
    }

    public static String getRoundHeaderText(int curRound) {
        return "ROUND " + curRound;
    }

    public static void setRoundHeaderText(int curRound, TextView header, Typeface font) {
        header.setTypeface(font);
        header.setText(getRoundHeaderText(curRound));
    }

    public static boolean setQuestionCardText(GameNew game, int curRound, AppCompatTextView questionTextView) {
        try {
            // QUESTION_ID indexes QAResources.questions. If the round or the question is missing,
            // the text is left as it was and false is returned.
            questionTextView.setText(QAResources.questions.get(game.ROUNDS.get(curRound - 1).QUESTION_ID));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setAnswerCardToDefault(AppCompatTextView answerTextView, EditText yourAnswerEditText) {
        answerTextView.setText("Destenden bir kart seç");
        answerTextView.setVisibility(View.VISIBLE);
        yourAnswerEditText.setText("");
        yourAnswerEditText.setVisibility(View.GONE);
    }

    public static void setSelectedAnswerText(AppCompatTextView answerTextView, String answerIndex) {
        // answerIndex must be a decimal number and a valid index into QAResources.answers, or this
        // throws.
        answerTextView.setText(QAResources.answers.get(Integer.parseInt(answerIndex)));
    }

    public static void handleGameStartCountDown(TextView countdownText, int param) {
        countdownText.setText(String.valueOf(param));
    }

    /** The count runs down from total; the last five seconds tick. */
    public static void progressBarTick(Session curSession, MediaPlayer mediaTick, ProgressBar progressBar, int timeLeft, int total, boolean appOnForeground) {
        // The max is set on every tick, so the bar follows a new total. Example: total 30 and
        // timeLeft 4 show 4/30 and play the tick.
        progressBar.setMax(total);
        progressBar.setProgress(timeLeft);
        if (timeLeft <= 5 && appOnForeground) play(curSession, mediaTick);
    }

    // ---- sizes, sounds ----

    public static float converDPToPixels(Context context, Float dp) {
        // Example: 48dp at density 3.0 gives 144 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** A deck card's share of the pager width, kept per screen size in screenSizeIndicator. */
    public static float findAppropriateDeckItemWidth(TextView screenSizeIndicator, Logger logger) {
        try {
            // The indicator's text holds a fraction such as "0.8", set per screen size in the
            // layout. Unparsable text falls back to 0.8.
            return Float.valueOf(screenSizeIndicator.getText().toString());
        } catch (Exception e) {
            logger.log("GameUtils findAppropriateDeckItemWidth error: " + e.getMessage());
            return 0.8f;
        }
    }

    public static MediaPlayer decideGameMusic(Context context) {
        // Picks one of two tracks at random. MediaPlayer.create returns null if the track cannot
        // be opened.
        return MediaPlayer.create(context, random.nextBoolean() ? R.raw.situsavais : R.raw.gamenewmusic);
    }

    // ---- animations and screens ----

    private static void show(View view, Animation animation) {
        view.setVisibility(View.VISIBLE);
        // With no animation the view simply appears.
        if (animation != null) view.startAnimation(animation);
    }

    private static void hide(View view, Animation animation) {
        // Animates only a view that is currently visible, so a hidden view is not animated out a
        // second time.
        if (view.getVisibility() == View.VISIBLE && animation != null) view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    private static void setWidth(View view, int width) {
        view.getLayoutParams().width = width;
        view.requestLayout();
    }

    private static void hideKeyboard(InputMethodManager imm, IBinder iBinder) {
        // A null window token means there is no window to hide the keyboard from, so nothing is
        // done.
        if (iBinder != null) imm.hideSoftInputFromWindow(iBinder, 0);
    }

    /** Shows each player's picture and name as the game starts, one note a player. */
    public static void handleGameShowPlayersScreen(RelativeLayout showPlayersLayout, TextView countdownText,
                                                   ImageView i1, ImageView i2, ImageView i3, ImageView i4, ImageView i5,
                                                   TextView n1, TextView n2, TextView n3, TextView n4, TextView n5,
                                                   Typeface countdownFont, Typeface nameFont, Typeface font,
                                                   Animation p1, Animation p2, Animation p3, Animation p4, Animation p5,
                                                   Animation alph, Animation a1, Animation a2, Animation a3, Animation a4, Animation a5,
                                                   GameNew game, Activity activity,
                                                   MediaPlayer m1, MediaPlayer m2, MediaPlayer m3, MediaPlayer m4, MediaPlayer m5, boolean soundActive) {
        ImageView[] images = {i1, i2, i3, i4, i5};
        TextView[] names = {n1, n2, n3, n4, n5};
        Animation[] pops = {p1, p2, p3, p4, p5};
        Animation[] alphs = {a1, a2, a3, a4, a5};
        MediaPlayer[] notes = {m1, m2, m3, m4, m5};
        showPlayersLayout.setVisibility(View.VISIBLE);
        countdownText.setTypeface(countdownFont);
        show(countdownText, alph);
        // There are five slots. Slots past the player count are hidden: with 3 players, slots 3
        // and 4 are gone.
        for (int i = 0; i < 5; i++) {
            if (i >= game.PLAYERS.size()) {
                images[i].setVisibility(View.GONE);
                names[i].setVisibility(View.GONE);
                continue;
            }
            Player player = game.PLAYERS.get(i);
            // Slot i shows player i and his uid at the same index of FIREBASE_UIDS, so the two
            // lists must line up.
            PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(activity, player, game.FIREBASE_UIDS.get(i), images[i]);
            names[i].setTypeface(nameFont);
            names[i].setText(formatName(player.name));
            // Sets a fixed width in pixels, so every picture gets the same size on any screen
            // density.
            setWidth(images[i], (int) converDPToPixels(activity, 48f));
            setWidth(names[i], ViewGroup.LayoutParams.WRAP_CONTENT);
            images[i].startAnimation(pops[i]);
            names[i].startAnimation(alphs[i]);
            // Each slot plays its own note; errors from a player are ignored.
            if (soundActive) {
                try {
                    notes[i].start();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Leaves the players' screen for the first round's cards and deck. */
    public static void startGameAnimations(TextView countdownText, ImageView i1, ImageView i2, ImageView i3, ImageView i4, ImageView i5,
                                           TextView n1, TextView n2, TextView n3, TextView n4, TextView n5,
                                           RelativeLayout cardsAndBarsLayout, RelativeLayout topBar, RelativeLayout bottomBar,
                                           RelativeLayout roundIndicatorLayout, TextView roundIndicatorText, Animation alph, Animation alph2,
                                           Animation toRight, Animation toLeft, Animation toDown, Animation toUp, Typeface font,
                                           RelativeLayout countdownLayout, CardView questionCard, CardView answerCard,
                                           Animation cardToLeft, Animation cardToRight, FloatingActionButton customAnswerButton,
                                           Animation customAnswerPopin, ViewPager deck) {
        countdownText.startAnimation(alph);
        for (View view : new View[]{i1, i2, i3, i4, i5}) view.startAnimation(toRight);
        for (View view : new View[]{n1, n2, n3, n4, n5}) view.startAnimation(toLeft);
        // The countdown layout is hidden at once, while the pictures and names are still animating
        // out.
        countdownLayout.setVisibility(View.GONE);
        cardsAndBarsLayout.setVisibility(View.VISIBLE);
        show(topBar, toDown);
        show(bottomBar, toUp);
        // The first call always shows round 1.
        showRoundIndicator(roundIndicatorLayout, roundIndicatorText, font, 1, alph2);
        show(questionCard, cardToLeft);
        show(answerCard, cardToRight);
        show(customAnswerButton, customAnswerPopin);
        deck.setVisibility(View.VISIBLE);
    }

    private static void showRoundIndicator(final RelativeLayout layout, TextView text, Typeface font, int curRound, Animation animation) {
        text.setTypeface(font);
        text.setText(getRoundHeaderText(curRound));
        show(layout, animation);
        // The Handler is bound to the calling thread's looper, so this must run on a thread with a
        // looper, such as the main thread. The indicator hides itself after 1.5 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.GONE);
            }
        }, 1500);
    }

    public static void handleWriteCustomAnswerAnimations(EditText yourAnswerEditText, AppCompatTextView answerTextView, FloatingActionButton customAnswerButton,
                                                         Animation customAnswerShrink, InputMethodManager imm, FloatingActionButton cancelButton,
                                                         FloatingActionButton sendButton, Animation cancelPopin, Animation sendPopin) {
        answerTextView.setVisibility(View.GONE);
        yourAnswerEditText.setVisibility(View.VISIBLE);
        yourAnswerEditText.requestFocus();
        // Focus is requested first, because the keyboard is shown for the focused editor.
        imm.showSoftInput(yourAnswerEditText, InputMethodManager.SHOW_IMPLICIT);
        hide(customAnswerButton, customAnswerShrink);
        show(cancelButton, cancelPopin);
        show(sendButton, sendPopin);
    }

    /** Closes the custom answer editor after a send; the caller shows the sent text. */
    public static void handleCloseSendCustomAnswerAnimation(InputMethodManager imm, IBinder iBinder, FloatingActionButton cancelButton, FloatingActionButton sendButton,
                                                            Animation cancelShrink, Animation sendShrink, FloatingActionButton customAnswerButton,
                                                            Animation customAnswerPopin, EditText yourAnswerEditText, AppCompatTextView answerTextView) {
        hideKeyboard(imm, iBinder);
        hide(cancelButton, cancelShrink);
        hide(sendButton, sendShrink);
        // The custom answer button comes back for the next try, unless lockCustomAnswerButtons has
        // made it unclickable.
        show(customAnswerButton, customAnswerPopin);
        yourAnswerEditText.setVisibility(View.GONE);
        answerTextView.setVisibility(View.VISIBLE);
    }

    /** Closes the custom answer editor without an answer. */
    public static void handleCloseCustomAnswerAnimation(InputMethodManager imm, IBinder iBinder, FloatingActionButton cancelButton, FloatingActionButton sendButton,
                                                        Animation cancelShrink, Animation sendShrink, FloatingActionButton customAnswerButton,
                                                        Animation customAnswerPopin, EditText yourAnswerEditText, AppCompatTextView answerTextView) {
        handleCloseSendCustomAnswerAnimation(imm, iBinder, cancelButton, sendButton, cancelShrink, sendShrink, customAnswerButton,
                customAnswerPopin, yourAnswerEditText, answerTextView);
        // Runs after the shared close steps and also clears the editor, so no typed text is kept.
        setAnswerCardToDefault(answerTextView, yourAnswerEditText);
    }

    /** A chosen card replaces an open custom answer editor, as its cancel button does. */
    public static void resetCustomAnswer(FloatingActionButton cancelButton) {
        // performClick runs the cancel button's own listener, so closing takes the same path as a
        // tap; a hidden cancel button means the editor is closed already.
        if (cancelButton.getVisibility() == View.VISIBLE) cancelButton.performClick();
    }

    public static void lockCustomAnswerButtons(FloatingActionButton customAnswerButton, FloatingActionButton sendButton, FloatingActionButton cancelButton) {
        customAnswerButton.setClickable(false);
        sendButton.setClickable(false);
        cancelButton.setClickable(false);
    }

    public static void handleCustomAnswerClickableStates(FloatingActionButton customAnswerButton, FloatingActionButton cancelButton, FloatingActionButton sendButton, Logger logger) {
        customAnswerButton.setClickable(true);
        cancelButton.setClickable(true);
        sendButton.setClickable(true);
    }

    /** The answer time is over: the cards leave while the answers are collected. */
    public static void handleVoteStartAnimations(Animation cardFromLeft, Animation cardFromRight, CardView questionCard, CardView answerCard,
                                                 FloatingActionButton customAnswerButton, Animation customShrink, FloatingActionButton cancelButton,
                                                 FloatingActionButton sendButton, Animation cancelShrink, Animation sendShrink,
                                                 InputMethodManager imm, IBinder iBinder, ViewPager deck, TextView header, int curRound,
                                                 ArrayList<Answer> myAnswers, Activity activity, Typeface font, MediaPlayer mediaMessage,
                                                 Session curSession, RelativeLayout loadingLayout, AVLoadingIndicatorView loadingIndicator, ProgressBar progressBar) {
        hideKeyboard(imm, iBinder);
        hide(customAnswerButton, customShrink);
        hide(cancelButton, cancelShrink);
        hide(sendButton, sendShrink);
        collectAnimations(cardFromLeft, cardFromRight, questionCard, answerCard, deck, header, loadingLayout, loadingIndicator, progressBar,
                "Cevaplar toplanıyor");
        // myAnswers must have an entry for the round. An unanswered slot here means the player
        // chose nothing, and the warning tells him a random card was sent for him.
        if (!answered(myAnswers.get(curRound - 1))) {
            play(curSession, mediaMessage);
            showAlerterForWarning(activity, font, "Hiçbir kart seçmediğin için senin yerine rastgele bir kart gönderdik.");
        }
    }

    private static void collectAnimations(Animation cardFromLeft, Animation cardFromRight, CardView questionCard, CardView answerCard, ViewPager deck,
                                          TextView header, RelativeLayout loadingLayout, AVLoadingIndicatorView loadingIndicator, ProgressBar progressBar, String text) {
        hide(questionCard, cardFromLeft);
        hide(answerCard, cardFromRight);
        deck.setVisibility(View.GONE);
        header.setText(text);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        // The progress bar restarts at 0 for the collecting time.
        progressBar.setProgress(0);
    }

    /** The vote time is over: the cards leave while the votes are collected. */
    public static void handleNextRoundAnimations(Animation cardFromLeft, Animation cardFromRight, CardView questionCard, CardView answerCard, ViewPager deck,
                                                 TextView header, RelativeLayout loadingLayout, AVLoadingIndicatorView loadingIndicator, ProgressBar progressBar) {
        collectAnimations(cardFromLeft, cardFromRight, questionCard, answerCard, deck, header, loadingLayout, loadingIndicator, progressBar,
                "Oylar toplanıyor");
    }

    /** Deals the other players' answers of the round as cards to vote on. */
    public static void handleOpenVoteScreenAnimations(RelativeLayout loadingLayout, AVLoadingIndicatorView loadingIndicator, CardView questionCard,
                                                      CardView answerCard, Animation cardToLeft, Animation cardToRight, AppCompatTextView questionTextView,
                                                      AppCompatTextView answerTextView, GameNew game, int curRound, TextView header, ViewPager deck,
                                                      int myIndex, TextView screenSizeIndicator, Logger logger, float elevation, MediaPlayer mediaClick,
                                                      Session curSession, LocalBroadcastManager broadcaster, AppCompatTextView voteTextView,
                                                      GameNewDeckAdapterForVotes adapterForVotes) {
        loadingIndicator.hide();
        loadingLayout.setVisibility(View.GONE);
        setQuestionCardText(game, curRound, questionTextView);
        answerTextView.setText("En iyi cevaba oy ver");
        show(questionCard, cardToLeft);
        show(answerCard, cardToRight);
        header.setText("OYLAMA");
        // The choices leave out the player's own answer and empty slots, and they set the vote
        // adapter's page count.
        ArrayList<Integer> choices = voteChoices(game, curRound, myIndex);
        // The adapterForVotes parameter is reassigned locally; the caller sees the new adapter
        // only through deck.getAdapter().
        adapterForVotes = new GameNewDeckAdapterForVotes(game, curRound, elevation, findAppropriateDeckItemWidth(screenSizeIndicator, logger),
                mediaClick, curSession, choices.size(), choices, broadcaster, voteTextView);
        deck.setAdapter(adapterForVotes);
        deck.setPageTransformer(false, new ShadowTransformer(deck, adapterForVotes));
        // A limit of 10 keeps every vote card attached while swiping, so no card view is destroyed
        // and rebuilt.
        deck.setOffscreenPageLimit(10);
        deck.setVisibility(View.VISIBLE);
    }

    /**
     * Brings the next round's cards in, tells the player the votes he got last round, and when the
     * animations are over sends fu_manchu_action_is_go, which starts the answer time.
     */
    public static void renderNextRoundAnimations(final AVLoadingIndicatorView loadingIndicator, RelativeLayout roundIndicatorLayout, TextView roundIndicatorText,
                                                 Typeface font, int curRound, CardView questionCard, CardView answerCard, Animation cardToLeft,
                                                 Animation cardToRight, FloatingActionButton customAnswerButton, Animation customAnswerPopin,
                                                 final ViewPager deck, TextView header, int round, GameNew game, int myIndex, Activity activity,
                                                 Session curSession, MediaPlayer mediaMessage, final LocalBroadcastManager broadcaster, Logger logger) {
        loadingIndicator.hide();
        ((View) loadingIndicator.getParent()).setVisibility(View.GONE);
        showRoundIndicator(roundIndicatorLayout, roundIndicatorText, font, curRound, null);
        show(questionCard, cardToLeft);
        show(answerCard, cardToRight);
        show(customAnswerButton, customAnswerPopin);
        // The header shows round, while the indicator shows curRound; they are separate
        // parameters.
        header.setText(getRoundHeaderText(round));
        try {
            int votesForMe = 0;
            // round - 2 is the previous round's node: for round 3 it reads ROUNDS/1. A missing
            // node throws, and the error is only logged.
            ArrayList<Integer> votes = game.ROUNDS.get(round - 2).PLAYER_VOTES;
            for (Integer vote : votes) {
                if (vote != null && vote == myIndex) votesForMe++;
            }
            if (votesForMe > 0) {
                play(curSession, mediaMessage);
                // A player cannot vote for himself, so every other vote is votes.size() - 1.
                // Example: with 5 slots and 4 votes for me, the "all votes" text is shown.
                alert(activity, font, votesForMe == votes.size() - 1 ? "Tüm oyları sen aldın!" : votesForMe + " oy aldın!");
                // Reports the vote count to daily competitions as the action "VOTE n".
                handleDailyCompetitionUtils(logger, curSession, "VOTE " + votesForMe);
            }
        } catch (Exception e) {
            logger.log("GameUtils renderNextRoundAnimations error: " + e.getMessage());
        }
        // The 1.5 s wait matches the round indicator's time. After it, the deck appears and the
        // broadcast starts the answer time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                deck.setVisibility(View.VISIBLE);
                sendMessage(broadcaster, "fu_manchu_action_is_go");
            }
        }, 1500);
    }

    /** The game is over: the winner's picture and name, and the award if it is me. */
    public static void renderWinnerScreen(boolean won, Drawable winnerDrawable, String winnerName, AVLoadingIndicatorView loadingIndicator, TextView header,
                                          LinearLayout winnerLayout, ImageView winnerStatusImg, TextView winnerStatusTxt, Typeface font,
                                          Activity activity, Session curSession, Logger logger, TextView coinTextView, MediaPlayer mediaMessage) {
        loadingIndicator.hide();
        ((View) loadingIndicator.getParent()).setVisibility(View.GONE);
        header.setText("OYUN BİTTİ");
        winnerLayout.setVisibility(View.VISIBLE);
        winnerStatusImg.setImageDrawable(winnerDrawable);
        winnerStatusTxt.setTypeface(font);
        play(curSession, mediaMessage);
        if (won) {
            // The award goes into the Session and the database, and the coin text shows the new
            // total.
            addToUserItem(curSession, "coin_count", WIN_AWARD);
            coinTextView.setText(curSession.getItem("coin_count"));
            winnerStatusTxt.setText("Kazandın! +" + WIN_AWARD + " altın");
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            // A toast with a custom view from win_info, shown top right.
            toast.setView(activity.getLayoutInflater().inflate(R.layout.win_info, null));
            toast.show();
        } else {
            winnerStatusTxt.setText(winnerName + " kazandı!");
        }
        logger.log("GameUtils winner screen, won: " + won);
    }

    /** The players ordered by points so far, the leaders starred. */
    public static void openRankingScreen(Activity activity, Typeface regular, Typeface bold, GameNew game, SlidingUpPanelLayout panel, int curRound,
                                         CircleImageView r1, CircleImageView r2, CircleImageView r3, CircleImageView r4, CircleImageView r5,
                                         ImageView s1, ImageView s2, ImageView s3, ImageView s4, ImageView s5,
                                         TextView n1, TextView n2, TextView n3, TextView n4, TextView n5,
                                         TextView t1, TextView t2, TextView t3, TextView t4, TextView t5,
                                         ImageView i1, ImageView i2, ImageView i3, ImageView i4, ImageView i5,
                                         RelativeLayout menuPlayers, RelativeLayout menuChat) {
        CircleImageView[] images = {r1, r2, r3, r4, r5};
        ImageView[] stars = {s1, s2, s3, s4, s5};
        TextView[] names = {n1, n2, n3, n4, n5};
        TextView[] pointTexts = {t1, t2, t3, t4, t5};
        ImageView[] playerImages = {i1, i2, i3, i4, i5};
        int[] points = points(game, curRound);
        int max = 0;
        for (int p : points) max = Math.max(max, p);
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            int k = 0;
            while (k < order.size() && points[order.get(k)] >= points[i]) k++;
            order.add(k, i);
        }
        int size = (int) converDPToPixels(activity, 48f);
        for (int k = 0; k < order.size(); k++) {
            int i = order.get(k);
            // Rank k shows player order[k] in its row, taking the picture already loaded in the
            // game screen.
            images[k].setImageDrawable(playerImages[i].getDrawable());
            setWidth(images[k], size);
            // A star width of 0 hides the star. Players at the maximum get one, but no one does
            // while the maximum is 0.
            setWidth(stars[k], points[i] == max && max > 0 ? size : 0);
            // The name's parent is reset to wrap its content, so rows size to the name and points.
            setWidth((View) names[k].getParent(), ViewGroup.LayoutParams.WRAP_CONTENT);
            names[k].setTypeface(bold);
            names[k].setText(formatName(game.PLAYERS.get(i).name));
            pointTexts[k].setTypeface(regular);
            pointTexts[k].setText(points[i] + " puan");
        }
        menuChat.setVisibility(View.GONE);
        menuPlayers.setVisibility(View.VISIBLE);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    public static void openChatScreen(Activity activity, Typeface bold, Typeface medium, Typeface regular, RelativeLayout menuChat, RelativeLayout menuPlayers,
                                      RelativeLayout noData, SlidingUpPanelLayout panel, EditText chatEditText, TextView noDataText,
                                      CircleImageView h1, CircleImageView h2, CircleImageView h3, CircleImageView h4, CircleImageView h5,
                                      ImageView i1, ImageView i2, ImageView i3, ImageView i4, ImageView i5, GameNew game,
                                      ArrayList<GameChatMessageNew> messages, ListView listView, GameChatNewAdapter adapter) {
        CircleImageView[] headers = {h1, h2, h3, h4, h5};
        ImageView[] images = {i1, i2, i3, i4, i5};
        for (int i = 0; i < 5; i++) {
            // A header of an absent player is hidden but still gets that slot's drawable.
            headers[i].setVisibility(i < game.PLAYERS.size() ? View.VISIBLE : View.GONE);
            headers[i].setImageDrawable(images[i].getDrawable());
        }
        noDataText.setTypeface(medium);
        noDataText.setText("Henüz mesaj yok. İlk mesajı sen yaz!");
        chatEditText.setTypeface(regular);
        listView.setAdapter(adapter);
        switchChatScreenState(activity, listView, adapter, noData);
        menuPlayers.setVisibility(View.GONE);
        menuChat.setVisibility(View.VISIBLE);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /** The message list when there are messages, else the no-message note. */
    public static void switchChatScreenState(Activity activity, ListView listView, GameChatNewAdapter adapter, RelativeLayout noData) {
        boolean any = adapter.getCount() > 0;
        listView.setVisibility(any ? View.VISIBLE : View.GONE);
        noData.setVisibility(any ? View.GONE : View.VISIBLE);
        // Scrolls to the newest message.
        if (any) listView.setSelection(adapter.getCount() - 1);
    }

    public static void bindHeartBeatAnimationToChatImage(Animation heartBeat, ImageView chatIcon, Boolean started) {
        // The started flag is kept by the caller; the animation starts only if it is not running.
        if (!started) chatIcon.startAnimation(heartBeat);
    }

    public static void unbindHeartBeatAnimationFromChatImage(ImageView chatIcon, Boolean started) {
        if (started) chatIcon.clearAnimation();
    }

    public static void makeEmojiImagesClickable(ImageView e1, ImageView e2, ImageView e3, ImageView e4, ImageView e5) {
        // All five emoji images are switched together.
        for (ImageView emoji : new ImageView[]{e1, e2, e3, e4, e5}) emoji.setClickable(true);
    }

    public static void makeEmojiImagesNonClickable(ImageView e1, ImageView e2, ImageView e3, ImageView e4, ImageView e5) {
        for (ImageView emoji : new ImageView[]{e1, e2, e3, e4, e5}) emoji.setClickable(false);
    }

    /** The emoji bar takes the place of the menu bar. */
    public static void handleEmojiScreenOpenAnimations(Animation centerToTop, Animation bottomToCenter, LinearLayout menuLayout, LinearLayout emojiLayout,
                                                       ImageView emojiCancel, ImageView emojiIcon) {
        hide(menuLayout, centerToTop);
        show(emojiLayout, bottomToCenter);
        // Only one of the emoji icon and the cancel icon is clickable at a time, matching which
        // bar is shown.
        emojiIcon.setClickable(false);
        emojiCancel.setClickable(true);
    }

    public static void handleEmojiScreenCloseAnimations(Animation centerToTop, Animation bottomToCenter, LinearLayout menuLayout, LinearLayout emojiLayout,
                                                        ImageView emojiCancel, ImageView emojiIcon) {
        hide(emojiLayout, centerToTop);
        show(menuLayout, bottomToCenter);
        emojiCancel.setClickable(false);
        emojiIcon.setClickable(true);
    }

    // ---- deck card buttons ----

    public static void showOkHideChangeAnimation(FloatingActionButton changeButton, FloatingActionButton okButton) {
        changeButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    public static void showChangeHideOkAnimation(FloatingActionButton changeButton, FloatingActionButton okButton) {
        okButton.setVisibility(View.GONE);
        changeButton.setVisibility(View.VISIBLE);
    }

    public static void handlePowerUpAnimation(final FloatingActionButton button, Animation first, final Animation second) {
        // setAnimationListener replaces any listener set before, so each call chains only this
        // button's second animation.
        first.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second animation starts when the first ends, so the two play one after the
                // other.
                button.startAnimation(second);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        button.startAnimation(first);
    }

    /** The heart moves to the card voted for. */
    public static void voteAnimation(FloatingActionButton oldHeart, FloatingActionButton newHeart) {
        // oldHeart is null on the first vote of the round.
        if (oldHeart != null) oldHeart.setVisibility(View.GONE);
        newHeart.setVisibility(View.VISIBLE);
    }
}
