/*
 * Robolectric tests for the menu and avatar screens reached from a signed-in profile. They check
 * that each menu row starts the expected outgoing intent or chooser, that the sound toggle is
 * stored in Session and read back by a newly opened menu, and that logging out clears both the
 * session and the Firebase user. The avatar test checks that a choice is required before leaving,
 * and that the chosen name is saved locally and under CUSTOM_PHOTOS. It also checks that the
 * picture is shown on the profile reached again through MainActivity and the update checker.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.hdodenhof.circleimageview.CircleImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuAvatarTest extends AppTest {

    /**
     * Opens the menu from the profile icon, then advances the looper 2.5 s so that anything the
     * menu schedules within that time has run before the test looks at it.
     */
    static MenuActivity openMenu(ProfileActivity profile) {
        profile.findViewById(R.id.profile_menu_img).performClick();
        MenuActivity menu = next(profile, MenuActivity.class);
        idleFor(2500);
        return menu;
    }

    /** What Picasso put into the view, once its background decode has arrived. */
    static String shownPicture(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            idle();
        }
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    /**
     * Returns the next activity started after the click; reading it takes it off the queue.
     */
    static Intent tap(MenuActivity menu, int rowId) {
        menu.findViewById(rowId).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void menuRowsSendTheirIntents() {
        MenuActivity menu = openMenu(signInAnonymously());
        assertTrue(menu.findViewById(R.id.menu_logoff).isShown());

        assertEquals("https://www.facebook.com/examplegamepage", tap(menu, R.id.menu_facebook).getDataString());
        assertEquals("https://twitter.com/examplegamepage", tap(menu, R.id.menu_twitter).getDataString());
        assertTrue(tap(menu, R.id.menu_youtube).getDataString().startsWith("https://www.youtube.com/watch"));

        Intent chooser = tap(menu, R.id.menu_gmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as EXTRA_INTENT rather than being started on
        // its own.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertNull("mail is sent once, through the chooser", shadowOf(menu).getNextStartedActivity());

        // Back leaves the menu for the profile rather than just closing it.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertEquals(ProfileActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void speakerRowTogglesTheStoredSoundAndItsIcon() {
        ProfileActivity profile = signInAnonymously();
        MenuActivity menu = openMenu(profile);
        ImageView speaker = (ImageView) menu.findViewById(R.id.menu_speaker_image);
        assertEquals(R.drawable.menu_speaker_on_ico, shadowOf(speaker.getDrawable()).getCreatedFromResId());

        menu.findViewById(R.id.menu_speaker).performClick();
        // The toggle is stored as "N" in the session, and the icon and toast follow it.
        assertEquals("N", new Session(menu).getItem("voiceOn"));
        assertEquals(R.drawable.menu_speaker_off_ico, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        assertEquals("Ses kapandı.", ShadowToast.getTextOfLatestToast());

        // A newly opened menu shows the off icon, so the icon comes from the stored value and not
        // from the first menu's state.
        MenuActivity again = openMenu(profile);
        speaker = (ImageView) again.findViewById(R.id.menu_speaker_image);
        assertEquals(R.drawable.menu_speaker_off_ico, shadowOf(speaker.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logoutEmptiesTheSessionAndReturnsToSignIn() {
        MenuActivity menu = openMenu(signInAnonymously());
        menu.findViewById(R.id.menu_logoff).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(new Session(menu).isSessioned());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        MainActivity main = next(menu, MainActivity.class);
        assertFalse("the sign-in screen stays", main.isFinishing());
    }

    @Test
    public void chosenAvatarIsStoredAndShownOnTheProfile() throws Exception {
        ProfileActivity profile = signInAnonymously();
        String uid = new Session(profile).getItem("firebase_uid");
        profile.findViewById(R.id.profile_my_img).performClick();
        AvatarActivity avatar = next(profile, AvatarActivity.class);

        // Back is refused until an avatar has been picked: a toast is shown and the screen stays
        // open.
        avatar.onBackPressed();
        assertEquals("Henüz avatar seçimi yapmadın. Lütfen bir avatar seçimi yap.", ShadowToast.getTextOfLatestToast());
        assertFalse(avatar.isFinishing());

        // Of two taps, the last one wins. The chosen avatar gets the green border and the other
        // one goes back to white.
        avatar.findViewById(R.id.avatar_vader).performClick();
        avatar.findViewById(R.id.avatar_kitty).performClick();
        idle();
        assertEquals("kitty", new Session(avatar).getCustomPhoto());
        assertEquals("kitty", read("CUSTOM_PHOTOS/" + uid, String.class));
        assertEquals(Color.parseColor("#abce45"), ((CircleImageView) avatar.findViewById(R.id.avatar_kitty)).getBorderColor());
        assertEquals(Color.WHITE, ((CircleImageView) avatar.findViewById(R.id.avatar_vader)).getBorderColor());

        // Leaving after a choice goes through MainActivity and the update checker to a new profile
        // screen, which has to load the stored avatar.
        avatar.onBackPressed();
        MainActivity main = next(avatar, MainActivity.class);
        ProfileActivity back = next(next(main, UpdateCheckerWebActivity.class), ProfileActivity.class);
        ImageView photo = (ImageView) back.findViewById(R.id.profile_my_img);
        assertTrue(shownPicture(photo).contains("drawable/kitty"));
    }
}
