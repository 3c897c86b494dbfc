package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * The player's hub after content is loaded: photo, name and coins, the banner, and the entries
 * that open every other screen. The statics are read by the screens and helpers it starts.
 */
public class ProfileActivity extends Activity {

    public static AdView mAdView;
    public static ArrayList<Notification> notifications = new ArrayList<Notification>();
    public static ProgressDialog joinGameProgressDialog;
    public static int monitor = R.drawable.monitor;
    public static Context profileActivityContext;
    public static Session staticSession;

    Typeface alicem_font_regular;
    Typeface alicem_font_medium;
    Typeface alicem_font_bold;

    ImageView my_img;
    TextView name_txt;
    TextView coin_txt;
    GridView grid;
    Dialog select_play_mode_popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile);

        alicem_font_regular = Typeface.createFromAsset(getAssets(), "fonts/brandonregular.ttf");
        alicem_font_medium = Typeface.createFromAsset(getAssets(), "fonts/brandonmedium.ttf");
        alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");

        profileActivityContext = this;
        staticSession = new Session(this);
        joinGameProgressDialog = new ProgressDialog(this);

        my_img = (ImageView) findViewById(R.id.profile_my_img);
        name_txt = (TextView) findViewById(R.id.profile_name_txt);
        coin_txt = (TextView) findViewById(R.id.profile_coin_txt);
        grid = (GridView) findViewById(R.id.profile_grid);
        name_txt.setTypeface(alicem_font_bold);
        coin_txt.setTypeface(alicem_font_medium);
        grid.setAdapter(new ImageAdapter(this));
        // The grid holds oyna, guncel, basari and kazan, in ImageAdapter's order.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    showPlayModePopup();
                }
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        new ProfileActivityLoader(this).execute();
    }

    void showPlayModePopup() {
        select_play_mode_popup = new Dialog(this);
        select_play_mode_popup.setContentView(R.layout.play_mode_popup);
        select_play_mode_popup.show();
    }

    /**
     * Coins change in games and in the market, so the header is read again on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(), staticSession, my_img);
        name_txt.setText(staticSession.getItem("name"));
        coin_txt.setText(staticSession.getItem("coin_count"));
    }
}
