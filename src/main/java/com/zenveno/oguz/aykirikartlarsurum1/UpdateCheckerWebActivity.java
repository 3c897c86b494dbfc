/*
 * Splash screen that fills QAResources from two plain-text resources under CONTENT_URL, one
 * question or answer per line, and then opens ProfileActivity. If both lists already have entries
 * it goes on at once; otherwise a background thread downloads QUESTIONS and then ANSWERS,
 * publishes them only after both reads finish, and posts the screen change back to the main
 * thread. Any exception during the download sends the user to UpdateCheckerActivity instead, which
 * fills the same QAResources lists from the Firebase database.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.skyfishjy.library.RippleBackground;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class UpdateCheckerWebActivity extends AppCompatActivity {

    /** Where QUESTIONS and ANSWERS are read from; the start and the tests point it at this machine. */
    public static String CONTENT_URL = "https://content.example/";

    Typeface alicem_font_regular;
    Typeface alicem_font_medium;
    Typeface alicem_font_bold;

    TextView status_txt;
    RippleBackground rippleBackground;

    ImageView my_img;

    Session cur_session;

    /**
     * Filled by the download thread and then handed to QAResources as the same objects.
     */
    ArrayList<String> questions;
    ArrayList<String> answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_checker_web);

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

        // Content already loaded: skip the download
        if (QAResources.questions != null && QAResources.answers != null && QAResources.questions.size() > 0 && QAResources.answers.size() > 0) {
            goStraightToGame();
            // Returning here stops the download thread from starting after finish().
            return;
        }

        // New lists on each onCreate, so lines from an earlier attempt never mix in.
        questions = new ArrayList<String>();
        answers = new ArrayList<String>();

        // The reads run on a thread of their own, so a slow or stalled network cannot freeze the
        // screen; the screen moves on from the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // [1] READ QUESTIONS
                    URL url_questions = null;
                    // A malformed CONTENT_URL throws here and goes to the fallback in the catch
                    // below.
                    url_questions = new URL(CONTENT_URL + "QUESTIONS");
                    // try-with-resources closes the stream even when a read fails partway.
                    try (BufferedReader bufferedReader_questions = new BufferedReader(new InputStreamReader(url_questions.openStream()))) {
                        String question_line;
                        while ((question_line = bufferedReader_questions.readLine()) != null) {
                            // Turns the two characters backslash and n into a real line break, so
                            // one stored line can hold a multi-line entry: the text a\nb becomes a
                            // and b on separate lines.
                            question_line = question_line.replace ("\\n", "\n");
                            questions.add(question_line);
                        }
                    }

                    // [2] READ ANSWERS
                    URL url_answers = null;
                    // Answers are read only after every question line has been read; a failure in
                    // either read skips all the steps below.
                    url_answers = new URL(CONTENT_URL + "ANSWERS");
                    try (BufferedReader bufferedReader_answers = new BufferedReader(new InputStreamReader(url_answers.openStream()))) {
                        String answers_line;
                        while ((answers_line = bufferedReader_answers.readLine()) != null) {
                            answers_line = answers_line.replace ("\\n", "\n");
                            answers.add(answers_line);
                        }
                    }

                    // The lists are published only here, after both reads, so a failure partway
                    // leaves QAResources as it was for the fallback screen to check.
                    QAResources.questions = questions;
                    QAResources.answers = answers;

                    // If either resource had no lines, neither start nor the fallback runs and the
                    // loading screen stays up.
                    if (QAResources.questions != null && QAResources.answers != null && QAResources.questions.size() > 0 && QAResources.answers.size() > 0) {
                        // startActivity and finish are posted to the main thread because this code
                        // runs on the download thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                start();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception from a bad address, the network or a read ends up here; the
                    // fallback opens UpdateCheckerActivity with CLEAR_TOP and closes this screen.
                    System.out.println("ASDFG");
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(UpdateCheckerWebActivity.this, UpdateCheckerActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    private void loadPlayerImg() {
        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(), cur_session, my_img);
    }

    private void goStraightToGame() {
        System.out.println("ASDFG OK");
        Intent i = new Intent(UpdateCheckerWebActivity.this, ProfileActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        // kill the UpdateCheckerWebActivity
        finish();
    }

    /**
     * Reached only through runOnUiThread from the download thread, after both lists are published.
     */
    private void start() {
        System.out.println("ASDFG OK");
        Intent i = new Intent(UpdateCheckerWebActivity.this, ProfileActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        // kill the UpdateCheckerWebActivity
        finish();

    }
}
