/*
 * Shows the main menu screen: a header, the player's photo, an optional banner ad and six rows
 * (Facebook, Twitter, mail, YouTube, sound toggle, logout) that fade in one after another.
 * onCreate reads the Session for the ad setting and the "voiceOn" flag, hides every row and then
 * starts a chain of six alpha animations; each animation's end listener makes its row visible and
 * starts the next row's animation. The same "voiceOn" item decides whether clickSound plays and
 * which speaker icon is shown, and the sound row writes it back. The back arrow and the system
 * back button both return to ProfileActivity. Logout, after confirmation, clears the session,
 * signs out of Firebase and opens MainActivity.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;

public class MenuActivity extends AppCompatActivity {
    /**
     * Created in onCreate and read by every click handler for "voiceOn", the ad setting and
     * logout, so it must exist before any listener is attached.
     */
    Session cur_session;
    TextView headerText;
    ImageView back_img;
    RelativeLayout rl_fb;
    RelativeLayout rl_twt;
    RelativeLayout rl_mail;
    RelativeLayout rl_youtube;
    RelativeLayout rl_audio;
    RelativeLayout rl_logout;
    ImageView menu_spekaer_image;

    /**
     * One player for the whole screen. It is created in onCreate, rewound and replayed by
     * clickSound, and released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    /**
     * Six separate animations, one per row in display order; each needs its own instance because
     * each carries a different end listener that starts the next row.
     */
    Animation fadeIn1;
    Animation fadeIn2;
    Animation fadeIn3;
    Animation fadeIn4;
    Animation fadeIn5;
    Animation fadeIn6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu);
        cur_session = new Session(this);
        AdView activity_ad_view = findViewById(R.id.adView);
        // Ads are requested only when the session does not hide them; otherwise the ad view stays
        // in the layout as a dark grey block, so the layout keeps its size either way.
        if (!cur_session.getHideAds()) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            activity_ad_view.loadAd(adRequest);
        } else {
            activity_ad_view.setBackgroundColor(Color.rgb(40, 40, 40));
        }
        // Plays the click sound used by clickSound.
        mediaPlayer = MediaPlayer.create(MenuActivity.this, R.raw.select);
        Typeface.createFromAsset(getAssets(), "fonts/brandonregular.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/brandonmedium.ttf");
        Typeface alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");
        this.headerText = findViewById(R.id.bildirimler_header_text);
        headerText.setText("MENÜ");
        this.headerText.setTypeface(alicem_font_bold);
        back_img = findViewById(R.id.notifications_back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSound();
                Intent i = new Intent(MenuActivity.this, ProfileActivity.class);
                startActivity(i);
                finish();
            }
        });
        setMyPicture();
        rl_fb = findViewById(R.id.menu_facebook);
        rl_twt = findViewById(R.id.menu_twitter);
        rl_mail = findViewById(R.id.menu_gmail);
        rl_youtube = findViewById(R.id.menu_youtube);
        rl_audio = findViewById(R.id.menu_speaker);
        rl_logout = findViewById(R.id.menu_logoff);
        menu_spekaer_image = findViewById(R.id.menu_speaker_image);
        // Only the exact value "Y" counts as sound on; "N" or any other stored value shows the off
        // icon.
        if (cur_session.getItem("voiceOn").equals("Y")) {
            menu_spekaer_image.setImageResource(R.drawable.menu_speaker_on_ico);
        } else {
            menu_spekaer_image.setImageResource(R.drawable.menu_speaker_off_ico);
        }
        // Rows start invisible and become visible only in their animation's end listener, so they
        // appear strictly in chain order.
        rl_fb.setVisibility(RelativeLayout.INVISIBLE);
        rl_twt.setVisibility(RelativeLayout.INVISIBLE);
        rl_mail.setVisibility(RelativeLayout.INVISIBLE);
        rl_mail.setVisibility(RelativeLayout.INVISIBLE);
        rl_youtube.setVisibility(RelativeLayout.INVISIBLE);
        rl_audio.setVisibility(RelativeLayout.INVISIBLE);
        rl_logout.setVisibility(RelativeLayout.INVISIBLE);

        fadeIn1 = new AlphaAnimation(0.0f , 1.0f);
        fadeIn1.setInterpolator(new DecelerateInterpolator());
        fadeIn1.setDuration(350);
        // Only the first animation has a start offset. Total timing: 200 ms delay plus six 350 ms
        // fades, so the logout row appears about 200 + 6 × 350 = 2300 ms after onCreate.
        fadeIn1.setStartOffset(200);
        fadeIn2 = new AlphaAnimation(0.0f , 1.0f);
        fadeIn2.setInterpolator(new DecelerateInterpolator());
        fadeIn2.setDuration(350);
        fadeIn3 = new AlphaAnimation(0.0f , 1.0f);
        fadeIn3.setInterpolator(new DecelerateInterpolator());
        fadeIn3.setDuration(350);
        fadeIn4 = new AlphaAnimation(0.0f , 1.0f);
        fadeIn4.setInterpolator(new DecelerateInterpolator());
        fadeIn4.setDuration(350);
        fadeIn5 = new AlphaAnimation(0.0f , 1.0f);
        fadeIn5.setInterpolator(new DecelerateInterpolator());
        fadeIn5.setDuration(350);
        fadeIn6 = new AlphaAnimation(0.0f , 1.0f);
        fadeIn6.setInterpolator(new DecelerateInterpolator());
        fadeIn6.setDuration(350);
        // Listeners are attached from last to first, but nothing runs until rl_fb starts fadeIn1,
        // so the chain order is fb, twt, mail, youtube, audio, logout.
        fadeIn6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_logout.setVisibility(RelativeLayout.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeIn5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_audio.setVisibility(RelativeLayout.VISIBLE);
                rl_logout.startAnimation(fadeIn6);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeIn4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_youtube.setVisibility(RelativeLayout.VISIBLE);
                rl_audio.startAnimation(fadeIn5);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeIn3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_mail.setVisibility(RelativeLayout.VISIBLE);
                rl_youtube.startAnimation(fadeIn4);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeIn2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_twt.setVisibility(RelativeLayout.VISIBLE);
                rl_mail.startAnimation(fadeIn3);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeIn1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_fb.setVisibility(RelativeLayout.VISIBLE);
                rl_twt.startAnimation(fadeIn2);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Starting this first animation sets off the whole chain through the end listeners above.
        rl_fb.startAnimation(fadeIn1);

        setOnClickListeners();
    }

    private void setOnClickListeners() {
        rl_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSound();
                // Any exception while starting the Facebook intent shows a short error toast
                // instead of crashing the menu.
                try {
                    startActivity(getOpenFacebookIntent(getApplicationContext()));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Bir hata oldu :(", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rl_twt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSound();
                startActivity(getOpenTwitterIntent());
            }
        });
        rl_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSound();
                // getOpenMailIntent opens the chooser itself, or shows the toast when no mail
                // handler was found.
                getOpenMailIntent();
            }
        });
        rl_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSound();
                startActivity(getOpenYoutubeIntent());
            }
        });
        rl_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips "voiceOn" between "Y" and "N" and updates the icon to match. No click
                // sound plays here, so the toggle is silent in both directions.
                if (cur_session.getItem("voiceOn").equals("Y")) {
                    cur_session.setItem("voiceOn", "N");
                    menu_spekaer_image.setImageResource(R.drawable.menu_speaker_off_ico);
                    Toast.makeText(MenuActivity.this, "Ses kapandı.", Toast.LENGTH_SHORT).show();

                } else {
                    cur_session.setItem("voiceOn", "Y");
                    menu_spekaer_image.setImageResource(R.drawable.menu_speaker_on_ico);
                    Toast.makeText(MenuActivity.this, "Ses açıldı.", Toast.LENGTH_SHORT).show();

                }
            }
        });
        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSound();
                showLogoutPopup();
            }
        });
    }

    private void setMyPicture() {
        ImageView profile_picture = findViewById(R.id.notif_my_img);
        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(), cur_session, profile_picture);
    }

    /**
     * Rewinding to 0 before start makes each tap play the sound from the beginning, whether the
     * last playback finished or is still running. Nothing plays when "voiceOn" is not "Y".
     */
    private void clickSound() {
        if (cur_session.getItem("voiceOn").equals("Y")) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    /**
     * getPackageInfo throws when the Facebook app is not installed, and that exception chooses the
     * web page URL. Example: with the app missing, the catch branch returns the https link, which
     * opens in a browser.
     */
    private Intent getOpenFacebookIntent(Context context) {
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/0000000000000000"));

        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplegamepage"));
        }
        return intent;
    }

    /**
     * Same check as for Facebook. Only the app link gets FLAG_ACTIVITY_NEW_TASK; the web fallback
     * is a plain ACTION_VIEW.
     */
    private Intent getOpenTwitterIntent() {
        Intent intent;
        try {
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "twitter://user?user_id=ExampleGamePage" ) );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        } catch ( Exception e ) {
            intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://twitter.com/examplegamepage" ) );
        }
        return intent;
    }

    /**
     * The "message/rfc822" type limits the chooser to apps that handle mail. The recipient,
     * subject and body are filled in beforehand. The method returns the built intent, or null when
     * no activity can handle it; the only caller shown ignores the return value.
     */
    private Intent getOpenMailIntent() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"contact@studio.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Aykırı Kartlar");
        i.putExtra(Intent.EXTRA_TEXT   , "Aykırı Kartlar harika bir oyun :)");
        try {
            startActivity(Intent.createChooser(i, "Yolla"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MenuActivity.this, "Telefonda mail programı bulamadık.", Toast.LENGTH_SHORT).show();
            i = null;
        }
        return i;
    }

    /**
     * Always a web URL, with no check for an installed app.
     */
    private Intent getOpenYoutubeIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=EXAMPLE0000"));
    }

    /**
     * Asks for confirmation before logging out; the message warns that gold, achievements,
     * purchases and all other data will be lost.
     */
    private void showLogoutPopup() {
        new AlertDialog.Builder(this)
                .setTitle("Çıkış")
                .setMessage("Çıkış yapmak istediğine emin misin? Altınların, başarıların, satın aldığın öğeler ve diğer tüm bilgilerin kaybolacak.")
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                // The local session is destroyed before the Firebase sign-out and
                                // the jump to MainActivity. Because this screen finishes, back
                                // cannot return to the menu afterwards.
                                cur_session.destroySession();
                                FirebaseAuth.getInstance().signOut();
                                Intent i = new Intent(MenuActivity.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }).setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // "No" only closes the dialog and leaves the session untouched.
                        dialog.cancel();
                    }
                }).setIcon(getResources()
                .getDrawable(R.drawable.byebye))
                .show();
    }

    /**
     * Back starts ProfileActivity explicitly and finishes this screen, rather than popping the
     * back stack.
     */
    @Override
    public void onBackPressed() {
        clickSound();
        Intent i = new Intent(MenuActivity.this, ProfileActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player; clickSound must not run after this point.
        mediaPlayer.release();
    }
}
