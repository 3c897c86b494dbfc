/*
 * Loads the RECENT list once when the screen opens. It keeps only entries written by other users,
 * stores them with their database keys and sets current_index to the first entry. The arrow
 * buttons and triggerSwipe move current_index with wraparound, and showRecent redraws the card and
 * fetches the author's photo. vote and the chat link both act on the entry at current_index, so
 * recents, recent_keys and current_index must stay in step. Sound playback goes through one
 * MediaPlayer, which is released when the activity is destroyed.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Other players' recent answers from RECENT, newest first, one at a time. Each can be liked or
 * disliked once (Session like_votes and dislike_votes hold the keys voted); a vote raises the
 * entry's count, pushes to the author and stores a Notification under NOTIFICATIONS/<author uid>.
 */
public class GuncelNewActivity extends AppCompatActivity {

    ImageView who_img;
    ImageView prev_img;
    ImageView next_img;
    ImageView like_img;
    ImageView dislike_img;
    TextView header_text_view;
    TextView question_txt;
    TextView answer_txt;
    TextView like_count_txt;
    TextView dislike_count_txt;
    MediaPlayer mediaPlayer;
    Animation popin;
    Session cur_session;
    /**
     * Index into both recents and recent_keys. It is 0 until loading finishes and points at a real
     * entry only while recents is non-empty.
     */
    int current_index;
    /**
     * Parallel to recent_keys: position n in both lists is the same entry, because both are filled
     * together with add(0, …).
     */
    ArrayList<Recent> recents = new ArrayList<Recent>();
    ArrayList<String> recent_keys = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guncel_new);

        // The session supplies the signed-in user's uid, name, photo choice, sound setting and the
        // sets of keys already voted on.
        cur_session = new Session(this);
        // A single player is reused for every click sound. playSound rewinds it and onDestroy
        // releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.select);
        popin = AnimationUtils.loadAnimation(this, R.anim.popin);

        Typeface alicem_font_medium = Typeface.createFromAsset(getAssets(), "fonts/brandonmedium.ttf");
        Typeface alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");

        header_text_view = findViewById(R.id.guncel_header_text);
        header_text_view.setTypeface(alicem_font_bold);
        header_text_view.setText("GÜNCEL");
        question_txt = findViewById(R.id.guncel_question_txt);
        answer_txt = findViewById(R.id.guncel_answer_txt);
        question_txt.setTypeface(alicem_font_bold);
        answer_txt.setTypeface(alicem_font_bold);
        like_count_txt = findViewById(R.id.guncel_like_count_txt);
        dislike_count_txt = findViewById(R.id.guncel_dislike_count_txt);
        like_count_txt.setTypeface(alicem_font_medium);
        dislike_count_txt.setTypeface(alicem_font_medium);
        who_img = findViewById(R.id.guncel_who_img);

        // The touch listener is given this activity. triggerSwipe turns a swipe direction into a
        // click on the matching arrow button.
        findViewById(R.id.guncel_cards_layout).setOnTouchListener(new RelativeLayoutTouchListener(GuncelNewActivity.this));

        findViewById(R.id.guncel_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound();
                finish();
            }
        });

        prev_img = findViewById(R.id.guncel_prev_img);
        next_img = findViewById(R.id.guncel_next_img);
        like_img = findViewById(R.id.guncel_like_img);
        dislike_img = findViewById(R.id.guncel_dislike_img);

        prev_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(popin);
                switchRecent(false);
            }
        });
        next_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(popin);
                switchRecent(true);
            }
        });
        like_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(popin);
                vote("LIKE");
            }
        });
        dislike_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(popin);
                vote("DISLIKE");
            }
        });

        findViewById(R.id.guncel_chat_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before loading finishes, or when nothing was loaded, recents.get(current_index)
                // would throw, so the click does nothing then.
                if (recents.size() > 0) {
                    playSound();
                    Intent i = new Intent(GuncelNewActivity.this, ChatActivity.class);
                    i.putExtra("firebase_uid", recents.get(current_index).FIREBASE_UID);
                    startActivity(i);
                }
            }
        });

        // Push keys sort by time, so adding each entry at the front shows the newest first. My own
        // answers are left out.
        FirebaseDatabase.getInstance().getReference("RECENT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot recent_snapshot : dataSnapshot.getChildren()) {
                    Recent recent = recent_snapshot.getValue(Recent.class);
                    // An entry whose FIREBASE_UID equals the session's firebase_uid is skipped, so
                    // neither list contains it.
                    if (!recent.FIREBASE_UID.equals(cur_session.getItem("firebase_uid"))) {
                        recents.add(0, recent);
                        recent_keys.add(0, recent_snapshot.getKey());
                    }
                }
                System.out.println("GuncelNewActivity recents size: " + String.valueOf(recents.size()));
                // The index is set only after both lists are complete, so it always starts on the
                // newest entry.
                current_index = 0;
                if (recents.size() > 0)
                    showRecent();
                else
                    Toast.makeText(GuncelNewActivity.this, "Henüz içerik yok.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Shows the entry at current_index. QUESTION_ID and ANSWER_ID are numeric strings used as
     * positions in QAResources.questions and QAResources.answers. The header counts from 1, so
     * index 2 of 5 entries shows "GÜNCEL (3/5)". The author's photo arrives later through its own
     * single read of USERS/<uid>.
     */
    private void showRecent() {
        Recent cur_recent = recents.get(current_index);
        header_text_view.setText("GÜNCEL (" + String.valueOf(current_index + 1) + "/" + String.valueOf(recents.size()) + ")");
        question_txt.setText(QAResources.questions.get(Integer.parseInt(cur_recent.QUESTION_ID)));
        answer_txt.setText(QAResources.answers.get(Integer.parseInt(cur_recent.ANSWER_ID)));
        like_count_txt.setText(String.valueOf(cur_recent.LIKE_COUNT));
        dislike_count_txt.setText(String.valueOf(cur_recent.DISLIKE_COUNT));

        final String author_uid = cur_recent.FIREBASE_UID;
        // author_uid is final so the callback can pass it to the photo loader after showRecent has
        // returned.
        FirebaseDatabase.getInstance().getReference("USERS").child(author_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Player author = dataSnapshot.getValue(Player.class);
                // When USERS has no record for the author, who_img keeps whatever it showed
                // before.
                if (author != null)
                    PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(), author, author_uid, who_img);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Moves current_index one step with wraparound, as NotificationsActivity does. With one or no
     * entry, only a toast is shown.
     */
    private void switchRecent(boolean isNext) {
        // With one entry, moving would land on the same entry again, so only the toast appears.
        if (recents.size() > 1) {
            playSound();
            if (isNext)
                current_index++;
            else
                current_index--;
            // The index goes one step past either end and is then wrapped. With 4 entries, next
            // from index 3 gives 4, which becomes 0; previous from index 0 gives -1, which becomes
            // 3.
            if (current_index == recents.size())
                current_index = 0;
            if (current_index == -1)
                current_index = recents.size() - 1;
            showRecent();
        } else {
            Toast.makeText(this, "Başka içerik yok.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * notification_type is "LIKE" or "DISLIKE". The count is read again before it is raised, so
     * votes other players gave since the screen opened are kept.
     */
    private void vote(final String notification_type) {
        // Nothing is loaded, so there is no key to vote on.
        if (recents.size() == 0)
            return;
        String key = recent_keys.get(current_index);
        // Either set holding the key blocks both kinds of vote, so one entry takes at most one
        // vote from this session.
        if (cur_session.getLikeVotes().contains(key) || cur_session.getDislikeVotes().contains(key)) {
            Toast.makeText(this, "Bunu zaten oyladın.", Toast.LENGTH_SHORT).show();
            return;
        }
        playSound();
        final boolean is_like = notification_type.equals("LIKE");
        // The key is added to a new set built from the stored one, and the session is given the
        // whole updated set.
        Set<String> votes = new HashSet<String>(is_like ? cur_session.getLikeVotes() : cur_session.getDislikeVotes());
        votes.add(key);
        if (is_like)
            cur_session.setLikeVotes(votes);
        else
            cur_session.setDislikeVotes(votes);

        final Recent cur_recent = recents.get(current_index);
        final DatabaseReference count_ref = FirebaseDatabase.getInstance().getReference("RECENT").child(key).child(is_like ? "LIKE_COUNT" : "DISLIKE_COUNT");
        // Reads the stored count, adds one and writes it back. A missing count is treated as 0 and
        // becomes 1; a stored 4 becomes 5.
        count_ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long count = dataSnapshot.getValue(Long.class);
                int new_count = (count == null ? 0 : count.intValue()) + 1;
                // The local copy is updated too, so the card shows the new value without reloading
                // RECENT.
                count_ref.setValue(new_count);
                if (is_like)
                    cur_recent.LIKE_COUNT = new_count;
                else
                    cur_recent.DISLIKE_COUNT = new_count;
                // Both labels are redrawn from the entry at current_index, which is the voted
                // entry only if the user has not moved on.
                like_count_txt.setText(String.valueOf(recents.get(current_index).LIKE_COUNT));
                dislike_count_txt.setText(String.valueOf(recents.get(current_index).DISLIKE_COUNT));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // The push is sent at once, without waiting for the count write or its result.
        new RecentPushNotificationSender(cur_recent.FIREBASE_UID, cur_session.getItem("name"), notification_type);
        // from_type carries my custom photo when I chose one, as loadNotificationPhoto reads it.
        String from_type = cur_session.isCustomPhotoSet() ? cur_session.getCustomPhoto() : cur_session.getItem("type");
        // Records who voted (photo or type, name, social id), on which question and answer, and
        // the vote kind.
        Notification notification = new Notification(from_type, cur_session.getItem("name"), cur_session.getItem("social_id"), cur_recent.QUESTION_ID, cur_recent.ANSWER_ID, notification_type);
        // push() adds a child under a new unique key, so each vote adds another notification under
        // the author's uid.
        FirebaseDatabase.getInstance().getReference("NOTIFICATIONS").child(cur_recent.FIREBASE_UID).push().setValue(notification);
    }

    private void playSound() {
        // Sound plays only when the session's voiceOn value is "Y".
        if (cur_session.getItem("voiceOn").equals("Y")) {
            // Rewinding first lets the same clip restart even if it is still playing or has
            // finished.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    /**
     * 0 means previous and 1 means next, as in NotificationsActivity.
     */
    public void triggerSwipe(int which) {
        // Values other than 0 and 1 are ignored.
        if (which == 0)
            prev_img.performClick();
        if (which == 1)
            next_img.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player created in onCreate. No sound can play after this.
        mediaPlayer.release();
    }
}
