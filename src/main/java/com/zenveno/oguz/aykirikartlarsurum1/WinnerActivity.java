/*
 * Shows who won a finished game, using the winner_type and winner_id extras from the launching
 * Intent, and updates the local player's counters to match. A bot winner is shown from Bot data,
 * and the local player's streak is reset. A human winner's name and photo are read from
 * USERS/winner_id while a progress dialog is shown. If that winner is the local player, the coin,
 * streak and win counters go up both in Session and in Firebase; otherwise the streak is reset.
 * Every path reports COMPLET, then a WIN or LOOSE action, and writes a timestamp to
 * GAME_FINISH_LOGS.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WinnerActivity extends Activity {

    /**
     * Created only when the session does not hide ads; otherwise it stays null.
     */
    InterstitialAd mInterstitialAd;

    Session session;
    String winner_id,winner_type;
    TextView shimmer_text_view;
    RelativeLayout arin;
    ImageView winner_img;
    boolean started;
    ImageView anasayfaya_don;
    ProgressDialog pg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        session = new Session(this);

        // The ad request starts before the layout is set. The ad is shown on top of this screen
        // whenever it finishes loading.
        if(!session.getHideAds()){
            handleInterstatial();
        }

        setContentView(R.layout.activity_winner);

        try {
            // COMPLET is reported for every finished game, before the win or loss is known. A
            // failure is printed and does not stop the screen.
            DailyCompetitionsUtils dailyCompetitionsUtilsComplet = new DailyCompetitionsUtils();
            dailyCompetitionsUtilsComplet.receiveActionData(session,"COMPLET");
        } catch(Exception e){
            e.printStackTrace();
        }

        Typeface.createFromAsset(getAssets(), "fonts/brandonregular.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/brandonmedium.ttf");
        Typeface alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");
        started = false;
        arin = findViewById(R.id.rL);

        Intent intent = getIntent();
        winner_type = intent.getStringExtra("winner_type");
        winner_id = intent.getStringExtra("winner_id");

        System.out.println("WINNERACTIVITY : " + winner_type);
        System.out.println("WINNERACTIVITY : " + winner_id);



        anasayfaya_don = findViewById(R.id.anasayfaya_don);
        anasayfaya_don.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WinnerActivity.this,MainActivity.class);
                WinnerActivity.this.startActivity(i);
                WinnerActivity.this.finish();
            }
        });

        shimmer_text_view= findViewById(R.id.shimmer_tv);
        winner_img = findViewById(R.id.winner_img);
        shimmer_text_view.setTypeface(alicem_font_bold);

        // The bot branch means the local player lost to a bot. winner_id is parsed as the bot's
        // number, so a non-numeric id throws NumberFormatException.
        if(winner_type.equals("BOT")){
            Bot bot = new Bot(this,Integer.parseInt(winner_id));
            shimmer_text_view.setText(bot.getName());
            Picasso.with(this).load(bot.getImage()).placeholder(R.drawable.anon).resize(100,100).into(winner_img);
            // Losing ends the winning streak, so the count is reset both in Session and under
            // USERS/<own uid> in Firebase.
            session.setItem("consecutive_win_count","0");
            String firebase_uid = session.getItem("firebase_uid");
            FirebaseDatabase.getInstance().getReference("USERS").child(firebase_uid).child("consecutive_win_count").setValue("0");
            try {
                System.out.println("Winner Activity DailyCompetitionsUtils LOOSE start");
                DailyCompetitionsUtils dailyCompetitionsUtils = new DailyCompetitionsUtils();
                dailyCompetitionsUtils.receiveActionData(session,"LOOSE");
                System.out.println("Winner Activity DailyCompetitionsUtils LOOSE end");
            } catch(Exception e){
                System.out.println("Winner Activity DailyCompetitionsUtils LOOSE err");
                e.printStackTrace();
            }




        }else{
            // The dialog can't be cancelled; it stays up until the USERS listener either delivers
            // data or is cancelled.
            pg = new ProgressDialog(this);
            pg.setMessage("Yükleniyor");
            pg.setCancelable(false);
            pg.show();

            ValueEventListener eventListenerForHuman = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // One read is enough; removing the listener lets go of this screen.
                    FirebaseDatabase.getInstance().getReference("USERS").child(winner_id).removeEventListener(this);
                    try {
                        Player p = dataSnapshot.getValue(Player.class);
                        // Only the first space-separated word of the name is shown, so a two-word
                        // name shows just its first word.
                        String[] splitted = p.name.split(" ");
                        shimmer_text_view.setText(splitted[0]);

                        PlayerPhotoLoaderUtils.loadOtherPlayerPhoto(getApplicationContext(),p,winner_id,winner_img);

                    } catch(Exception e){
                        // Shown when the read fails, for example when the snapshot has no Player
                        // or the Player has no name; both throw inside this try.
                        shimmer_text_view.setText("aykırı_kck");
                    }

                    try{
                        // The dismiss is guarded, so a dialog already closed, or a screen already
                        // gone, does not crash the callback.
                        if(pg.isShowing()){
                            pg.dismiss();
                        }
                    }catch(Exception e){
                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    try{
                        pg.dismiss();
                    }catch(Exception e){
                    }
                }
            };
            FirebaseDatabase.getInstance().getReference("USERS").child(winner_id).addValueEventListener(eventListenerForHuman);
            // This checks whether the human winner is the local player. The rewards below are
            // written under both winner_id and firebase_uid, which are the same id on this path.
            if(session.getItem("firebase_uid").equals(winner_id)){
                try {
                    DailyCompetitionsUtils dailyCompetitionsUtils = new DailyCompetitionsUtils();
                    dailyCompetitionsUtils.receiveActionData(session,"WIN");
                } catch(Exception e){
                    e.printStackTrace();
                }
                // Shows a custom layout as a long toast in the top-right corner, to announce the
                // win.
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.win_info, (ViewGroup) findViewById(R.id.win_info_root));

                Toast toast = new Toast(this);
                toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
                //coin sayısını, islem yaptiysa, buraya yaz
                int cur_coin_count = Integer.parseInt(session.getItem("coin_count")) + 10;
                session.setItem("coin_count",String.valueOf(cur_coin_count));

                // The streak grows by one, for example "2" becomes "3", and the same string is
                // stored in Session and in Firebase.
                int pespese = Integer.parseInt(session.getItem("consecutive_win_count")) + 1;
                session.setItem("consecutive_win_count",String.valueOf(pespese));
                FirebaseDatabase.getInstance().getReference("USERS").child(winner_id).child("coin_count").setValue(String.valueOf(cur_coin_count));
                FirebaseDatabase.getInstance().getReference("USERS").child(winner_id).child("consecutive_win_count").setValue(String.valueOf(pespese));

                //win count below
                int cur_win_count_int = Integer.parseInt(session.getItem("win_count")) + 1;
                session.setItem("win_count", String.valueOf(cur_win_count_int));
                String firebaseUID = session.getItem("firebase_uid");
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("USERS");
                databaseReference.child(firebaseUID).child("win_count").setValue(String.valueOf(cur_win_count_int));

            } else{
                try {
                    System.out.println("Winner Activity DailyCompetitionsUtils LOOSE start");
                    DailyCompetitionsUtils dailyCompetitionsUtils = new DailyCompetitionsUtils();
                    dailyCompetitionsUtils.receiveActionData(session,"LOOSE");
                    System.out.println("Winner Activity DailyCompetitionsUtils LOOSE end");
                } catch(Exception e){
                    System.out.println("Winner Activity DailyCompetitionsUtils LOOSE err");
                    e.printStackTrace();
                }


                // Losing to another human also resets the streak, locally and in Firebase.
                session.setItem("consecutive_win_count","0");
                String firebase_uid = session.getItem("firebase_uid");
                FirebaseDatabase.getInstance().getReference("USERS").child(firebase_uid).child("consecutive_win_count").setValue("0");
            }
        }


        // The game-finish log is written on every branch, right after the result handling above.
        logThis();


    }

    public void handleInterstatial(){
        System.out.println("WINNER ACTIVITY HANDLEINTERSTATIAL CALLED");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


        AdRequest adRequestInter = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequestInter);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("WINNER ACTIVITY AD LOADED");

                // The interstitial is shown as soon as it loads, with no further check.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                System.out.println("WINNER ACTIVITY AD FAILED TO LOAD: " + String.valueOf(errCode));
            }
        });
    }

    public void logThis(){
        // Produces a local timestamp string such as one ending in _140509 for 14:05:09. push()
        // stores each one under a new child key, so earlier entries are kept.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        FirebaseDatabase.getInstance().getReference("GAME_FINISH_LOGS").push().setValue(currentDateandTime);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // started becomes true the first time the window gains focus and stays true after that.
        if(hasFocus && !started){
            started = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and finishes this screen, instead of returning to the previous
        // activity.
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * Scales a bitmap drawable to 30% of its size, truncating to int. For example, 200x150 becomes
     * 60x45. Any other Drawable type fails the cast with ClassCastException.
     */
    public Drawable resize(Drawable dr){
        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int dstWidth = (int) (srcWidth * 0.3f);
        int dstHeight = (int) (srcHeight * 0.3f);
        Bitmap b = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        return new BitmapDrawable(getResources(), b);
    }

}
