/*
 * Boots MainActivity from the package's launch intent under Robolectric, optionally with tablet
 * qualifiers. It then prints the title and every visible non-empty text and saves a PNG of the
 * drawn window. Native graphics mode is what lets the draw produce real pixels.
 */
package com.telnonia.app.wheel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does and prints its first screen; not one of the tests.
 * mvn test -Dtest=AppStart [-Dtablet=true]; the screenshot lands in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        boolean tablet = Boolean.getBoolean("tablet");
        if (tablet) {
            // Qualifiers must be set before the activity is built so its resources resolve for the
            // large landscape screen.
            RuntimeEnvironment.setQualifiers("w1024dp-h640dp-large-land");
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Pending main-looper work is run so the window has a laid-out size; createBitmap throws
        // on a zero width or height.
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", tablet ? "start-tablet.png" : "start-phone.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // The quality of 100 has no effect on the lossless PNG format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each shown TextView that has text, indented by
     * two spaces; TextView subclasses such as buttons count too.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
