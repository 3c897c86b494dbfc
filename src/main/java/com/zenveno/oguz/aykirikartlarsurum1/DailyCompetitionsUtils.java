/*
 * Runs a daily challenge that rotates among four goals by day of month. The constructor fills four
 * parallel lists and fixes today's index once. receiveActionData forwards a game event to the
 * Session only when it matches today's goal. showPopup reads progress back from the Session and
 * either grants the coin award or shows a progress dialog with a live countdown to midnight.
 * setActivity must be called before showCongratsDialog, and setCoinTextView before the award
 * button is pressed, because both use those fields.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eralp.circleprogressview.CircleProgressView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DailyCompetitionsUtils {
    Context context;
    TextView coin_text_view;

    /**
     * The handler and runnable pair refreshes the countdown while the dialog is open. They are
     * kept in fields so the dismiss and cancel listeners can remove the pending callbacks.
     */
    Handler timeLeftUpdateHandler;
    Runnable timeLeftUpdateRunnable;


    private String subject1 = "10 Oyun Kazan";
    private String subject2 = "200 Oy Al";
    private String subject3 = "40 Oyun Tamamla";
    private String subject4 = "20 Oyun Kaybet";

    private int aim1 = 10;
    private int aim2 = 200;
    private int aim3 = 40;
    private int aim4 = 20;

    private String explanation1 = "Gün boyu 10 oyun kazan, ödül senin olsun!";
    private String explanation2 = "Gün boyu oynadığın oyunlarda toplam 200 oy al, ödül senin olsun!";
    private String explanation3 = "Gün boyu toplamda 40 oyun tamamla, ödül senin olsun!";
    private String explanation4 = "Gün boyu toplamda 20 oyun kaybet, ödül senin olsun.";

    private int award1 = 500;
    private int award2 = 500;
    private int award3 = 500;
    private int award4 = 500;

    /**
     * The four lists are parallel and indexed by campaignIndexOfToday, so entry i of each belongs
     * to the same challenge. The modulus 4 in getCampaignIndexOfToday matches their size of four.
     */
    ArrayList<String> subjectList = new ArrayList<>();
    ArrayList<String> explanationList = new ArrayList<>();
    ArrayList<Integer> awardList = new ArrayList<>();

    ArrayList<Integer> aimList = new ArrayList<>();

    /**
     * Computed once in the constructor, so an instance kept past midnight keeps the previous day's
     * index.
     */
    private int campaignIndexOfToday;

    public DailyCompetitionsUtils(){
        subjectList.add(subject1);
        subjectList.add(subject2);
        subjectList.add(subject3);
        subjectList.add(subject4);

        aimList.add(aim1);
        aimList.add(aim2);
        aimList.add(aim3);
        aimList.add(aim4);

        explanationList.add(explanation1);
        explanationList.add(explanation2);
        explanationList.add(explanation3);
        explanationList.add(explanation4);

        awardList.add(award1);
        awardList.add(award2);
        awardList.add(award3);
        awardList.add(award4);

        // If the date lookup throws, the index falls back to 0, the win challenge.
        try{
            campaignIndexOfToday = getCampaignIndexOfToday();
        }
        catch(Exception e){
            campaignIndexOfToday = 0;
        }
    }
    public void setActivity(Context context){
        this.context = context;
    }
    public void setCoinTextView(TextView tw){
        this.coin_text_view = tw;
    }

    /**
     * Day of month mod 4: the 13th gives 1 (the vote goal) and the 28th gives 0 (the win goal).
     * The sequence restarts each month, so the 31st (3) is followed by the 1st (1), skipping index
     * 0.
     */
    private int getCampaignIndexOfToday() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());


        int day = cal.get(Calendar.DAY_OF_MONTH);

        return day % 4;
    }
    /**
     * The Session is told the award was taken before the dialog appears. Coins are added only when
     * the positive button is pressed, and the dialog is not cancelable, so that button is the only
     * way out.
     */
    public void showCongratsDialog(Session session){
        session.handleDailyCompetitionAwardGot();
        new AlertDialog.Builder(context)
                .setTitle("Tebrikler")
                .setMessage("Günlük müccadeleyi başarıyla tamamladın. " + String.valueOf(awardList.get(campaignIndexOfToday)) + " altın ödülünü güle güle harca!")
                .setIcon(R.drawable.balloons)
                .setPositiveButton("Tamamdır", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int award = awardList.get(campaignIndexOfToday);
                        // coin_count is stored in the session as a String, and parseInt throws if
                        // it is missing or not numeric. Example: 1200 plus an award of 500 gives
                        // 1700. That value is written to the session, to USERS/<uid>/coin_count
                        // and to the text view.
                        int cur_coin_count = Integer.parseInt(session.getItem("coin_count"));
                        cur_coin_count += award;

                        session.setItem("coin_count", String.valueOf(cur_coin_count));
                        String firebaseUID = session.getItem("firebase_uid");
                        //KULLANICININ COIN SAYISINI GÜNCELLEME
                        DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference("USERS");
                        usersRef.child(firebaseUID).child("coin_count").setValue(String.valueOf(cur_coin_count));

                        coin_text_view.setText(String.valueOf(cur_coin_count));

                        try{
                            dialog.dismiss();
                        }
                        catch (Exception e){}
                    }
                })
                .setCancelable(false)
                .show();

    }
    /**
     * At 100 percent or more the progress dialog is skipped and the congratulations dialog is
     * shown instead.
     */
    public void showPopup(final Dialog dialog_f, Typeface alicem_font_bold, Typeface alicem_font_medium, final Session session){

        //daily_competitions_layout
        int percent = getPercent(session);
        if(percent >= 100){
            showCongratsDialog(session);

        }
        else{
            dialog_f.setContentView(R.layout.daily_competitions_layout);
            dialog_f.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog_f.show();


            final CircleProgressView mCircleProgressView = dialog_f.findViewById(R.id.circle_process);
            mCircleProgressView.setInterpolator(new AccelerateDecelerateInterpolator());
            mCircleProgressView.setStartAngle(0f);
            mCircleProgressView.setTextEnabled(false);


            TextView gorev_txt = dialog_f.findViewById(R.id.gorev_txt);
            TextView countdown_txt = dialog_f.findViewById(R.id.countdown_txt);
            TextView odul_txt = dialog_f.findViewById(R.id.odul_txt);
            TextView percent_txt = dialog_f.findViewById(R.id.percent_txt);
            TextView kapat_txt = dialog_f.findViewById(R.id.close_txt);

            gorev_txt.setText(subjectList.get(campaignIndexOfToday));
            String odul_text = "Ödül: " + String.valueOf(awardList.get(campaignIndexOfToday)) + "x";
            odul_txt.setText(odul_text);


            // The ring animates over 2000 ms up to the integer percent.
            mCircleProgressView.setProgressWithAnimation(percent, 2000);


            percent_txt.setText("%" + String.valueOf(percent));


            gorev_txt.setTypeface(alicem_font_bold);
            countdown_txt.setTypeface(alicem_font_bold);
            odul_txt.setTypeface(alicem_font_medium);
            percent_txt.setTypeface(alicem_font_bold);
            kapat_txt.setTypeface(alicem_font_bold);

            // Set here so the text is filled before the first timer tick, which comes at 100 ms.
            countdown_txt.setText(getTimeDifference());

            RelativeLayout kapat_rl = dialog_f.findViewById(R.id.rl_rl3);
            kapat_rl.setClickable(true);
            kapat_rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try{
                        dialog_f.dismiss();
                    }
                    catch (Exception e){}
                }
            });

            timeLeftUpdateHandler = new Handler();
            // The runnable reposts itself every 1000 ms, and only the dismiss or cancel listener
            // below stops it.
            timeLeftUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    countdown_txt.setText(getTimeDifference());
                    timeLeftUpdateHandler.postDelayed(this, 1000);
                }
            };
            timeLeftUpdateHandler.postDelayed(timeLeftUpdateRunnable, 100);

            dialog_f.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try{
                        timeLeftUpdateHandler.removeCallbacks(timeLeftUpdateRunnable);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            dialog_f.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try{
                        timeLeftUpdateHandler.removeCallbacks(timeLeftUpdateRunnable);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }


    }
    /**
     * Counts seconds left until midnight. Example: at 22:30:15 the current total is 81015, and
     * 86400 − 81015 = 5385, which is 1 hour, 29 minutes and 45 seconds, shown as "1sa 29dk 45sn".
     * Values are not zero-padded.
     */
    private String getTimeDifference(){
        Calendar cal = Calendar.getInstance();

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        int curTotal = hour * 60 * 60 + minute * 60 + second;

        int curTomorrow = 24 * 60 * 60;

        int diff = curTomorrow - curTotal;

        hour = (diff / 3600);
        int left = diff % 3600;
        minute = (left / 60);
        second = left % 60;

        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);
        String secondStr = String.valueOf(second);

        return hourStr + "sa " + minuteStr + "dk " + secondStr + "sn";
    }

    /**
     * Dispatches on the exact action code, and any code other than WIN, LOOSE or COMPLET is
     * treated as a vote id. The date is an eight-digit year-month-day string. Exceptions,
     * including a NullPointerException from a null actionCode, are logged and swallowed.
     */
    public void receiveActionData(Session session, String actionCode){
        try{
            System.out.println("DailyCompetitionsUtils receiveActionData actionCode: " + actionCode);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            String currentDate = sdf.format(new Date());

            System.out.println("DailyCompetitionsUtils receiveActionData date: " + currentDate);

            if(actionCode.equals("WIN")){
                processWin(session, currentDate);
            }
            else if(actionCode.equals("LOOSE")){
                System.out.println("DailyCompetitionsUtils receiveActionData actionCode: LOOSE");
                processLoose(session, currentDate);
            }
            else if(actionCode.equals("COMPLET")){
                processComplet(session, currentDate);
            }
            else{
                //actionCode vote ID'sini içeriyor
                processVote(session, currentDate, actionCode);
            }
        }
        catch (Exception e){
            System.out.println("DailyCompetitionsUtils receiveActionData err");
            e.printStackTrace();
        }
    }

    /**
     * Each process method forwards only when today's index matches its goal: 0 win, 1 vote, 2
     * complete, 3 lose. This follows the order of the subject list.
     */
    private void processWin(Session session, String date){

        if(campaignIndexOfToday == 0){
            session.handleDailyCompetitionWin(date);
        }
    }
    private void processLoose(Session session, String date){

        if(campaignIndexOfToday == 3){
            System.out.println("DailyCompetitionsUtils processLoose");
            session.handleDailyCompetitionLoose(date);
        }

    }
    private void processComplet(Session session, String date){
        if(campaignIndexOfToday == 2){
            session.handleDailyCompetitionComplet(date);
        }

    }
    private void processVote(Session session, String date, String msg){
        if(campaignIndexOfToday == 1){
            session.handleDailyCompetitionVote(date, msg);
        }
    }

    /**
     * Uses integer division: 7 wins against an aim of 10 gives 70, and 130 votes against 200 gives
     * 65. The result exceeds 100 once the value passes the aim. Any exception yields 0.
     */
    private int getPercent(Session session){
        int ret;
        try{
            int val = session.getDailyCompetitionValueOfToday();
            int target = aimList.get(campaignIndexOfToday);

            System.out.println("DailyCompetitionsUtils val: " + String.valueOf(val));
            System.out.println("DailyCompetitionsUtils target: " + String.valueOf(target));

            System.out.println("DailyCompetitionsUtils getPercent: " + String.valueOf((val * 100) / target));


            ret = (val * 100) / target;
        }
        catch (Exception e){
            System.out.println("DailyCompetitionsUtils getPercent err");
            ret = 0;
        }
        return ret;
    }
}
