/*
 * Robolectric tests of the sign-in screen and the content download that follows it. They check the
 * USERS record written by an anonymous or Twitter sign-in, the offline error dialog, and the
 * intents the Facebook and help rows start. They also check that a player already signed in skips
 * the screen. The last test covers the fallback to UpdateCheckerActivity when the content server
 * hangs and then drops the connection. Question and answer counts of 30 and 100 show that content
 * was loaded either way.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    /**
     * An anonymous player is stored with type ANON and a name of "aykırı_" plus the uid, and the
     * session holds the same uid as FirebaseAuth.
     */
    @Test
    public void anonymousSignInReachesProfileWithContentFromTheContentServer() {
        ProfileActivity profile = signInAnonymously();

        Session session = new Session(profile);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, session.getItem("firebase_uid"));
        Player stored = read("USERS/" + uid, Player.class);
        assertEquals("ANON", stored.type);
        assertEquals("aykırı_" + uid, stored.name);
        assertEquals(30, QAResources.questions.size());
        assertEquals(100, QAResources.answers.size());
        assertEquals("aykırı_" + uid, ((TextView) profile.findViewById(R.id.profile_name_txt)).getText().toString());
        assertEquals("10", ((TextView) profile.findViewById(R.id.profile_coin_txt)).getText().toString());
    }

    @Test
    public void offlineAnonymousSignInShowsTheErrorDialog() {
        MainActivity main = startApp();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the anonymous row is tapped,
        // so no user is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapRow(main, R.id.mainanonim);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("İnternete bağlı değilsiniz"));
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * A Twitter sign-in stores type TWT with 10 coins. Signing in again keeps the existing record,
     * so the coin count set to 250 survives and is copied into the session.
     */
    @Test
    public void twitterSignInStoresATwitterPlayer() {
        MainActivity main = startApp();
        tapRow(main, R.id.maintwitter);
        next(next(main, UpdateCheckerWebActivity.class), ProfileActivity.class);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Player stored = read("USERS/" + uid, Player.class);
        assertEquals("TWT", stored.type);
        assertEquals("10", stored.coin_count);

        // The same account signs in again after a logout: its record is kept, not reset.
        ref("USERS/" + uid + "/coin_count").setValue("250");
        // After signOut, startApp shows the sign-in screen again instead of skipping it as in
        // signedInPlayerSkipsTheSignInScreen.
        FirebaseAuth.getInstance().signOut();
        main = startApp();
        tapRow(main, R.id.maintwitter);
        next(next(main, UpdateCheckerWebActivity.class), ProfileActivity.class);
        assertEquals("250", read("USERS/" + uid, Player.class).coin_count);
        assertEquals("250", new Session(main).getItem("coin_count"));
    }

    @Test
    public void facebookSignInStartsTheFacebookLoginScreen() {
        MainActivity main = startApp();
        tapRow(main, R.id.mainfacebook);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
    }

    @Test
    public void questionRowOpensTheHelpVideo() {
        MainActivity main = startApp();
        main.findViewById(R.id.mainquestion).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().contains("youtube.com/watch"));
    }

    /**
     * Once the player is signed in, a new MainActivity finishes at once and starts
     * UpdateCheckerWebActivity.
     */
    @Test
    public void signedInPlayerSkipsTheSignInScreen() {
        signInAnonymously();
        MainActivity again = startApp();

        assertTrue(again.isFinishing());
        assertEquals(UpdateCheckerWebActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contentComesFromTheDatabaseWhenTheContentServerStallsAndFails() throws Exception {
        // Takes connections and never answers, until it is closed two seconds on.
        final ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Port 0 above let the system choose a free port. The content URL is pointed at that port.
        UpdateCheckerWebActivity.CONTENT_URL = "http://127.0.0.1:" + stalled.getLocalPort() + "/";
        MainActivity main = startApp();
        tapRow(main, R.id.mainanonim);
        // Closing the socket after 2 s turns the hang into a failed request.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    stalled.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }, 2000);
        long opened = System.currentTimeMillis();
        UpdateCheckerWebActivity web = next(main, UpdateCheckerWebActivity.class);
        // The web screen must be reached in under 1.5 s, before the close at 2 s, and must still
        // be open, waiting on the stalled download.
        assertTrue("the loading screen waits for the download", System.currentTimeMillis() - opened < 1500);
        assertFalse(web.isFinishing());
        // After the failure the web screen starts UpdateCheckerActivity, which leads on to the
        // profile with the same content counts as the normal path.
        UpdateCheckerActivity fallback = next(web, UpdateCheckerActivity.class);
        next(fallback, ProfileActivity.class);

        assertEquals(30, QAResources.questions.size());
        assertEquals(100, QAResources.answers.size());
    }
}
