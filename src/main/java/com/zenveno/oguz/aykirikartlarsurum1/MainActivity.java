/*
 * Login screen that offers Twitter, Facebook and anonymous sign-in, plus a help button that opens
 * a video link. A click stores the choice in method and fades out every other option. When the
 * shared fadeOut animation ends, its callback hides those views and creates an
 * AuthenticationManager of type "TWT", "FB" or "ANON" before calling authenticate.
 * onActivityResult passes results to the Facebook callback manager or the Twitter auth client,
 * both held statically in AuthenticationManager, according to its static type. Every onResume
 * shows all options again, and if Firebase already has a signed-in user it moves on to
 * UpdateCheckerWebActivity.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends Activity {

    //TWITTER:
    private static final String TWITTER_KEY ="YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";



    /**
     * Stores the chosen option as 0 for none, 1 for Twitter, 2 for Facebook and 3 for anonymous;
     * the fadeOut end callback reads it.
     */
    int method;
    /**
     * This static field is set again from the layout on every onCreate.
     */
    public static LoginButton facebook_login_button;
    Animation fadeOut;

    AuthenticationManager myAuthManager;
    RelativeLayout facebook;
    RelativeLayout anon;
    RelativeLayout twitter;
    RelativeLayout question;
    TextView girisYontemi;

    /**
     * This static field is replaced on every onCreate.
     */
    public static Session session;

    /**
     * It is set only to true in this class, so the first back press shows a toast and every later
     * press finishes the activity.
     */
    boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        method = 0;
        // Fabric is initialised with the Twitter config before any Twitter sign-in can start.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Fades from fully opaque to transparent, beginning after a 100 ms offset and lasting 1000
        // ms.
        fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(100);
        fadeOut.setDuration(1000);

        fadeOut.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation anim){}
            @Override
            public void onAnimationRepeat(Animation anim) {}
            @Override
            public void onAnimationEnd(Animation anim)
            {

                // Without fillAfter the faded views would reappear after the animation, so they
                // are hidden here. For example, with method 1 only the Twitter option stays
                // visible while its sign-in runs.
                if(method==1) {

                    facebook.setVisibility(View.INVISIBLE);
                    anon.setVisibility(View.INVISIBLE);
                    girisYontemi.setVisibility(View.INVISIBLE);
                    question.setVisibility(View.INVISIBLE);
                    myAuthManager = new AuthenticationManager("TWT", MainActivity.this);
                    myAuthManager.authenticate();
                }
                if(method==2) {

                    twitter.setVisibility(View.INVISIBLE);
                    anon.setVisibility(View.INVISIBLE);
                    girisYontemi.setVisibility(View.INVISIBLE);
                    question.setVisibility(View.INVISIBLE);
                    myAuthManager = new AuthenticationManager("FB", MainActivity.this);
                    myAuthManager.authenticate();
                }

                if(method==3) {

                    twitter.setVisibility(View.INVISIBLE);
                    facebook.setVisibility(View.INVISIBLE);
                    girisYontemi.setVisibility(View.INVISIBLE);
                    question.setVisibility(View.INVISIBLE);
                    myAuthManager = new AuthenticationManager("ANON", MainActivity.this);
                    myAuthManager.authenticate();
                }

            }

        });

        // Created before the layout, and stored in the static session field.
        session = new Session(this);

        //facebook initialize
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());

        // Inflated after the Facebook SDK initialisation above, because the layout contains the
        // Facebook LoginButton.
        setContentView(R.layout.activity_main);

        facebook_login_button = findViewById(R.id.fb_login_button);

        Typeface alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");
        girisYontemi = findViewById(R.id.girisyontemitxt);
        girisYontemi.setText("Giriş yöntemi");

        girisYontemi.setTypeface(alicem_font_bold);

        facebook = findViewById(R.id.mainfacebook);
        twitter = findViewById(R.id.maintwitter);
        anon = findViewById(R.id.mainanonim);
        question = findViewById(R.id.mainquestion);

        facebook.setClickable(true);
        twitter.setClickable(true);
        anon.setClickable(true);
        question.setClickable(true);

        twitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The clicked option is not animated, so it stays on screen.
                method = 1;
                facebook.startAnimation(fadeOut);
                anon.startAnimation(fadeOut);
                girisYontemi.startAnimation(fadeOut);
                question.startAnimation(fadeOut);

            }

        });


        facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                method = 2;
                twitter.startAnimation(fadeOut);
                anon.startAnimation(fadeOut);
                girisYontemi.startAnimation(fadeOut);
                question.startAnimation(fadeOut);

            }

        });

        anon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                method = 3;
                facebook.startAnimation(fadeOut);
                twitter.startAnimation(fadeOut);
                girisYontemi.startAnimation(fadeOut);
                question.startAnimation(fadeOut);


            }

        });

        question.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Opens the help link in whatever app handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=diOdkUwKP90&t"));
                startActivity(browserIntent);

            }

        });

    }

    @Override
    public void onDestroy(){

        super.onDestroy();

    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onResume() {

        super.onResume();
        // Undoes the hiding done by an earlier sign-in attempt, so returning to this screen shows
        // every option again.
        facebook.setVisibility(View.VISIBLE);
        anon.setVisibility(View.VISIBLE);
        twitter.setVisibility(View.VISIBLE);
        question.setVisibility(View.VISIBLE);
        girisYontemi.setVisibility(View.VISIBLE);

        // Runs after the views are restored, so a signed-in user leaves this screen at once.
        checkIfLoggedIn();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Each branch runs only for the provider whose type is stored, and any exception while
            // forwarding shows a toast.
            if(AuthenticationManager.type.equals("FB")) {

                AuthenticationManager.callbackManager.onActivityResult(requestCode, resultCode, data);

            }

            if(AuthenticationManager.type.equals("TWT")) {

                AuthenticationManager.twitterAuthClient.onActivityResult(requestCode, resultCode, data);

            }

        } catch (Exception e) {

            Toast.makeText(this, "Birtakım hatalar meydana geldi :(", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void onBackPressed() {

        if (backPressed) {

            finish();

        } else {

            Toast.makeText(this, "Çıkmak için bir kez daha basın", Toast.LENGTH_LONG).show();
            backPressed = true;

        }

    }

    public void checkIfLoggedIn(){

        try {

            FirebaseUser currentUser  = FirebaseAuth.getInstance().getCurrentUser();
            if (currentUser  != null) {

                Intent i = new Intent(this, UpdateCheckerWebActivity.class);
                // The activity also finishes, so back does not return to the login screen.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            }

        }catch(Exception e){

            //ignore

        }

    }

}
