/*
 * Shows a full-screen offline notice. Tapping the try-again image opens ProfileActivity and
 * finishes this screen; it does not check the connection first. Back works as a double press: the
 * first press shows a toast and sets a flag, and any later press finishes the activity.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

public class NoConnectionActivity extends Activity {
    /**
     * Reset only in onCreate and never cleared after the toast, so once set, every later back
     * press exits.
     */
    boolean backPressed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backPressed = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_no_connection);
        ImageView try_again_img = findViewById(R.id.noconnectiontryagain);
        try_again_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands control back to ProfileActivity.
                Intent i = new Intent(NoConnectionActivity.this, ProfileActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (backPressed) {
            finish();
        } else {
            Toast.makeText(this, "Çıkmak için bir kez daha basın", Toast.LENGTH_LONG).show();
            backPressed = true;
        }
    }
}
