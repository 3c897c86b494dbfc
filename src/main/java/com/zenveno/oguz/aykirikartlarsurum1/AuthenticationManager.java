/*
 * Signs a player in to Firebase through Facebook, Twitter or anonymously, chosen by the type
 * string given to the constructor. It then loads or creates that player's record under USERS and
 * moves on to UpdateCheckerWebActivity. The constructor must run first: it shows a progress dialog
 * and builds one shared auth-state listener, and authenticate() then starts the provider flow.
 * Each provider path builds logged_in_player (ANON leaves that to the listener), registers the
 * listener and starts a sign-in. On the first signed-in user the listener reads USERS/<uid>, hands
 * the result to MainActivity.session and redirects. A failure on any path ends in showErrorDialog,
 * which also dismisses the progress dialog.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AuthenticationManager {
    /**
     * Held statically so they can be reached without this instance; both SDKs report login results
     * only after the hosting activity passes its onActivityResult call on to them.
     */
    static TwitterAuthClient twitterAuthClient;
    static CallbackManager callbackManager;
    /**
     * On screen from the constructor until redirectLoggedInActivity or showErrorDialog dismisses
     * it.
     */
    ProgressDialog progressDialog;

    /**
     * Static, so each new instance overwrites the value seen by every earlier one; authenticate()
     * branches on it.
     */
    static public String type;

    public Activity main_activity_instance = null;

    /**
     * Sampled once in the constructor; showErrorDialog uses this snapshot, not the live network
     * state, to choose between the given reason and the offline message.
     */
    boolean connection_status = Boolean.TRUE;

    FirebaseDatabase firebase_database;
    DatabaseReference users_table_ref;
    FirebaseAuth firebaseAuth;
    FirebaseAuth.AuthStateListener firebase_auth_state_listener;
    /**
     * Built by the provider callback (FB, TWT) or by the listener (ANON), then replaced by the
     * stored record when the player already exists.
     */
    Player logged_in_player;

    /**
     * type is expected to be "FB", "TWT" or "ANON"; the constructor only prepares state and shows
     * the dialog, and no sign-in starts until authenticate() is called.
     */
    public AuthenticationManager(String type, Activity activity) {
        this.type = type;
        this.main_activity_instance = activity;
        // Must come after the activity is assigned, since checkIfConnected asks that activity for
        // the connectivity service.
        this.connection_status = checkIfConnected();

        // Final copy for the listener below; it stays fixed for this instance even if the static
        // type field is later overwritten.
        final String login_type = type;

        firebase_database = FirebaseDatabase.getInstance();
        // Every player record is a child of this USERS node, keyed by Firebase uid.
        users_table_ref = firebase_database.getReference("USERS");

        // Created here so it exists before authenticateFacebook registers the login button
        // callback with it.
        callbackManager  = CallbackManager.Factory.create();
        firebaseAuth = FirebaseAuth.getInstance();

        progressDialog = new ProgressDialog(main_activity_instance);
        progressDialog.setMessage("Oyuna bağlanıyorsunuz");
        progressDialog.show();

        // Runs on each auth state change, and once on registration with the current user, until
        // the first signed-in state removes it. For FB and TWT, logged_in_player must already be
        // built before sign-in starts; only ANON builds it here.
        firebase_auth_state_listener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser firebase_user = firebaseAuth.getCurrentUser();
                if(firebase_user != null) {
                    firebaseAuth.removeAuthStateListener(this);
                    final String firebase_uid = firebase_user.getUid();

                    // Example: uid "abc123" gives the name "aykırı_abc123", with the social,
                    // email, birthday and city fields "NULL", 10 coins, rank 1 and the other
                    // counters "0".
                    if(login_type.equals("ANON")) {
                        String anon_name = "aykırı_" + firebase_uid;
                        logged_in_player = new Player("ANON", anon_name, "NULL", "NULL", "NULL", "NULL", "0", "0", "10", "1", "0", "0");
                    }

                    // A returning player keeps the record stored under USERS/<uid>; only a new
                    // player is written, as the object built for this sign-in.
                    users_table_ref.child(firebase_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()) {
                                logged_in_player = dataSnapshot.getValue(Player.class);
                            }
                            else {
                                users_table_ref.child(firebase_uid).setValue(logged_in_player);
                            }
                            // Reached on both branches, so the session gets the stored record for
                            // a returning player or the newly written one for a new player, paired
                            // with the uid.
                            MainActivity.session.setPlayer(logged_in_player, firebase_uid);

                            // Comes after setPlayer so the session is filled before the activity
                            // switches.
                            redirectLoggedInActivity();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A refused or failed read shows the error and does not redirect, so
                            // the user stays on the current screen.
                            showErrorDialog("Login sırasında bir hata meydana geldi");
                        }
                    });
                }
            }
        };
    }

    /**
     * The three checks are independent and compare exact, case-sensitive strings; any other type
     * starts no sign-in and leaves the constructor's progress dialog showing.
     */
    public void authenticate() {
        if(type.equals("FB")) {
            authenticateFacebook();
        }
        if(type.equals("TWT")) {
            authenticateTwitter();
        }
        if(type.equals("ANON")) {
            authenticateANON();
        }
    }

    /**
     * Drives the Facebook login through MainActivity's login button: it sets the permissions,
     * registers the result callback and then clicks the button itself. On success a Graph /me
     * request fetches the name and email, the player is built from them, and the Facebook token is
     * exchanged for a Firebase credential.
     */
    public void authenticateFacebook() {
        List<String> facebook_permisson_requests = Arrays.asList("public_profile", "email");
        MainActivity.facebook_login_button.setReadPermissions(facebook_permisson_requests);
        MainActivity.facebook_login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The SDK's current token after login; its user id becomes social_id, and its
                // token string becomes the Firebase credential below.
                final AccessToken fb_access_token = AccessToken.getCurrentAccessToken();
                GraphRequest fb_graphRequest = GraphRequest.newMeRequest(fb_access_token, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String type = "FB";
                        String social_id = fb_access_token.getUserId();
                        String name;
                        // object is null when the Graph request fails; the name then falls back to
                        // "aykırı_" plus the Facebook user id.
                        if(object != null) {
                            name = object.optString("name");
                        }
                        else {
                            name = "aykırı_" + social_id;
                        }

                        String email = "NULL";
                        // optString gives "" when the email field is missing; if object is null
                        // the call throws, the empty catch swallows it and email stays "NULL".
                        try {
                            email = object.optString("email");
                        }
                        catch (Exception e) {

                        }

                        String birthday = "NULL";
                        String city = "NULL";

                        String oyunSayisi = "0";
                        String consecutiveWinCount = "0";
                        String coinCount = "10";
                        String rank = "1";
                        String winCount = "0";
                        // The one starting field that differs by provider: "1" here, "2" for
                        // Twitter and "0" for anonymous.
                        String achievements = "1";

                        logged_in_player = new Player(type, name, social_id, email, birthday, city, oyunSayisi, consecutiveWinCount, coinCount, rank, winCount, achievements);

                        AuthCredential fb_credential = FacebookAuthProvider.getCredential(fb_access_token.getToken());
                        // Registered before sign-in starts so that the signed-in state reaches it;
                        // success is handled there, while showErrorOnFailure only reports a failed
                        // task.
                        firebaseAuth.addAuthStateListener(firebase_auth_state_listener);
                        firebaseAuth.signInWithCredential(fb_credential).addOnCompleteListener(main_activity_instance, showErrorOnFailure("Facebook login sırasında bir hata meydana geldi"));
                    }
                });

                Bundle fb_graph_params = new Bundle();
                // Limits the /me response to these fields; the request runs asynchronously, so
                // onCompleted fires later.
                fb_graph_params.putString("fields", "email, name");
                fb_graphRequest.setParameters(fb_graph_params);
                fb_graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported the same way as an error.
                showErrorDialog("Facebook login sırasında bir hata meydana geldi");
            }

            @Override
            public void onError(FacebookException error) {
                showErrorDialog("Facebook login sırasında bir hata meydana geldi");
            }
        });

        // Starts the login as if the user had tapped the button; the callback has to be registered
        // above first, or the result would reach no handler.
        MainActivity.facebook_login_button.performClick();
    }

    /**
     * Opens Twitter authorization over the main activity; on success the session's user id and
     * user name fill a new player, and the token and secret are exchanged for a Firebase
     * credential.
     */
    public void authenticateTwitter() {
        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(main_activity_instance, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                // getUserId returns a number; it is stored as its decimal string.
                String twitter_social_id = String.valueOf(session.getUserId());
                String twitter_user_name = session.getUserName();

                String type = "TWT";
                String email = "NULL";
                String birthday = "NULL";
                String city = "NULL";

                String oyun_sayisi = "0";
                String consecutive_win_count = "0";
                String coin_count = "10";
                String rank = "1";
                String win_count = "0";
                String achievements = "2";
                

                logged_in_player = new Player(type, twitter_user_name, twitter_social_id, email, birthday, city, oyun_sayisi, consecutive_win_count, coin_count, rank, win_count, achievements);

                AuthCredential credential = TwitterAuthProvider.getCredential(session.getAuthToken().token, session.getAuthToken().secret);

                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(main_activity_instance, showErrorOnFailure("Twitter login sırasında bir hata meydana geldi"));
                // Added after sign-in starts; Firebase also calls a listener when it is
                // registered, so a sign-in that has already finished is still seen.
                firebaseAuth.addAuthStateListener(firebase_auth_state_listener);
            }

            @Override
            public void failure(TwitterException exception) {
                showErrorDialog("Twitter login sırasında bir hata meydana geldi");
            }
        });
    }

    public void authenticateANON() {
        // Checks connectivity again instead of using connection_status; when offline no sign-in
        // starts, and the dialog shows the offline text only if the device was also offline at
        // construction.
        if(checkIfConnected()) {
            // No provider data exists on this path, so the listener builds the anonymous player
            // itself.
            firebaseAuth.addAuthStateListener(firebase_auth_state_listener);

            firebaseAuth.signInAnonymously().addOnCompleteListener(main_activity_instance, showErrorOnFailure("Login sırasında bir hata meydana geldi"));
        }
        else {
            showErrorDialog("Anonim login sırasında bir hata meydana geldi");
        }
    }

    /** Shows the error dialog with reason when a sign-in fails. */
    private OnCompleteListener<AuthResult> showErrorOnFailure(final String reason) {
        return new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Success needs nothing here because the auth-state listener handles the signed-in
                // user.
                if (!task.isSuccessful()) {
                    showErrorDialog(reason);
                }
            }
        };
    }


    /**
     * Called from the listener once the session has the player. Dismissing is wrapped because it
     * can throw once the activity's window is gone; any exception is ignored so the redirect still
     * runs. Finishing the activity keeps Back from returning to it.
     */
    public void redirectLoggedInActivity() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch(Exception e) {

        }

        Intent i = new Intent(main_activity_instance, UpdateCheckerWebActivity.class);

        main_activity_instance.startActivity(i);
        main_activity_instance.finish();
    }

    /**
     * Dismisses the progress dialog first so the alert is not left behind it; the OK button only
     * closes the alert and changes nothing else.
     */
    public void showErrorDialog(String reason) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch(Exception e) {

        }
        final AlertDialog alertDialog = new AlertDialog.Builder(main_activity_instance).create();

        alertDialog.setTitle("Hata :(");
        // Uses the snapshot taken at construction: if the device was offline then, the fixed
        // offline message replaces every reason.
        if(connection_status)
            alertDialog.setMessage(reason);
        else
            alertDialog.setMessage("İnternete bağlı değilsiniz. Lütfen 21.yy'a geri dönün. Sizi özledik :(");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    public boolean checkIfConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) main_activity_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network (null) or when it is neither connected nor
        // connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
