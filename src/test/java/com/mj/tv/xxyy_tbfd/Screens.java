package com.mj.tv.xxyy_tbfd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What the module examples share: screenshots under target/screens/ and waiting on the main looper. */
public final class Screens {

    private Screens() {
    }

    /** Draws the view, after the main looper's queued work, into target/screens/{name}.png. */
    public static void save(View view, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        // Math.max(1, ...) keeps createBitmap from rejecting a zero size when the view was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** Runs the main looper until the condition holds; throws after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, and the timeout only after a failed check, so
        // a condition that holds at first never idles.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(25)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out");
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
