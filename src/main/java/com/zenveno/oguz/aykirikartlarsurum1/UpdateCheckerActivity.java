/*
 * Splash screen that makes sure the question and answer lists in QAResources are filled before
 * ProfileActivity opens. If both lists already have entries it moves on at once; otherwise it
 * attaches value listeners to the ANSWERS_LIST and QUESTIONS_LIST nodes of the Firebase Realtime
 * Database. Each listener stores its list and sets its own downloaded flag, and whichever one
 * arrives second triggers start, which detaches both listeners before switching screens. A
 * cancelled read only changes the status text, and the screen then stays up with no retry.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;

public class UpdateCheckerActivity extends AppCompatActivity {

    /**
     * Loaded from the assets folder in onCreate; only the bold face is applied on this screen.
     */
    Typeface alicem_font_regular;
    Typeface alicem_font_medium;
    Typeface alicem_font_bold;

    TextView status_txt;
    RippleBackground rippleBackground;

    ImageView my_img;

    Session cur_session;

    DatabaseReference questions_ref;
    DatabaseReference answers_ref;

    ValueEventListener eventListenerForQuestions;
    ValueEventListener eventListenerForAnswers;

    int actual_questions_size;
    int actual_answers_size;
    /**
     * Both flags are reset to false in onCreate and each is set only by its own listener;
     * checkIfStart needs both.
     */
    boolean answers_downloaded;
    boolean questions_downloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_checker);

        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.
                FLAG_FULLSCREEN);

        // default font properties
        alicem_font_regular = Typeface.createFromAsset(this.getAssets(), "fonts/brandonregular.ttf");
        alicem_font_medium = Typeface.createFromAsset(this.getAssets(), "fonts/brandonmedium.ttf");
        alicem_font_bold = Typeface.createFromAsset(this.getAssets(), "fonts/brandonbold.ttf");

        cur_session = new Session(this);

        //FONT ADJUST
        status_txt = findViewById(R.id.loby_status_txt_uc);
        status_txt.setTypeface(alicem_font_bold);
        status_txt.setText("İçerik yükleniyor");

        // Start ripple animation
        rippleBackground = findViewById(R.id.rippleBackgroundParent_uc);
        rippleBackground.startRippleAnimation();

        my_img = findViewById(R.id.loby_my_img_uc);

        loadPlayerImg();

        questions_downloaded = false;
        answers_downloaded = false;

        // Lists that already hold entries, for example from an earlier pass through this screen or
        // from UpdateCheckerWebActivity, skip the database entirely.
        if (!(QAResources.answers.size() == 0) && !(QAResources.questions.size() == 0)) {
            goStraightToGame();
        } else {
            // The order matters: references and listeners must exist before they are joined, or
            // the add calls would receive null.
            setRefs();
            setEventListeners();
            associateRefsWithEventListeners();
        }
    }

    private void setRefs() {
        answers_ref = FirebaseDatabase.getInstance().getReference("ANSWERS_LIST");
        questions_ref = FirebaseDatabase.getInstance().getReference("QUESTIONS_LIST");
    }

    private void setEventListeners() {
        eventListenerForAnswers = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot value is taken as a list of strings and replaces
                // QAResources.answers as a whole.
                ArrayList<String> actual_answers = (ArrayList<String>) dataSnapshot.getValue();
                System.out.println("UpdateCheckerActivity downloaded " + String.valueOf(actual_answers.size()) + " answers");
                QAResources.answers = actual_answers;
                answers_downloaded = true;
                // The two listeners can fire in either order, so checking here lets the first one
                // wait for the other list.
                checkIfStart();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only the message changes; the listeners stay attached and nothing navigates
                // away.
                status_txt.setText("İçerik yüklenemedi");
            }
        };

        eventListenerForQuestions = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<String> actual_questions = (ArrayList<String>) dataSnapshot.getValue();
                System.out.println("UpdateCheckerActivity downloaded " + String.valueOf(actual_questions.size()) + " questions");
                QAResources.questions = actual_questions;
                questions_downloaded = true;
                checkIfStart();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                status_txt.setText("İçerik yüklenemedi");
            }
        };
    }

    private void associateRefsWithEventListeners() {
        // A value listener fires once with the current data and again on every later change until
        // it is removed.
        answers_ref.addValueEventListener(eventListenerForAnswers);
        questions_ref.addValueEventListener(eventListenerForQuestions);
    }

    private void checkIfStart() {
        if (questions_downloaded && answers_downloaded) {
            start();
        }
    }

    private void start() {
        System.out.println("UpdateCheckerActivity starting game");
        // Detaching first stops a later change to either list from running start a second time.
        removeEventListeners();

        Intent i = new Intent(UpdateCheckerActivity.this, ProfileActivity.class);

        // CLEAR TOP AND START THE PROFILE SCREEN
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // CLEAR_TOP removes any activities above an existing ProfileActivity in the task.
        startActivity(i);

        // kill the UpdateCheckerActivity
        finish();
    }

    private void removeEventListeners() {
        // On the path through goStraightToGame the references are never set, yet onDestroy still
        // calls this; the empty catches absorb the resulting exception.
        try {
            answers_ref.removeEventListener(eventListenerForAnswers);
        } catch (Exception e) {
        }

        try {
            questions_ref.removeEventListener(eventListenerForQuestions);
        } catch (Exception e) {
        }
    }

    /** Leaving before both lists arrive removes the listeners too, so neither can open ProfileActivity later. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeEventListeners();
    }

    /**
     * The same hand-off as start, but on this path no listeners were ever attached.
     */
    private void goStraightToGame() {
        Intent i = new Intent(UpdateCheckerActivity.this, ProfileActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);

        // kill the UpdateCheckerActivity
        finish();
    }

    private void loadPlayerImg() {
        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(), cur_session, my_img);
    }
}
