/*
 * Runs an endless five-step animation loop on one ImageView: wait, rot1, rot2, rot3, rot4, then
 * wait again. Each step's end callback starts the next, so the loop needs no timer. The shared
 * flag mainActivty_nasil_buton_anim_is_started is the only thing that stops it. The start method
 * loads the animations, wires the chain and begins with the wait step. cancel clears the flag and
 * stops the step that is running. The animations and the view are kept in fields so cancel can
 * reach them after start has returned.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class AnimationManager {

    /**
     * True from the end of the start method until cancel; every end callback checks it before
     * starting the next step.
     */
    boolean mainActivty_nasil_buton_anim_is_started = false;
    Animation nasil_rot1;
    Animation nasil_rot2;
    Animation nasil_rot3;
    Animation nasil_rot4;
    Animation nasil_wait;

    /**
     * Stored only for cancel; the listeners use the captured nasil_btn parameter directly.
     */
    ImageView animated_btn;

    /**
     * Every call reloads all five animations, rebinds listeners and replaces animated_btn. The started flag
     * is set here and cancel resets it, so no step starts the next one after a cancel.
     */
    public void MainActivity_StartNasilButonAnim(Context main_activty_context, final ImageView nasil_btn){
            animated_btn = nasil_btn;
            nasil_rot1 = AnimationUtils.loadAnimation(main_activty_context, R.anim.nasil_rot1);
            nasil_rot2 = AnimationUtils.loadAnimation(main_activty_context, R.anim.nasil_rot2);
            nasil_rot3 = AnimationUtils.loadAnimation(main_activty_context, R.anim.nasil_rot3);
            nasil_rot4 = AnimationUtils.loadAnimation(main_activty_context, R.anim.nasil_rot4);
            nasil_wait = AnimationUtils.loadAnimation(main_activty_context, R.anim.nasil_wait);

            nasil_rot1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Checked when the step ends, so a step that was already running when the flag
                    // dropped finishes without starting rot2.
                    if(mainActivty_nasil_buton_anim_is_started){
                        nasil_btn.startAnimation(nasil_rot2);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            nasil_rot2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Same gate, moving from rot2 to rot3.
                    if(mainActivty_nasil_buton_anim_is_started){
                        nasil_btn.startAnimation(nasil_rot3);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            nasil_rot3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Same gate, moving from rot3 to rot4.
                    if(mainActivty_nasil_buton_anim_is_started){
                        nasil_btn.startAnimation(nasil_rot4);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            nasil_rot4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // rot4 hands over to the wait step, which holds the button still between
                    // rotation cycles.
                    if(mainActivty_nasil_buton_anim_is_started){
                        nasil_btn.startAnimation(nasil_wait);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            nasil_wait.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The wait step closes the loop by restarting rot1; this is what makes the
                    // sequence repeat indefinitely.
                    if(mainActivty_nasil_buton_anim_is_started){
                        nasil_btn.startAnimation(nasil_rot1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The first cycle opens with the wait step, so the button sits still before its first
            // rotation.
            nasil_btn.startAnimation(nasil_wait);
            // Setting the flag after startAnimation is enough, because the first end callback
            // comes only once the wait step has finished playing.
            mainActivty_nasil_buton_anim_is_started = true;
        }

    /**
     * Clears the running animation on the stored view and cancels every step. The null checks
     * allow this to be called before the start method has ever run. The flag is reset first, as
     * clearing or cancelling a running step calls its end callback.
     */
    public void cancel() {
        mainActivty_nasil_buton_anim_is_started = false;

        if(animated_btn != null){
            animated_btn.clearAnimation();
        }
        if(nasil_rot1 != null) {
            // Every animation is cancelled because which step is current is not tracked.
            nasil_rot1.cancel();
        }
        if(nasil_rot2 != null) {
            nasil_rot2.cancel();
        }
        if(nasil_rot3 != null) {
            nasil_rot3.cancel();
        }
        if(nasil_rot4 != null) {
            nasil_rot4.cancel();
        }
        if(nasil_wait != null) {
            nasil_wait.cancel();
        }

    }

}
