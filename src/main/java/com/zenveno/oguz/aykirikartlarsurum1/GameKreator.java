/*
 * Sets up a new friendly game in Firebase Realtime Database. It picks 10 distinct random question
 * indices, deals shuffled answer indices into 14-card hands per player plus a leftover power-up
 * list, and writes all of it under a freshly pushed key in FRIENDLY_GAMES. kreateGame returns that
 * key at once, while the writes finish asynchronously and report back through completion listeners
 * that update this instance's counters and flags. Each successful round, player, power-up or
 * player-count write re-runs checkIfKreationComplete, which hands control to the owning
 * ProfileActivity once everything is recorded. testValidity deals its own arrangement and checks
 * bounds, totals and duplicates without writing anything.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class GameKreator {
    /**
     * Counts successful round writes; creation needs exactly 10.
     */
    private int how_many_rounds_kreated;
    private int how_many_players;
    /**
     * Counts successful player writes; creation needs it to equal how_many_players.
     */
    private int how_many_players_kreated;
    /**
     * Set by the power-up list, player count and active-flag listeners respectively, and only on
     * success.
     */
    private boolean ifPowerUpsKreated;
    private boolean ifHowManyPlayersKreated;
    private boolean ifGameActiveKreated;
    /**
     * Receives closePopupAndGoToFriendlyLoby once every write has succeeded.
     */
    private ProfileActivity activity;


    /**
     * Counters and flags start at zero only here, so one instance tracks the writes of a single
     * kreateGame call.
     */
    public GameKreator(int how_many_players, ProfileActivity activity){
        this.activity = activity;
        this.how_many_players = how_many_players;
        how_many_rounds_kreated = 0;
        how_many_players_kreated = 0;
        ifPowerUpsKreated = false;
        ifHowManyPlayersKreated = false;
        ifGameActiveKreated = false;
    }

    /**
     * Shuffles every question index and keeps the first 10, so the picks never repeat; with fewer
     * than 10 questions the get call throws IndexOutOfBoundsException.
     */
    public ArrayList<Integer> arrangeQuestions(){
        ArrayList<Integer> questions_arranged_list = new ArrayList<>();

        ArrayList<Integer> unshuffled = new ArrayList<>();
        for(int i = 0; i < QAResources.questions.size(); ++i){
            unshuffled.add(i);
        }
        Collections.shuffle(unshuffled);

        for(int i = 0; i < 10; ++i){
            questions_arranged_list.add(unshuffled.get(i));
        }
        return questions_arranged_list;
    }


    // 14 answers per player; the remaining answers form the last list (power-ups)
    public ArrayList<ArrayList<Integer>> arrangeAnswersAndPowerUps(){
        ArrayList<ArrayList<Integer>> answers_and_power_ups_arranged_list = new ArrayList<>();

        ArrayList<Integer> unshuffled = new ArrayList<>();
        for(int i = 0; i < QAResources.answers.size(); ++i){
            unshuffled.add(i);
        }

        Collections.shuffle(unshuffled);

        // Example with 3 players and 50 answers: the hands take shuffled positions 0–13, 14–27 and
        // 28–41, and the last list takes 42–49, eight indices. Fewer than 14 answers per player
        // makes get throw.
        for(int i = 0; i < how_many_players + 1; ++i){
            ArrayList<Integer> cur_list = new ArrayList<>();
            // i == how_many_players selects the leftover list instead of a 14-card slice.
            if(i != how_many_players){
                for(int j = 14*i; j < 14*(i+1); ++j){
                    cur_list.add(unshuffled.get(j));
                }
            }
            else{
                for(int j = 14*how_many_players; j < unshuffled.size(); ++j){
                    cur_list.add(unshuffled.get(j));
                }
            }
            answers_and_power_ups_arranged_list.add(cur_list);
        }
        return answers_and_power_ups_arranged_list;
    }

    /**
     * Builds a fresh random deal, not the one kreateGame writes. Returns false on the first failed
     * check and prints the reason.
     */
    public boolean testValidity(){
        ArrayList<Integer> questions = arrangeQuestions();
        ArrayList<ArrayList<Integer>> answersList = arrangeAnswersAndPowerUps();

        for(int i = 0; i < questions.size(); ++i){
            if(questions.get(i) >= QAResources.questions.size()){
                System.out.println("QUESTIONS OUT OF BOUNDS");
                return false;
            }
        }

        // The printed number is the list position; the last position is the power-up list.
        for(int i = 0; i < answersList.size(); ++i){
            ArrayList<Integer> curList = answersList.get(i);
            for(int j = 0; j < curList.size(); ++j){
                if(curList.get(j) >= QAResources.answers.size()){
                    System.out.println("ANSWERS #" + String.valueOf(i) + " OUT OF BOUNDS");
                    return false;
                }
            }
        }

        // CHECK EVERYTHING IS PRESENT
        int answers_size = QAResources.answers.size();
        // A count mismatch means a list gained or lost entries, though not which one.
        int size = 0;
        for(int i = 0; i < answersList.size(); ++i){
            ArrayList<Integer> curList = answersList.get(i);
            size += curList.size();
        }
        if(answers_size != size){
            System.out.println("ANSWERS SIZE DO NOT MATCH");
            return false;
        }


        // DUPLICATE CHECK OF QUESTIONS
        for(int i = 0; i < questions.size(); ++i){
            // Compares every ordered pair and skips each item against itself; cheap because there
            // are only 10 questions.
            int cur_item = questions.get(i);
            for(int j = 0; j < questions.size(); ++j){
                if(j != i){
                    if(cur_item == questions.get(j)){
                        System.out.println("QUESTIONS CONTAIN DUPLICATE CONTENT");
                        return false;
                    }
                }
            }
        }

        // CHECKSUM OF ANSWERS
        int checksum = (answers_size-1)*answers_size/2;
        // A permutation of 0..n-1 sums to n(n-1)/2. With 5 answers the expected sum is 4*5/2 = 10,
        // so a repeated index together with a missing one changes the sum unless the two happen to
        // be equal.
        int sum = 0;
        for(int i = 0; i < answersList.size(); ++i){
            ArrayList<Integer> curList = answersList.get(i);
            for(int j = 0; j < curList.size(); ++j){
                sum += curList.get(j);
            }
        }

        if(checksum != sum){
            System.out.println("ANSWERS CONTAIN DUPLICATE CONTENT");
            System.out.println(checksum);
            System.out.println(sum);
            return false;
        }

        return true;
    }


    /**
     * Joins the indices with "-" and no trailing dash, so [4, 12, 7] gives "4-12-7" and an empty
     * list gives "".
     */
    public String formatPowerUps(ArrayList<Integer> powerups){
        String formatted = "";
        for(int i = 0; i < powerups.size(); ++i){
            if(i != powerups.size()-1){
                formatted += String.valueOf(powerups.get(i)) + "-";
            }
            else{
                formatted += String.valueOf(powerups.get(i));
            }
        }

        return formatted;
    }

    /**
     * Returns the key before any write finishes. A failed write leaves its counter or flag unset,
     * so the lobby callback then never runs for this game.
     */
    public String kreateGame(){
        ArrayList<Integer> questions = arrangeQuestions();
        ArrayList<ArrayList<Integer>> answersAndPowerUps =   arrangeAnswersAndPowerUps();

        // push() generates a unique child key locally, so the key is available immediately.
        DatabaseReference newFriendlyGameRef = FirebaseDatabase.getInstance().getReference("FRIENDLY_GAMES").push();
        String new_friendly_game_key = newFriendlyGameRef.getKey();
        System.out.println("GAME CREATED: " + new_friendly_game_key);
        DatabaseReference gameActiveRef = newFriendlyGameRef.child("IS_GAME_ACTIVE");
        DatabaseReference roundsRef = newFriendlyGameRef.child("ROUNDS");
        DatabaseReference playersRef = newFriendlyGameRef.child("PLAYERS");
        DatabaseReference powerUpsRef = newFriendlyGameRef.child("POWERUPS");
        DatabaseReference playerCountRef = newFriendlyGameRef.child("PLAYER_COUNT");

        // This listener only sets its flag. The completion check is triggered from the other
        // writes' listeners.
        gameActiveRef.setValue("Y", new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if(databaseError == null){
                    System.out.println("SETVALUE ISGAMEACTIVE COMPLETED");
                    ifGameActiveKreated = true;
                }
            }
        });

        // Rounds are named ROUND_1 to ROUND_10. Round i holds questions[i-1] as a string, followed
        // by ten "YOK" values.
        for(int i = 1 ; i <= 10 ; ++i){
            RoundFriendly cur_round_friendly =  new RoundFriendly(String.valueOf(questions.get(i-1)), "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK", "YOK");
            roundsRef.child("ROUND_" + String.valueOf(i)).setValue(cur_round_friendly, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if(databaseError == null){
                        System.out.println("SETVALUE ROUND COMPLETED");
                        how_many_rounds_kreated++;
                        checkIfKreationComplete();
                    }
                }
            });
        }

        // Creator details come from a session built on ProfileActivity's static context, not from
        // the activity field.
        Session cur_session = new Session(ProfileActivity.profileActivityContext);
        String myType = cur_session.getItem("type");
        String mySocialId = cur_session.getItem("social_id");
        String myName = cur_session.getItem("name");
        String myFirebaseUid = cur_session.getItem("firebase_uid");
        // Slots are PLAYER_1 to PLAYER_n, and slot i gets hand i-1 as dash-joined text.
        for(int i = 1; i <= how_many_players; ++i){
            PlayerFriendly curpf;
            // Slot 1 takes the creator's session values and "Y"; the other slots get "YOK"
            // placeholders and "N".
            if(i == 1){
                curpf = new PlayerFriendly(myType,
                                            mySocialId,
                                            myName,
                                            myFirebaseUid,
                                "YOK",
                "Y",
                "YOK",
                deckFormatter(answersAndPowerUps.get(i-1)));
            }
            else{
                curpf = new PlayerFriendly("YOK",
                        "YOK",
                        "YOK",
                        "YOK",
                        "YOK",
                        "N",
                        "YOK",
                        deckFormatter(answersAndPowerUps.get(i-1)));
            }

            playersRef.child("PLAYER_" + String.valueOf(i)).setValue(curpf, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if(databaseError == null){
                        System.out.println("SETVALUE PLAYER COMPLETED");
                        how_many_players_kreated++;
                        checkIfKreationComplete();
                    }
                }
            });
        }

        // The last list, at index how_many_players, is the power-up list.
        powerUpsRef.setValue(formatPowerUps(answersAndPowerUps.get(answersAndPowerUps.size()-1)), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if(databaseError == null){
                    System.out.println("SETVALUE POWERUPS COMPLETED");
                    ifPowerUpsKreated= true;
                    checkIfKreationComplete();
                }
            }
        });

        playerCountRef.setValue(how_many_players, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if(databaseError == null){
                    System.out.println("SETVALUE PLAYERCOUNT COMPLETED");
                    ifHowManyPlayersKreated = true;
                    checkIfKreationComplete();
                }
            }
        });

        return new_friendly_game_key;
    }


    /**
     * Gives the same text as formatPowerUps: the Integer is concatenated with "-" before
     * String.valueOf, so [3, 17] gives "3-17".
     */
    private String deckFormatter(ArrayList<Integer> deckIndices){
        String formattedDeck = "";
        for(int i = 0; i < deckIndices.size(); ++i){
            if(i != deckIndices.size()-1){
                formattedDeck += String.valueOf(deckIndices.get(i) + "-");
            }
            else{
                formattedDeck += String.valueOf(deckIndices.get(i));
            }
        }
        return formattedDeck;
    }


    /**
     * Runs from the completion listeners. It proceeds only when all 10 rounds, every player slot
     * and the three single-value writes have succeeded.
     */
    private void checkIfKreationComplete(){
        if(ifGameActiveKreated && ifHowManyPlayersKreated && ifPowerUpsKreated &&
                how_many_rounds_kreated == 10 && how_many_players_kreated == how_many_players){
            System.out.println("GAME CREATED");
            activity.closePopupAndGoToFriendlyLoby();
        }
    }

}
