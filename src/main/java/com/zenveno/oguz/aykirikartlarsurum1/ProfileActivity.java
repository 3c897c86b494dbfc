/*
 * Shows the signed-in player's photo, name and coins, and sends taps either to other screens or
 * into starting a game. onCreate builds the views and wires the grid tiles and header icons. It
 * puts this activity, a new Session and a progress dialog into statics, starts the loader and the
 * push-token service, and may open the daily competition. The play-mode popup offers three paths:
 * a random game, creating a friendly game for 3 to 5 players, or joining one by code. The last two
 * come back through closePopupAndGoToFriendlyLoby or goToFriendlyLobyAfterJoinProcess, which close
 * the dialogs and open the friendly lobby. onResume then refreshes the header from the session.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The player's hub after content is loaded: photo, name and coins, the banner, and the entries
 * that open every other screen. The statics are read by the screens and helpers it starts.
 */
public class ProfileActivity extends Activity {

    public static AdView mAdView;
    /**
     * Shared list that showNotifications clears and refills on each tap, so repeated taps never
     * pile up old entries.
     */
    public static ArrayList<Notification> notifications = new ArrayList<Notification>();
    /**
     * A new dialog is made on each onCreate; the join button shows it and
     * goToFriendlyLobyAfterJoinProcess dismisses it.
     */
    public static ProgressDialog joinGameProgressDialog;
    public static int monitor = R.drawable.monitor;
    /**
     * Set in onCreate, so it points at the most recently created profile screen.
     */
    public static Context profileActivityContext;
    public static Session staticSession;

    Typeface alicem_font_medium;
    Typeface alicem_font_bold;

