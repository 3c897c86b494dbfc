/*
 * Robolectric tests of the recent-answers screen that the profile grid opens. Helpers write RECENT
 * entries to the database, open GuncelNewActivity, read TextViews and send horizontal swipes. Each
 * test then drives the screen and checks three things: the database, the push server's queue of
 * received messages, and the texts on screen. The last test writes to NOTIFICATIONS directly and
 * checks NotificationsActivity instead of the recent screen.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static com.zenveno.oguz.aykirikartlarsurum1.MessagesTest.me;
import static com.zenveno.oguz.aykirikartlarsurum1.MessagesTest.otherPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RecentTest extends AppTest {

    /** What a game writes to RECENT when a player sends an answer. */
    static String answered(String uid, int question, int answer) {
        // push() creates a fresh key under RECENT. The key is returned so a test can later address
        // the same entry, as the like test does for LIKE_COUNT.
        String key = ref("RECENT").push().getKey();
        // Indexes are stored as decimal strings, so question 3 becomes "3". These match the string
        // ids later read back from NOTIFICATIONS.
        ref("RECENT").child(key).setValue(new Recent(String.valueOf(question), String.valueOf(answer), uid, 0, 0));
        return key;
    }

    /**
     * Clicking position 1 of the profile grid reaches the recent screen, and next is asked for the
     * GuncelNewActivity that the click started.
     */
    static GuncelNewActivity openRecent(ProfileActivity profile) {
        ((GridView) profile.findViewById(R.id.profile_grid)).performItemClick(null, 1, 1);
        return next(profile, GuncelNewActivity.class);
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down at fromX and an up at toX 100 ms later on the cards layout, both at y 200. From
     * 100 to 400 is therefore a rightward swipe of 300 px. idle lets the screen's handlers run
     * before the test reads texts.
     */
    static void swipe(GuncelNewActivity guncel, float fromX, float toX) {
        View cards = guncel.findViewById(R.id.guncel_cards_layout);
        long now = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
    }

    /**
     * A like clicked after a remote change must add to the current count. A second like and a
     * following dislike must change nothing, and exactly one push and one stored notification must
     * reach the author.
     */
    @Test
    public void likingAnotherPlayersAnswerCountsOnceAndTellsTheAuthor() throws Exception {
        otherPlayer("bob");
        String key = answered("bob", 3, 7);
        ProfileActivity profile = signInAnonymously();
        GuncelNewActivity guncel = openRecent(profile);
        View screen = guncel.getWindow().getDecorView();
        assertEquals(QAResources.questions.get(3), text(screen, R.id.guncel_question_txt));
        assertEquals(QAResources.answers.get(7), text(screen, R.id.guncel_answer_txt));

        // Carol's phone liked it after my screen had loaded.
        ref("RECENT").child(key).child("LIKE_COUNT").setValue(1);
        // The like must build on the value 1 written after loading, so the expected total below is
        // 2, not 1.
        guncel.findViewById(R.id.guncel_like_img).performClick();
        idle();
        // The repeated like and the dislike after it must be ignored: DISLIKE_COUNT stays 0 and
        // LIKE_COUNT stays 2.
        guncel.findViewById(R.id.guncel_like_img).performClick();
        guncel.findViewById(R.id.guncel_dislike_img).performClick();
        idle();
        assertEquals(2L, read("RECENT/" + key + "/LIKE_COUNT").getValue());
        assertEquals(0L, read("RECENT/" + key + "/DISLIKE_COUNT").getValue());
        assertEquals("2", text(screen, R.id.guncel_like_count_txt));

        String myName = new Session(guncel).getItem("name");
        // Waits up to 5 s for the push to the author's token. The 500 ms poll afterwards proves
        // that no second push followed.
        JSONObject pushed = push.received.poll(5, TimeUnit.SECONDS);
        assertEquals("bob-token", pushed.getJSONArray("registration_ids").getString(0));
        // The body begins with the first 10 characters of the liker's session name.
        assertEquals(myName.substring(0, 10) + " bir içeriğini beğendi.", pushed.getJSONObject("notification").getString("body"));
        assertNull(push.received.poll(500, TimeUnit.MILLISECONDS));

        // There must be exactly one NOTIFICATIONS entry for the author, holding the liker's full
        // name and the string ids of question 3 and answer 7.
        assertEquals(1, read("NOTIFICATIONS/bob").getChildrenCount());
        Notification stored = read("NOTIFICATIONS/bob").getChildren().iterator().next().getValue(Notification.class);
        assertEquals(myName, stored.from_name);
        assertEquals("3", stored.question_id);
        assertEquals("7", stored.answer_id);
        assertEquals("LIKE", stored.notification_type);
    }

    /**
     * The signed-in player's own answer is left out. Of the other three answers, the newest
     * (question 3) comes first.
     */
    @Test
    public void swipesStepThroughOtherPlayersAnswersNewestFirst() {
        otherPlayer("bob");
        answered("bob", 1, 1);
        answered("bob", 2, 2);
        answered("carol", 3, 3);
        ProfileActivity profile = signInAnonymously();
        // This entry is written after sign-in so that me() names the signed-in player. It is the
        // newest entry, yet must not be shown, which leaves 3 cards.
        answered(me(), 4, 4);
        GuncelNewActivity guncel = openRecent(profile);
        View screen = guncel.getWindow().getDecorView();
        assertEquals("GÜNCEL (1/3)", text(screen, R.id.guncel_header_text));
        assertEquals(QAResources.answers.get(3), text(screen, R.id.guncel_answer_txt));

        // A rightward swipe advances to card 2/3 (question 2). A leftward swipe goes back to
        // question 3. A second leftward swipe from the first card lands on 3/3, so moving left
        // from the start wraps round to the oldest card.
        swipe(guncel, 100, 400);
        assertEquals("GÜNCEL (2/3)", text(screen, R.id.guncel_header_text));
        assertEquals(QAResources.questions.get(2), text(screen, R.id.guncel_question_txt));
        swipe(guncel, 400, 100);
        assertEquals(QAResources.questions.get(3), text(screen, R.id.guncel_question_txt));
        swipe(guncel, 400, 100);
        assertEquals("GÜNCEL (3/3)", text(screen, R.id.guncel_header_text));
        assertEquals(QAResources.answers.get(1), text(screen, R.id.guncel_answer_txt));
    }

    /**
     * Opening notifications with none stored must start nothing. With two stored, the newest shows
     * first and the older one shows after next_notif.
     */
    @Test
    public void authorSeesTheLikesOnTheNotificationsScreen() {
        ProfileActivity profile = signInAnonymously();
        profile.findViewById(R.id.profile_notifications_img).performClick();
        idle();
        // With no NOTIFICATIONS for this player, the click starts no activity.
        assertNull(shadowOf(profile).getNextStartedActivity());

        // Bob's and then carol's phone liked my answers, as their recent screens store it.
        ref("NOTIFICATIONS").child(me()).push().setValue(new Notification("ANON", "aykırı_bob", "NULL", "5", "9", "LIKE"));
        ref("NOTIFICATIONS").child(me()).push().setValue(new Notification("ANON", "aykırı_carol", "NULL", "6", "8", "DISLIKE"));
        profile.findViewById(R.id.profile_notifications_img).performClick();
        idle();
        NotificationsActivity notifications = next(profile, NotificationsActivity.class);
        View screen = notifications.getWindow().getDecorView();
        // The newest entry, the DISLIKE, is shown first. Its sender name is cut to 10 characters,
        // so "aykırı_carol" appears as "aykırı_car".
        assertEquals("BİLDİRİMLER (1/2)", text(screen, R.id.bildirimler_header_text));
        assertEquals("aykırı_car bunu eksiledi", text(screen, R.id.notification_notif_text));

        notifications.findViewById(R.id.next_notif).performClick();
        // idleFor(3000) lets 3 s of scheduled work run after next_notif. After that the older LIKE
        // entry shows question 5 and answer 9.
        idleFor(3000);
        assertEquals(QAResources.questions.get(5), text(screen, R.id.question_txt_1));
        assertEquals(QAResources.answers.get(9), text(screen, R.id.answer_txt_1));
        assertEquals("aykırı_bob bunu beğendi", text(screen, R.id.notification_notif_text));
    }
}
