package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendlyGameTest extends AppTest {

    /** Sounds play; a minute long, so the game's looping music does not flood the main looper. */
    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Signed in. From here on buttons animate in endless loops, so frames (and the messages a
     * pending frame holds back) come only as the test lets time pass, frame by frame: pass, not idle.
     */
    static ProfileActivity signIn() {
        ProfileActivity profile = signInAnonymously();
        ShadowChoreographer.setPaused(true);
        return profile;
    }

    static void pass(long millis) {
        for (long t = 0; t < millis; t += 16) {
            idleFor(16);
        }
    }

    /** Reads as AppTest does, letting time pass frame by frame. */
    protected static <T> T read(String path, final Class<T> type) {
        final Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        pass(50);
        return type.cast(value[0]);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A friend's phone: signed in (USERS), then seated the way FriendlyGameConnector does it. */
    static void join(String key, int seat, String uid, String name) {
        ref("USERS/" + uid).setValue(new Player("ANON", name, "NULL", "NULL", "NULL", "NULL", "0", "0", "10", "1", "0", "0"));
        DatabaseReference p = ref("FRIENDLY_GAMES/" + key + "/PLAYERS/PLAYER_" + seat);
        p.child("TAKEN").setValue("Y");
        p.child("FIREBASE_UID").setValue(uid);
        p.child("PLAYER_NAME").setValue(name);
        p.child("SOCIAL_ID").setValue("NULL");
        p.child("TYPE").setValue("ANON");
        pass(50);
    }

    static void joinWithCode(ProfileActivity profile, String code) {
        profile.grid.performItemClick(null, 0, 0);
        ((EditText) profile.select_play_mode_popup.findViewById(R.id.play_join_code)).setText(code);
        profile.select_play_mode_popup.findViewById(R.id.play_join).performClick();
        pass(50);
    }

    static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void threeFriendsPlayTenRoundsAndTheMostVotedWins() throws Exception {
        ProfileActivity profile = signIn();
        String myUid = ProfileActivity.staticSession.getItem("firebase_uid");
        profile.grid.performItemClick(null, 0, 0);
        profile.select_play_mode_popup.findViewById(R.id.play_create_3).performClick();
        pass(50);
        FriendlyGameLobyActivity lobby = next(profile, FriendlyGameLobyActivity.class);
        pass(50);
        String code = text(lobby, R.id.friendly_game_code_edit_text);
        String key = "-" + code;
        assertEquals("Y", read("FRIENDLY_GAMES/" + key + "/IS_GAME_ACTIVE", String.class));
        assertEquals("2 oyuncu bekleniyor", text(lobby, R.id.waiting_how_many_players_txt));

        join(key, 2, "friend2", "Ayla Yılmaz");
        join(key, 3, "friend3", "Berk Kaya");
        assertEquals("Herkes hazır!", text(lobby, R.id.waiting_how_many_players_txt));
        pass(300);
        lobby.findViewById(R.id.friendly_game_start_block_linear_button).performClick();
        pass(50);
        FriendlyGameActivity game = next(lobby, FriendlyGameActivity.class);
        pass(100);
        // The window gets focus once drawn, as on a phone: the answer cards become clickable.
        game.onWindowFocusChanged(true);

        // Chat: a friend's message shows as a bubble; mine goes out through the send dialog.
        ref("FRIENDLY_GAMES/" + key + "/CHATMESSAGES").push().setValue(new RoundChatMessage("PLAYER_2", "Selam"));
        pass(50);
        assertEquals("Selam", ((TextView) game.cust_view.findViewById(R.id.bubble_msg_txt)).getText().toString());
        game.findViewById(R.id.round_chat_icon).performClick();
        ((EditText) game.message_sender_dialog.findViewById(R.id.message_sender_edit_text)).setText("Merhaba");
        game.message_sender_dialog.findViewById(R.id.message_sender_img).performClick();
        pass(50);
        assertEquals("Merhaba", ((TextView) game.cust_view.findViewById(R.id.bubble_msg_txt)).getText().toString());
        // Today's daily competition is made the vote one ("200 Oy Al"), whatever the date.
        Field campaign = DailyCompetitionsUtils.class.getDeclaredField("campaignIndexOfToday");
        campaign.setAccessible(true);
        campaign.setInt(game.dailyCompetitionsUtils, 1);

        String[] deck2 = read("FRIENDLY_GAMES/" + key + "/PLAYERS/PLAYER_2/DECK", String.class).split("-");
        String[] deck3 = read("FRIENDLY_GAMES/" + key + "/PLAYERS/PLAYER_3/DECK", String.class).split("-");
        for (int round = 1; round <= 10; round++) {
            String r = "FRIENDLY_GAMES/" + key + "/ROUNDS/ROUND_" + round + "/";
            ref(r + "PLAYER2_ANSWER").setValue(deck2[round - 1]);
            ref(r + "PLAYER3_ANSWER").setValue(deck3[round - 1]);
            pass(50);
            if (round == 1) {
                // A card change costs 2 coins; the same button is held back for 2 s after the start.
                Thread.sleep(2000);
                String before = game.cpaForAnswers.mData.get(0);
                game.cpaForAnswers.getCardViewAt(0).findViewById(R.id.powerup_img).performClick();
                pass(50);
                assertNotEquals(before, game.cpaForAnswers.mData.get(0));
                assertEquals("8", read("USERS/" + myUid + "/coin_count", String.class));
            }
            game.cpaForAnswers.getCardViewAt(0).performClick();
            game.findViewById(R.id.send_answer_or_vote_icon).performClick();
            pass(400);
            assertEquals("OYLA", text(game, R.id.round_indicator));

            // Votes: friend 2 for me in rounds 1-5, friend 3 for me in rounds 1-4; I vote last.
            ref(r + "PLAYER2_VOTE").setValue(round <= 5 ? "PLAYER_1" : "PLAYER_3");
            ref(r + "PLAYER3_VOTE").setValue(round <= 4 ? "PLAYER_1" : "PLAYER_2");
            pass(50);
            // The vote cards follow the seats: card 0 is friend 2's answer, card 1 friend 3's.
            game.cpaForOtherPlayersAnswers.getCardViewAt(round <= 5 ? 1 : 0).performClick();
            game.findViewById(R.id.send_answer_or_vote_icon).performClick();
            pass(50);
        }

        // Me 9, friend 2 11 and friend 3 10 votes: friend 2 wins by my last vote of round 10.
        assertEquals("11", text(game, R.id.player2_point));
        assertEquals("10", text(game, R.id.player3_point));
        // Getting every vote in rounds 1-4 counts 2 each, round 5 counts 1 (round 10 is never shown).
        assertEquals(9, new Session(game).getDailyCompetitionValueOfToday());
        WinnerActivity winner = next(game, WinnerActivity.class);
        pass(50);
        assertEquals("Ayla", text(winner, R.id.shimmer_tv));

        // The finished game screen listens no more: a friend's late message shows no bubble there.
        ref("FRIENDLY_GAMES/" + key + "/CHATMESSAGES").push().setValue(new RoundChatMessage("PLAYER_2", "İyi oyundu"));
        pass(50);
        assertEquals("Merhaba", ((TextView) game.cust_view.findViewById(R.id.bubble_msg_txt)).getText().toString());
    }

    @Test
    public void joiningShowsWhyAGameCannotBeJoinedAndOpensTheLobbyOfAFreeSeat() {
        ProfileActivity profile = signIn();
        // Games other phones made: one closed, one full, one with a seat free, one with two.
        ref("FRIENDLY_GAMES/-Kclosed/IS_GAME_ACTIVE").setValue("N");
        for (String game : new String[]{"-Kfull", "-Kopen", "-Ktwo"}) {
            ref("FRIENDLY_GAMES/" + game + "/IS_GAME_ACTIVE").setValue("Y");
            ref("FRIENDLY_GAMES/" + game + "/PLAYER_COUNT").setValue(3);
            ref("FRIENDLY_GAMES/" + game + "/POWERUPS").setValue("3-4");
            for (int round = 1; round <= 10; round++) {
                ref("FRIENDLY_GAMES/" + game + "/ROUNDS/ROUND_" + round).setValue(new RoundFriendly(
                        String.valueOf(round), "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK"));
            }
            for (int seat = 1; seat <= 3; seat++) {
                boolean free = seat == 3 && game.equals("-Kopen") || seat > 1 && game.equals("-Ktwo");
                ref("FRIENDLY_GAMES/" + game + "/PLAYERS/PLAYER_" + seat).setValue(free
                        ? new PlayerFriendly("YOK", "YOK", "YOK", "YOK", "YOK", "N", "YOK", "1-2")
                        : new PlayerFriendly("ANON", "NULL", "p" + seat, "uid" + seat, "YOK", "Y", "YOK", "1-2"));
            }
        }
        pass(50);

        joinWithCode(profile, "Knone");
        assertEquals("Oyun bulunamadı", alertTitle());
        joinWithCode(profile, "Kclosed");
        assertEquals("Oyun aktif değil", alertTitle());
        joinWithCode(profile, "Kfull");
        assertEquals("Oyun dolu", alertTitle());

        joinWithCode(profile, "Kopen");
        FriendlyGameLobyActivity lobby = next(profile, FriendlyGameLobyActivity.class);
        pass(50);
        assertEquals("-Kopen", lobby.game_key);
        assertEquals(ProfileActivity.staticSession.getItem("firebase_uid"),
                read("FRIENDLY_GAMES/-Kopen/PLAYERS/PLAYER_3/FIREBASE_UID", String.class));
        assertEquals("Herkes hazır!", text(lobby, R.id.waiting_how_many_players_txt));

        // Two phones join at once: each takes a seat of its own.
        FriendlyGameConnector first = new FriendlyGameConnector("Ktwo", profile);
        FriendlyGameConnector second = new FriendlyGameConnector("Ktwo", profile);
        first.start();
        second.start();
        pass(50);
        assertEquals(2, first.found_spot);
        assertEquals(3, second.found_spot);
    }

    @Test
    public void aLobbyOpenedBeforeTheRoundsAreWrittenWaitsForThem() {
        ProfileActivity profile = signIn();
        String game = "FRIENDLY_GAMES/-Klate/";
        ref(game + "IS_GAME_ACTIVE").setValue("Y");
        ref(game + "PLAYER_COUNT").setValue(3);
        ref(game + "POWERUPS").setValue("3-4");
        ref(game + "PLAYERS/PLAYER_1").setValue(new PlayerFriendly("ANON", "NULL", "p1", "uid1", "YOK", "Y", "YOK", "1-2"));
        for (int seat = 2; seat <= 3; seat++) {
            ref(game + "PLAYERS/PLAYER_" + seat).setValue(new PlayerFriendly("YOK", "YOK", "YOK", "YOK", "YOK", "N", "YOK", "1-2"));
        }
        pass(50);

        joinWithCode(profile, "Klate");
        FriendlyGameLobyActivity lobby = next(profile, FriendlyGameLobyActivity.class);
        // The rounds are not there yet: the lobby waits for them.
        pass(250);
        assertFalse(lobby.isInfosComplete);
        // Then the ten rounds come, in one write.
        Map<String, RoundFriendly> rounds = new HashMap<String, RoundFriendly>();
        for (int round = 1; round <= 10; round++) {
            rounds.put("ROUND_" + round, new RoundFriendly(
                    String.valueOf(round), "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK"));
        }
        ref(game + "ROUNDS").setValue(rounds);
        pass(250);
        assertTrue(lobby.isInfosComplete);
    }
}
