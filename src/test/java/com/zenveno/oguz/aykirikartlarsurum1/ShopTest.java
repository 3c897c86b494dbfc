/*
 * Robolectric tests of the profile's side screens: sending ideas, the achievements list, the
 * market and the daily competition popup. Helpers read SENDEN_GELENLER with a single-value
 * listener, drive SendenGelenlerActivity and open profile grid items by position. Other helpers
 * build list rows through their adapter and read the drawable resource behind an ImageView. The
 * daily-competition tests choose today's task from the day of the month. They find their popups
 * among every dialog shown so far, so popup counts only grow within a test as it reopens the
 * profile.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTest {

    /**
     * Collects every idea stored under SENDEN_GELENLER. The list stays empty if the read is
     * cancelled or the node has no children.
     */
    static List<Idea> ideas() {
        final List<Idea> ideas = new ArrayList<Idea>();
        FirebaseDatabase.getInstance().getReference("SENDEN_GELENLER").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot idea : dataSnapshot.getChildren()) {
                    ideas.add(idea.getValue(Idea.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // idle() is what lets the callback fill the list before it is returned.
        idle();
        return ideas;
    }

    /**
     * Opens the ideas screen from profile_ideas_img. When answer is true it picks radio_ninjas;
     * otherwise it keeps the default, which the first test expects to be stored as type Q. It then
     * types the text and presses send.
     */
    static SendenGelenlerActivity sendIdea(ProfileActivity profile, boolean answer, String text) {
        profile.findViewById(R.id.profile_ideas_img).performClick();
        SendenGelenlerActivity screen = next(profile, SendenGelenlerActivity.class);
        if (answer) {
            screen.findViewById(R.id.radio_ninjas).performClick();
        }
        ((EditText) screen.findViewById(R.id.editTextQ)).setText(text);
        screen.findViewById(R.id.sendengelenler_send).performClick();
        idle();
        return screen;
    }

    /**
     * Builds a fresh row with no recycled view, so the row reflects the adapter's current data
     * even for rows that are off screen.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, so icons can be
     * compared with R.drawable constants.
     */
    static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the grid item at position (2 for achievements, 3 for the market) and takes the
     * started activity as type.
     */
    static <T extends android.app.Activity> T openGridItem(ProfileActivity profile, int position, Class<T> type) {
        ((GridView) profile.findViewById(R.id.profile_grid)).performItemClick(null, position, 0);
        return next(profile, type);
    }

    /**
     * Sends one question idea and one answer idea and confirms each dialog. Each screen must
     * finish and must release its two media players when destroyed. Both ideas must be stored with
     * the user's uid and with different types.
     */
    @Test
    public void ideasOfBothKindsAreStoredAndTheirDialogClosesTheScreen() {
        ProfileActivity profile = signInAnonymously();
        String uid = new Session(profile).getItem("firebase_uid");
        SendenGelenlerActivity question = sendIdea(profile, false, "Hangi kart en aykırı?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(question.isFinishing());
        destroy(question);
        // END is the MediaPlayer state after release(), so destroying the screen must release both
        // players.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(question.mediaPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(question.mediaPlayer_award).getState());
        SendenGelenlerActivity answer = sendIdea(profile, true, "Annemin kek tarifi");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(answer.isFinishing());

        List<Idea> ideas = ideas();
        assertEquals(2, ideas.size());
        for (Idea idea : ideas) {
            assertEquals(uid, idea.FIREBASE_UID);
            // Each stored text is matched to its type: Q holds the question text and the other
            // type holds the answer text.
            assertEquals(idea.IDEA_TYPE.equals("Q") ? "Hangi kart en aykırı?" : "Annemin kek tarifi", idea.IDEA_TXT);
        }
        assertFalse(ideas.get(0).IDEA_TYPE.equals(ideas.get(1).IDEA_TYPE));
    }

    /**
     * A 3-character text gets the short-text toast and an empty text gets the no-input toast. In
     * both cases the screen stays open and nothing reaches SENDEN_GELENLER.
     */
    @Test
    public void emptyOrShortIdeaShowsItsToastAndStoresNothing() {
        ProfileActivity profile = signInAnonymously();
        SendenGelenlerActivity screen = sendIdea(profile, false, "abc");
        assertEquals("Biraz daha uzun bir fikrin yok mu?", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editTextQ)).setText("");
        screen.findViewById(R.id.sendengelenler_send).performClick();
        idle();
        assertEquals("Metin girişi yapmadın.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, ideas().size());
    }

    /**
     * Achievements come from the comma-separated string under USERS/uid. For example, "1,5" marks
     * rows 0 and 4, so ids count from 1 while list rows count from 0.
     */
    @Test
    public void achievementsFromTheDatabaseShowAsEarned() {
        ProfileActivity profile = signInAnonymously();
        String uid = new Session(profile).getItem("firebase_uid");
        FirebaseDatabase.getInstance().getReference("USERS").child(uid).child("achievements").setValue("1,5");
        idle();
        AchievementsActivity screen = openGridItem(profile, 2, AchievementsActivity.class);

        ListView list = (ListView) screen.findViewById(R.id.achievemets_list);
        assertEquals(11, list.getAdapter().getCount());
        for (int i = 0; i < 11; i++) {
            assertEquals("row " + i, i == 0 || i == 4 ? R.drawable.tick : R.drawable.cross, icon(row(list, i), R.id.achievement_accomplished));
        }
        assertEquals("Usta", ((TextView) row(list, 4).findViewById(R.id.achievement_title)).getText().toString());

        // Earned while the screen is open: each achievement is still listed once.
        FirebaseDatabase.getInstance().getReference("USERS").child(uid).child("achievements").setValue("1,2,5");
        idle();
        // The count is still 11 after the update, so a change refreshes the rows rather than
        // appending another set. Row 1, for id 2, now shows the tick.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(R.drawable.tick, icon(row(list, 1), R.id.achievement_accomplished));

        // A closed screen no longer follows the database.
        destroy(screen);
        FirebaseDatabase.getInstance().getReference("USERS").child(uid).child("achievements").setValue("1,2,3,5");
        idle();
        // After destroy the screen must no longer update: the row for id 3 (row 2) keeps its cross
        // although the database now lists id 3.
        assertEquals(R.drawable.cross, icon(row((ListView) screen.findViewById(R.id.achievemets_list), 2), R.id.achievement_accomplished));
    }

    /**
     * With the hide-ads and custom-answers flags set, the first two of the eight products show as
     * purchased. Clicking an owned product gives a toast. Buying 50 gold without the billing
     * service leaves 10 coins and the purchase flag unset.
     */
    @Test
    public void marketListsItsProductsAndAPurchaseEndsUnpaid() {
        ProfileActivity profile = signInAnonymously();
        Session session = new Session(profile);
        session.setHideAds();
        session.setCustomAnswersUnlocked();
        MarketActivity market = openGridItem(profile, 3, MarketActivity.class);

        ListView list = (ListView) market.findViewById(R.id.market_items_list);
        assertEquals(8, list.getAdapter().getCount());
        String[] products = {"Cevap Yazabilme", "Reklamları Gizle", "50 Altın", "100 Altın", "1000 Altın", "5000 Altın", "Sınırsız Kart Değişimi", "Altınsız Rastgele Oyun"};
        for (int i = 0; i < 8; i++) {
            View row = row(list, i);
            assertEquals(products[i], ((TextView) row.findViewById(R.id.header_txt)).getText().toString());
            // The product name is the assertion message, so a failing row identifies itself.
            assertEquals(products[i], i < 2 ? R.drawable.market_purchased : R.drawable.market_add_to_cart, icon(row, R.id.add_to_cart_ico));
        }

        list.performItemClick(null, 0, 0);
        assertEquals("Bu ürüne zaten sahipsin.", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 2, 0);
        idle();
        assertEquals("Google Play servisi bulunamadı :(", ShadowToast.getTextOfLatestToast());
        assertEquals("10", session.getItem("coin_count"));
        assertFalse(session.get50GoldsPurchase());
    }

    /**
     * TASKS and ACTIONS are parallel arrays: index i gives a daily task's label and the action
     * string that advances it. The percents in the progress test follow the same order.
     */
    static final String[] TASKS = {"10 Oyun Kazan", "200 Oy Al", "40 Oyun Tamamla", "20 Oyun Kaybet"};
    static final String[] ACTIONS = {"WIN", "VOTE 100", "COMPLET", "LOOSE"};
    /**
     * Day of the month modulo 4, computed once when the class loads. For example, the 14th gives
     * 2, the completion task.
     */
    static final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 4;

    /**
     * Keeps every dialog shown so far that contains gorev_txt, dismissed ones included.
     */
    static List<Dialog> dailyPopups() {
        List<Dialog> popups = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.gorev_txt) != null) {
                popups.add(dialog);
            }
        }
        return popups;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Starts the app again and follows it through UpdateCheckerWebActivity to a new
     * ProfileActivity, the path a signed-in player takes.
     */
    static ProfileActivity reopenProfile() {
        return next(next(startApp(), UpdateCheckerWebActivity.class), ProfileActivity.class);
    }

    /**
     * The first profile shows one popup with today's task at 0% and a 500 reward. Closing it with
     * rl_rl3 and reopening the profile must not show another the same day. After one action,
     * profile_daily_img opens a second popup.
     */
    @Test
    public void dailyCompetitionShowsOnceADayWithTodaysTaskAndProgress() {
        ProfileActivity profile = signInAnonymously();
        assertEquals(1, dailyPopups().size());
        Dialog popup = dailyPopups().get(0);
        assertTrue(popup.isShowing());
        assertEquals(TASKS[today], text(popup, R.id.gorev_txt));
        assertEquals("%0", text(popup, R.id.percent_txt));
        assertEquals("Ödül: 500x", text(popup, R.id.odul_txt));
        popup.findViewById(R.id.rl_rl3).performClick();
        assertFalse(popup.isShowing());

        reopenProfile();
        assertEquals("seen today", 1, dailyPopups().size());

        new DailyCompetitionsUtils().receiveActionData(new Session(profile), ACTIONS[today]);
        profile.findViewById(R.id.profile_daily_img).performClick();
        idle();
        // Expected percents after one action, in the order of TASKS. For example, one win toward
        // the 10 needed is 10%.
        int[] percents = {10, 50, 2, 5};
        assertEquals("%" + percents[today], text(dailyPopups().get(1), R.id.percent_txt));
    }

    /**
     * The test expects forty actions of today's kind to reach the aim. The congrats dialog's
     * confirm must then add the award to the starting 10 coins.
     */
    @Test
    public void reachedAimAwardsItsCoinsOnce() {
        ProfileActivity profile = signInAnonymously();
        Session session = new Session(profile);
        for (int i = 0; i < 40; i++) {
            new DailyCompetitionsUtils().receiveActionData(session, ACTIONS[today]);
        }
        profile.findViewById(R.id.profile_daily_img).performClick();
        AlertDialog congrats = ShadowAlertDialog.getLatestAlertDialog();
        congrats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // 10 starting coins plus the 500 award gives 510, which must appear in the session, under
        // USERS and in the profile text.
        assertEquals("510", session.getItem("coin_count"));
        assertEquals("510", MenuAvatarTest.read("USERS/" + session.getItem("firebase_uid") + "/coin_count", String.class));
        assertEquals("510", ((TextView) profile.findViewById(R.id.profile_coin_txt)).getText().toString());

        // Resetting the last-seen marker lifts the once-a-day block. The count staying at 1 then
        // shows that a taken award is enough to keep the popup away.
        session.setItem("DAILY_COMPETITION_POPUP_LAST_SEEN", "0");
        reopenProfile();
        assertEquals("no popup once the award is taken", 1, dailyPopups().size());
    }
}
