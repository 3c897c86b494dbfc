/*
 * Finds the picture to show for a player or a notification sender and puts it into an ImageView. A
 * chosen avatar wins over a social-account picture, and the bundled anon drawable is the fallback.
 * The loadOtherPlayerPhoto overloads read the player's string under CUSTOM_PHOTOS, keyed by
 * Firebase uid, through a listener that removes itself after its first data callback. A non-null
 * value goes to setCustomImage; otherwise a setSocialImage overload builds a remote picture URL
 * from the account type and the social id or name. loadMyPhoto makes the same choice from the
 * local Session with no database read, and Picasso performs the actual image loads asynchronously.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.Context;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

/**
 * Holds only static methods and returns nothing. Results reach the target view later, through
 * database callbacks and Picasso, so a caller cannot tell when the picture has been set.
 */
public class PlayerPhotoLoaderUtils {

    //for friendly games
    public static void loadOtherPlayerPhoto(final Context context, final PlayerFriendly player, final ImageView targetImageView){
        // Friendly-game variant. When no avatar is stored, the PlayerFriendly's TYPE, SOCIAL_ID
        // and PLAYER_NAME fields feed the matching setSocialImage overload.
        System.out.println("PlayerPhotoLoaderUtils for friendly games called");
        final DatabaseReference databaseReferenceForCustomPhotos = FirebaseDatabase.getInstance().getReference("CUSTOM_PHOTOS");
        // child(uid) addresses a single string value. A player who never chose an avatar has no
        // node there, so the snapshot reads back as null and the social branch is taken.
        final DatabaseReference databaseReferenceForCurrentCustomPhoto = databaseReferenceForCustomPhotos.child(player.FIREBASE_UID);

        // Registered with addValueEventListener, which fires once with the current value and again
        // on every later change. Removing it at the end of onDataChange makes it behave as a
        // one-time lookup.
        final ValueEventListener valueEventListenerForCustomPhotos = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("PlayerPhotoLoaderUtils on data change");
                try{
                    if(dataSnapshot != null){
                        System.out.println("PlayerPhotoLoaderUtils data snapshot not null");
                        // getValue(String.class) throws if the node holds something not
                        // convertible to a String. The catch below then shows anon.
                        String val = dataSnapshot.getValue(String.class);
                        System.out.println("PlayerPhotoLoaderUtils val: "+val);
                        // A present value is treated as an avatar key such as "kitty", which
                        // setCustomImage maps to a drawable. A missing value falls through to the
                        // social picture.
                        if(val != null){
                            System.out.println("PlayerPhotoLoaderUtils val not null");
                            setCustomImage(context,val,targetImageView);
                        }else{
                            System.out.println("PlayerPhotoLoaderUtils val null");
                            setSocialImage(player,targetImageView,context);
                        }
                    }else{
                        System.out.println("PlayerPhotoLoaderUtils datasnapshot null");
                        setSocialImage(player,targetImageView,context);
                    }
                }catch(Exception e){
                    // Every exception thrown while choosing the picture ends with the anon
                    // drawable instead of leaving the callback. This includes a null TYPE reaching
                    // equals inside setSocialImage.
                    System.out.println("PlayerPhotoLoaderUtils exception: "+e);
                    targetImageView.setImageResource(R.drawable.anon);
                }
                // Runs after the success path and after the exception path alike. Later changes to
                // this node therefore never redraw the view.
                databaseReferenceForCurrentCustomPhoto.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, for example one refused by the database rules, shows the anon
                // drawable and does nothing else.
                targetImageView.setImageResource(R.drawable.anon);
            }
        };

        databaseReferenceForCurrentCustomPhoto.addValueEventListener(valueEventListenerForCustomPhotos);
    }

    /**
     * For callers that already hold the uid and the social type with its parameter: the social id
     * for FB, the screen name for TWT. Both are passed unchanged to the string form of
     * setSocialImage.
     */
    public static void loadOtherPlayerPhoto(final Context context, final String firebaseUid, final ImageView targetImageView, final String type, final String param){
        final DatabaseReference databaseReferenceForCustomPhotos = FirebaseDatabase.getInstance().getReference("CUSTOM_PHOTOS");
        final DatabaseReference databaseReferenceForCurrentCustomPhoto = databaseReferenceForCustomPhotos.child(firebaseUid);
        final ValueEventListener valueEventListenerForCustomPhotos = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try{
                    if(dataSnapshot != null){
                        String val = dataSnapshot.getValue(String.class);
                        if(val != null){
                            setCustomImage(context,val,targetImageView);
                        }else{
                            setSocialImage(type,param,targetImageView,context);
                        }
                    }else{
                        setSocialImage(type,param,targetImageView,context);
                    }
                }catch(Exception e){
                    // Same fallback as the other overloads: any exception during the choice leaves
                    // anon in the view.
                    targetImageView.setImageResource(R.drawable.anon);
                }
                databaseReferenceForCurrentCustomPhoto.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                targetImageView.setImageResource(R.drawable.anon);
            }
        };

        databaseReferenceForCurrentCustomPhoto.addValueEventListener(valueEventListenerForCustomPhotos);
    }

    /**
     * Bots are resolved locally, with no database read. The playerFirebaseUid argument is used
     * only for non-bot players, and player itself is consulted only for its type and social
     * fields.
     */
    public static void loadOtherPlayerPhoto(final Context context, final Player player, final String playerFirebaseUid, final ImageView targetImageView){
        System.out.println("PlayerPhotoLoaderUtils debug: "+playerFirebaseUid);
        // player.type must be non-null, because this comparison sits outside any try block.
        if(player.type.equals("BOT")) {
            try {
                // A bot's social_id carries its numeric id as text; for example "7" becomes 7 and
                // then new Bot(7). A non-numeric id throws NumberFormatException and lands in the
                // catch, which shows anon.
                int bot_id = Integer.parseInt(player.social_id);
                Bot bot = new Bot(bot_id);
                // The bot image is scaled into a 300 by 300 box with centerInside, so the whole
                // picture fits without cropping. anon shows while it loads.
                Picasso.with(context)
                        .load(bot.getImage())
                        .resize(300, 300)
                        .centerInside()
                        .placeholder(R.drawable.anon)
                        .into(targetImageView);
            } catch (Exception e) {
                targetImageView.setImageResource(R.drawable.anon);
            }
        }else{
            final DatabaseReference databaseReferenceForCustomPhotos = FirebaseDatabase.getInstance().getReference("CUSTOM_PHOTOS");
            // The lookup key is playerFirebaseUid, not a field of player. The two must refer to
            // the same person, or the avatar and the social fallback will come from different
            // users.
            final DatabaseReference databaseReferenceForCurrentCustomPhoto = databaseReferenceForCustomPhotos.child(playerFirebaseUid);
            final ValueEventListener valueEventListenerForCustomPhotos = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    System.out.println("PlayerPhotoLoaderUtils, onDataChange");
                    try{
                        if(dataSnapshot != null){

                            System.out.println("PlayerPhotoLoaderUtils, dataSnapshot not null");
                            String val = dataSnapshot.getValue(String.class);
                            System.out.println("PlayerPhotoLoaderUtils, dataSnapshot value: "+val);
                            if(val != null){
                                setCustomImage(context,val,targetImageView);
                            }else{

                                setSocialImage(player,targetImageView,context);
                            }
                        }else{

                            setSocialImage(player,targetImageView,context);
                        }
                    }catch(Exception e){
                        System.out.println("PlayerPhotoLoaderUtils, exception "+e);
                        targetImageView.setImageResource(R.drawable.anon);
                    }
                    // As in the other overloads, the listener detaches after its first callback,
                    // whichever branch was taken.
                    databaseReferenceForCurrentCustomPhoto.removeEventListener(this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    targetImageView.setImageResource(R.drawable.anon);
                }
            };

            databaseReferenceForCurrentCustomPhoto.addValueEventListener(valueEventListenerForCustomPhotos);
        }
    }

    //gets user object to check if user has chosen a custom photo, sets the photo of targetImageView
    public static void loadMyPhoto(Context context, Session curSession, ImageView targetImageView){
        // Reads the current user's choice from the Session alone, so no uid is needed and the
        // branch is decided immediately. Only the image load itself is asynchronous.
        System.out.println("PlayerPhotoLoaderUtils loadMyPhoto");
        // Chooses between the two Session-based helpers. Any exception they throw propagates to
        // the caller, because this method has no try block.
        if(curSession.isCustomPhotoSet()){
            setCustomImage(context,curSession,targetImageView);
        }else{
            setSocialImage(curSession,targetImageView,context);
        }
    }

    /**
     * Shared by the string-based loader and the notification path. FB builds a picture URL with
     * param as the social id, TWT builds a profile-image URL with param as the screen name, and
     * every other type, including ANON, shows anon. A null type throws at the first equals; the
     * callers in this class all wrap this call in a try.
     */
    public static void setSocialImage(String type, String param, ImageView targetImageView, Context context){
        //type: FB/TWT/ANON
        if(type.equals("FB")){
            // Remote pictures are requested at 300 by 300 with centerInside, and the anon
            // placeholder stays until the download completes.
            Picasso.with(context)
                    .load("https://graph.facebook.com/" + param + "/picture?type=large")
                    .resize(300, 300)
                    .centerInside()
                    .placeholder(R.drawable.anon)
                    .into(targetImageView);
        }else if(type.equals("TWT")){
            Picasso.with(context)
                    .load("https://twitter.com/" + param + "/profile_image?size=original")
                    .resize(300, 300)
                    .centerInside()
                    .placeholder(R.drawable.anon)
                    .into(targetImageView);
        }else{
            // Any type string other than exactly FB or TWT lands here, so a misspelt or lower-case
            // type shows anon rather than failing.
            targetImageView.setImageResource(R.drawable.anon);
        }
    }

    //from PlayerFriendly Object
    public static void setSocialImage(PlayerFriendly player, ImageView targetImageView, Context context){
        // PlayerFriendly uses upper-case fields. For TWT the URL takes PLAYER_NAME as the screen
        // name, so that field must hold the account handle for the picture to resolve.
        String type = player.TYPE;
        if(type.equals("FB")){
            String social_id = player.SOCIAL_ID;
            Picasso.with(context)
                    .load("https://graph.facebook.com/" + social_id + "/picture?type=large")
                    .resize(300, 300)
                    .centerInside()
                    .placeholder(R.drawable.anon)
                    .into(targetImageView);
        }else if(type.equals("TWT")){
            String screen_name = player.PLAYER_NAME;
            Picasso.with(context)
                    .load("https://twitter.com/" + screen_name + "/profile_image?size=original")
                    .resize(300, 300)
                    .centerInside()
                    .placeholder(R.drawable.anon)
                    .into(targetImageView);
        }else{
            targetImageView.setImageResource(R.drawable.anon);
        }
    }


    //from Player Object
    public static void setSocialImage(Player player, ImageView targetImageView, Context context){
        // Mirrors the PlayerFriendly version field for field: type selects the source, social_id
        // fills the FB URL and name fills the TWT URL.
        String type = player.type;
        if(type.equals("FB")){
            String social_id = player.social_id;
            Picasso.with(context)
                    .load("https://graph.facebook.com/" + social_id + "/picture?type=large")
                    .resize(300, 300)
                    .centerInside()
                    .placeholder(R.drawable.anon)
                    .into(targetImageView);
        }else if(type.equals("TWT")){
            String screen_name = player.name;
            Picasso.with(context)
                    .load("https://twitter.com/" + screen_name + "/profile_image?size=original")
                    .resize(300, 300)
                    .centerInside()
                    .placeholder(R.drawable.anon)
                    .into(targetImageView);
        }else{
            targetImageView.setImageResource(R.drawable.anon);
        }
    }

    //gets social photo according to type and social id
    public static void setSocialImage(Session curSession, ImageView targetImageView, Context context){
        // Values come from the Session by the keys type, social_id and name. getItem("type") must
        // return non-null, since loadMyPhoto calls this without a try block.
        String type = curSession.getItem("type");
        if(type.equals("FB")){
            String social_id = curSession.getItem("social_id");
            Picasso.with(context)
                    .load("https://graph.facebook.com/" + social_id + "/picture?type=large")
                    .resize(300, 300)
                    .centerInside()
                    .placeholder(R.drawable.anon)
                    .into(targetImageView);
        }else if(type.equals("TWT")){
            String screen_name = curSession.getItem("name");
            Picasso.with(context)
                    .load("https://twitter.com/" + screen_name + "/profile_image?size=original")
                    .resize(300, 300)
                    .centerInside()
                    .placeholder(R.drawable.anon)
                    .into(targetImageView);
        }else{
            targetImageView.setImageResource(R.drawable.anon);
        }
    }

    //if player has chosen photo, gets image from drawable according to string representation of custom photo
    public static void setCustomImage(Context context, String customImageId, ImageView targetImageView){
        try{
            // A switch on a null String throws NullPointerException, which the catch turns into
            // anon. The callers in this class check for null before calling.
            switch(customImageId){
                case "civciv":
                    Picasso.with(context)
                            .load(R.drawable.civciv)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "elephant":
                    Picasso.with(context)
                            .load(R.drawable.elephant)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "futurama":
                    Picasso.with(context)
                            .load(R.drawable.futurama)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "harambe":
                    Picasso.with(context)
                            .load(R.drawable.harambe)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "horseman":
                    Picasso.with(context)
                            .load(R.drawable.horseman)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "kenny":
                    Picasso.with(context)
                            .load(R.drawable.kenny)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "kitty":
                    Picasso.with(context)
                            .load(R.drawable.kitty)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "norway":
                    Picasso.with(context)
                            .load(R.drawable.norway)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "pedobear":
                    Picasso.with(context)
                            .load(R.drawable.pedobear)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "rick":
                    Picasso.with(context)
                            .load(R.drawable.rick)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "spiderman":
                    Picasso.with(context)
                            .load(R.drawable.spiderman)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "vader":
                    Picasso.with(context)
                            .load(R.drawable.vader)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                // Covers keys that have no bundled drawable here, such as avatar names stored
                // elsewhere that this switch does not list.
                default:
                    targetImageView.setImageResource(R.drawable.anon);
                    break;
            }
        }catch(Exception e){
            targetImageView.setImageResource(R.drawable.anon);
        }

    }

    //gets string representation of player's custom photo preference, gets image from drawable and sets it to target image view
    public static void setCustomImage(Context context, Session curSession, ImageView targetImageView){
        // Session overload: the key comes from getCustomPhoto and runs through the same
        // twelve-case switch. A null key throws at the switch and ends as anon through the catch.
        try {
            String customPhotoID = curSession.getCustomPhoto();
            switch (customPhotoID) {
                case "civciv":
                    Picasso.with(context)
                            .load(R.drawable.civciv)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "elephant":
                    Picasso.with(context)
                            .load(R.drawable.elephant)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "futurama":
                    Picasso.with(context)
                            .load(R.drawable.futurama)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "harambe":
                    Picasso.with(context)
                            .load(R.drawable.harambe)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "horseman":
                    Picasso.with(context)
                            .load(R.drawable.horseman)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "kenny":
                    Picasso.with(context)
                            .load(R.drawable.kenny)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "kitty":
                    Picasso.with(context)
                            .load(R.drawable.kitty)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "norway":
                    Picasso.with(context)
                            .load(R.drawable.norway)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "pedobear":
                    Picasso.with(context)
                            .load(R.drawable.pedobear)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "rick":
                    Picasso.with(context)
                            .load(R.drawable.rick)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "spiderman":
                    Picasso.with(context)
                            .load(R.drawable.spiderman)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                case "vader":
                    Picasso.with(context)
                            .load(R.drawable.vader)
                            .placeholder(R.drawable.anon)
                            .resize(200,200)
                            .into(targetImageView);
                    break;
                default:
                    targetImageView.setImageResource(R.drawable.anon);
                    break;
            }
        }catch(Exception e){
            targetImageView.setImageResource(R.drawable.anon);
        }
    }

    //for notifications
    public static void loadNotificationPhoto(Context context, Notification notification, ImageView iw){
        // Notification senders carry their picture choice in from_type. FB uses from_social_id and
        // TWT uses from_name as the URL parameter. ANON goes through setSocialImage's else branch
        // to anon. Any other value is taken as an avatar key; for example, from_type "rick" loads
        // the rick drawable, and an unknown key shows anon through the default case.
        try{
            String type = notification.from_type;
            // A null from_type throws at equals and is caught below, giving anon.
            if(type.equals("FB")){
                String param = notification.from_social_id;
                setSocialImage(type,param,iw,context);
            }else if(type.equals("TWT")){
                String param = notification.from_name;
                setSocialImage(type,param,iw,context);
            }else if(type.equals("ANON")){
                setSocialImage(type,"",iw,context);
            }else{
                setCustomImage(context,type,iw);
            }
        }catch(Exception e){
            iw.setImageResource(R.drawable.anon);
        }


    }
}
