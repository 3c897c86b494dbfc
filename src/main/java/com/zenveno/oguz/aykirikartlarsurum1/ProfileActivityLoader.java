/*
 * Shows a loading dialog, initialises the mobile ads SDK off the UI thread and builds an
 * AdRequest. The request is posted back to the UI thread to load into ProfileActivity's static
 * banner view, and the dialog is dismissed when the task finishes.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class ProfileActivityLoader extends AsyncTask<Void, Void, Void> {
    ProgressDialog loadProgressDialog;
    Activity profileActivityInstance;
    public AdRequest adRequest;

    public ProfileActivityLoader(Activity profileActivityInstance){
        this.profileActivityInstance = profileActivityInstance;
        // The dialog is built on the calling thread, so the task must be constructed and executed
        // from the UI thread.
        loadProgressDialog = new ProgressDialog(this.profileActivityInstance);
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        this.loadProgressDialog.setMessage("Yükleniyor");
        this.loadProgressDialog.show();
    }

    @Override
    protected Void doInBackground(Void ... params){
        MobileAds.initialize(profileActivityInstance, "ca-app-pub-0000000000000000~0000000000");
        adRequest = new AdRequest.Builder().build();
        // loadAd touches a view, so it is posted to the UI thread. It relies on
        // ProfileActivity.mAdView already being assigned when the runnable runs.
        profileActivityInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProfileActivity.mAdView.loadAd(adRequest);
            }
        });

        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        super.onPostExecute(result);
        try {
            if (this.loadProgressDialog.isShowing()) {
                this.loadProgressDialog.dismiss();
            }
        }catch(Exception e){}
    }

}
