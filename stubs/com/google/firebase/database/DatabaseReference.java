// Stand-in for Firebase Realtime Database DatabaseReference in this project (in-memory, this process only).
// A location in the in-memory tree. Writes apply at once; callbacks come later on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime = -1;
    private static final int[] lastPushRandom = new int[12];

    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** Splits "a/b/c" into keys; empty parts are skipped. Throws for keys Firebase forbids. */
    static List<String> parsePath(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> keys = new ArrayList<String>();
        for (String key : pathString.split("/")) {
            if (key.length() == 0) {
                continue;
            }
            try {
                Values.checkKey(key);
            } catch (DatabaseException e) {
                throw new DatabaseException("Invalid Firebase Database path: " + pathString
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            keys.add(key);
        }
        return keys;
    }

    public DatabaseReference child(String pathString) {
        List<String> keys = new ArrayList<String>(path);
        keys.addAll(parsePath(pathString));
        return new DatabaseReference(database, Collections.unmodifiableList(keys));
    }

    /** A child with a new unique key: 20 chars, 8 of time then 12 random, sorting by creation. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    private static synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            // Same millisecond: add one to the previous random part so the key still sorts after it.
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) {
                lastPushRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastPushRandom[i]++;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastPushRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }

    /** The last key of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> task = new TaskCompletionSource<Void>();
        database.write(this, Values.toTree(value), null, task);
        return task.getTask();
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(this, Values.toTree(value), listener, null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        database.transaction(this, handler);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    /** Removes the listener if it was added at this same path. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(this, listener);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String key : path) {
            sb.append('/').append(key);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
