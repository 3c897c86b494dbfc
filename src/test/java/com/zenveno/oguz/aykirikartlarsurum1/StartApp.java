/*
 * Runs a GameServer around a single launch of MainActivity and stops it once the PNG is written.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.GameServer;

/**
 * The app's start on this machine (README): Robolectric hosts the app with the stand-ins running
 * and the database seeded, opens MainActivity, prints the texts it shows and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer();
        server.start();
        MainActivity main = startApp();
        View screen = main.getWindow().getDecorView();
        printTexts(screen);

        // The bitmap takes the decor view's laid-out size. The NATIVE graphics mode on the class
        // is what makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE together with all its
     * children. It prints each TextView whose text is non-empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
