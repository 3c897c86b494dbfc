/*
 * Shows the player's eleven achievements in a list and marks which ones they have earned. onCreate
 * sets the layout, and goes back to MainActivity if that fails. It then shows a blocking progress
 * dialog, loads or hides a banner ad, and attaches a listener to the user's achievements node in
 * Firebase Realtime Database. Each data callback parses the stored comma-separated IDs into
 * achievedList. prepareList then builds the fixed titles, texts and pictures, pairs them by index
 * into Achievement objects and sets a fresh adapter on the ListView. onDestroy detaches that
 * listener and releases the click-sound player.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class AchievementsActivity extends Activity {

    TextView header;

    MediaPlayer mediaPlayer;

    ProgressDialog progressDialog;
    /**
     * Read for hide_ads, firebase_uid and voiceOn, and written on the layout failure path to store
     * error_flag.
     */
    Session cur_session;

    //achievements list
    ArrayList<String> achievedList;
    /**
     * titleList, explanationList and imagesList run in parallel: entry i of each describes the
     * achievement whose stored ID is i+1.
     */
    ArrayList<String> titleList;
    ArrayList<String> explanationList;
    ArrayList<Drawable> imagesList;
    /**
     * The list the adapter reads; onDataChange empties it and prepareList fills it again on every
     * database update.
     */
    ArrayList<Achievement> achievementsList;

    /**
     * Kept as fields so onDestroy can detach exactly this listener from exactly this reference.
     */
    DatabaseReference cur_achievements_ref;
    ValueEventListener eventListener_for_achievements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Created before setContentView because the failure path below writes error_flag through
        // it.
        cur_session = new Session(this);

        try{
            setContentView(R.layout.activity_achievements);
        }catch (Exception e){
            // If the layout cannot be inflated, a marker is pushed under ERROR; push adds a new
            // unique child, so repeated reports do not overwrite each other.
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference errorRef = database.getReference("ERROR");
            DatabaseReference push_erorRef = errorRef.push();
            push_erorRef.setValue("ACHIEVEMENTSACTIVITY MEM");

            cur_session.setItem("error_flag", "ERROR_NO_GOLD");
            Intent intento = new Intent(this, MainActivity.class);
            intento.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clears activities above MainActivity
            this.startActivity(intento);
            this.finish();
            // Returning here stops onCreate before any findViewById call on a layout that was
            // never set.
            return;
        }

        // These lists must exist before the listener is attached, since its first callback clears
        // and fills them.
        achievedList = new ArrayList<String>();
        titleList = new ArrayList<String>();
        explanationList = new ArrayList<String>();
        imagesList = new ArrayList<Drawable>();
        achievementsList = new ArrayList<Achievement>();


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Yükleniyor");
        // prepareList dismisses this dialog, or a failed read does, so it stays up until the first
        // database callback arrives.
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progressDialog.show();

        AdView achievements_activity_ad_view = findViewById(R.id.adView);

        boolean hide_ads = cur_session.getHideAds();

        // With ads hidden, no ad is requested and the banner area is only painted dark grey (40,
        // 40, 40).
        if(hide_ads == false) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000"); // APP KEY
            AdRequest adRequest = new AdRequest.Builder().build();
            achievements_activity_ad_view.loadAd(adRequest);
        }
        else{
            achievements_activity_ad_view.setBackgroundColor(Color.rgb(40, 40, 40));
        }

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference users_ref = database.getReference("USERS");
        // The value at USERS/<firebase_uid>/achievements is read as a single String of IDs.
        cur_achievements_ref = users_ref.child(cur_session.getItem("firebase_uid")).child("achievements");

        eventListener_for_achievements = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs again on each change while the screen is open: the lists are built anew.
                achievedList.clear();
                titleList.clear();
                explanationList.clear();
                imagesList.clear();
                achievementsList.clear();
                try {
                    String achievements = dataSnapshot.getValue(String.class);
                    System.out.println("ACHIEVEMENTS_FOUND : " + achievements);
                    // Example: a stored "1,3" gives achievedList ["1","3"], which marks Zuckerberg
                    // (index 0) and Çaylak (index 2) as earned. Parts are not trimmed, so "1, 3"
                    // would give " 3", which matches no ID.
                    String[] splitted = achievements.split(",");
                    for(int i=0; i < splitted.length; i++){
                        achievedList.add(splitted[i]);
                    }

                } catch (Exception e) {
                    // no achievements, well darn
                }

                // If the value is absent, is not a String or fails to parse, the exception is
                // swallowed and achievedList stays empty, so all eleven achievements show as not
                // earned.
                prepareList(); // goes to prepare the list

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the dialog is dismissed and a toast is shown; prepareList never
                // runs, so the list stays empty.
                progressDialog.dismiss();
                Toast.makeText(AchievementsActivity.this, "Başarılar yüklenemedi.", Toast.LENGTH_SHORT).show();
            }
        };
        // The listener fires once with the current value and then on every change, until onDestroy
        // removes it.
        cur_achievements_ref.addValueEventListener(eventListener_for_achievements);



        Typeface alicem_font_regular= Typeface.createFromAsset(getAssets(),"fonts/brandonregular.ttf");
        Typeface alicem_font_medium = Typeface.createFromAsset(getAssets(), "fonts/brandonmedium.ttf");
        Typeface alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");

        header = findViewById(R.id.bildirimler_header_text);
        header.setText("BAŞARI");

        header.setTypeface(alicem_font_bold);

        setMyPicture();

        // One player serves every tap of the back image; onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.select);

        ImageView back_img = findViewById(R.id.notifications_back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click plays only when voiceOn is "Y"; seekTo(0) rewinds the sound so each
                // tap plays it from the start.
                if(cur_session.getItem("voiceOn").equals("Y")) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                finish();
            }
        });

    }

    private void setMyPicture(){
        ImageView profile_picture = findViewById(R.id.notif_my_img);
        // Loads the player's own photo into the header image, using the current session.
        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(), cur_session, profile_picture);
    }

    /**
     * Appends to all four lists, so it depends on onDataChange clearing them first; without that,
     * achievementsList would grow by eleven entries on every update.
     */
    public void prepareList(){
        titleList.add("Zuckerberg");
        titleList.add("Mavi Kuş");
        titleList.add("Çaylak"); // 5
        titleList.add("Çırak"); // 25
        titleList.add("Usta"); // 100
        titleList.add("İmparator"); // 500
        titleList.add("Şanslı"); // 5 pespe
        titleList.add("İstikrarlı"); // 25 pespe
        titleList.add("Yenilmez"); // 50 pespe
        titleList.add("Godoman"); // 500 altın
        titleList.add("Armatör"); // 1000 altın

        explanationList.add("Facebook ile bağlandın");
        explanationList.add("Twitter ile bağlandın");
        explanationList.add("5 oyun kazandın");
        explanationList.add("25 oyun kazandın");
        explanationList.add("100 oyun kazandın");
        explanationList.add("500 oyun kazandın");
        explanationList.add("Peşpeşe 5 oyun kazandın");
        explanationList.add("Peşpeşe 25 oyun kazandın");
        explanationList.add("Peşpeşe 50 oyun kazandın");
        explanationList.add("500 altın biriktirdin");
        explanationList.add("1000 altın biriktirdin");

        imagesList.add(getResources().getDrawable(R.drawable.facebook_ile_giris_yaptin));
        imagesList.add(getResources().getDrawable(R.drawable.twitter_ile_giris_yaptin));
        imagesList.add(getResources().getDrawable(R.drawable.bes_oyun_kazandin));
        imagesList.add(getResources().getDrawable(R.drawable.yirmibes_oyun_kazandin));
        imagesList.add(getResources().getDrawable(R.drawable.yuz_oyun_kazandin));
        imagesList.add(getResources().getDrawable(R.drawable.besyuz_oyun_kazandin));
        imagesList.add(getResources().getDrawable(R.drawable.pespese_bes_oyun_kazandin));
        imagesList.add(getResources().getDrawable(R.drawable.pespese_yirmibes_oyun_kazandin));
        imagesList.add(getResources().getDrawable(R.drawable.pespese_elli_oyun_kazandin));
        imagesList.add(getResources().getDrawable(R.drawable.besyuz_altin_biriktirdin));
        imagesList.add(getResources().getDrawable(R.drawable.bin_altin_biriktirdin));

        // The bound 11 equals the number of entries added to each list above, and IDs are 1-based.
        // For example, i=9 is Godoman, which is marked earned only when achievedList holds "10".
        for(int i=0; i < 11; i++){
            if(achievedList.contains(String.valueOf(i+1))){
                achievementsList.add(new Achievement( titleList.get(i), explanationList.get(i), true, imagesList.get(i) ));
            }
            else {
                achievementsList.add(new Achievement( titleList.get(i), explanationList.get(i), false, imagesList.get(i) ));
            }
        }

        ListView listView = findViewById(R.id.achievemets_list);
        // A new adapter is built on each call, so the ListView always shows the freshly rebuilt
        // achievementsList.
        listView.setAdapter(new AchievementsAdapter(this, achievementsList));

        try {
            // The dialog is closed only if still showing, and any exception from dismiss is
            // ignored.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception e){}
    }

    @Override
    public void onBackPressed(){
        // Closes the screen without the click sound that the back image plays.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are null when the layout failed and onCreate returned early.
        if(cur_achievements_ref != null) {
            // Detaching stops database callbacks from running prepareList on a destroyed activity.
            cur_achievements_ref.removeEventListener(eventListener_for_achievements);
        }
        if(mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
