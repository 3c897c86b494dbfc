/*
 * Shows the answer cards of one round in a ViewPager so the player can vote for one of them. Each
 * pager position maps through deckIndices to an entry in that round's PLAYER_ANSWERS.
 * instantiateItem builds each card and stores its CardView and heart icon by position. A click
 * moves the heart animation to the new card, records the choice, shows its text in the shared
 * answerTextView and broadcasts the chosen answer index. lock() and the locked flag make existing
 * cards and cards built later unclickable, and destroyItem clears the stored card slot.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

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
import android.widget.TextView;

import com.github.rubensousa.viewpagercards.CardAdapter;

import java.util.ArrayList;

public class GameNewDeckAdapterForVotes extends PagerAdapter implements CardAdapter {

    /**
     * One slot per pager position, null until that page is built; destroyItem sets the slot back
     * to null, so getCardViewAt returns null for a page that is not currently built.
     */
    private ArrayList<CardView> cardViewList;
    private int size;
    private float appropriateElevation;
    private float appropriateWidth;
    private MediaPlayer mediaClick;
    private GameNew game;
    private int curRound;
    /**
     * Pager position of the voted card, not an answer index; it stays null until the first click.
     */
    private Integer selectedCardIndex;
    /**
     * Maps pager position to an index in the round's PLAYER_ANSWERS; with deckIndices [2, 0, 1],
     * page 0 shows answer 2.
     */
    private ArrayList<Integer> deckIndices;
    private LocalBroadcastManager broadcaster;
    private Session curSession;
    private TextView answerTextView;//display the answer
    private ArrayList<FloatingActionButton> heartIcons;
    /**
     * Set only by lock() and never cleared; instantiateItem reads it so a page rebuilt after
     * locking is still unclickable.
     */
    private boolean locked;

    public GameNewDeckAdapterForVotes(GameNew game, int round, float appropriateElevation, float appropriateWidth, MediaPlayer mediaClick, Session curSession, int size, ArrayList<Integer> deckIndices, LocalBroadcastManager broadcaster, TextView answerTextView) {
        this.game = game;
        this.curRound = round;
        this.appropriateElevation = appropriateElevation;
        this.appropriateWidth = appropriateWidth;
        this.mediaClick = mediaClick;
        this.selectedCardIndex = null;
        this.size = size;
        this.deckIndices = deckIndices;
        this.broadcaster = broadcaster;
        this.curSession = curSession;
        this.answerTextView = answerTextView;

        cardViewList = new ArrayList<>();
        heartIcons = new ArrayList<>();
        // Fill with nulls so that set(position, ...) works for any position from 0 to size-1,
        // whatever order the pager builds pages in; set on an empty ArrayList would throw.
        for(int i=0;i<size;i++){
            cardViewList.add(null);
            heartIcons.add(null);
        }
    }

    /**
     * Resolves position to deckIndices, then to an answer in ROUNDS[curRound-1], so rounds are
     * counted from 1. DEFAULT answers are looked up by ANSWER_ID in the shared answer texts,
     * CUSTOM answers use the player's own text, and any other type gives an empty string. Any
     * exception is broadcast as an error message and also gives an empty string.
     */
    private String getAnswerText(int index){
        String answerText = "";
        try{
            int playerAnswerIndex = deckIndices.get(index);
            RoundNew round = game.ROUNDS.get(curRound-1);
            ArrayList<Answer> playerAnswers = round.PLAYER_ANSWERS;
            Answer curAnswer = playerAnswers.get(playerAnswerIndex);
            if(curAnswer.TYPE.equals("DEFAULT")){
                answerText = QAResources.answers.get(curAnswer.ANSWER_ID);
            }
            else if(curAnswer.TYPE.equals("CUSTOM")){
                answerText = curAnswer.TEXT_CONTENT;
            }
        }
        catch (Exception e){
            sendMessage("error_happaned_in_game_new_deck_adapter_for_votes " + e.getMessage());
        }
        return answerText;
    }

    /**
     * Same lookup as getAnswerText, but any failure silently counts as not custom.
     */
    private boolean isAnswerCustom(int index){
        boolean res = false;
        try{
            int playerAnswerIndex = deckIndices.get(index);
            RoundNew round = game.ROUNDS.get(curRound-1);
            ArrayList<Answer> playerAnswers = round.PLAYER_ANSWERS;
            Answer curAnswer = playerAnswers.get(playerAnswerIndex);
            if(curAnswer.TYPE.equals("CUSTOM")){
                res = true;
            }
        }catch (Exception e){}
        return res;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View curView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.game_new_deck_card_adapter, container, false);
        CardView curCardView = curView.findViewById(R.id.answerCardDeckItem);
        curCardView.setCardElevation(appropriateElevation);
        curCardView.setMaxCardElevation(appropriateElevation);
        TextView curAnswerTextView = curView.findViewById(R.id.deckItemAnswerText);
        curAnswerTextView.setText(getAnswerText(position));

        FloatingActionButton customIndicator = curView.findViewById(R.id.deckItemCustomIndicator);
        FloatingActionButton curDeckItemChangeButton = curView.findViewById(R.id.deckItemChangeButton);
        FloatingActionButton curDeckItemOkButton = curView.findViewById(R.id.deckItemOkButton);
        FloatingActionButton curDeckItemVoteEmpty = curView.findViewById(R.id.deckItemVoteEmpty);
        // The heart shows on the voted card, also when the pager creates its page again.
        curDeckItemVoteEmpty.setVisibility(selectedCardIndex != null && selectedCardIndex == position ? View.VISIBLE : View.GONE);
        // Stored by position so the click handler can find the old and new hearts for the vote
        // animation.
        heartIcons.set(position, curDeckItemVoteEmpty);
        curDeckItemChangeButton.setVisibility(View.GONE);
        curDeckItemOkButton.setVisibility(View.GONE);
        customIndicator.setVisibility(View.GONE);

        // Custom answers show the indicator button and bold italic text.
        if(isAnswerCustom(position)){
            customIndicator.setVisibility(View.VISIBLE);
            curAnswerTextView.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        setCardOnClickListener(curCardView, position);
        // Covers pages built after lock() was called, since the listener setup above makes the
        // card clickable again.
        if(locked){
            curCardView.setClickable(false);
        }
        cardViewList.set(position, curCardView);
        container.addView(curView);
        return curView;
    }

    /**
     * Locks the cards that exist now and skips the slots of pages that do not. A page created
     * later is locked in instantiateItem.
     */
    public void lock(){
        locked = true;
        try{
            for(int i=0;i < cardViewList.size();i++){
                if(cardViewList.get(i) != null){
                    cardViewList.get(i).setClickable(false);
                }
            }
        }catch (Exception e){}
    }

    private void setCardOnClickListener(CardView curCardView, final int index){
        curCardView.setClickable(true);
        curCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickSound();
                // There are three cases. On the first vote, the heart animates in on the new card
                // only. When the vote changes, it animates from the old card to the new one. When
                // the same card is clicked again, the animation is skipped but the text and
                // broadcast below still repeat.
                if(selectedCardIndex != null){
                    if(selectedCardIndex != index){
                        // animate the vote difference
                        FloatingActionButton oldButton = heartIcons.get(selectedCardIndex);
                        FloatingActionButton newButton = heartIcons.get(index);
                        GameUtils.voteAnimation(oldButton, newButton);
                    }
                }
                else{
                    // animate the vote difference
                    FloatingActionButton newButton = heartIcons.get(index);
                    GameUtils.voteAnimation(null, newButton);
                }
                selectedCardIndex = index;
                answerTextView.setText(getAnswerText(index));
                // Sends the answer index, not the pager position: position 0 with deckIndices [2,
                // 0, 1] sends "selected_vote_for_this_round 2".
                sendMessage("selected_vote_for_this_round " + deckIndices.get(index));
            }
        });
    }

    private void playClickSound(){
        // Plays only when the session item "voiceOn" is "Y"; seekTo(0) restarts the clip so quick
        // repeated clicks each play from the start, and playback errors are ignored.
        if(curSession.getItem("voiceOn").equals("Y")){
            try{
                mediaClick.seekTo(0);
                mediaClick.start();
            }catch (Exception e){}
        }
    }

    /**
     * Local broadcast with action GAME_MESSAGES and the text in extra "message"; vote choices and
     * error reports both go through it.
     */
    private void sendMessage(String val) {
        Intent intent = new Intent("GAME_MESSAGES");
        intent.putExtra("message", val);
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public float getBaseElevation() {
        return 0;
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

    @Override
    public float getPageWidth(int position) {
        return appropriateWidth;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // Frees the slot so lock() and getCardViewAt skip the removed card; the heartIcons slot is
        // left as it is.
        cardViewList.set(position, null);
    }
}
