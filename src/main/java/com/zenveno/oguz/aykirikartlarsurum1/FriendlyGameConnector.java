package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

/**
 * Joining runs entirely inside Firebase callbacks: start, then checkIfGameActive, getPlayerCount,
 * findOpenSpot, processEmptySpots and finally removeEventListenersAndStartGame. Each step is
 * started from the previous step's onDataChange, so nothing after start() runs synchronously.
 */
public class FriendlyGameConnector {
    /* Bu class kullanicinin girdigi oyun kodunu alir. Oyunu bulur, ardindan
     * oyunun icine girerken ihtiyac duyulacak bilgileri oturumdan toplar.
     * Sonrasinda da Firebase uzerinde bos bir yer bulur ve kullanici oraya yerlestirilir.
     * Ayrica bu class oyuna girmeye calisirken meydana gelebilecek hatalari ve
     * bu tip durumlara karsi cihazin nasil hareket edecegini de belirler.
     * Ornegin oyun dolu ise cihaz ne yapacak v.b.
     * */

    int total_player_count,found_spot;
    String game_key;
    ProfileActivity profileActivity;
    /**
     * Each flag turns true when its slot reports TAKEN "N" and is reset only when another player
     * claims that slot first, so processEmptySpots keeps preferring the lowest slot seen free.
     */
    boolean isAvailable2,isAvailable3,isAvailable4,isAvailable5;
    PlayerFriendly p1,p2,p3,p4,p5;
    DatabaseReference game_ref;
    DatabaseReference players_ref;
    DatabaseReference is_game_active_ref;
    DatabaseReference p2_ref;
    DatabaseReference p3_ref;
    DatabaseReference p4_ref;
    DatabaseReference p5_ref;
    DatabaseReference player_count_ref;
    ValueEventListener is_game_active_event_listener;
    ValueEventListener p2_event_listener,p3_event_listener,p4_event_listener,p5_event_listener;
    ValueEventListener player_count_event_listener;

    public FriendlyGameConnector(String game_code,final ProfileActivity act){
        // The entered code gets a "-" in front to form the child key, e.g. "K7x" looks up
        // FRIENDLY_GAMES/-K7x.
        this.game_key = "-"+game_code;
        profileActivity = act;
        this.found_spot = 0;
        this.total_player_count = 0;
        this.isAvailable2 = false;
        this.isAvailable3 = false;
        this.isAvailable4 = false;
        this.isAvailable5 = false;
        System.out.println("FriendlyGameConnector called");

    }

    public void start(){
        checkIfGameActive();
    }

