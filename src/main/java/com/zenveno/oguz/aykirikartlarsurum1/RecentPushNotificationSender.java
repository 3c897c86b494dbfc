/*
 * Sends a push notification telling a user about a reaction to their content, with one wording for
 * LIKE and another for every other type. Construction alone starts the work. sendNotification
 * reads the recipient's token under REGISTRATION_TOKENS by uid, builds the title and a message
 * from the shortened reacting name, and posts a JSON payload to FCM_MESSAGE_URL from a background
 * AsyncTask. The database listener and that task share state through the instance fields message,
 * title and publicRegistrationToken, which must be set before the task runs.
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

public class RecentPushNotificationSender{
    String firebase_uid;
    String notificator_name;
    String notification_type;
    DatabaseReference curRegistrationTokenRef;
    ValueEventListener eventListenerForRegistrationToken;
    String message;
    String title;
    String publicRegistrationToken;
    /**
     * Sent in the Authorization header of every post as "key=" followed by this value.
     */
    String API_KEY = "YOUR_FCM_SERVER_KEY";
    /**
     * Taken from ChatPushNotificationSender, so both senders post to the same endpoint.
     */
    String FCM_MESSAGE_URL = ChatPushNotificationSender.FCM_MESSAGE_URL;
    public RecentPushNotificationSender(String firebase_uid, String notificator_name, String notification_type){
        this.firebase_uid = firebase_uid;
        this.notificator_name = notificator_name;
        this.notification_type = notification_type;
        System.out.println("RECENT_PUSH_NOTIFICATION_SENDER: INSTANCIATED");
        // Because the constructor starts the send, each new instance produces at most one
        // notification. Calling sendNotification again registers another listener and can send
        // again.
        sendNotification();
        System.out.println("RECENT_PUSH_NOTIFICATION_SENDER: SEND REQUEST CALLED");
    }

    public void sendNotification(){
        // firebase_uid identifies the recipient whose token is read. The reacting person appears
        // only through notificator_name in the message text.
        curRegistrationTokenRef = FirebaseDatabase.getInstance().getReference("REGISTRATION_TOKENS").child(firebase_uid);
        eventListenerForRegistrationToken = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot!=null){
                    String registrationToken = dataSnapshot.getValue(String.class);
                    if(registrationToken!=null){
                        System.out.println("RECENT_PUSH_NOTIFICATION_SENDER: REGISTRATION TOKEN NOT NULL");
                        //we have now public registration token
                        publicRegistrationToken = registrationToken;

                        //build the message
                        System.out.println("RECENT_PUSH_NOTIFICATION_SENDER: buildMessage CALLED");
                        // Names longer than ten characters keep only their first ten; for example,
                        // a fourteen-character name keeps indices 0 to 9. The field itself is
                        // overwritten.
                        if(notificator_name.length()>10){
                            notificator_name = notificator_name.substring(0,10);
                        }
                        // Only the exact string LIKE selects the first wording. Any other type,
                        // including a different letter case, gets the second.
                        if(notification_type.equals("LIKE")){
                            message = notificator_name + " bir i\u00e7eri\u011fini be\u011fendi.";
                        }else{
                            message = notificator_name + " bir i\u00e7eri\u011fini eksiledi.";
                        }

                        // Fixed title shown for every notification this class sends.
                        title = "Ayk\u0131r\u0131 Kartlar";
                        System.out.println("RECENT_PUSH_NOTIFICATION_SENDER: message built : "+message);

                        //send the message
                        new AsyncTask<String, String, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                // Runs in doInBackground because OkHttp's execute blocks until the
                                // reply arrives. Firebase delivers onDataChange on the main
                                // thread.
                                try {
                                    // registration_ids takes an array, here holding the single
                                    // token read from the database.
                                    JSONArray recipients = new JSONArray();
                                    recipients.put(publicRegistrationToken);
                                    JSONObject root = new JSONObject();
                                    JSONObject notification = new JSONObject();
                                    notification.put("body",message);
                                    notification.put("title", title);
                                    notification.put("sound", "default");
                                    JSONObject data = new JSONObject();

                                    // The same text is sent twice, as the notification body and
                                    // again as data.message.
                                    data.put("message", message);

                                    root.put("notification",notification);
                                    root.put("data", data);
                                    root.put("registration_ids", recipients);

                                    OkHttpClient mClient = new OkHttpClient();
                                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                                    RequestBody body = RequestBody.create(JSON, root.toString());
                                    Request request = new Request.Builder()
                                            .url(FCM_MESSAGE_URL)
                                            .post(body)
                                            .addHeader("Authorization", "key=" + API_KEY)
                                            .build();

                                    // The reply is only printed, then closed to release its body
                                    // and connection.
                                    Response response = mClient.newCall(request).execute();
                                    System.out.println("RECENT_PUSH_NOTIFICATION_SENDER RESPONSE : "+response);
                                    response.close();
                                } catch (Exception e) {
                                    // A JSON or network failure is printed and the task ends with
                                    // no retry.
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();

                        //unregister event listener for reference
                        curRegistrationTokenRef.removeEventListener(eventListenerForRegistrationToken);
                    }else{
                        // No token is stored for this uid, so there is no device to address and
                        // nothing is sent. The listener is still removed.
                        System.out.println("RECENT_PUSH_NOTIFICATION_SENDER: REGISTRATION TOKEN NULL");
                        //unregister event listener for reference
                        curRegistrationTokenRef.removeEventListener(eventListenerForRegistrationToken);
                    }
                }else{
                    //unregister event listener
                    curRegistrationTokenRef.removeEventListener(eventListenerForRegistrationToken);
                }
            }

            // Cancellation is ignored, so a refused read simply produces no notification.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Registering triggers an immediate callback with the current value, and that callback is
        // what performs the send.
        curRegistrationTokenRef.addValueEventListener(eventListenerForRegistrationToken);
    }
}