    ImageView my_img;
    TextView name_txt;
    TextView coin_txt;
    GridView grid;
    Dialog select_play_mode_popup;
    /**
     * Both fields are written by the last create-button tap and read back in
     * closePopupAndGoToFriendlyLoby, which takes no arguments of its own.
     */
    String friendly_game_key;
    int friendly_game_how_many_players;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile);

        alicem_font_medium = Typeface.createFromAsset(getAssets(), "fonts/brandonmedium.ttf");
        alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");

        profileActivityContext = this;
        staticSession = new Session(this);
        joinGameProgressDialog = new ProgressDialog(this);

        my_img = findViewById(R.id.profile_my_img);
        name_txt = findViewById(R.id.profile_name_txt);
        coin_txt = findViewById(R.id.profile_coin_txt);
        grid = findViewById(R.id.profile_grid);
        name_txt.setTypeface(alicem_font_bold);
        coin_txt.setTypeface(alicem_font_medium);
        grid.setAdapter(new ImageAdapter(this));
        // The grid holds oyna, guncel, basari and kazan, in ImageAdapter's order.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    showPlayModePopup();
                } else if (position == 1) {
                    startActivity(new Intent(ProfileActivity.this, GuncelNewActivity.class));
                } else if (position == 2) {
                    startActivity(new Intent(ProfileActivity.this, AchievementsActivity.class));
                } else if (position == 3) {
                    startActivity(new Intent(ProfileActivity.this, MarketActivity.class));
                }
            }
        });

        // Each of these icons only starts its screen, so the shared open helper wires them.
        open(R.id.profile_menu_img, MenuActivity.class);
        open(R.id.profile_ideas_img, SendenGelenlerActivity.class);
        open(R.id.profile_my_img, AvatarActivity.class);
        open(R.id.profile_inbox_img, InboxActivity.class);
        findViewById(R.id.profile_notifications_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotifications();
            }
        });
        findViewById(R.id.profile_daily_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDailyCompetition();
            }
        });

        mAdView = findViewById(R.id.adView);
        new ProfileActivityLoader(this).execute();
        // Signed in now: the token refresh stores this phone's push token for the uid.
        startService(new Intent(this, MyFireBaseInstanceIDService.class));

        // The daily competition pops up by itself once a day, until its award is taken.
        String last_seen = staticSession.getDailyCompetitionPopupLastSeen();
        SimpleDateFormat day_format = new SimpleDateFormat("yyyyMMdd");
        if (!staticSession.isDailyCompetitionAwardGot() && (last_seen.equals("")
                || !day_format.format(new Date(Long.parseLong(last_seen))).equals(day_format.format(new Date())))) {
            showDailyCompetition();
        }
    }

    /**
     * The screen class is final so the anonymous listener can capture it; each view gets its own
     * listener.
     */
    private void open(int view_id, final Class<?> screen) {
        findViewById(view_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, screen));
            }
        });
    }

    void showDailyCompetition() {
        // The day is recorded before the popup is built, so a popup that is just closed still
        // counts as seen and onCreate skips it for the rest of that day.
        staticSession.setDailyCompetitionPopupLastSeen();
        DailyCompetitionsUtils daily_competitions = new DailyCompetitionsUtils();
        daily_competitions.setActivity(this);
        daily_competitions.setCoinTextView(coin_txt);
        daily_competitions.showPopup(new Dialog(this), alicem_font_bold, alicem_font_medium, staticSession);
    }

    /**
     * Fills notifications, newest first, from NOTIFICATIONS/<my uid>, where GuncelNewActivity
     * stores them; NotificationsActivity opens only when there is at least one.
     */
    void showNotifications() {
        // Reads the node once with no live listener. onCancelled is empty, so a failed read shows
        // neither the screen nor the toast.
        FirebaseDatabase.getInstance().getReference("NOTIFICATIONS").child(staticSession.getItem("firebase_uid")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                notifications.clear();
                for (DataSnapshot notification : dataSnapshot.getChildren()) {
                    // Inserting at index 0 reverses the snapshot order: children A, B, C end up as
                    // C, B, A.
                    notifications.add(0, notification.getValue(Notification.class));
                }
                if (notifications.size() > 0) {
                    startActivity(new Intent(ProfileActivity.this, NotificationsActivity.class));
                } else {
                    Toast.makeText(ProfileActivity.this, "Henüz bildirim yok.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /** Called by GameKreator once every write of the new game is done. */
    public void closePopupAndGoToFriendlyLoby() {
        // Uses the key and player count saved by the most recent create tap.
        goToFriendlyLobyAfterJoinProcess(friendly_game_key, friendly_game_how_many_players);
    }

    /** Called by FriendlyGameConnector once a seat is taken in the game of that key. */
    public void goToFriendlyLobyAfterJoinProcess(String game_key, int how_many_players) {
        // If no play-mode popup was ever built, the field is null; the exception is swallowed so
        // the lobby still opens. The same goes for the progress dialog.
        try { if (select_play_mode_popup.isShowing()) select_play_mode_popup.dismiss(); } catch (Exception e) { }
        try { if (joinGameProgressDialog.isShowing()) joinGameProgressDialog.dismiss(); } catch (Exception e) { }
        // The lobby gets the game key and the seat count as extras.
        Intent i = new Intent(this, FriendlyGameLobyActivity.class);
        i.putExtra("game_key", game_key);
        i.putExtra("how_many_players", how_many_players);
        startActivity(i);
    }

    void showPlayModePopup() {
        // A new dialog replaces the field each time, so later callbacks dismiss only the latest
        // popup.
        select_play_mode_popup = new Dialog(this);
        select_play_mode_popup.setContentView(R.layout.play_mode_popup);
        // As GameNewActivity's replay: free with unlimited games, else only with the coins paid.
        select_play_mode_popup.findViewById(R.id.play_random).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger logger = new Logger(staticSession.getItem("firebase_uid"));
                // Unlimited players skip both the coin check and the payment, but their game is
                // still counted below.
                if (!staticSession.getUnlimitedRandomGame()) {
                    if (!GameUtils.canPlayAnotherGame(staticSession)) {
                        GameUtils.showAlerterForNotEnoughCoins(ProfileActivity.this, alicem_font_bold, null);
                        // Returning here leaves the popup open after the not-enough-coins alert,
                        // so the player can pick another mode.
                        return;
                    }
                    GameUtils.payForAnotherGame(staticSession, logger, coin_txt);
                }
                GameUtils.increaseGameCount(staticSession, logger);
                // The popup is dismissed before the game service and the random lobby start.
                select_play_mode_popup.dismiss();
                startService(new Intent(ProfileActivity.this, GameServiceNew.class));
                startActivity(new Intent(ProfileActivity.this, LobbyNewActivity.class));
            }
        });
        // Button index i maps to i + 3 players, so play_create_4 at i = 1 makes a 4-player game.
        int[] play_create_buttons = {R.id.play_create_3, R.id.play_create_4, R.id.play_create_5};
        for (int i = 0; i < 3; i++) {
            // A final per-iteration copy gives each listener its own count instead of the loop
            // variable.
            final int how_many_players = i + 3;
            select_play_mode_popup.findViewById(play_create_buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendly_game_how_many_players = how_many_players;
                    // Only the key is kept here; the lobby opens later from the GameKreator
                    // callback, which reads this key.
                    friendly_game_key = new GameKreator(how_many_players, ProfileActivity.this).kreateGame();
                }
            });
        }
        final EditText play_join_code = select_play_mode_popup.findViewById(R.id.play_join_code);
        select_play_mode_popup.findViewById(R.id.play_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGameProgressDialog.setMessage("Oyun aranıyor.");
                // Not cancelable, so the player cannot dismiss it while the connector searches.
                joinGameProgressDialog.setCancelable(false);
                joinGameProgressDialog.show();
                // The code is taken untrimmed at tap time and passed straight to the connector
                // thread.
                new FriendlyGameConnector(play_join_code.getText().toString(), ProfileActivity.this).start();
            }
        });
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
        // The coin count is shown exactly as the session string holds it.
        coin_txt.setText(staticSession.getItem("coin_count"));
    }
}
