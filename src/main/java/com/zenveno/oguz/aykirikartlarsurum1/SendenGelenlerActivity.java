/*
 * Screen where the user writes a question or answer idea and sends it. onCreate sets up the
 * layout, ads, sounds and listeners, and keeps the send icon hidden until the text first changes.
 * The radio handler switches between question and answer mode, and a send click checks the text,
 * pushes an Idea under SENDEN_GELENLER and calls afterSendOperations. That method plays a sound
 * and shows a dialog whose button closes the screen. onDestroy frees both sound players.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

public class SendenGelenlerActivity extends AppCompatActivity {

    /**
     * qrad (radio_pirates) selects question mode and arad (radio_ninjas) selects answer mode in
     * onRadioButtonClicked.
     */
    RadioButton qrad,arad;
    /**
     * Decides whether a sent idea is typed "Q" or "A"; starts as true, matching question mode.
     */
    boolean isQuestion;
    EditText editTextQ;
    ImageView send_iw;
    Animation popin;
    /**
     * Once this becomes false nothing sets it back, so the pop-in animation plays only on the
     * first text change.
     */
    boolean send_iw_not_visible;
    Session cur_session;
    /**
     * mediaPlayer is the click sound and mediaPlayer_award plays after a send; both stay alive
     * until onDestroy.
     */
    MediaPlayer mediaPlayer;
    MediaPlayer mediaPlayer_award;

     //Basic required methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Session is created before the ad check and the sound checks, which read from it.
        cur_session = new Session(this);
        setContentView(R.layout.activity_senden_gelenler);
        AndroidBug5497Workaround.assistActivity(this);

        //Ads
        AdView activity_ad_view = findViewById(R.id.adView);
        // Ads load only when getHideAds is false; otherwise the ad area is painted dark grey
        // (40,40,40).
        if (!cur_session.getHideAds()) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            activity_ad_view.loadAd(adRequest);
        } else {
            activity_ad_view.setBackgroundColor(Color.rgb(40, 40, 40));
        }

        mediaPlayer = MediaPlayer.create(this, R.raw.select);
        mediaPlayer_award = MediaPlayer.create(this, R.raw.award);

        //Define fonts
        Typeface alicem_font = Typeface.createFromAsset(getAssets(),"fonts/brandonregular.ttf");
        Typeface alicem_font_semibold = Typeface.createFromAsset(getAssets(),"fonts/brandonmedium.ttf");
        Typeface alicem_font_bold = Typeface.createFromAsset(getAssets(),"fonts/brandonbold.ttf");

        TextView notifications_header_text = findViewById(R.id.bildirimler_header_text);
        notifications_header_text.setText("FİKİRLERİN");
        notifications_header_text.setTypeface(alicem_font_bold);

        ImageView notif_my_img = findViewById(R.id.notif_my_img);
        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(),cur_session,notif_my_img);

        ImageView notifications_back_img = findViewById(R.id.notifications_back_img);
        notifications_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Sound effect
                if (cur_session.getItem("voiceOn").equals("Y")) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                finish();
            }
        });

        qrad = findViewById(R.id.radio_pirates);
        arad = findViewById(R.id.radio_ninjas);

        qrad.setTextColor(Color.parseColor("#ffffff"));
        arad.setTextColor(Color.parseColor("#ffffff"));

        qrad.setTypeface(alicem_font_bold);
        arad.setTypeface(alicem_font_bold);

        editTextQ = findViewById(R.id.editTextQ);
        isQuestion = true;

        popin = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.popin);

        send_iw = findViewById(R.id.sendengelenler_send);
        // The send icon starts hidden and appears with the pop-in animation on the first edit.
        send_iw.setVisibility(View.INVISIBLE);
        send_iw_not_visible = true;

        editTextQ.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(send_iw_not_visible){
                    send_iw_not_visible = false;
                    send_iw.setVisibility(View.VISIBLE);
                    send_iw.startAnimation(popin);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        send_iw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    //Sound effect
                    if (cur_session.getItem("voiceOn").equals("Y")) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }
                    String giris = editTextQ.getText().toString();
                    if(giris==null){
                        Toast.makeText(SendenGelenlerActivity.this,"Metin girişi yapmadın.",Toast.LENGTH_SHORT).show();
                    }else if(giris.equals("")){
                        Toast.makeText(SendenGelenlerActivity.this,"Metin girişi yapmadın.",Toast.LENGTH_SHORT).show();
                    }else if(giris.length()<4){
                        Toast.makeText(SendenGelenlerActivity.this,"Biraz daha uzun bir fikrin yok mu?",Toast.LENGTH_SHORT).show();
                    }else{
                        // The type follows the radio mode: "Q" for a question, "A" for an answer.
                        String idea_type = "Q";
                        if(!isQuestion)idea_type = "A";
                        String token = FirebaseInstanceId.getInstance().getToken();
                        String firebase_uid = cur_session.getItem("firebase_uid");
                        Idea idea = new Idea(idea_type,firebase_uid,giris,token);
                        // push() creates a child with a new generated key, so each send adds an
                        // entry instead of overwriting one. setValue is asynchronous, so
                        // afterSendOperations runs without waiting for the write.
                        FirebaseDatabase.getInstance().getReference("SENDEN_GELENLER")
                                .push().setValue(idea);
                        afterSendOperations();
                    }
                }catch(Exception e){}
            }
        });
    }

    //Handles the radio buttons, and UI of the type of text to be sent
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // A mode change applies only to the button that is now checked. Each mode clears the text,
        // so any typed idea is lost, and restyles the card: white text on the question card, black
        // on the answer card.
        switch(view.getId()) {
            case R.id.radio_pirates:
                if (checked) {
                    isQuestion = true;
                    editTextQ.setText("");
                    editTextQ.setTextColor(Color.parseColor("#ffffff"));
                    editTextQ.setHintTextColor(Color.parseColor("#aaffffff"));
                    editTextQ.setBackground(getResources().getDrawable(R.drawable.question_card_background));
                    System.out.println("SendenGelenler: QUESTION");
                }
                break;
            case R.id.radio_ninjas:
                if (checked) {
                    isQuestion = false;
                    editTextQ.setText("");
                    editTextQ.setTextColor(Color.parseColor("#000000"));
                    editTextQ.setBackground(getResources().getDrawable(R.drawable.answer_card_background));
                    editTextQ.setHintTextColor(Color.parseColor("#aa000000"));
                    System.out.println("SendenGelenler: ANSWER");
                }
                break;
        }
    }

    /**
     * Runs after a send is queued. The dialog cannot be cancelled, so back presses and outside
     * taps are ignored, and its only button dismisses it and finishes the activity.
     */
    public void afterSendOperations() {
        if (cur_session.getItem("voiceOn").equals("Y")) {
            mediaPlayer_award.seekTo(0);
            mediaPlayer_award.start();
        }
        new AlertDialog.Builder(this)
                .setTitle("Yeni Fikir!")
                .setIcon(R.drawable.balloons)
                .setMessage("Fikirlerini bizimle paylaştığın için teşekkür ederiz!" +
                        " Fikrini en kısa sürede inceleyip oyuna eklemeye karar verirsek sana bir bildirim ve" +
                        " hediye altınlar yollayacağız :)")
                .setPositiveButton("Tamamdır", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both players; after this they cannot be used.
        mediaPlayer.release();
        mediaPlayer_award.release();
    }
}
