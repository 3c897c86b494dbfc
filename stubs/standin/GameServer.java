/*
 * Stand-in for the game's server of random games, in this process on the Firebase Realtime
 * Database stand-in. It watches PENDING_NEW and counts each waiting player's SERVER_TIME_LEFT down
 * (a String) one step a tick; when a wait runs out, or the seats are full, it writes the whole
 * GAMES_NEW/<key> node in one write (decks, players with bots in the free seats, POWERUPS, 10 rounds
 * with empty answers and votes, presences) and sets each matched entry's STATUS to the key. Then it
 * plays the bots: each round they answer with a card of their deck, and vote for another player's
 * answer once the answers of the players still present are in. Callbacks run on the main thread.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenveno.oguz.aykirikartlarsurum1.Answer;
import com.zenveno.oguz.aykirikartlarsurum1.Bot;
import com.zenveno.oguz.aykirikartlarsurum1.GameNew;
import com.zenveno.oguz.aykirikartlarsurum1.Player;
import com.zenveno.oguz.aykirikartlarsurum1.RoundNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameServer {

    public static final int SEATS = 5, ROUNDS = 10, DECK = 10;

    private final long tickMillis;
    private final Random random = new Random();
    private Handler handler;
    private DatabaseReference root;
    private final Map<DatabaseReference, ValueEventListener> listeners = new HashMap<DatabaseReference, ValueEventListener>();
    /** Bot moves already written, as "key/round/seat/A" or "key/round/seat/V". */
    private final Set<String> moves = new HashSet<String>();
    private DataSnapshot pending;
    private long questionCount, answerCount;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countDown();
            handler.postDelayed(this, tickMillis);
        }
    };

    /** @param tickMillis the length of one SERVER_TIME_LEFT step (a second on the real server) */
    public GameServer(long tickMillis) {
        this.tickMillis = tickMillis;
    }

    public GameServer() {
        this(1000);
    }

    public void start() {
        handler = new Handler(Looper.getMainLooper());
        root = FirebaseDatabase.getInstance().getReference();
        listen(root.child("PENDING_NEW"), new Watcher() {
            void changed(DataSnapshot snapshot) {
                pending = snapshot;
            }
        });
        listen(root.child("QUESTIONS_LIST"), new Watcher() {
            void changed(DataSnapshot snapshot) {
                questionCount = snapshot.getChildrenCount();
            }
        });
        listen(root.child("ANSWERS_LIST"), new Watcher() {
            void changed(DataSnapshot snapshot) {
                answerCount = snapshot.getChildrenCount();
            }
        });
        handler.postDelayed(tick, tickMillis);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        for (Map.Entry<DatabaseReference, ValueEventListener> e : listeners.entrySet()) {
            e.getKey().removeEventListener(e.getValue());
        }
        listeners.clear();
    }

    private abstract static class Watcher implements ValueEventListener {
        abstract void changed(DataSnapshot snapshot);

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            changed(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    private void listen(DatabaseReference ref, ValueEventListener listener) {
        listeners.put(ref, listener);
        ref.addValueEventListener(listener);
    }

    // ---- matchmaking ----

    private void countDown() {
        if (pending == null) {
            return;
        }
        List<DataSnapshot> waiting = new ArrayList<DataSnapshot>();
        boolean due = false;
        for (DataSnapshot entry : pending.getChildren()) {
            if ("PENDING".equals(entry.child("STATUS").getValue()) && entry.hasChild("PLAYER")) {
                waiting.add(entry);
                Object left = entry.child("SERVER_TIME_LEFT").getValue();
                int time = left instanceof String ? Integer.parseInt((String) left) - 1 : 0;
                due |= time <= 0;
                entry.getRef().child("SERVER_TIME_LEFT").setValue(String.valueOf(Math.max(time, 0)));
            }
        }
        if (due || waiting.size() >= SEATS) {
            match(waiting.subList(0, Math.min(SEATS, waiting.size())));
        }
    }

    private void match(List<DataSnapshot> players) {
        if (answerCount < SEATS * DECK + 1 || questionCount < ROUNDS) {
            return;
        }
        List<Integer> cards = shuffled(answerCount);
        List<Integer> questions = shuffled(questionCount);
        List<Integer> bots = shuffled(10);
        ArrayList<ArrayList<Integer>> decks = new ArrayList<ArrayList<Integer>>();
        ArrayList<String> uids = new ArrayList<String>();
        ArrayList<Player> seats = new ArrayList<Player>();
        ArrayList<String> presences = new ArrayList<String>();
        for (int seat = 0; seat < SEATS; seat++) {
            decks.add(new ArrayList<Integer>(cards.subList(seat * DECK, (seat + 1) * DECK)));
            if (seat < players.size()) {
                uids.add((String) players.get(seat).child("FIREBASE_UID").getValue());
                seats.add(players.get(seat).child("PLAYER").getValue(Player.class));
            } else {
                int id = bots.get(seat);
                uids.add("BOT_" + id);
                seats.add(new Player("BOT", new Bot(id).getName(), String.valueOf(id), "", "", "", "0", "0", "0", "0", "0", ""));
            }
            presences.add("Y");
        }
        ArrayList<RoundNew> rounds = new ArrayList<RoundNew>();
        for (int r = 0; r < ROUNDS; r++) {
            ArrayList<Answer> answers = new ArrayList<Answer>();
            ArrayList<Integer> votes = new ArrayList<Integer>();
            for (int seat = 0; seat < SEATS; seat++) {
                answers.add(new Answer("EMPTY", -1, "NULL"));
                votes.add(-1);
            }
            rounds.add(new RoundNew(answers, votes, questions.get(r)));
        }
        ArrayList<Integer> powerUps = new ArrayList<Integer>(cards.subList(SEATS * DECK, cards.size()));
        DatabaseReference game = root.child("GAMES_NEW").push();
        game.setValue(new GameNew(decks, uids, seats, powerUps, rounds, presences));
        for (DataSnapshot entry : players) {
            entry.getRef().child("STATUS").setValue(game.getKey());
        }
        final String key = game.getKey();
        listen(game, new Watcher() {
            void changed(DataSnapshot snapshot) {
                playBots(key, snapshot.getValue(GameNew.class));
            }
        });
    }

    private List<Integer> shuffled(long count) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            list.add(i);
        }
        Collections.shuffle(list, random);
        return list;
    }

    // ---- bots ----

    private static boolean answered(Answer answer) {
        return answer != null && !"EMPTY".equals(answer.TYPE);
    }

    /** Plays the bots' moves of the first round that still misses votes. */
    private void playBots(String key, GameNew game) {
        if (game == null) {
            return;
        }
        for (int r = 0; r < ROUNDS; r++) {
            RoundNew round = game.ROUNDS.get(r);
            boolean allAnswered = true;
            boolean allVoted = true;
            for (int seat = 0; seat < SEATS; seat++) {
                if (!"N".equals(game.USER_PRESENCES.get(seat))) {
                    allAnswered &= answered(round.PLAYER_ANSWERS.get(seat));
                    allVoted &= round.PLAYER_VOTES.get(seat) != -1;
                }
            }
            if (allVoted) {
                continue;
            }
            DatabaseReference roundRef = root.child("GAMES_NEW").child(key).child("ROUNDS").child(String.valueOf(r));
            for (int seat = 0; seat < SEATS; seat++) {
                if (!"BOT".equals(game.PLAYERS.get(seat).type)) {
                    continue;
                }
                String move = key + "/" + r + "/" + seat + "/";
                if (!answered(round.PLAYER_ANSWERS.get(seat)) && moves.add(move + "A")) {
                    roundRef.child("PLAYER_ANSWERS").child(String.valueOf(seat))
                            .setValue(new Answer("DEFAULT", game.DECKS.get(seat).get(r), "NULL"));
                }
                if (allAnswered && round.PLAYER_VOTES.get(seat) == -1 && moves.add(move + "V")) {
                    List<Integer> choices = new ArrayList<Integer>();
                    for (int other = 0; other < SEATS; other++) {
                        if (other != seat && answered(round.PLAYER_ANSWERS.get(other))) {
                            choices.add(other);
                        }
                    }
                    roundRef.child("PLAYER_VOTES").child(String.valueOf(seat)).setValue(choices.get(random.nextInt(choices.size())));
                }
            }
            return;
        }
    }
}
