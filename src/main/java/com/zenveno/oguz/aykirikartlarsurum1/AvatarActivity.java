/*
 * A full-screen screen for picking one of twelve avatar images. onCreate sets up ads (skipped when
 * the session hides them), the header, the current profile photo, a click sound and the back
 * button. loadImages then shows the twelve avatars and binds each to clickEvent with its key. A
 * tap marks that avatar with a green border, saves its key both in the Session and under
 * CUSTOM_PHOTOS/<firebase_uid> in Firebase, and shows it as the profile picture. Leaving through
 * the back image or the system Back key goes through backEvent, which keeps anonymous players here
 * until they have picked an avatar.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvatarActivity extends Activity {
    LinearLayout ll1, ll2, ll3, ll4;

    /**
     * One view per avatar, bound in loadImages; clickEvent resets all twelve borders on each tap.
     */
    CircleImageView iw_civciv, iw_elephant, iw_futurama, iw_harambe, iw_horseman;
    CircleImageView iw_kenny, iw_kitty, iw_norway, iw_pedobear, iw_rick;
    CircleImageView iw_spiderman, iw_vader;

    /**
     * Local session store, read for the ad, sound, type and uid settings and written with the
     * chosen avatar.
     */
    Session cur_session;
    /**
     * Preview of the player's current avatar; clickEvent replaces it with the picked one.
     */
    ImageView profile_picture;

    /**
     * Back button; its image changes to the done icon after the first pick.
     */
    ImageView back_img;

    /**
     * One sound instance created in onCreate, replayed from the start on each back tap and
     * released in onDestroy.
     */
    MediaPlayer mediaPlayer;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Hides the status bar for this window before the layout is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        cur_session = new Session(this);
        setContentView(R.layout.activity_avatar);

        // Looked up in both cases: it either loads an ad or is shown as a plain strip.
        AdView activity_ad_view = findViewById(R.id.adView);

        // With ads hidden, no ad is requested and the empty ad view gets a dark grey background of
        // rgb(40, 40, 40) instead.
        if(!cur_session.getHideAds()) {
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            activity_ad_view.loadAd(adRequest);
        }        else {
            activity_ad_view.setBackgroundColor(Color.rgb(40, 40, 40));
        }


        Typeface.createFromAsset(this.getAssets(), "fonts/brandonregular.ttf");
        Typeface.createFromAsset(this.getAssets(), "fonts/brandonmedium.ttf");
        // Only the bold face is kept and applied to the header.
        Typeface alicem_font_bold = Typeface.createFromAsset(this.getAssets(), "fonts/brandonbold.ttf");
        TextView header = findViewById(R.id.bildirimler_header_text);
        header.setText("AVATAR SEÇ");
        header.setTypeface(alicem_font_bold);
        
        profile_picture = findViewById(R.id.notif_my_img);
        // Fills the preview with the photo already on record before any pick is made.
        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(), cur_session, profile_picture);


        mediaPlayer = MediaPlayer.create(this, R.raw.select);


        back_img = findViewById(R.id.notifications_back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays only when the voiceOn item is exactly "Y"; seekTo(0) restarts it
                // from the beginning whether the last play is still running or has ended.
                if(cur_session.getItem("voiceOn").equals("Y")) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }

                backEvent();
            }
        });

        ll1 = findViewById(R.id.ll_1);
        ll2 = findViewById(R.id.ll_2);
        ll3 = findViewById(R.id.ll_3);
        ll4 = findViewById(R.id.ll_4);


        // Runs after setContentView, since it looks up the avatar views in this layout.
        loadImages();

    }

    /**
     * Binds the twelve avatar views, loads each drawable with the anon image as placeholder, and
     * gives each view a click listener that passes its own key. Each key must match a case in
     * clickEvent's switch for the preview to change.
     */
    private void loadImages() {
        iw_civciv = findViewById(R.id.avatar_civciv);
        iw_elephant = findViewById(R.id.avatar_elephant);
        iw_futurama = findViewById(R.id.avatar_futurama);
        iw_harambe = findViewById(R.id.avatar_harambe);
        iw_horseman = findViewById(R.id.avatar_horseman);
        iw_kenny = findViewById(R.id.avatar_kenny);
        iw_kitty = findViewById(R.id.avatar_kitty);
        iw_norway = findViewById(R.id.avatar_norway);
        iw_pedobear = findViewById(R.id.avatar_pedobear);
        iw_rick = findViewById(R.id.avatar_rick);
        iw_spiderman = findViewById(R.id.avatar_spiderman);
        iw_vader = findViewById(R.id.avatar_vader);


        // Each drawable is decoded at 100x100, which keeps the twelve bitmaps small; the anon
        // image shows while each one loads.
        Picasso.with(this).load(R.drawable.civciv).placeholder(R.drawable.anon).resize(100, 100).into(iw_civciv);
        Picasso.with(this).load(R.drawable.elephant).placeholder(R.drawable.anon).resize(100, 100).into(iw_elephant);
        Picasso.with(this).load(R.drawable.futurama).placeholder(R.drawable.anon).resize(100, 100).into(iw_futurama);
        Picasso.with(this).load(R.drawable.harambe).placeholder(R.drawable.anon).resize(100, 100).into(iw_harambe);
        Picasso.with(this).load(R.drawable.horseman).placeholder(R.drawable.anon).resize(100, 100).into(iw_horseman);
        Picasso.with(this).load(R.drawable.kenny).placeholder(R.drawable.anon).resize(100, 100).into(iw_kenny);
        Picasso.with(this).load(R.drawable.kitty).placeholder(R.drawable.anon).resize(100, 100).into(iw_kitty);
        Picasso.with(this).load(R.drawable.norway).placeholder(R.drawable.anon).resize(100, 100).into(iw_norway);
        Picasso.with(this).load(R.drawable.pedobear).placeholder(R.drawable.anon).resize(100, 100).into(iw_pedobear);
        Picasso.with(this).load(R.drawable.rick).placeholder(R.drawable.anon).resize(100, 100).into(iw_rick);
        Picasso.with(this).load(R.drawable.spiderman).placeholder(R.drawable.anon).resize(100, 100).into(iw_spiderman);
        Picasso.with(this).load(R.drawable.vader).placeholder(R.drawable.anon).resize(100, 100).into(iw_vader);


        // The key passed here is what gets stored locally and in Firebase, and it also picks the
        // preview image.
        iw_civciv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("civciv", v);
            }
        });

        iw_elephant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("elephant", v);
            }
        });

        iw_futurama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("futurama", v);
            }
        });


        iw_harambe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("harambe", v);
            }
        });

        iw_horseman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("horseman", v);
            }
        });

        iw_kenny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("kenny", v);
            }
        });

        iw_kitty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("kitty", v);
            }
        });

        iw_norway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("norway", v);
            }
        });

        iw_pedobear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("pedobear", v);
            }
        });

        iw_rick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("rick", v);
            }
        });

        iw_spiderman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("spiderman", v);
            }
        });

        iw_vader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("vader", v);
            }
        });
    }

    /**
     * Handles a tap on one avatar: resets every border to white, stores the key locally and in
     * Firebase, loads the matching drawable into the preview and paints the tapped view's border
     * green. A repeated tap overwrites the stored key with the new one.
     */
    private void clickEvent(String key, View view) {

        // tüm bordarı boşaltalpj sadece bastığımızı seçelim

        System.out.println("AvatarActivity clickEvent: " + key);


        iw_civciv.setBorderColor(Color.parseColor("#ffffff"));
        iw_elephant.setBorderColor(Color.parseColor("#ffffff"));
        iw_futurama.setBorderColor(Color.parseColor("#ffffff"));
        iw_harambe.setBorderColor(Color.parseColor("#ffffff"));
        iw_horseman.setBorderColor(Color.parseColor("#ffffff"));
        iw_kenny.setBorderColor(Color.parseColor("#ffffff"));
        iw_kitty.setBorderColor(Color.parseColor("#ffffff"));
        iw_norway.setBorderColor(Color.parseColor("#ffffff"));
        iw_pedobear.setBorderColor(Color.parseColor("#ffffff"));
        iw_rick.setBorderColor(Color.parseColor("#ffffff"));
        iw_spiderman.setBorderColor(Color.parseColor("#ffffff"));
        iw_vader.setBorderColor(Color.parseColor("#ffffff"));

        // After any pick the back button shows the done icon, and it keeps that icon for the rest
        // of this screen.
        back_img.setImageResource(R.drawable.avatardone);

        // Every caller passes one of the twelve CircleImageViews, so the cast holds.
        CircleImageView cw = (CircleImageView)view;


        // The local copy is written first; backEvent later asks the session isCustomPhotoSet.
        cur_session.setCustomPhoto(key);


        // Remote copy under CUSTOM_PHOTOS, keyed by the uid stored in the session; the write is
        // asynchronous and its result is not checked here.
        FirebaseDatabase.getInstance().getReference("CUSTOM_PHOTOS").child(cur_session.getItem("firebase_uid")).setValue(key);


        // Maps the key to the same drawable shown in the grid; a key with no case leaves the
        // preview unchanged.
        switch (key) {
            case "civciv":
                Picasso.with(this).load(R.drawable.civciv).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "elephant":
                Picasso.with(this).load(R.drawable.elephant).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "futurama":
                Picasso.with(this).load(R.drawable.futurama).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "harambe":
                Picasso.with(this).load(R.drawable.harambe).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "horseman":
                Picasso.with(this).load(R.drawable.horseman).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "kenny":
                Picasso.with(this).load(R.drawable.kenny).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "kitty":
                Picasso.with(this).load(R.drawable.kitty).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "norway":
                Picasso.with(this).load(R.drawable.norway).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "pedobear":
                Picasso.with(this).load(R.drawable.pedobear).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "rick":
                Picasso.with(this).load(R.drawable.rick).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "spiderman":
                Picasso.with(this).load(R.drawable.spiderman).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
            case "vader":
                Picasso.with(this).load(R.drawable.vader).resize(100, 100).placeholder(R.drawable.anon).into(profile_picture);
                break;
        }


        // Applied last so that only the tapped avatar keeps the green border after the reset
        // above.
        cw.setBorderColor(Color.parseColor("#abce45"));
    }

    /**
     * Sends the system Back key through the same check as the back image, so it cannot get past
     * the avatar requirement.
     */
    @Override
    public void onBackPressed() {
        backEvent();
    }

    /**
     * Anonymous players stay on this screen with a toast until they have chosen an avatar. Every
     * other type, and an anonymous player who has chosen, goes back to a new MainActivity and this
     * screen finishes.
     */
    public void backEvent() {
        if(cur_session.getItem("type").equals("ANON")) {
            if(cur_session.isCustomPhotoSet() == false) {
                Toast.makeText(this, "Henüz avatar seçimi yapmadın. Lütfen bir avatar seçimi yap.", Toast.LENGTH_SHORT).show();
            }
            else {
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }
        else {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sound player created in onCreate.
        mediaPlayer.release();
    }
}
