/*
 * Sends one chat-start push notification to a single user. The constructor stores the target
 * user's uid and the sender's name, then calls sendNotification at once. That method attaches a
 * listener to the user's registration-token node in the Firebase Realtime Database. When a String
 * token arrives, the callback builds the title and message and starts an AsyncTask, which posts a
 * JSON payload to the FCM send URL with OkHttp. The listener removes itself after its first
 * non-null snapshot. The token, title and message fields carry values from that callback into the
 * background task, so they are set before the task reads them.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatPushNotificationSender {
    /**
     * Sent in the Authorization header with a "key=" prefix.
     */
    String API_KEY = "YOUR_FCM_SERVER_KEY";
    public static String FCM_MESSAGE_URL = "https://fcm.googleapis.com/fcm/send";

    String firebase_uid;
    String notificator_name;
    String message;
    String title;

    /**
     * Copied from the database callback so the background task, which runs later on another
     * thread, can read it.
     */
    String publicRegistrationToken;


    DatabaseReference curRegistrationTokenRef;
    ValueEventListener eventListenerForRegistrationToken;

    /**
     * Constructing the object starts the send, and the network work happens after the constructor
     * returns. Exceptions thrown while attaching the listener are printed and swallowed, so the
     * caller never sees them.
     */
    public ChatPushNotificationSender(String firebase_uid_1, String notificator_name_1){
        firebase_uid = firebase_uid_1;
        notificator_name = notificator_name_1;

        try {
            System.out.println("ChatPushNotificationSender before");
            sendNotification();
            System.out.println("ChatPushNotificationSender after");
        }
        catch (Exception e){
            System.out.println("ChatPushNotificationSender exception: " + e);
        }
    }

    public void sendNotification(){

            // The value stored at REGISTRATION_TOKENS/<uid> is read below as a String.
            curRegistrationTokenRef = FirebaseDatabase.getInstance().getReference("REGISTRATION_TOKENS").child(firebase_uid);

            eventListenerForRegistrationToken = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    System.out.println("ChatPushNotificationSender dataSnapshot");
                    if(dataSnapshot == null){
                        curRegistrationTokenRef.removeEventListener(eventListenerForRegistrationToken);
                    }
                    else {
                        System.out.println("ChatPushNotificationSender dataSnapshot notNull");
                        // getValue(String.class) returns null when the node is absent, and then
                        // nothing is sent.
                        String registrationToken = dataSnapshot.getValue(String.class);
                        if(registrationToken != null){
                            publicRegistrationToken = registrationToken;

                            // Keeps at most 10 characters: a 14-character name keeps its first 10,
                            // and shorter names are unchanged. This overwrites the field itself.
                            if(notificator_name.length()>10) notificator_name = notificator_name.substring(0,10);
                            title = "Aykırı Kartlar";
                            message = notificator_name + " seninle bir konuşma başlattı!";



                            // OkHttp's execute() blocks, and Android forbids network calls on the
                            // main thread, so the request runs in doInBackground.
                            new AsyncTask<String, String, String>() {
                                protected String doInBackground(String... param) {
                                    try {

                                        JSONArray jsonArray = new JSONArray();

                                        jsonArray.put(publicRegistrationToken);

                                        JSONObject rootJsonObject = new JSONObject();
                                        JSONObject notificationJsonObject = new JSONObject();
                                        notificationJsonObject.put("body",message);
                                        notificationJsonObject.put("title",title);
                                        notificationJsonObject.put("sound","default");


                                        JSONObject dataJsonObject = new JSONObject();

                                        dataJsonObject.put("message",message);

                                        rootJsonObject.put("notification",notificationJsonObject);
                                        rootJsonObject.put("data",dataJsonObject);
                                        // registration_ids holds a one-element array with this
                                        // token. The notification block and the data block both
                                        // carry the same message text.
                                        rootJsonObject.put("registration_ids",jsonArray);

                                        OkHttpClient mClient = new OkHttpClient();
                                        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                                        RequestBody body = RequestBody.create(JSON,rootJsonObject.toString());

                                        Request request = new Request.Builder().url(FCM_MESSAGE_URL)
                                                .post(body)
                                                .addHeader("Authorization","key=" + API_KEY)
                                                .build();

                                        // This runs synchronously inside the background thread.
                                        // The response is only logged and then closed to release
                                        // its connection. Any exception, including a network
                                        // failure, is printed and swallowed.
                                        Response response = mClient.newCall(request).execute();

                                        System.out.println("ChatPushNotificationSender response: " + response);
                                        response.close();
                                    }
                                    catch (Exception e){
                                        System.out.println("ChatPushNotificationSender exception: " + e);
                                    }
                                    return null;
                                }
                            }.execute();
                        }
                        // Removed with or without a token, so the read is done once.
                        curRegistrationTokenRef.removeEventListener(eventListenerForRegistrationToken);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            // addValueEventListener delivers the current value first. The self-removal in
            // onDataChange makes this act as a one-time read.
            curRegistrationTokenRef.addValueEventListener(eventListenerForRegistrationToken);

    }
}
