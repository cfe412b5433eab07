/*
 * Checks that ShowPictrueActivity picks its viewer from the extension of the path in its intent,
 * not from the file's content: answer.GIF holds PNG bytes yet must land in the GifImageView, while
 * any other name goes to the zoomable IntensifyImageView, and the unused view is set to GONE. Each
 * test writes a real image with image(), launches the activity through show(), and expects a tap
 * on the picture or on the close button to finish it.
 */
package com.student.chatmodule.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.student.chatmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import me.kareluo.intensify.image.IntensifyImageView;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShowPictrueActivityTest {
    /**
     * JUnit deletes every file made through tmp after each test, so the paths handed to the
     * activity live only for that test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A small image file under the given name. */
    public static String image(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // The 8 by 6 ARGB pixels are all transparent, and because PNG is lossless the quality
        // argument 100 has no effect. The bytes are the same whatever extension the file has, so
        // callers pick the extension to steer the code under test.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Returns the path so it can go straight into an intent extra. The homework tests also use
        // it to make photo and drawing files.
        return file.getPath();
    }

    /**
     * Puts the path under the extra key the activity reads. setup() then runs create, start and
     * resume, so the views exist and are laid out before a test looks them up.
     */
    private ShowPictrueActivity show(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictrueActivity.class)
                .putExtra("Answer_to_ShowPictrueActivity", path);
        return Robolectric.buildActivity(ShowPictrueActivity.class, intent).setup().get();
    }

    @Test
    public void gifShowsInTheGifViewAndATapCloses() throws Exception {
        // The upper-case extension shows that the GIF branch is chosen from the name without
        // regard to case.
        ShowPictrueActivity activity = show(image(tmp.newFile("answer.GIF")));
        GifImageView gifView = (GifImageView) activity.findViewById(R.id.div_gif_picture);
        assertEquals(View.VISIBLE, gifView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.div_big_picture).getVisibility());
        assertTrue(gifView.getDrawable() instanceof GifDrawable);
        // isFinishing turns true as soon as finish() is called, so no looper idling is needed
        // before the check.
        gifView.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherImagesShowInTheZoomViewAndATapOrCloseCloses() throws Exception {
        String path = image(tmp.newFile("answer.png"));
        ShowPictrueActivity activity = show(path);
        IntensifyImageView pictureView = (IntensifyImageView) activity.findViewById(R.id.div_big_picture);
        assertEquals(View.VISIBLE, pictureView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.div_gif_picture).getVisibility());
        assertNotNull(pictureView.getDrawable());
        pictureView.performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity is needed here because the first one is already finishing.
        activity = show(path);
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
