/*
 * Waiting screen shown while a game is being found: it starts a ripple animation, plays lobby
 * music when the session's voiceOn item is "Y", and loads the player's own photo. It listens on
 * the local broadcast action "GAME_MESSAGES", and processReceivedMessage turns each message string
 * into a status update or a move to the game, main or no-connection screen. game_loaded_flag links
 * the two ends: it is set only when the game has loaded, and onDestroy sends "lobby_ondestroy" on
 * the same action only when it is still false. Music is stopped on pause and stop, and released on
 * destroy.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.skyfishjy.library.RippleBackground;

public class LobbyNewActivity extends AppCompatActivity {

    ImageView my_img;
    RippleBackground rippleBackground;
    TextView status_txt;
    TextView status_txt2;
    MediaPlayer media_player;
    Session cur_session;
    LocalBroadcastManager broadcaster;
    /**
     * Registered in onCreate and unregistered in onDestroy through destroyReceiver.
     */
    BroadcastReceiver receiver;
    /**
     * Becomes true only on "game_loaded"; onDestroy reads it to decide whether to announce that
     * the lobby closed.
     */
    boolean game_loaded_flag;
    Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is requested before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_lobby_new);

        Typeface alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");

        game_loaded_flag = false;
        broadcaster = LocalBroadcastManager.getInstance(this);

        my_img = findViewById(R.id.loby_my_img);
        status_txt = findViewById(R.id.loby_status_txt);
        status_txt2 = findViewById(R.id.loby_status_txt2);

        status_txt.setTypeface(alicem_font_bold);
        status_txt2.setTypeface(alicem_font_bold);

        status_txt2.setVisibility(View.INVISIBLE);

        status_txt.setText("Oyun aranıyor");

        rippleBackground = findViewById(R.id.rippleBackgroundParent);
        rippleBackground.startRippleAnimation();

        cur_session = new Session(this);
        // Log entries are filed under the uid stored in the session.
        logger = new Logger(cur_session.getItem("firebase_uid"));

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Every message arrives as the "message" string extra.
                String val = intent.getStringExtra("message");
                processReceivedMessage(val);
            }
        };

        // This action is also the one onDestroy broadcasts on.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GAME_MESSAGES"));

        // When voiceOn is not "Y", media_player stays null, and stopMusic and onDestroy check for
        // that.
        if (cur_session.getItem("voiceOn").equals("Y")) {

            media_player = MediaPlayer.create(this, R.raw.lobi);
            media_player.start();

        }

        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(),cur_session,my_img);

    }

    /**
     * A null message makes startsWith throw, so the outer catch sends it to errorHandler with code
     * "1".
     */
    private void processReceivedMessage(String msg) {

        try {

            // Expected form is "server_status_wait_time,<seconds>". For example, ",12" shows "~12
            // sn", while a message with no comma throws on splitted[1] and the inner catch shows
            // dashes.
            if (msg.startsWith("server_status_wait_time")) {

                status_txt.setText("Oyun aranıyor");

                try {

                    String[] splitted = msg.split("\\,");

                    status_txt2.setVisibility(View.VISIBLE);
                    status_txt2.setText("Kalan zaman: ---");

                    // A value of exactly "30" shows dashes, the same as an unknown time.
                    if (!splitted[1].equals("30")) {

                        status_txt2.setText("Kalan zaman: ~" + splitted[1] + " sn");

                    } else {

                        status_txt2.setText("Kalan zaman: ---");

                    }

                } catch (Exception e) {

                    status_txt2.setVisibility(View.VISIBLE);
                    status_txt2.setText("Kalan zaman: ---");

                }

            }

            // This is a separate if rather than an else, but the message strings differ, so at
            // most one branch matches.
            if (msg.equals("game_is_about_to_start")) {

                status_txt.setText("Oyun başlıyor!");
                status_txt2.setVisibility(View.INVISIBLE);

            }

            if (msg.equals("game_loaded")) {

                // Set before finish so that onDestroy does not broadcast "lobby_ondestroy" once
                // the game screen has taken over.
                game_loaded_flag = true;
                Intent i = new Intent(this, GameNewActivity.class);
                startActivity(i);
                finish();

            } else if (msg.equals("error_happened_in_game_service")) {

                // Code "2" marks a failure reported by the service, and code "1" marks an
                // exception while handling a message.
                errorHandler("2", null);

            } else if (msg.equals("internet_connection_lost")) {

                Intent i = new Intent(this, NoConnectionActivity.class);
                startActivity(i);
                finish();

            }

        } catch (Exception e) {

            errorHandler("1", e);

        }


    }

    /**
     * Logs the code and, when present, the exception message. It then sets the session's
     * error_flag to "ERROR", opens MainActivity and closes the lobby; if any of that throws, it
     * writes one more log entry when a logger exists.
     */
    private void errorHandler(String errorCode, Exception e) {

        try {

            if (e != null) {

                logger.log("LobbyNewActivity errorHandler code:"+errorCode+",exception:"+e.getMessage());

            } else {

                logger.log("LobbyNewActivity errorHandler code:"+errorCode);

            }

            cur_session.setItem("error_flag", "ERROR");
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();

        } catch (Exception ee) {

            if (logger != null) {

                logger.log("LobbyNewActivity errorHandler error: "+ee.getMessage());

            }

        }

    }

    /**
     * The back key is ignored, so it cannot leave the lobby.
     */
    @Override
    public void onBackPressed() {

        //do nothing

    }

    /**
     * Stops the player without releasing it, which happens only in onDestroy; any exception from
     * stop, such as one thrown for a player in the wrong state, is swallowed.
     */
    private void stopMusic() {

        try {

            if (media_player != null) {

                media_player.stop();

            }


        } catch (Exception e) {


        }

    }

    /**
     * Exceptions from unregistering are ignored, so onDestroy continues.
     */
    private void destroyReceiver() {

        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        } catch (Exception e) {


        }


    }

    @Override
    public void onStop() {

        super.onStop();
        stopMusic();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            logger.log("LobbyNewActivity lobby cancelled");

            // The message is sent only when no game was loaded, which tells listeners on
            // "GAME_MESSAGES" that the lobby was left. processReceivedMessage has no branch for
            // it.
            if (!game_loaded_flag) {

                Intent intent = new Intent("GAME_MESSAGES");
                intent.putExtra("message", "lobby_ondestroy");
                broadcaster.sendBroadcast(intent);

            }


            // The receiver is unregistered after the broadcast is sent.
            destroyReceiver();

        } catch (Exception e) {

            e.printStackTrace();

        }

        // The player is stopped first and then released, so it frees its resources only after
        // playback has ended.
        stopMusic();

        try {

            if (media_player != null) {

                media_player.release();

            }

        } catch (Exception e) {


        }

    }

    @Override
    public void onPause() {

        super.onPause();
        stopMusic();

    }

}
