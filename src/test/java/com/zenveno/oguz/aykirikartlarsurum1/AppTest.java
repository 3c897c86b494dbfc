package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import standin.Backend;
import standin.PushReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the stand-in backend seeded and serving content, every job
 * started from MainActivity. Each test begins signed out with an empty content cache.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Backend backend = new Backend();
    protected final PushReceiver push = new PushReceiver();
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    @Before
    public void startBackend() throws Exception {
        // A new process: fresh database, auth and broadcasts, without the listeners of earlier tests.
        for (Class<?> service : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, LocalBroadcastManager.class}) {
            Field instance = service.getDeclaredField(service == LocalBroadcastManager.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        QAResources.questions = new ArrayList<String>();
        QAResources.answers = new ArrayList<String>();
        controllers.clear();
        Backend.seed();
        UpdateCheckerWebActivity.CONTENT_URL = backend.startContentServer();
        ChatPushNotificationSender.FCM_MESSAGE_URL = push.start();
        // Sounds play: without media info Robolectric's MediaPlayer.create gives null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        idle();
    }

    @After
    public void stopBackend() {
        backend.stopContentServer();
        push.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Reads a node once, as the app's single-value listeners do. */
    protected static DataSnapshot read(String path) {
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }

    protected static <T> T read(String path, Class<T> type) {
        return read(path).getValue(type);
    }

    protected static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a sign-in row and lets its fade-out end, which starts the sign-in. */
    protected static void tapRow(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        idleFor(1500);
    }

    /** Opens the screen that {@code from} started last, as the host would, and checks its type. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // The content download starts the next screen from a thread of its own: wait for it.
        for (int i = 0; i < 500 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            LockSupport.parkNanos(10_000_000L);
            idle();
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Destroys a screen that next() opened, as the host does once it has finished. */
    protected static void destroy(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Signs in through the anonymous row and follows the app to the profile screen. */
    protected static ProfileActivity signInAnonymously() {
        MainActivity main = startApp();
        tapRow(main, R.id.mainanonim);
        UpdateCheckerWebActivity loader = next(main, UpdateCheckerWebActivity.class);
        return next(loader, ProfileActivity.class);
    }
}
