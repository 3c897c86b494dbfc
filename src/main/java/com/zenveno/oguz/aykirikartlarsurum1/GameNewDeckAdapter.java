/*
 * Backs a card ViewPager that shows a deck of answers, one page per entry of deckTextIndices, with
 * each page's text read from QAResources.answers. Pages are inflated on demand. Their card and
 * button views are kept in position-indexed lists that hold null while a page is not instantiated,
 * and lock, reset, getCardViewAt and handleChangeCardAnimation read those lists. In "ROUND" mode,
 * tapping a card selects it and the change button spends a power-up. Both report to the game
 * through local broadcasts with action "GAME_MESSAGES". handleChangeCardAnimation redraws a page's
 * text from whatever deckTextIndices holds at that moment.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.github.rubensousa.viewpagercards.CardAdapter;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameNewDeckAdapter extends PagerAdapter implements CardAdapter {

    /**
     * "ROUND" shows the change button and makes cards selectable, and "VOTE" hides the button. Any
     * other value leaves the button at its layout default and gives cards no listener.
     */
    private String type;
    /**
     * Page count, which is also the length of the three view lists.
     */
    private int size;

    /**
     * Applied to each card's elevation and maximum elevation; getBaseElevation still reports 0.
     */
    private float appropriateElevation;
    /**
     * Returned by getPageWidth as every page's width fraction.
     */
    private float appropriateWidth;

    /**
     * Maps page position to answer index, so page p shows QAResources.answers[deckTextIndices[p]].
     */
    private ArrayList<Integer> deckTextIndices;

    private Session curSession;
    private MediaPlayer mediaMessage;
    private MediaPlayer mediaClick;

    private Activity activity;
    private Typeface alicem_font_bold;
    private Typeface alicem_font_medium;

    private BillingProcessor billingProcessor;
    private Animation powerUpIconAnimation1;
    private Animation powerUpIconAnimation2;
    private TextView coinTextView;
    private LocalBroadcastManager broadcaster;

    /**
     * Indexed by page position. An entry is filled in instantiateItem and set back to null in
     * destroyItem.
     */
    private ArrayList<CardView> cardViewList;
    private ArrayList<FloatingActionButton> okCardButtonList;
    private ArrayList<FloatingActionButton> changeCardButtonList;
    private Integer selectedCardIndex; // SADECE ROUND İÇİN GEÇERLİ
    /**
     * Set by lock and never cleared here; pages created afterwards start unclickable.
     */
    private boolean locked;


    public GameNewDeckAdapter(String type,
                              int size,
                              float appropriateElevation,
                              float appropriateWidth,
                              ArrayList<Integer> deckTextIndices,
                              Session curSession,
                              MediaPlayer mediaClick,
                              Activity activity,
                              Typeface alicem_font_bold,
                              MediaPlayer mediaMessage,
                              BillingProcessor billingProcessor,
                              Animation powerUpIconAnimation1,
                              Animation powerUpIconAnimation2,
                              TextView coinTextView,
                              Typeface alicem_font_medium,
                              LocalBroadcastManager broadcaster){

        this.type = type;
        this.size = size;
        this.appropriateElevation = appropriateElevation;
        this.appropriateWidth = appropriateWidth;

        this.deckTextIndices = deckTextIndices;

        this.curSession = curSession;
        this.mediaClick = mediaClick;

        this.activity = activity;
        this.alicem_font_bold = alicem_font_bold;

        this.mediaMessage = mediaMessage;
        this.billingProcessor = billingProcessor;

        this.powerUpIconAnimation1 = powerUpIconAnimation1;
        this.powerUpIconAnimation2 = powerUpIconAnimation2;

        this.coinTextView = coinTextView;

        this.alicem_font_medium = alicem_font_medium;
        this.broadcaster = broadcaster;

        this.selectedCardIndex = null;

        cardViewList = new ArrayList<>();
        okCardButtonList = new ArrayList<>();
        changeCardButtonList = new ArrayList<>();

        // Pre-filled with nulls so set(position, ...) works for pages created in any order;
        // List.set throws on an index past the end.
        for(int i = 0; i < size; ++i){
            cardViewList.add(null);
            okCardButtonList.add(null);
            changeCardButtonList.add(null);
        }



    }


    @Override
    public float getBaseElevation() {
        return 0.0f;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return cardViewList.get(position);
    }

    @Override
    public int getCount() {
        return size;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates one page, fills its answer text, wires the handlers for the adapter's mode and
     * records the views at position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final View curView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.game_new_deck_card_adapter, container, false);

        TextView curAnswerTextView = curView.findViewById(R.id.deckItemAnswerText);

        // A failure while setting the text is reported instead of thrown, and the page is still
        // built.
        try{
            curAnswerTextView.setText(QAResources.answers.get(deckTextIndices.get(position)));
        }
        catch(Exception e){
            // The checks run in order and report only the first null found. An out-of-range index
            // lands in the last branch with the exception message.
            if(curAnswerTextView == null ){
                bugfixReport("curAnswerTextView null");
            }
            else if(QAResources.answers == null){
                bugfixReport("QAResource.answers null");
            }
            else if(deckTextIndices == null){
                bugfixReport("deckTextIndices null");
            }
            else{
                bugfixReport("ELSE EXCEPTION: " + e.getMessage());
            }
            // Sent whichever branch reported, so the game screen learns of every failure here.
            sendMessage("null_pointer_happened_in_game_new_deck_adapter");
        }


        CardView curCardView = curView.findViewById(R.id.answerCardDeckItem);
        curCardView.setCardElevation(appropriateElevation);
        curCardView.setMaxCardElevation(appropriateElevation);

        FloatingActionButton customIndicator = curView.findViewById(R.id.deckItemCustomIndicator);

        final FloatingActionButton curDeckItemChangeButton = curView.findViewById(R.id.deckItemChangeButton);
        final FloatingActionButton curDeckItemOkButton = curView.findViewById(R.id.deckItemOkButton);
        FloatingActionButton curDeckItemVoteEmpty = curView.findViewById(R.id.deckItemVoteEmpty);

        curDeckItemVoteEmpty.setVisibility(View.GONE);
        customIndicator.setVisibility(View.GONE);

        // Stored before the mode checks so that reset and the selection handler can reach this
        // page's buttons.
        changeCardButtonList.set(position, curDeckItemChangeButton);
        okCardButtonList.set(position, curDeckItemOkButton);


        if(type.equals("ROUND")){
            curDeckItemChangeButton.setVisibility(View.VISIBLE);
        }
        else if(type.equals("VOTE")) {
            curDeckItemChangeButton.setVisibility(View.GONE);
        }

        // Every page starts with its OK button hidden and unclickable; selecting the card reveals
        // it through GameUtils.
        curDeckItemOkButton.setVisibility(View.GONE);

        curDeckItemOkButton.setClickable(false);
        curDeckItemChangeButton.setClickable(true);

        setDeckItemChangeButtonOnClickEvent(curDeckItemChangeButton, position);
        setCardOnClickEvent(curCardView, position, curDeckItemChangeButton, curDeckItemOkButton);
        // A page created after lock() starts locked too.
        if(locked){
            curCardView.setClickable(false);
            curDeckItemChangeButton.setClickable(false);
        }

        cardViewList.set(position, curCardView);
        container.addView(curView);
        return curView;
    }


    /**
     * Pushes the message to a new child of GAMENEW_NULL_POINTER_BUGFIX, tagged with the session's
     * firebase_uid and the local time as dd-MM-yyyy HH:mm; the write result is not observed.
     */
    private void bugfixReport(String message){
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Date date = new Date();
        String dateString = df.format(date);

        String modifiedMessage = message + " --- UID: " + curSession.getItem("firebase_uid") + " --- DATE: " + dateString;
        FirebaseDatabase.getInstance().getReference("GAMENEW_NULL_POINTER_BUGFIX").push().setValue(modifiedMessage);

    }

    /**
     * Locks the cards and change buttons that are instantiated now and skips the null slots of the
     * others. A page instantiated later is locked in instantiateItem. Any exception ends the loops
     * silently.
     */
    public void lock(){
        locked = true;
        try{
            for(int i = 0; i < cardViewList.size(); ++i){
                CardView cardView = cardViewList.get(i);
                if(cardView != null){
                    cardView.setClickable(false);
                }
            }
            for(int i = 0; i < changeCardButtonList.size(); ++i){
                FloatingActionButton changeButton = changeCardButtonList.get(i);
                if(changeButton != null){
                    changeButton.setClickable(false);
                }

            }
        }catch(Exception e){

        }
    }



    /**
     * Undoes the current selection: the selected page's change button comes back, its OK button
     * hides and selectedCardIndex is cleared. Does nothing when no card is selected.
     */
    public void reset(){
        if(selectedCardIndex != null){
            final FloatingActionButton oldOkButton = okCardButtonList.get(selectedCardIndex);
            final FloatingActionButton oldChangeButton = changeCardButtonList.get(selectedCardIndex);
            GameUtils.showChangeHideOkAnimation(oldChangeButton, oldOkButton);
            selectedCardIndex = null;
        }
    }

    /**
     * Only "ROUND" gets a card listener; the vote handler is empty, so tapping a vote card does
     * nothing.
     */
    private void setCardOnClickEvent(CardView curCardView, int position, FloatingActionButton curChangeButton, FloatingActionButton curOkButton){
        if(type.equals("ROUND")){
            setCardOnClickEventForRound(curCardView, curChangeButton, curOkButton, position);
        }
        else if(type.equals("VOTE")) {
            setCardOnClickEventForVote();
        }
    }


    private void setCardOnClickEventForRound(CardView cardView, final FloatingActionButton curChangeButton, final FloatingActionButton curOkButton, final int position){
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Broadcast and click sound come before the same-card test, so tapping the
                // selected card again repeats the request but changes no buttons.
                sendMessage("new_selected_round_answer_request " + String.valueOf(deckTextIndices.get(position)));
                playClickSound();

                if(selectedCardIndex != null){
                    if(selectedCardIndex == position){
                        return;
                    }

                    // When the selection moves from page 2 to page 5, page 2's change button
                    // returns and its OK hides, then page 5 becomes selected and shows its OK.
                    final FloatingActionButton oldOkButton = okCardButtonList.get(selectedCardIndex);
                    final FloatingActionButton oldChangeButton = changeCardButtonList.get(selectedCardIndex);
                    GameUtils.showChangeHideOkAnimation(oldChangeButton, oldOkButton);
                }

                selectedCardIndex = new Integer(position);
                GameUtils.showOkHideChangeAnimation(curChangeButton, curOkButton);
            }
        });
    }

    private void setCardOnClickEventForVote(){

    }

    /**
     * Tries in order: a free change when the unlimited change power-up is on, otherwise a 2-coin
     * payment if affordable, otherwise a not-enough-coins alert. Any exception, such as a
     * non-numeric coin_count, shows an error alert instead.
     */
    private void setDeckItemChangeButtonOnClickEvent(FloatingActionButton button, final int position){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(curSession.getUnlimitedChangePowerUp()){
                        performPowerUp(position, button);
                    }
                    else{
                        if(isPowerUpPurchasable()){
                            payPowerUp();
                            performPowerUp(position, button);
                        }
                        else{
                            playMessageSound();
                            GameUtils.showAlerterForPowerUpNotEnoughCoins(activity, alicem_font_bold, billingProcessor);
                        }
                    }

                }
                catch(Exception e){
                    playMessageSound();
                    GameUtils.showAlerterForError(activity, alicem_font_bold);
                }
            }
        });
    }

    /**
     * Subtracts 2 from the session's count, so 7 becomes 5, then saves it and passes it to
     * GameUtils for Firebase and the coin label. A count below 2 is written back unchanged.
     */
    private void payPowerUp(){
        int coinCount = Integer.parseInt(curSession.getItem("coin_count"));
        if(coinCount >= 2){
            coinCount -= 2;
        }
        String newCoinVal = String.valueOf(coinCount);
        curSession.setItem("coin_count", newCoinVal);

        // update coins on firebase
        GameUtils.updateCoinCountOnFirebase(curSession);
        GameUtils.setCoinText(coinTextView, alicem_font_medium, newCoinVal);
    }

    /**
     * The 2-coin price checked here matches what payPowerUp subtracts.
     */
    private boolean isPowerUpPurchasable(){
        return Integer.parseInt(curSession.getItem("coin_count")) >= 2;
    }

    /**
     * The broadcast carries the page position, whereas the selection request carries the answer
     * index.
     */
    private void performPowerUp(int position, FloatingActionButton button){
        playClickSound();
        sendMessage("new_powerup_request " + String.valueOf(position));
        GameUtils.handlePowerUpAnimation(button, powerUpIconAnimation1, powerUpIconAnimation2);
    }

    /**
     * Plays only when the session's voiceOn is "Y". seekTo(0) restarts the clip even if it is
     * already playing, and playback errors are ignored.
     */
    private void playMessageSound(){
        if(curSession.getItem("voiceOn").equals("Y")){
            try{
                mediaMessage.seekTo(0);
                mediaMessage.start();
            }catch (Exception e){

            }
        }
    }


    private void playClickSound(){
        if(curSession.getItem("voiceOn").equals("Y")){
            try{
                mediaClick.seekTo(0);
                mediaClick.start();
            }catch (Exception e){

            }
        }
    }


    private void systemOutPrintln(String msg){
        String disp = "GameNewDeckAdapter LOG: " + msg;
        System.out.println(disp);
    }


    /**
     * LocalBroadcastManager delivers only inside this app; receivers read the text from the
     * "message" extra.
     */
    private void sendMessage(String val){
        Intent intent = new Intent("GAME_MESSAGES");
        intent.putExtra("message", val);
        broadcaster.sendBroadcast(intent);
    }


    @Override
    public float getPageWidth(int position) {
        return appropriateWidth;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
        cardViewList.set(position, null);
        changeCardButtonList.set(position, null);
        okCardButtonList.set(position, null);
    }







    public ArrayList<Integer> getDeckTextIndices() {
        return deckTextIndices;
    }

    /**
     * Replaces the map without redrawing; pages already built keep their old text until
     * handleChangeCardAnimation runs or they are re-instantiated.
     */
    public void setDeckTextIndices(ArrayList<Integer> deckTextIndices) {
        this.deckTextIndices = deckTextIndices;
    }

    /**
     * Rereads one page's text from the current deckTextIndices. The page must be instantiated,
     * since its cardViewList slot is null otherwise.
     */
    public void handleChangeCardAnimation(int position){
        TextView answerText = cardViewList.get(position).findViewById(R.id.deckItemAnswerText);
        answerText.setText(QAResources.answers.get(deckTextIndices.get(position)));
    }

}
