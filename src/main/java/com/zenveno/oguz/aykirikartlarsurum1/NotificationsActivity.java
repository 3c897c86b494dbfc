/*
 * Shows the notifications stored in ProfileActivity.notifications one at a time, on full screen: a
 * question card, an answer card, the sender's photo and a line naming the sender, with a green or
 * red phrase chosen by notification_type. Prev and next clicks, or triggerSwipe, call switchNotif,
 * which moves current_index with wrap-around and starts the slide-out animations. Listeners on
 * those animations swap the texts and the photo while the views are out of sight, then start the
 * animations that bring them back. The clickable flag blocks overlapping switches until a return
 * animation ends. onResume sends the user to MainActivity when QAResources has no questions or no
 * answers.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.wang.avi.AVLoadingIndicatorView;

public class NotificationsActivity extends AppCompatActivity {

    LinearLayout ll;
    AVLoadingIndicatorView avi;
    ImageView whoImg2;
    ImageView whoImg;
    ImageView prev_img;
    ImageView next_img;
    ImageView profile_picture;
    MediaPlayer mediaPlayer;
    /**
     * Index into ProfileActivity.notifications of the notification on screen. switchNotif keeps it
     * between 0 and size - 1, and every animation listener reads it.
     */
    int current_index;
    TextView header_text_view;
    Session cur_session;
    public AdView mAdView;
    public AdRequest adRequest;
    Animation push_to_left;
    Animation push_to_right;
    Animation left_back;
    Animation right_back;
    Animation push_up;
    Animation push_back;
    Animation shrink;
    Animation anti_shrink;
    Animation shrinkdelayed;
    Animation anti_shrink2;
    Animation text_alpha;
    Animation text_alpha2;
    Animation popin;
    TextView question_txt;
    TextView answer_txt;
    CardView cw1;
    CardView cw2;
    TextView notification_content_text;
    /**
     * Blocks a new prev/next switch while one is running. A click sets it false, and it goes back
     * to true only when left_back or right_back ends.
     */
    boolean clickable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The full-screen flag is set before setContentView, so the layout is built without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_notifications);

        // Supplies the voiceOn setting, the hide-ads flag and the user's own photo.
        cur_session = new Session(this);

        ll = findViewById(R.id.notification_cards_layout);
        // With clipping off, the cards can still be drawn while they slide past the bounds of this
        // layout.
        ll.setClipChildren(false);

        ll.setOnTouchListener(new RelativeLayoutTouchListener2(NotificationsActivity.this));

        avi = findViewById(R.id.notif_loading_indicator);
        // The spinner stays hidden until switchNotif shows it, and left_back hides it 100 ms after
        // it starts.
        avi.hide();

        clickable = true;

        whoImg = findViewById(R.id.notif_who_img);
        whoImg2 = findViewById(R.id.notif_my_img_2);

        Typeface alicem_font_regular = Typeface.createFromAsset(getAssets(), "fonts/brandonregular.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/brandonmedium.ttf");
        Typeface alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");

        // One click sound is reused for every button; seekTo(0) replays it from the start, and
        // onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.select);

        header_text_view = findViewById(R.id.bildirimler_header_text);

        header_text_view.setTypeface(alicem_font_bold);

        System.out.println("NotificationsActivity notifications size: " + String.valueOf(ProfileActivity.notifications.size()));

        // The counter is 1-based because index 0 is shown first, so five notifications give
        // "(1/5)".
        header_text_view.setText("BİLDİRİMLER (" + "1"  + "/" + String.valueOf(ProfileActivity.notifications.size()) + ")");

        ImageView back_img = findViewById(R.id.notifications_back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound plays only when the session item equals "Y".
                if(cur_session.getItem("voiceOn").equals("Y")) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                finish();
            }
        });

        mAdView = findViewById(R.id.notificationsAdView);

        // With ads hidden, no request is made and the ad area is painted dark grey instead.
        if(!cur_session.getHideAds()) {
            adRequest = new AdRequest.Builder().build();
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else
            mAdView.setBackgroundColor(Color.rgb(40, 40, 40));

        notification_content_text = findViewById(R.id.notification_notif_text);
        notification_content_text.setTypeface(alicem_font_regular);

        // Güncel bildirimi göster.
        question_txt = findViewById(R.id.question_txt_1);
        answer_txt = findViewById(R.id.answer_txt_1);

        current_index = 0;
        // The list must hold at least one notification, or get(0) throws. question_id and
        // answer_id are numeric strings used as positions in the QAResources lists, and a
        // non-numeric id throws NumberFormatException.
        int cur_q_index = Integer.parseInt(ProfileActivity.notifications.get(0).question_id);
        int cur_a_index = Integer.parseInt(ProfileActivity.notifications.get(0).answer_id);

        // If either list is empty, the cards keep their layout text, and onResume then leaves the
        // screen.
        if(QAResources.answers.size() > 0 && QAResources.questions.size() > 0) {
            question_txt.setText(QAResources.questions.get(cur_q_index));
            answer_txt.setText(QAResources.answers.get(cur_a_index));
        }
        // Loads the photo of notification 0, which is what setPicture does while current_index is
        // still 0.
        setInitialPicture();
        setMyPicture();

        cw1 = findViewById(R.id.question_1);
        cw2 = findViewById(R.id.answer_1);

        // Each animation is loaded once and reused on every switch, and the listeners set below
        // chain them together.
        popin = AnimationUtils.loadAnimation(this, R.anim.popin);

        push_to_left = AnimationUtils.loadAnimation(this, R.anim.push_to_left);
        push_to_right = AnimationUtils.loadAnimation(this, R.anim.push_to_right);
        left_back = AnimationUtils.loadAnimation(this, R.anim.left_back);
        right_back =  AnimationUtils.loadAnimation(this, R.anim.right_back);
        push_up = AnimationUtils.loadAnimation(this, R.anim.push_up);
        push_back = AnimationUtils.loadAnimation(this, R.anim.push_back);
        shrink = AnimationUtils.loadAnimation(this, R.anim.shrink);
        anti_shrink = AnimationUtils.loadAnimation(this, R.anim.anti_shrink);
        shrinkdelayed = AnimationUtils.loadAnimation(this, R.anim.shrinkdelayed);
        anti_shrink2 = AnimationUtils.loadAnimation(this, R.anim.anti_shrink2);
        text_alpha = AnimationUtils.loadAnimation(this, R.anim.text_alpha); // Bildirim text animasyonu
        text_alpha2 = AnimationUtils.loadAnimation(this, R.anim.text_alpha2);

        // The notification text changes only when this fade-out ends, and text_alpha2 then brings
        // it back, so the new text never shows mid-fade.
        text_alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Long names are cut to 10 characters, so "ABCDEFGHIJKL" becomes "ABCDEFGHIJ".
                String name = ProfileActivity.notifications.get(current_index).from_name;
                if(name.length() > 10)
                    name = name.substring(0, 10);
                // A type of "LIKE" gets the green phrase, and any other type gets the red one.
                if(ProfileActivity.notifications.get(current_index).notification_type.equals("LIKE"))
                    notification_content_text.setText(Html.fromHtml("<b>" + name + "</b> bunu <font color='#acce44'>beğendi</font>"));
                else
                    notification_content_text.setText(Html.fromHtml("<b>" + name + "</b> bunu <font color='#f34745'>eksiledi</font>"));
                notification_content_text.startAnimation(text_alpha2);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // When shrinkdelayed ends, whoImg2 is set to GONE, so it takes no space in the layout.
        shrinkdelayed.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                whoImg2.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // switchNotif has already moved current_index before this runs. So setPicture loads the
        // new notification's photo while it is out of view, and push_back brings it back.
        push_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                setPicture();
                whoImg.startAnimation(push_back);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        right_back.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Runs as the answer card starts to return, when current_index has already moved,
                // so index 2 of 5 shows "(3/5)". left_back writes the same text.
                header_text_view.setText("BİLDİRİMLER (" + String.valueOf(current_index + 1) + "/" + String.valueOf(ProfileActivity.notifications.size()) + ")");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // left_back and right_back both set this, so clicks come back as soon as either
                // return animation ends.
                clickable = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        left_back.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                header_text_view.setText("BİLDİRİMLER (" + String.valueOf(current_index + 1) + "/" + String.valueOf(ProfileActivity.notifications.size()) + ")");
                // The hide is posted to a main-thread Handler, so the spinner stays up for 100 ms
                // after the question card starts coming back.
                NotificationsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                avi.smoothToHide();
                            }
                        }, 100);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clickable = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        push_to_left.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The question text is swapped only after the card has slid out, and left_back
                // then brings it back.
                cw1.startAnimation(left_back);
                // current_index was changed before the slide-out began, so this reads the new
                // notification's question.
                int qindex = Integer.parseInt(ProfileActivity.notifications.get(current_index).question_id);
                question_txt.setText(QAResources.questions.get(qindex));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        push_to_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The answer card comes back the same way the question card does, and its text is
                // swapped while it is out of view.
                cw2.startAnimation(right_back);
                int aindex = Integer.parseInt(ProfileActivity.notifications.get(current_index).answer_id);
                answer_txt.setText(QAResources.answers.get(aindex));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        prev_img = findViewById(R.id.prev_notif);
        next_img = findViewById(R.id.next_notif);

        prev_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickable) {
                    clickable = false;
                    // popin animates the arrow itself as feedback for the click.
                    view.startAnimation(popin);
                    // switchNotif must run before push_up starts, so the index is already
                    // updated when setPicture reads it.
                    switchNotif(false);
                    whoImg.startAnimation(push_up);
                }
            }
        });
        next_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickable) {
                    clickable = false;
                    view.startAnimation(popin);
                    switchNotif(true);
                    whoImg.startAnimation(push_up);
                }
            }
        });

        // Sets the first text in the same format as the text_alpha end listener, so both must be
        // changed together.
        String name = ProfileActivity.notifications.get(0).from_name;
        if(name.length() > 10)
            name = name.substring(0, 10);
        if(ProfileActivity.notifications.get(0).notification_type.equals("LIKE"))
            notification_content_text.setText(Html.fromHtml("<b>" + name + "</b> bunu <font color='#acce44'>beğendi</font>"));
        else
            notification_content_text.setText(Html.fromHtml("<b>" + name + "</b> bunu <font color='#f34745'>eksiledi</font>"));

        // Tapping the sender's photo opens it in FullScreenImageActivity.
        whoImg.setClickable(true);

        whoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Notification curNotification = ProfileActivity.notifications.get(current_index);
                    String curType = curNotification.from_type;

                    // For "FB" the social id is passed, and for "TWT" the name is passed. Any
                    // other type does nothing, and any exception, such as a null from_type, shows
                    // a short error toast.
                    if (curType.equals("FB")) {
                        Intent i = new Intent(NotificationsActivity.this, FullScreenImageActivity.class);
                        i.putExtra("type", curType);
                        i.putExtra("param", curNotification.from_social_id);
                        startActivity(i);
                    }
                    if (curType.equals("TWT")) {
                        Intent i = new Intent(NotificationsActivity.this, FullScreenImageActivity.class);
                        i.putExtra("type", curType);
                        i.putExtra("param", curNotification.from_name);
                        startActivity(i);
                    }
                } catch (Exception e) {
                    Toast.makeText(NotificationsActivity.this, "Bir hata meydana geldi.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Only moves the index and starts four animations. The listeners on those animations do all
     * the swapping of text and photo. With 3 notifications, next from index 2 goes to 3 and wraps
     * to 0, and prev from 0 goes to -1 and wraps to 2.
     */
    private void switchNotif(boolean isNext) {
        // With a single notification there is nothing to move to, so no sound or animation runs.
        if(ProfileActivity.notifications.size() > 1) {
            if (cur_session.getItem("voiceOn").equals("Y")) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
            if (isNext)
                current_index++;
            else
                current_index--;
            if (current_index == ProfileActivity.notifications.size())
                current_index = 0;
            if (current_index == -1)
                current_index = ProfileActivity.notifications.size() - 1;
            cw1.startAnimation(push_to_left);
            cw2.startAnimation(push_to_right);
            avi.smoothToShow();
            notification_content_text.startAnimation(text_alpha);
        }
        else
        {
            Toast.makeText(this, "Başka bildirim yok.", Toast.LENGTH_SHORT).show();
            // No card animation runs to re-enable prev and next.
            clickable = true;
        }
    }
    private void setInitialPicture()
    {
        PlayerPhotoLoaderUtils.loadNotificationPhoto(getApplicationContext(), ProfileActivity.notifications.get(0), whoImg);
    }
    /**
     * Reads current_index, so it must run after switchNotif has updated it.
     */
    private void setPicture()
    {
        PlayerPhotoLoaderUtils.loadNotificationPhoto(getApplicationContext(), ProfileActivity.notifications.get(current_index), whoImg);
    }
    /**
     * Loads the signed-in user's own photo from the session into notif_my_img.
     */
    private void setMyPicture()
    {
        profile_picture = findViewById(R.id.notif_my_img);
        PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(), cur_session, profile_picture);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // This also runs right after onCreate on the first start. finish() keeps Back from
        // returning to a screen with no content.
        if(QAResources.answers.size() == 0 || QAResources.questions.size() == 0) {
            Toast.makeText(this, "İçeriklerin yüklenmesi gerekiyor.", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }
    /**
     * 0 means previous and 1 means next, and any other value is ignored. It goes through
     * performClick, so the clickable guard, the sound and popin all still apply.
     */
    public void triggerSwipe(int which)
    {
        if(which == 0)
            prev_img.performClick();
        if(which == 1)
            next_img.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player created in onCreate once the activity is gone.
        mediaPlayer.release();
    }
}