    private void checkIfGameActive(){
        /* Bu fonksiyon, oyunun aktif olup olmadigini kontrol etmek icin bir listener kurar.
         * Oyun aktif ise cihaz 'Oyun bulundu. Bilgiler aliniyor.' mesajini gosterir ve bir sonraki
         * adima --> getPlayerCount() --> fonksiyonuna gider.
         * getPlayerCount() toplam oyuncu sayisini aldigi zaman
         * cihaz findOpenSpot() fonksiyonunu baslatir.
         * */
        game_ref = FirebaseDatabase.getInstance().getReference("FRIENDLY_GAMES").child(game_key);
        is_game_active_ref = game_ref.child("IS_GAME_ACTIVE");
        // addValueEventListener fires once with the current value and again on every change until
        // removed, so this check re-runs whenever IS_GAME_ACTIVE changes. A missing node reads as
        // null and means the code matches no game. Values other than "Y" or "N" do nothing and
        // leave the progress dialog open.
        is_game_active_event_listener = is_game_active_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("FriendlyGameConnector checkIfGameActive onDataChange");
                String val = dataSnapshot.getValue(String.class);
                if(val == null){
                    System.out.println("FriendlyGameConnector: There is no such game");
                    handleNoSuchGameErr();
                }
                else{
                    System.out.println("FriendlyGameConnector: Game found");
                    if(val.equals("N")){
                        System.out.println("FriendlyGameConnector: Game not active");
                        handleGameNotActiveErr();
                    }
                    if(val.equals("Y")){
                        System.out.println("FriendlyGameConnector: Game active");
                        ProfileActivity.joinGameProgressDialog.setMessage("Oyun bulundu.\nBilgiler alınıyor.");
                        // Every "Y" delivery calls getPlayerCount again, which adds another
                        // PLAYER_COUNT listener.
                        getPlayerCount();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    private void findOpenSpot(){
        /* Bu fonksiyon oyundaki 2-5 numarali oyuncu yerlerini dinler.
         * Bos bir yer bulununca processEmptySpots() cagrilir.
         * Son oyuncu yeri de dolu ise oyun dolu hatasi gosterilir.
         * */
        players_ref = game_ref.child("PLAYERS");
        // Only slots 2 to 5 are watched; PLAYER_1 is never read or claimed here.
        p2_ref = players_ref.child("PLAYER_2");
        p3_ref = players_ref.child("PLAYER_3");
        p4_ref = players_ref.child("PLAYER_4");
        p5_ref = players_ref.child("PLAYER_5");

        // PLAYER_2 has no full check. A game counts as full only when the slot numbered
        // total_player_count is taken.
        p2_event_listener = p2_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                PlayerFriendly p = dataSnapshot.getValue(PlayerFriendly.class);
                // A missing slot node reads as null and is ignored, neither free nor taken.
                if(p == null) return;
                if(p.TAKEN.equals("N")){
                    isAvailable2 = true;
                    processEmptySpots();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

        p3_event_listener = p3_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                PlayerFriendly p = dataSnapshot.getValue(PlayerFriendly.class);
                if(p == null) return;
                if(p.TAKEN.equals("N")){
                    isAvailable3 = true;
                    processEmptySpots();
                }
                // With 3 players a taken PLAYER_3 means full. In a 4 or 5 player game a taken
                // PLAYER_3 does not trigger this.
                if(p.TAKEN.equals("Y") && total_player_count == 3){
                    System.out.println("FriendlyGameConnector: game full");
                    /* Bu durumda oyun dolu. Kullaniciya mesaj gosterecez */
                    handleGameFullErr();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

        p4_event_listener = p4_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                PlayerFriendly p = dataSnapshot.getValue(PlayerFriendly.class);
                if(p == null) return;
                if(p.TAKEN.equals("N")){
                    isAvailable4 = true;
                    processEmptySpots();
                }
                if(p.TAKEN.equals("Y") && total_player_count == 4){
                    System.out.println("FriendlyGameConnector game full");
                    /* Bu durumda oyun dolu. Kullaniciya mesaj gosterecez */
                    handleGameFullErr();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

        p5_event_listener = p5_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                PlayerFriendly p = dataSnapshot.getValue(PlayerFriendly.class);
                if(p == null) return;
                if(p.TAKEN.equals("N")){
                    isAvailable5 = true;
                    processEmptySpots();
                }
                if(p.TAKEN.equals("Y") && total_player_count == 5){
                    System.out.println("FriendlyGameConnector game full");
                    /* Bu durumda oyun dolu. Kullaniciya mesaj gosterecez */
                    handleGameFullErr();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Runs on every free-slot report and claims the lowest slot flagged so far, in order 2, 3, 4,
     * 5, by turning its TAKEN from "N" to "Y" in claimSpot.
     */
    private void processEmptySpots(){
        /* Bu fonksiyonun amaci birden fazla bos yer varsa
         * bu bos yerlerden sadece birisini secmek.
         * */
        if(isAvailable2){
            claimSpot(p2_ref, 2);
        }
        else
        if(isAvailable3){
            claimSpot(p3_ref, 3);
        }
        else
        if(isAvailable4){
            claimSpot(p4_ref, 4);
        }
        else
        if(isAvailable5){
            claimSpot(p5_ref, 5);
        }

    }

    /**
     * The claim is a transaction, so of two players joining at once only one takes the slot. The
     * other marks it taken and tries the next free slot.
     */
    private void claimSpot(DatabaseReference p_ref, final int spot){
        p_ref.child("TAKEN").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if(!"N".equals(mutableData.getValue(String.class))) return Transaction.abort();
                mutableData.setValue("Y");
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // A repeated claim of a slot this player already holds ends here.
                if(found_spot != 0) return;
                if(committed){
                    // found_spot is set before writePlayerInfos, so it targets the same slot.
                    found_spot = spot;
                    System.out.println("FriendlyGameConnector: Found spot --> "+found_spot);
                    removeEventListenersAndStartGame();
                }
                else{
                    if(spot == 2) isAvailable2 = false;
                    if(spot == 3) isAvailable3 = false;
                    if(spot == 4) isAvailable4 = false;
                    if(spot == 5) isAvailable5 = false;
                    processEmptySpots();
                }
            }
        });
    }

    private void getPlayerCount(){
        /* Bu fonksiyon oyundaki toplam oyuncu sayisini alir.
         * Deger geldigi zaman cihaz findOpenSpot() fonksiyonunu baslatir.
         * */
        System.out.println("FriendlyGameConnector getPlayerCount called");
        // A missing PLAYER_COUNT only logs, so findOpenSpot never starts and the progress dialog
        // stays up.
        player_count_ref = game_ref.child("PLAYER_COUNT");
        player_count_event_listener = player_count_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("FriendlyGameConnector getPlayerCount onDataChange");
                Integer val = dataSnapshot.getValue(Integer.class);
                if(val != null){
                    total_player_count = val;
                    System.out.println("FriendlyGameConnector: Total player count -> "+val);
                    // Each count delivery calls findOpenSpot again, which adds a fresh set of slot
                    // listeners and overwrites p2_event_listener to p5_event_listener.
                    findOpenSpot();
                }
                else{
                    System.out.println("FriendlyGameConnector getPlayerCount value null");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Removal is wrapped so that a failure there still lets the player be written and sent to the
     * lobby. The PLAYER_COUNT listener is not removed here; only handleGameFullErr removes it.
     */
    private void removeEventListenersAndStartGame(){
        /* Oyun ve oyuncu yeri listenerlari silinir, oyunun icine girmek icin
         * gerekli bilgiler Firebase e yazilir.
         * Daha sonra kullanici lobiye gonderilir.
         * */
        try{
            is_game_active_ref.removeEventListener(is_game_active_event_listener);
            p2_ref.removeEventListener(p2_event_listener);
            p3_ref.removeEventListener(p3_event_listener);
            p4_ref.removeEventListener(p4_event_listener);
            p5_ref.removeEventListener(p5_event_listener);
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
        // Must run before navigation and after found_spot is set. setValue returns at once, so the
        // lobby opens without waiting for these writes to reach the server.
        writePlayerInfos();
        profileActivity.goToFriendlyLobyAfterJoinProcess(game_key,total_player_count);
    }

    private void writePlayerInfos(){
        /* Burada cihaz, kullanici ile ilgili gerekli bilgileri Firebase e kaydediyor. */
        DatabaseReference curp_ref = game_ref.child("PLAYERS").child("PLAYER_"+String.valueOf(found_spot));
        String firebase_uid = profileActivity.staticSession.getItem("firebase_uid");
        String name = profileActivity.staticSession.getItem("name");
        String social_id = profileActivity.staticSession.getItem("social_id");
        String type = profileActivity.staticSession.getItem("type");
        // These are four separate writes, so a reader of the slot may briefly see some fields set
        // and others not.
        curp_ref.child("FIREBASE_UID").setValue(firebase_uid);
        curp_ref.child("PLAYER_NAME").setValue(name);
        curp_ref.child("SOCIAL_ID").setValue(social_id);
        curp_ref.child("TYPE").setValue(type);
    }

    /**
     * Only the IS_GAME_ACTIVE listener exists at this point, so only it is removed. Each dismiss
     * has its own try, so one failing still lets the other popup close.
     */
    private void handleNoSuchGameErr(){
        try{
            is_game_active_ref.removeEventListener(is_game_active_event_listener);

            try{
                if(profileActivity.select_play_mode_popup.isShowing()) profileActivity.select_play_mode_popup.dismiss();
            }catch (Exception exc){}

            try{
                if(ProfileActivity.joinGameProgressDialog.isShowing()) ProfileActivity.joinGameProgressDialog.dismiss();
            }catch (Exception exc){}
        }
        catch (Exception exc){
            exc.printStackTrace();
        }

        // This is built outside the outer try, so the alert appears even if the cleanup above
        // throws.
        new AlertDialog.Builder(profileActivity)
                .setTitle("Oyun bulunamadı")
                .setMessage("Böyle bir oyun bulunamadı. Lütfen doğru kodu girdiğinden emin ol.")
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{dialog.dismiss();}catch(Exception exc){}
                    }
                })
                .setIcon(ProfileActivity.monitor)
                .setCancelable(false)
                .show();
    }

    /**
     * This uses the same cleanup as handleNoSuchGameErr, but the alert sits inside the outer try.
     * If listener removal throws, no alert appears.
     */
    private void handleGameNotActiveErr(){
        try{
            is_game_active_ref.removeEventListener(is_game_active_event_listener);

            try{
                if(profileActivity.select_play_mode_popup.isShowing()) profileActivity.select_play_mode_popup.dismiss();
            }catch (Exception exc){}

            try{
                if(ProfileActivity.joinGameProgressDialog.isShowing()) ProfileActivity.joinGameProgressDialog.dismiss();
            }catch (Exception exc){}

            new AlertDialog.Builder(profileActivity)
                    .setTitle("Oyun aktif değil")
                    .setMessage("Bu oyun iptal edilmiş. Yeni bir oyun kurabilir veya arkadaşlarından güncel bir oyun kodu alabilirsin.")
                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try{dialog.dismiss();}catch(Exception exc){}
                        }
                    })
                    .setIcon(ProfileActivity.monitor)
                    .setCancelable(false)
                    .show();
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * Removes the IS_GAME_ACTIVE, PLAYER_COUNT and slot listeners so later changes cannot claim a
     * slot or show this alert or the not-active alert.
     */
    private void handleGameFullErr(){

        try{
            is_game_active_ref.removeEventListener(is_game_active_event_listener);
            player_count_ref.removeEventListener(player_count_event_listener);
            p2_ref.removeEventListener(p2_event_listener);
            p3_ref.removeEventListener(p3_event_listener);
            p4_ref.removeEventListener(p4_event_listener);
            p5_ref.removeEventListener(p5_event_listener);

            try{
                if(profileActivity.select_play_mode_popup.isShowing()) profileActivity.select_play_mode_popup.dismiss();
            }catch (Exception exc){}

            try{
                if(ProfileActivity.joinGameProgressDialog.isShowing()) ProfileActivity.joinGameProgressDialog.dismiss();
            }catch (Exception exc){}
        }
        catch (Exception exc){
            exc.printStackTrace();
        }

        // setCancelable(false) means only the Tamam button closes the alert.
        new AlertDialog.Builder(profileActivity)
                .setTitle("Oyun dolu")
                .setMessage("Bu oyun tamamen dolu. Başka bir oyuna bağlanmayı deneyebilir veya kendi oyununu kurabilirsin.")
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{dialog.dismiss();}catch(Exception exc){}
                    }
                })
                .setIcon(ProfileActivity.monitor)
                .setCancelable(false)
                .show();
    }

}
