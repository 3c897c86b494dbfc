/*
 * Robolectric tests that drive random games against a local GameServer and a Firebase test
 * database, going from the profile screen through the lobby into the game screen. Each test signs
 * in anonymously and starts a random game from the profile grid. It then runs the GameServiceNew
 * that the profile started, by hand, and binds it so the screens can reach it. The first test
 * plays every screen. Most of the others skip matchmaking: they write a prepared game with deal
 * and point the pending entry at it. The service and screens talk through local broadcasts on the
 * GAME_MESSAGES action, so the tests both record those broadcasts and send their own to move the
 * service along. Results are checked in Session values, in database nodes read back with read, and
 * in view text.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTest {

    /**
     * A fresh server for each test instance; only the first test starts it, but stopServer stops
     * it after every test.
     */
    private final GameServer server = new GameServer(20);
    /**
     * Every message extra broadcast on GAME_MESSAGES, in order, including the ones the test sends
     * itself. Tests clear it when they want to see only later messages.
     */
    private final List<String> messages = new ArrayList<String>();

    @Before
    public void messagesAreHeard() {
        // Registered on the application's broadcast manager before each test, so it hears messages
        // from the service and from every screen.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("GAME_MESSAGES"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The broadcast goes out on the same action the service and screens listen on. The idle
     * afterwards lets the receivers and the work they post run before the test goes on.
     */
    static void send(String message) {
        Intent intent = new Intent("GAME_MESSAGES");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        idle();
    }

    /**
     * Polls up to 400 times, advancing the looper 500 ms each time, which is about 200 s of
     * simulated time. The final assertion makes a timeout fail the test instead of just falling
     * through.
     */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idleFor(500);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The grid click must come first, because it is what opens the popup that holds the
     * play_random button.
     */
    static void playRandom(ProfileActivity profile) {
        profile.grid.performItemClick(null, 0, 0);
        profile.select_play_mode_popup.findViewById(R.id.play_random).performClick();
        idle();
    }

    /** The last start of GameServiceNew, past other services the screens started (ads). */
    static Intent gameServiceStart(Activity from) {
        // Drains the started-service queue, skipping intents that have no component or name
        // another class. It returns null when the queue runs dry. Each call consumes the entries
        // it reads, so a later call won't find the same start again.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(GameServiceNew.class.getName())));
        return intent;
    }

    /** The host's part: runs the service the screen started and lets screens bind to it. */
    static GameServiceNew runService(Activity from) {
        Intent intent = gameServiceStart(from);
        // Creates the service and delivers the start the way the host would (flags 0, start id 1).
        // It then registers the service's binder for this intent, so that bindService calls from
        // the screens connect to this very instance.
        GameServiceNew service = Robolectric.buildService(GameServiceNew.class, intent).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
        idle();
        return service;
    }

    /**
     * Tallies one point per vote for the seat it names, across all rounds. For example, two rounds
     * with votes {1,0,0,1,1} and {2,0,0,0,0} give seat 0 six points and seats 1 and 2 two each.
     * Each vote must be a seat index, because a -1 would index outside the array.
     */
    static int[] points(GameNew game) {
        int[] points = new int[game.PLAYERS.size()];
        for (RoundNew round : game.ROUNDS) {
            for (int vote : round.PLAYER_VOTES) {
                points[vote]++;
            }
        }
        return points;
    }

    @Test
    public void randomGameAgainstBotsPlaysTenRoundsToTheMostVotedAndReplayCharges() {
        // Only this test talks to the running server; the others deal their games straight into
        // the database.
        server.start();
        ProfileActivity profile = signInAnonymously();
        Session session = new Session(profile);
        String uid = session.getItem("firebase_uid");
        playRandom(profile);
        // This balance after starting the game is the base for the later checks: 3 after the card
        // change, then 13 after a win.
        assertEquals("5", session.getItem("coin_count"));
        GameServiceNew service = runService(profile);
        Intent toLobby = shadowOf(profile).getNextStartedActivity();
        assertEquals(LobbyNewActivity.class.getName(), toLobby.getComponent().getClassName());
        ActivityController<LobbyNewActivity> lobby = Robolectric.buildActivity(LobbyNewActivity.class, toLobby).setup();
        // A short wait so the lobby has written its countdown text before the prefix check.
        idleFor(100);
        assertTrue(text(lobby.get(), R.id.loby_status_txt2).startsWith("Kalan zaman: ~"));
        // The service broadcasts game_loaded once the server has matched a game; the lobby then
        // opens the game screen.
        until(() -> messages.contains("game_loaded"));
        GameNewActivity game = next(lobby.get(), GameNewActivity.class);
        // The host destroys the finished lobby (its ripple would otherwise run on).
        lobby.pause().stop().destroy();

        GameNew dealt = service.getGame();
        int me = service.getMyIndex();
        assertEquals(uid, dealt.FIREBASE_UIDS.get(me));
        for (int i = 0; i < 5; i++) {
            // Five seats: the signed-in player is the only ANON, and every other seat is a bot.
            assertEquals(i == me ? "ANON" : "BOT", dealt.PLAYERS.get(i).type);
        }
        // Holds the card at deck position 0 for each round, to compare later with the answers
        // stored in the database.
        int[] chosen = new int[10];
        for (int round = 1; round <= 10; round++) {
            final int r = round;
            // Waits until the service has reached round r and the answer deck is both set on the
            // pager and visible.
            until(() -> service.getCurRound() == r && game.deckViewPager.getAdapter() instanceof GameNewDeckAdapter
                    && game.deckViewPager.isShown());
            GameNewDeckAdapter deck = game.gameNewDeckAdapter;
            // One card is spent each round, so the deck holds 10 cards in round 1 and 1 card in
            // round 10.
            assertEquals(11 - r, deck.getCount());
            assertEquals(QAResources.questions.get(dealt.ROUNDS.get(r - 1).QUESTION_ID), text(game, R.id.questionTextView));
            // Round 1 also tries the chat, which should hold a text message and an emoji, and
            // buying custom answers. With no Play service the purchase ends in a toast, and the
            // custom answer field stays hidden.
            if (r == 1) {
                game.round_new_chat_icon.performClick();
                game.game_chat_edittext.setText("selam");
                game.game_chat_send_icon.performClick();
                game.round_new_emoji_icon.performClick();
                game.emoji_3.performClick();
                idle();
                assertEquals(2, game.gameChatAdapter.getCount());
                GameChatMessageNew said = service.getGameChatMessages().get(0), emoji = service.getGameChatMessages().get(1);
                assertEquals(Arrays.asList("TEXT", "selam", "EMOJI", "love"), Arrays.asList(said.TYPE, said.CONTENT, emoji.TYPE, emoji.CONTENT));
                game.game_chat_collapse_icon.performClick();

                game.floatingActionButtonForCustomAnswers.performClick();
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Satın al", shadowOf(ask).getTitle().toString());
                ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
                assertEquals("Google Play servisi bulunamadı :(", ShadowToast.getTextOfLatestToast());
                assertFalse(session.getCustomAnswersUnlocked());
                assertEquals(View.GONE, game.yourAnswerEditText.getVisibility());
            }
            if (r == 2) {
                // A card change swaps in the first power-up, costs 2 coins (5 becomes 3 in both
                // the session and the user node), and puts the old card at the end of the power-up
                // list.
                int old = deck.getDeckTextIndices().get(0), next = service.getGame().POWERUPS.get(0);
                ((View) deck.getCardViewAt(0).getParent()).findViewById(R.id.deckItemChangeButton).performClick();
                idle();
                assertEquals(next, (int) deck.getDeckTextIndices().get(0));
                assertEquals(QAResources.answers.get(next), ((TextView) deck.getCardViewAt(0).findViewById(R.id.deckItemAnswerText)).getText().toString());
                assertEquals("3", session.getItem("coin_count"));
                assertEquals("3", read("USERS/" + uid + "/coin_count", String.class));
                List<Integer> powerUps = service.getGame().POWERUPS;
                assertEquals(old, (int) powerUps.get(powerUps.size() - 1));
            }
            // In round 10 only one card is left and none is clicked, so the random card the game
            // sends on the player's behalf has to be this one.
            chosen[r - 1] = deck.getDeckTextIndices().get(0);
            if (r < 10) {
                deck.getCardViewAt(0).performClick();
                idle();
                assertEquals(QAResources.answers.get(chosen[r - 1]), text(game, R.id.answerTextView));
            }
            until(() -> game.deckViewPager.getAdapter() instanceof GameNewDeckAdapterForVotes && game.deckViewPager.isShown());
            // The vote deck holds the answers of the four other seats.
            assertEquals(4, game.deckViewPager.getAdapter().getCount());
            // Round 10 leaves both the card and the vote untouched, to trigger the two "sent a
            // random one for you" toasts checked below.
            if (r < 10) {
                ((GameNewDeckAdapterForVotes) game.deckViewPager.getAdapter()).getCardViewAt(0).performClick();
                idle();
            }
        }
        until(() -> game.winnerLayout.getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("Hiçbir kart seçmediğin için senin yerine rastgele bir kart gönderdik."));
        assertTrue(ShadowToast.showedToast("Hiçbir seçim yapmadığın için senin yerine rastgele bir oy gönderdik."));

        GameNew played = read("GAMES_NEW/" + service.game_key, GameNew.class);
        for (int r = 0; r < 10; r++) {
            Answer mine = played.ROUNDS.get(r).PLAYER_ANSWERS.get(me);
            assertEquals("DEFAULT", mine.TYPE);
            assertEquals(chosen[r], (int) mine.ANSWER_ID);
            int vote = played.ROUNDS.get(r).PLAYER_VOTES.get(me);
            assertTrue(r < 9 ? vote == (me == 0 ? 1 : 0) : vote != me && vote >= 0);
        }
        int[] points = points(played);
        int max = Arrays.stream(points).max().getAsInt();
        boolean won = points[me] == max;
        // The winner is the first seat reaching the top score, so a tie goes to the lower seat.
        int winner = 0;
        while (points[winner] != max) winner++;
        assertEquals(won ? "Kazandın! +10 altın" : GameUtils.formatName(played.PLAYERS.get(winner).name) + " kazandı!", text(game, R.id.winnerStatusTxt));
        // A win adds 10 coins: 3 becomes 13.
        assertEquals(won ? "13" : "3", session.getItem("coin_count"));
        assertEquals(won ? "1" : "0", read("USERS/" + uid + "/win_count", String.class));
        game.round_new_players_icon.performClick();
        assertEquals(max + " puan", text(game, R.id.ranking_p1_point));

        // Replay charges 5 coins and closes the game screen only if the player has at least 5. For
        // example, 13 becomes 8 and the screen finishes, while 3 stays 3 and the screen stays
        // open.
        int coins = Integer.parseInt(session.getItem("coin_count"));
        game.game_new_replay_img.performClick();
        idle();
        assertEquals(String.valueOf(coins >= 5 ? coins - 5 : coins), session.getItem("coin_count"));
        assertEquals(coins >= 5, game.isFinishing());
    }

    /** The game the server would deal: me in seat 2, seat s holds cards s*10.., the rest are power-ups. */
    static String deal(String myUid, int[][] votes) {
        // In round r, seat s answers card s*10+r, so every seat plays its own deck in order; seat
        // 3 in round 4 answers card 34. Rounds past the end of votes get -1 for every seat.
        ArrayList<ArrayList<Integer>> decks = new ArrayList<>();
        ArrayList<String> uids = new ArrayList<>();
        ArrayList<Player> players = new ArrayList<>();
        ArrayList<String> presences = new ArrayList<>();
        for (int s = 0; s < 5; s++) {
            ArrayList<Integer> deck = new ArrayList<>();
            for (int c = 0; c < 10; c++) deck.add(s * 10 + c);
            decks.add(deck);
            uids.add(s == 2 ? myUid : "other" + s);
            players.add(new Player("ANON", "Oyuncu" + s, "NULL", "NULL", "NULL", "NULL", "0", "0", "10", "1", "0", "0"));
            presences.add("Y");
        }
        ArrayList<Integer> powerUps = new ArrayList<>();
        // Power-ups are cards 50 to 99, which is 50 entries, so cards put back at the end land at
        // indices 48 and 49.
        for (int c = 50; c < 100; c++) powerUps.add(c);
        ArrayList<RoundNew> rounds = new ArrayList<>();
        for (int r = 0; r < 10; r++) {
            ArrayList<Answer> answers = new ArrayList<>();
            ArrayList<Integer> roundVotes = new ArrayList<>();
            for (int s = 0; s < 5; s++) {
                answers.add(new Answer("DEFAULT", s * 10 + r, "NULL"));
                roundVotes.add(r < votes.length ? votes[r][s] : -1);
            }
            rounds.add(new RoundNew(answers, roundVotes, r));
        }
        // The game goes under a freshly pushed key, and that key is returned so the caller can
        // point a pending entry at it.
        String key = ref("GAMES_NEW").push().getKey();
        ref("GAMES_NEW/" + key).setValue(new GameNew(decks, uids, players, powerUps, rounds, presences));
        return key;
    }

    /** A random game started from the profile, matched by the server to the given game. */
    GameServiceNew matched(ProfileActivity profile, int[][] votes) {
        playRandom(profile);
        GameServiceNew service = runService(profile);
        // Writing the dealt key into the pending entry's STATUS is what makes the service load
        // that game. game_loaded is expected right after one idle.
        ref("PENDING_NEW/" + service.pending_key + "/STATUS").setValue(deal(new Session(profile).getItem("firebase_uid"), votes));
        idle();
        assertTrue(messages.contains("game_loaded"));
        return service;
    }

    /** Rounds 2 to 10 go by as the service ends them, then the game ends. */
    void playToTheEnd() {
        // Nine round increases take the service from round 1 to round 10. The clear means only the
        // result broadcast after game_finished is checked.
        for (int r = 1; r < 10; r++) {
            send("increase_cur_round");
        }
        messages.clear();
        send("game_finished");
    }

    @Test
    public void theWinnerHasTheMostVotesOfAllTenRoundsAndTheFirstOfATieWins() {
        ProfileActivity profile = signInAnonymously();
        int[] none = {-1, -1, -1, -1, -1}, toSeat0 = {-1, 0, -1, -1, -1}, toMe = {-1, -1, -1, 2, -1};
        int[][] votes = {toSeat0, toSeat0, toSeat0, toMe, toMe, none, none, none, none, {2, -1, -1, -1, 2}};
        matched(profile, votes);
        playToTheEnd();
        assertTrue(messages.contains("you_won 2"));

        votes[9] = new int[]{4, 4, -1, 4, -1};
        matched(profile, votes);
        playToTheEnd();
        assertTrue(messages.contains("you_lost 0"));
    }

    @Test
    public void aCardChangeTakesTheNextPowerUpAndPutsTheOldCardLast() {
        GameServiceNew service = matched(signInAnonymously(), new int[0][]);
        // Seat 2's deck starts at card 20.
        assertEquals(Arrays.asList(20, 21, 22), service.getMyDeck().subList(0, 3));
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Two changes are sent with no idle between them, to check that both are taken, one after
        // the other.
        broadcaster.sendBroadcast(new Intent("GAME_MESSAGES").putExtra("message", "change 0"));
        broadcaster.sendBroadcast(new Intent("GAME_MESSAGES").putExtra("message", "change 1"));
        idle();

        // Each switchcards message carries the deck position and the new card: position 0 gets
        // card 50, then position 1 gets card 51.
        assertTrue(messages.containsAll(Arrays.asList("switchcards 0,50", "switchcards 1,51")));
        assertEquals(Arrays.asList(50, 51, 22), service.getMyDeck().subList(0, 3));
        List<Integer> powerUps = read("GAMES_NEW/" + service.game_key, GameNew.class).POWERUPS;
        // The two power-ups taken leave 52 and 53 at the front, and the replaced cards 20 and 21
        // fill the last two slots of the 50-entry list.
        assertEquals(Arrays.asList(52, 53), powerUps.subList(0, 2));
        assertEquals(Arrays.asList(20, 21), powerUps.subList(48, 50));
    }

    @Test
    public void aRandomGameCostsFiveCoinsUnlessUnlimitedAndStopsOnTooFew() {
        ProfileActivity profile = signInAnonymously();
        Session session = new Session(profile);
        String uid = session.getItem("firebase_uid");
        // Four coins is one short of the 5 a random game costs.
        session.setItem("coin_count", "4");
        playRandom(profile);
        // With too few coins, no game service is started, a toast explains why, and the buy dialog
        // is shown.
        assertNull(gameServiceStart(profile));
        assertEquals("Yeni bir oyun için 5 altın gerekiyor.", ShadowToast.getTextOfLatestToast());
        assertEquals("Satın al", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("4", session.getItem("coin_count"));

        // The unlimited mode starts a game without charging, but the game still counts in
        // oyun_sayisi.
        session.setUnlimitedRandomGame();
        playRandom(profile);
        assertNotNull(gameServiceStart(profile));
        assertEquals("4", session.getItem("coin_count"));
        assertEquals("1", read("USERS/" + uid + "/oyun_sayisi", String.class));

        // After this call, a game is charged again: 5 coins become 0, both locally and in the user
        // node.
        session.setUnlimitedRandomGame_TEST();
        session.setItem("coin_count", "5");
        playRandom(profile);
        assertNotNull(gameServiceStart(profile));
        assertEquals("0", session.getItem("coin_count"));
        assertEquals("0", read("USERS/" + uid + "/coin_count", String.class));
        assertEquals("2", read("USERS/" + uid + "/oyun_sayisi", String.class));
    }

    @Test
    public void closingTheLobbyWhileWaitingLeavesTheQueueAndFreesItsMusic() {
        ProfileActivity profile = signInAnonymously();
        playRandom(profile);
        GameServiceNew service = runService(profile);
        String pending = "PENDING_NEW/" + service.pending_key;
        assertNotNull(read(pending, PendingNew.class));
        ActivityController<LobbyNewActivity> lobby = Robolectric.buildActivity(LobbyNewActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        // Destroying the lobby while it still waits must release its media player and make the
        // service stop itself.
        lobby.pause().stop().destroy();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lobby.get().media_player).getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The test stands in for the host by destroying the stopped service. Its onDestroy is what
        // removes the pending entry from the queue.
        service.onDestroy();
        idle();
        assertNull(read(pending, PendingNew.class));
    }

    /** The host destroys a service that stopped; what it set to run two seconds on must not run then. */
    @Test
    public void aServiceStoppedInTheGapAfterAnswersOrVotesRunsNothingLater() {
        ProfileActivity profile = signInAnonymously();
        GameServiceNew answering = matched(profile, new int[0][]);
        // This message ends the answer phase; once vote_starts is heard, the service is destroyed
        // inside the two-second gap.
        send("fu_manchu_action_is_go");
        until(() -> messages.contains("vote_starts"));
        answering.onDestroy();
        // Advancing past the gap runs anything the destroyed service had scheduled. The test
        // passes if that runs nothing that throws.
        idleFor(2000);

        messages.clear();
        GameServiceNew voting = matched(profile, new int[0][]);
        // Same check for the gap between the vote phase and the next round.
        send("render_vote_screen");
        until(() -> messages.contains("next_round_starts"));
        voting.onDestroy();
        idleFor(2000);
    }

    /** With the pager's usual offscreen limit, pages far from the shown one are dropped and made again. */
    @Test
    public void aLockedDeckStaysLockedOnPagesThePagerHasNotOrMakesAgain() {
        ProfileActivity profile = signInAnonymously();
        Session session = new Session(profile);
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(profile);
        // Four answer cards on pages 0 to 3, built straight from the adapter with no game screen
        // behind it.
        GameNewDeckAdapter deck = new GameNewDeckAdapter("ROUND", 4, 0f, 1f, new ArrayList<>(Arrays.asList(0, 1, 2, 3)), session,
                null, profile, null, null, null, null, null, null, null, broadcaster);
        // A dealt game gives the vote adapter real players and answers to draw from.
        GameNew game = read("GAMES_NEW/" + deal(session.getItem("firebase_uid"), new int[0][]), GameNew.class);
        GameNewDeckAdapterForVotes votes = new GameNewDeckAdapterForVotes(game, 1, 0f, 1f, null, session, 4,
                new ArrayList<>(Arrays.asList(0, 1, 3, 4)), broadcaster, new TextView(profile));
        ViewPager pager = new ViewPager(profile);
        profile.setContentView(pager);

        pager.setAdapter(deck);
        idleFor(100);
        // On page 3, the pager's offscreen limit keeps only pages 2 and 3. After lock, moving to
        // page 0 makes the pager build pages 0 and 1 again, and those must come up locked too.
        pager.setCurrentItem(3, false);
        deck.lock();
        assertFalse(((View) deck.getCardViewAt(3).getParent()).findViewById(R.id.deckItemChangeButton).isClickable());
        pager.setCurrentItem(0, false);
        assertFalse(deck.getCardViewAt(0).isClickable());
        assertFalse(((View) deck.getCardViewAt(0).getParent()).findViewById(R.id.deckItemChangeButton).isClickable());

        // The same check for the vote deck, where the locked card itself must stop taking clicks.
        pager.setAdapter(votes);
        idleFor(100);
        pager.setCurrentItem(3, false);
        votes.lock();
        assertFalse(votes.getCardViewAt(3).isClickable());
        pager.setCurrentItem(0, false);
        assertFalse(votes.getCardViewAt(0).isClickable());
    }
}
