/*
 * Starts the AppServer, builds and resumes the login screen under Robolectric, and prints every
 * visible text or hint in its window tree. It then lays the window out at 480 x 800 pixels, draws
 * it into a bitmap and saves it as a PNG. The server is started first and stopped last, so it is
 * up for the whole life of the screen.
 */
package com.bradatro.license;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradatro.license.activity.LoginActivity;

import appserver.AppServer;

/**
 * The app's start under its host, Robolectric (README: `mvn -B test -Dtest=AppStart`): the server
 * stand-in, then the application class and the launcher activity of the manifest. Prints the texts
 * on screen and writes a PNG of the window to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer.start();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> true);
        View window = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        printTexts(window);
        // Measure, layout and draw run in this order, each using the sizes the step before it set.
        // The EXACTLY specs fix the window at 480 x 800 whatever its content asks for, which
        // matches the bitmap below.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getAbsolutePath());
        AppServer.stop();
    }

    /**
     * Walks the tree depth-first in child order. A view that is INVISIBLE or GONE is skipped along
     * with all its children. A TextView prints its text, or its hint in brackets when the text is
     * empty: an empty field with a hint prints as "  [hint]", and one with neither prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
