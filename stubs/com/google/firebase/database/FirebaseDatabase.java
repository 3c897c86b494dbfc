// Stand-in for Firebase Realtime Database (FirebaseDatabase) in this project (in-memory, this process only).
// Holds the one data tree of the process and the registered listeners. Writes apply at once under
// a lock; listener callbacks and completion callbacks are posted to the Android main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The whole tree and every listener live only in this process, unlike Firebase Realtime Database,
 * which syncs with a server and other clients, so all data is lost when the process ends.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    /** Root of the tree; replaced (never modified) by each write. Guarded by lock. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<Registration>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** One added listener at one path. */
    private static final class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean single;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.single = single;
        }
    }

    // ---- reads and writes ----

    void write(DatabaseReference ref, Object treeValue, final DatabaseReference.CompletionListener completion,
               final TaskCompletionSource<Void> task) {
        final DatabaseReference writtenRef = ref;
        synchronized (lock) {
            Object oldRoot = root;
            Object newRoot = Values.set(oldRoot, ref.path, 0, treeValue);
            root = newRoot;
            if (newRoot != oldRoot) {
                for (Registration r : new ArrayList<Registration>(registrations)) {
                    if (r.single || !related(r.path, ref.path)) {
                        continue;
                    }
                    Object before = Values.get(oldRoot, r.path);
                    Object after = Values.get(newRoot, r.path);
                    if (before == after || (before != null && before.equals(after))) {
                        continue;
                    }
                    if (r.valueListener != null) {
                        postValue(r, after);
                    } else {
                        postChildChanges(r, before, after);
                    }
                }
            }
            // No security rules are checked and no write can fail, so completion always gets a
            // null error, where Firebase can report errors such as permission denied.
            post(new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        completion.onComplete(null, writtenRef);
                    }
                    if (task != null) {
                        task.setResult(null);
                    }
                }
            });
        }
    }

    /** Runs the handler on the current value and writes its result, both under lock. */
    void transaction(DatabaseReference ref, final Transaction.Handler handler) {
        synchronized (lock) {
            Object current = Values.get(root, ref.path);
            // Firebase may call doTransaction several times, retrying with newer server values;
            // here it runs once, on the calling thread while holding the lock, so the handler
            // never sees a retry.
            final Transaction.Result result = handler.doTransaction(new MutableData(current));
            if (result.success) {
                write(ref, result.tree, null, null);
            }
            final boolean committed = result.success;
            final DataSnapshot snapshot = new DataSnapshot(ref, committed ? result.tree : current);
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onComplete(null, committed, snapshot);
                }
            });
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    // ---- listeners ----

    void addValueListener(DatabaseReference ref, ValueEventListener listener, boolean single) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        synchronized (lock) {
            Registration r = new Registration(ref.path, listener, null, single);
            registrations.add(r);
            postValue(r, Values.get(root, ref.path));
        }
    }

    void addChildListener(DatabaseReference ref, ChildEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        synchronized (lock) {
            Registration r = new Registration(ref.path, null, listener, false);
            registrations.add(r);
            postChildChanges(r, null, Values.get(root, ref.path));
        }
    }

    void removeListener(DatabaseReference ref, Object listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        synchronized (lock) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                Registration r = it.next();
                if (r.path.equals(ref.path) && (r.valueListener == listener || r.childListener == listener)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private void unregister(Registration r) {
        synchronized (lock) {
            r.active = false;
            registrations.remove(r);
        }
    }

    /** Called under lock: posts one value event carrying the value the node has now. */
    private void postValue(final Registration r, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, r.path), value);
        post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) {
                    return;
                }
                if (r.single) {
                    unregister(r);
                }
                r.valueListener.onDataChange(snapshot);
            }
        });
    }

    /** Called under lock: posts removed, then added and changed child events, in key order. */
    @SuppressWarnings("unchecked")
    private void postChildChanges(final Registration r, Object before, Object after) {
        Map<String, Object> oldChildren = before instanceof Map ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
        Map<String, Object> newChildren = after instanceof Map ? (Map<String, Object>) after : Collections.<String, Object>emptyMap();
        DatabaseReference parent = new DatabaseReference(this, r.path);
        for (Map.Entry<String, Object> e : oldChildren.entrySet()) {
            if (!newChildren.containsKey(e.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(parent.child(e.getKey()), e.getValue());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) {
                            r.childListener.onChildRemoved(snapshot);
                        }
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : newChildren.entrySet()) {
            Object old = oldChildren.get(e.getKey());
            final DataSnapshot snapshot = new DataSnapshot(parent.child(e.getKey()), e.getValue());
            final String previousKey = previous;
            if (old == null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) {
                            r.childListener.onChildAdded(snapshot, previousKey);
                        }
                    }
                });
            } else if (old != e.getValue() && !old.equals(e.getValue())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) {
                            r.childListener.onChildChanged(snapshot, previousKey);
                        }
                    }
                });
            }
            previous = e.getKey();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
