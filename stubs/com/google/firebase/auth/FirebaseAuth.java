// Stand-in for Firebase Authentication (FirebaseAuth) in this project (in-memory, this process only).
// Sign-in finishes on the Android main thread: the user is set, every state listener is called,
// then the task completes. Sign-out clears the user at once and calls the listeners on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the signed-in user only in memory, so unlike Firebase Authentication, which keeps the user
 * across app restarts, every new process starts signed out; sign-in never contacts a server and
 * never fails.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;
    /** Guarded by this. */
    private final List<Registration> listeners = new ArrayList<Registration>();

    private static final class Registration {
        final AuthStateListener listener;
        /** True until the listener has been told the state once. */
        boolean initialPending = true;

        Registration(AuthStateListener listener) {
            this.listener = listener;
        }
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in as a new user with a new random uid. */
    public Task<AuthResult> signInAnonymously() {
        char[] uid = new char[28];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length()));
        }
        return signIn(new FirebaseUser(new String(uid)));
    }

    /** Signs in; the same credential always gives the same uid. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            throw new NullPointerException("credential must not be null");
        }
        return signIn(new FirebaseUser(uidFor(credential)));
    }

    public void signOut() {
        currentUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });
    }

    /** The listener is called once with the current state (unless a change reaches it first), then on each change. */
    public void addAuthStateListener(AuthStateListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        final Registration r = new Registration(listener);
        synchronized (this) {
            listeners.add(r);
        }
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.this) {
                    if (!r.initialPending || !listeners.contains(r)) {
                        return;
                    }
                    r.initialPending = false;
                }
                r.listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            Iterator<Registration> it = listeners.iterator();
            while (it.hasNext()) {
                if (it.next().listener == listener) {
                    it.remove();
                }
            }
        }
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        post(new Runnable() {
            @Override
            public void run() {
                currentUser = user;
                notifyListeners();
                source.setResult(new AuthResult() {
                    @Override
                    public FirebaseUser getUser() {
                        return user;
                    }
                });
            }
        });
        return source.getTask();
    }

    /** Runs on the main thread. */
    private void notifyListeners() {
        List<Registration> current;
        synchronized (this) {
            current = new ArrayList<Registration>(listeners);
            for (Registration r : current) {
                r.initialPending = false;
            }
        }
        for (Registration r : current) {
            boolean stillAdded;
            synchronized (this) {
                stillAdded = listeners.contains(r);
            }
            if (stillAdded) {
                r.listener.onAuthStateChanged(this);
            }
        }
    }

    /**
     * Firebase assigns the uid per provider account on its servers, so a new access token for the
     * same account keeps the same uid; here the uid hashes provider, token and secret, so a new
     * token gives a new uid.
     */
    private static String uidFor(AuthCredential credential) {
        String material = credential.provider + "\n" + credential.token + "\n" + credential.secret;
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(material.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        char[] uid = new char[28];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = UID_CHARS.charAt((hash[i] & 0xff) % UID_CHARS.length());
        }
        return new String(uid);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
