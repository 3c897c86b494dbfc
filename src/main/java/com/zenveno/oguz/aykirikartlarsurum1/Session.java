/*
 * Keeps the signed-in player's profile, purchase flags, vote sets and daily-competition counters
 * in the app's default SharedPreferences, so a Session built from any Context reads and writes the
 * same store. setPlayer fills the profile after sign-in, isSessioned treats a non-empty
 * firebase_uid as a live session, and destroySession wipes the store. Flags are written as the
 * string "Y" and read back by comparing with "Y", so any other value, including the empty default,
 * means off. Each write uses its own editor and a synchronous commit, so a key is on disk before
 * its setter returns.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Session {

    /**
     * Default preferences are per app, so every Session instance shares this store; nothing is
     * cached in the object, and reads go straight to the preferences.
     */
    private SharedPreferences session_prefs;

    public Session(Context context) {
        // Shared Preferences instance
        this.session_prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setPlayer(Player player, String my_firebase_uid) {
        //IMPORTANT One thin to consider here is that commit() returns success or failure of the
        // writing, if it is important that your write succeeds. If you want to minimize the number
        // writes than you should use apply(), then any writing should automatically go async.

        session_prefs.edit().putString("firebase_uid", my_firebase_uid).commit();
        // Each field gets its own edit and commit, one write per key; getItem reads any of these
        // keys back by the same string.
        session_prefs.edit().putString("type", player.type).commit();
        session_prefs.edit().putString("name", player.name).commit();
        session_prefs.edit().putString("social_id", player.social_id).commit();
        session_prefs.edit().putString("email", player.email).commit();
        session_prefs.edit().putString("birthday", player.birthday).commit();
        session_prefs.edit().putString("city", player.city).commit();
        session_prefs.edit().putString("oyun_sayisi", player.oyun_sayisi).commit();
        session_prefs.edit().putString("consecutive_win_count", player.consecutive_win_count).commit();
        session_prefs.edit().putString("coin_count", player.coin_count).commit();
        session_prefs.edit().putString("rank", player.rank).commit();
        session_prefs.edit().putString("win_count", player.win_count).commit();
        session_prefs.edit().putString("achievements", player.achievements).commit();
        // Fresh empty sets replace any votes left by an earlier player, so getLikeVotes and
        // getDislikeVotes start from nothing after sign-in.
        Set<String> like_set = new HashSet<>();
        Set<String> dislike_set = new HashSet<>();
        session_prefs.edit().putStringSet("like_votes", like_set).commit();
        session_prefs.edit().putStringSet("dislike_votes", dislike_set).commit();

        // Voice starts on for every new session, stored as "Y" like the flags below.
        session_prefs.edit().putString("voiceOn", "Y").commit();
    }

    public void setCoinToZero_TEST() {
        session_prefs.edit().putString("coin_count", "0").commit(); // TEST
    }

    /**
     * Only the uid is checked: a missing or empty uid means no session, which is the state
     * destroySession leaves behind.
     */
    public boolean isSessioned() {
        return !(session_prefs.getString("firebase_uid", "").equals(""));
    }

    /**
     * A missing key yields "", so callers cannot tell an unset item from one stored as an empty
     * string.
     */
    public String getItem(String item_name) {
        return session_prefs.getString(item_name, "");
    }

    /**
     * Any key can be written, including ones the typed setters use, such as coin_count or the
     * purchase flags.
     */
    public void setItem(String item_name, String item_val) {
        session_prefs.edit().putString(item_name, item_val).commit();
    }

    /**
     * Returns the stored set or a new empty one; to change votes, build a copy and pass it to
     * setLikeVotes rather than editing the returned set, since the preferences store may hand back
     * its own instance.
     */
    public Set<String> getLikeVotes() {
        return session_prefs.getStringSet("like_votes", new HashSet<String>());
    }

    public Set<String> getDislikeVotes() {
        return session_prefs.getStringSet("dislike_votes", new HashSet<String>());
    }


    /**
     * Replaces the whole set under like_votes; single votes are added or removed by the caller
     * before passing the full set.
     */
    public void setLikeVotes(Set<String> like_votes) {
        session_prefs.edit().putStringSet("like_votes", like_votes).commit();
    }

    public void setDislikeVotes(Set<String> dislike_votes) {
        session_prefs.edit().putStringSet("dislike_votes", dislike_votes).commit();
    }

    /**
     * The purchase and unlock setters all write "Y", which is the exact value the matching getters
     * further down accept.
     */
    public void set50GoldsPurchase() {
        session_prefs.edit().putString("50GOLDS", "Y").commit();
    }

    public void set100GoldsPurchase() {
        session_prefs.edit().putString("100GOLDS", "Y").commit();
    }

    public void set1000GoldsPurchase() {
        session_prefs.edit().putString("1000GOLDS", "Y").commit();
    }

    public void set5000GoldsPurchase() {
        session_prefs.edit().putString("5000GOLDS", "Y").commit();
    }

    public void setUnlimitedRandomGame() {
        session_prefs.edit().putString("UNLRANDGAME", "Y").commit();
    }

    public void setUnlimitedChangePowerUp() {
        session_prefs.edit().putString("UNLCHNGPOWERUP", "Y").commit();
    }

    public void setCustomAnswersUnlocked() {
        session_prefs.edit().putString("CUSTOMANSWERS", "Y").commit();
    }

    /**
     * Writes "N", which getCustomAnswersUnlocked reads as locked, the same as the empty default.
     */
    public void setCustomAnswersUnlocked_TEST() {
        session_prefs.edit().putString("CUSTOMANSWERS", "N").commit();
    }

    public void setCustomPhoto(String photoID) {
        session_prefs.edit().putString("CUSTOMPHOTO", photoID).commit();
    }

    public String getCustomPhoto() {
        return session_prefs.getString("CUSTOMPHOTO","");
    }

    /**
     * A photo id of "" counts as unset.
     */
    public boolean isCustomPhotoSet() {
        return !(session_prefs.getString("CUSTOMPHOTO","").equals(""));
    }

    public void setHideAds() {
        session_prefs.edit().putString("HIDEADS", "Y").commit();
    }

    public void setNameChange() {
        session_prefs.edit().putString("NAMECHANGE", "Y").commit();
    }

    /**
     * Writing "" turns the flag off, because the getter accepts only "Y"; the two _TEST methods
     * after this one work the same way.
     */
    public void setUnlimitedRandomGame_TEST() {
        session_prefs.edit().putString("UNLRANDGAME", "").commit(); // TEST
    }

    public void setUnlimitedChangePowerUp_TEST() {
        session_prefs.edit().putString("UNLCHNGPOWERUP", "").commit(); // TEST
    }

    public void setHideAds_TEST() {
        session_prefs.edit().putString("HIDEADS", "").commit(); // TEST
    }

    public boolean getHideAds() {
        return (session_prefs.getString("HIDEADS", "").equals("Y"));
    }

    public boolean getUnlimitedChangePowerUp() {
        return (session_prefs.getString("UNLCHNGPOWERUP", "").equals("Y"));
    }

    public boolean getUnlimitedRandomGame() {
        return (session_prefs.getString("UNLRANDGAME", "").equals("Y"));
    }

    public boolean getNameChangeEnabled() {
        return (session_prefs.getString("NAMECHANGE", "").equals("Y"));
    }

    public boolean getCustomAnswersUnlocked() {
        return (session_prefs.getString("CUSTOMANSWERS", "").equals("Y"));
    }

    public boolean get5000GoldsPurchase() {
        return (session_prefs.getString("5000GOLDS", "").equals("Y"));
    }

    public boolean get1000GoldsPurchase() {
        return (session_prefs.getString("1000GOLDS", "").equals("Y"));
    }

    public boolean get100GoldsPurchase() {
        return (session_prefs.getString("100GOLDS", "").equals("Y"));
    }

    public boolean get50GoldsPurchase() {
        return (session_prefs.getString("50GOLDS", "").equals("Y"));
    }

    /**
     * Stores the current time as milliseconds since the epoch in decimal text, so a reader has to
     * parse it back to a long before comparing.
     */
    public void setDailyCompetitionPopupLastSeen() {
        Date cur_date = new Date();
        session_prefs.edit().putString("DAILY_COMPETITION_POPUP_LAST_SEEN", String.valueOf(cur_date.getTime())).commit();
    }

    /**
     * Returns "" if the popup was never recorded, which a caller must handle before parsing.
     */
    public String getDailyCompetitionPopupLastSeen() {
        return session_prefs.getString("DAILY_COMPETITION_POPUP_LAST_SEEN", "");
    }

    /**
     * Adds one to a counter stored as text under the caller's key: a missing key starts from "0",
     * so the first call stores "1". A stored value that is not an integer makes the parse throw;
     * the trace is printed and the key keeps its old value.
     */
    public void handleDailyCompetitionWin(String todays_date_key) {
        try {
            int cur_win_count = Integer.parseInt(session_prefs.getString(todays_date_key, "0"));
            cur_win_count += 1;
            session_prefs.edit().putString(todays_date_key, String.valueOf(cur_win_count)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the same way as wins; the key comes from the caller, so wins and losses stay separate
     * only if different keys are passed.
     */
    public void handleDailyCompetitionLoose(String todays_date_key) {
        try {
            int cur_loose_count = Integer.parseInt(session_prefs.getString(todays_date_key, "0"));
            cur_loose_count += 1;
            System.out.println("DailyCompetitionsUtils handleDailyCompetitionLoose: " + String.valueOf(cur_loose_count));
            session_prefs.edit().putString(todays_date_key, String.valueOf(cur_loose_count)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleDailyCompetitionComplet(String todays_date_key) {
        try {
            int cur_complet_count = Integer.parseInt(session_prefs.getString(todays_date_key, "0"));
            cur_complet_count += 1;
            session_prefs.edit().putString(todays_date_key, String.valueOf(cur_complet_count)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleDailyCompetitionVote(String todays_date_key, String msg) {
        try {
            // The amount is the second space-separated token of msg: with msg "x 3" and a stored
            // "5", the key ends at "8". With no second token or a non-numeric one, the code throws
            // inside the try and nothing is written.
            String[] splitted_msg_tokens = msg.split(" ");
            int plus = Integer.parseInt(splitted_msg_tokens[1]);

            int cur_vote_count = Integer.parseInt(session_prefs.getString(todays_date_key, "0"));
            cur_vote_count += plus;
            session_prefs.edit().putString(todays_date_key, String.valueOf(cur_vote_count)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks today, keyed as yyyyMMdd in the device's time zone, with "AWARD_GOT".
     */
    public void handleDailyCompetitionAwardGot() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sdf.format(new Date());
        session_prefs.edit().putString(currentDate, "AWARD_GOT").commit();
    }

    /**
     * Today's key is rebuilt on each call, so once the date changes this returns false until the
     * award is marked again.
     */
    public boolean isDailyCompetitionAwardGot() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sdf.format(new Date());
        return (session_prefs.getString(currentDate, "").equals("AWARD_GOT"));
    }

    /**
     * Reads today's yyyyMMdd key as a number, with 0 when unset. If handleDailyCompetitionAwardGot
     * has written "AWARD_GOT" there, the parse fails and the catch leaves the result at 0.
     */
    public int getDailyCompetitionValueOfToday() {
        int cur_dc_value = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String currentDate = sdf.format(new Date());
            cur_dc_value = Integer.parseInt(session_prefs.getString(currentDate, "0"));
            System.out.println("DailyCompetitionsUtils getDailyCompetitionValueOfToday: " + String.valueOf(cur_dc_value));
        } catch (Exception e) {
            System.out.println("DailyCompetitionsUtils getDailyCompetitionValueOfToday err");
        }
        return cur_dc_value;
    }

    /**
     * clear() removes every key, so afterwards isSessioned is false, every flag reads as off and
     * both vote sets come back empty.
     */
    public void destroySession() {
        setCustomPhoto("");
        session_prefs.edit().clear().commit();
    }
}
