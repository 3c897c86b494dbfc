/*
 * Writes text entries to Firebase Realtime Database under SMART_LOGS, then the user's uid, then
 * the current day-month-year hour:minute. push gives every entry its own child key, so several
 * entries within the same minute do not overwrite each other. Any exception is swallowed, so a
 * failed log never reaches the caller.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    String firebase_uid;

    public Logger(String firebase_uid){

        this.firebase_uid = firebase_uid;

    }

    public void log(String actionDetail){

        try {

            // Minute precision means every entry from the same minute lands under one node.
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            Date date = new Date();

            String date_string = dateFormat.format(date);

           FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference minute_ref = database.getReference("SMART_LOGS").child(this.firebase_uid).child(date_string);
            minute_ref.push().setValue(new Log(actionDetail));

        }catch(Exception e){


        }


    }

}
