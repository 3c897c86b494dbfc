/*
 * Shows a profile picture full screen and closes on the back key. onCreate hides the status bar,
 * reads the "type" and "param" extras from the launching intent and passes them to loadImg, where
 * Picasso fetches the picture into the single ImageView.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class FullScreenImageActivity extends Activity {
    /* Bu class kullanicinin profil fotografini tam ekran gosterir.
     * Geri tusuna basinca kapanir.
     * */

    ImageView iw;  /* iw --> Image widget */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image);

        iw = findViewById(R.id.full_screen_img);

        Bundle bundle = getIntent().getExtras();
        /* type --> Resmin twitter da mi yoksa facebook da mı olduğunu gösterir */
        /* param --> Resmin adresinde kullanılan twitter veya facebook kullanıcı bilgisi */
        String type = bundle.getString("type");
        String param = bundle.getString("param");

        // An exception in loadImg, such as a null type failing on toUpperCase, is printed here, so
        // the activity still opens with an empty image and the toast.
        try{
            loadImg(type,param);
        }catch (Exception exc){
            exc.printStackTrace();
        }
        Toast.makeText(this,"Resmi kapatmak için geri tuşuna bas.",Toast.LENGTH_SHORT).show();
    }

    private void loadImg(String type,String param){
        System.out.println("FullScreenImageActivity type: "+type);
        System.out.println("FullScreenImageActivity param: "+param);
        // The case-insensitive match accepts "twt" as well as "TWT". A type matching neither
        // branch loads nothing. centerInside().fit() scales the picture to the view's size and
        // keeps its aspect ratio.
        if(type.toUpperCase().equals("TWT")){
            Picasso.with(getApplicationContext())
                    .load("https://twitter.com/"+param+"/profile_image?size=original")
                    .centerInside().fit().into(iw);
        }

        if(type.toUpperCase().equals("FB")){
            Picasso.with(getApplicationContext())
                    .load("https://graph.facebook.com/"+param+"/picture?type=large")
                    .centerInside().fit().into(iw);
        }

    }
}
