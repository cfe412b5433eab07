/*
 * Drives HomeWorkDrawPictureActivity and its DrawImageView board with clicks and synthetic touch
 * strokes. It then reads the board's private strokes list, paint and mBitmap through reflection.
 * open() starts every test with mounted external storage and position 2 in the intent, and the
 * save test expects that position back together with the PNG path. The helpers share the
 * controller, activity and drawView fields, and takePhoto(true) replaces activity with a recreated
 * instance, so later lookups must go through the field. Tests with NATIVE graphics compare real
 * pixels, while the others check only paint state and resource ids.
 */
package com.student.chatmodule.view.homework;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.student.chatmodule.R;
import com.student.chatmodule.view.ShowPictrueActivityTest;
import com.student.chatmodule.widget.DrawImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeWorkDrawPictureActivityTest {
    /**
     * Kept so takePhoto can rebuild the activity through recreate(), as after a configuration
     * change.
     */
    private ActivityController<HomeWorkDrawPictureActivity> controller;
    private HomeWorkDrawPictureActivity activity;
    private DrawImageView drawView;

    @Before
    public void open() {
        // The camera file and the saved drawing go to external storage, so storage is reported as
        // mounted unless a test changes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeWorkDrawPictureActivity.class)
                .putExtra("HomeWorkDrawPictureActivity_position", 2);
        // visible() attaches the window, so popups and dialogs opened by clicks can be found
        // through the shadows.
        controller = Robolectric.buildActivity(HomeWorkDrawPictureActivity.class, intent).setup().visible();
        activity = controller.get();
        drawView = (DrawImageView) activity.findViewById(R.id.div_draw_pic);
    }

    /**
     * Idling the main looper runs whatever the click posted, such as dialogs, popups or icon
     * updates, before the test asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One stroke is DOWN at (10,10), MOVE to (60,60) and UP at (60,60), so each call should add
     * exactly one entry to strokes. Its midpoint (35,35) is the pixel that pixel() samples.
     */
    private void stroke() {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float at = action == MotionEvent.ACTION_DOWN ? 10 : 60;
            drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0));
        }
    }

    private int strokes() {
        // The private strokes list is the state that undo, undo-all and clear act on.
        return ReflectionHelpers.<List<?>>getField(drawView, "strokes").size();
    }

    /** The drawn layer's pixel on the middle of stroke(). */
    private int pixel() {
        return ReflectionHelpers.<Bitmap>getField(drawView, "mBitmap").getPixel(35, 35);
    }

    /**
     * Opens the colour popup from the palette button, then taps the colour with the given id in
     * the most recent popup window.
     */
    private void pickColour(int id) {
        click(R.id.iv_choose_color);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** The camera writes a photo and returns, to the board made anew when asked. */
    private void takePhoto(boolean recreated) throws Exception {
        // Both permissions are granted first, so the camera click is expected to start the capture
        // intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.iv_camera);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(10, camera.requestCode);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // The photo is written where the activity looks for it: in the public DCIM folder, under
        // the name held in the activity's private tempFileName field.
        ShowPictrueActivityTest.image(new File(dcim, (String) ReflectionHelpers.getField(activity, "tempFileName")));
        // recreate() destroys and rebuilds the activity. The new instance must still find the
        // photo written under the old instance's file name.
        if (recreated) {
            activity = controller.recreate().get();
        }
        // The result carries null data, so the photo can only be reached through the file just
        // written. A visible iv_homework_pic shows that it was loaded.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_homework_pic).getVisibility());
    }

    private static int imageOf(View view) {
        // Returns the resource id the ImageView's drawable was created from, so button icons can
        // be compared with mipmap ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawsUndoesClearsAfterConfirmingAndSavesThePng() throws Exception {
        // Two strokes and one undo leave 1 stroke.
        stroke();
        stroke();
        click(R.id.iv_undo);
        assertEquals(1, strokes());
        // Undo-all first opens a confirm dialog and removes nothing. The list only empties once
        // the dialog's tv_right button is tapped.
        click(R.id.iv_undo_all);
        assertEquals(1, strokes());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertEquals(0, strokes());

        takePhoto(false);

        // A stroke is drawn after the photo, so the save runs with both a photo and drawing
        // present.
        stroke();
        click(R.id.layout_done);
        // The save has not finished when the click returns, so the test polls up to 400 times at
        // 50 ms, about 20 seconds, waiting for finish().
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
        }
        // The expected result is code 14, the position from the launching intent, and a non-empty
        // file whose name ends in paint.png.
        assertEquals(14, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("HomeWorkDrawPictureActivity_position", -1));
        String path = result.getStringExtra("HomeWorkDrawPictureActivity_imagePath");
        assertTrue(path.endsWith("paint.png") && new File(path).length() > 0);
    }

    @Test
    public void penWidthColourAndEraserState() {
        // The test holds the board's own Paint object, so later pen changes show on it without
        // reading it again.
        Paint paint = ReflectionHelpers.getField(drawView, "paint");
        // The default pen is width 3 in p_dgrey_zw.
        assertEquals(3f, paint.getStrokeWidth(), 0);
        assertEquals(activity.getResources().getColor(R.color.p_dgrey_zw), paint.getColor());

        // Width 9 is picked, then blue from the popup, and the popup must close itself after a
        // colour is chosen.
        click(R.id.iv_paint_9);
        click(R.id.iv_choose_color);
        PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(colours.isShowing());
        colours.getContentView().findViewById(R.id.iv_blue).performClick();
        assertFalse(colours.isShowing());
        assertEquals(9f, paint.getStrokeWidth(), 0);
        assertEquals(activity.getResources().getColor(R.color.p_blue_zw), paint.getColor());
        // Only the selected width button takes on the chosen colour. The unselected 3px button
        // keeps its grey icon, and the palette button shows the picked colour.
        assertEquals(R.mipmap.btn_whiteboard_pen9px_blue, imageOf(activity.findViewById(R.id.iv_paint_9)));
        assertEquals(R.mipmap.btn_whiteboard_pen3px_dgrey, imageOf(activity.findViewById(R.id.iv_paint_3)));
        assertEquals(R.mipmap.ic_colorborad_blue, imageOf(activity.findViewById(R.id.iv_choose_color)));

        // The eraser sets the paint colour to 0, fully transparent, and turns the selected width
        // icon back to grey.
        click(R.id.iv_eraser);
        assertEquals(0, paint.getColor());
        assertEquals(R.mipmap.btn_whiteboard_pen9px_dgrey, imageOf(activity.findViewById(R.id.iv_paint_9)));
        // Choosing a width leaves eraser mode, restores the last picked colour (blue) and applies
        // the new width of 1.
        click(R.id.iv_paint_1);
        assertEquals(1f, paint.getStrokeWidth(), 0);
        assertEquals(activity.getResources().getColor(R.color.p_blue_zw), paint.getColor());
    }

    @Test
    public void aPhotoTakenWhileTheBoardWasMadeAnewIsShown() throws Exception {
        takePhoto(true);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoAndRedoDrawEachStrokeWithItsOwnPen() {
        // Both strokes are drawn grey at width 9, and only then is blue picked, so the colour of
        // each stroke differs from the current pen.
        Paint paint = ReflectionHelpers.getField(drawView, "paint");
        int grey = activity.getResources().getColor(R.color.p_dgrey_zw);
        int blue = activity.getResources().getColor(R.color.p_blue_zw);
        click(R.id.iv_paint_9);
        stroke();
        stroke();
        pickColour(R.id.iv_blue);
        click(R.id.iv_undo);
        // Undo leaves the pen as picked, and redo draws the stroke in its own colour
        assertEquals(blue, paint.getColor());
        assertEquals(9f, paint.getStrokeWidth(), 0);
        // Redo repaints the undone stroke, and the pixel at (35,35) must come back grey, the
        // colour it was drawn with.
        drawView.redo();
        assertEquals(grey, pixel());

        // A new stroke ends what could be redone
        click(R.id.iv_undo);
        // A new stroke after an undo empties what can be redone, so redo leaves 2 strokes rather
        // than 3.
        stroke();
        drawView.redo();
        assertEquals(2, strokes());

        // clear wipes the drawn layer to transparent, so the middle pixel reads 0.
        drawView.clear();
        assertEquals(0, pixel());

        // An eraser pen does not erase the strokes that undo draws again
        stroke();
        // These two strokes are blue. After resetEraser, undo redraws the first stroke from
        // scratch, and that stroke must still read blue at (35,35).
        stroke();
        drawView.resetEraser();
        click(R.id.iv_undo);
        assertEquals(blue, pixel());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aColourBackgroundIsUndoneOverAndSavedWithTheStrokes() throws Exception {
        // A colour background is set on the view, and of the two strokes one is undone, so
        // saveCanvasToFile must compose the background with a single stroke.
        drawView.setBackgroundColor(Color.WHITE);
        stroke();
        stroke();
        click(R.id.iv_undo);
        assertEquals(1, strokes());
        Bitmap saved;
        // The file saveCanvasToFile returns is decoded back with BitmapFactory, and the stream is
        // closed by try-with-resources.
        try (FileInputStream in = new FileInputStream(drawView.saveCanvasToFile())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // An opaque background is saved as RGB 565, so the grey comes back a little darker
        assertEquals(Color.red(activity.getResources().getColor(R.color.p_dgrey_zw)), Color.red(saved.getPixel(35, 35)), 4);
        // (5,100) lies off the stroke's diagonal from (10,10) to (60,60), so it shows the white
        // background.
        assertEquals(Color.WHITE, saved.getPixel(5, 100));
    }

    @Test
    public void withoutStorageNothingIsReturnedAsSaved() throws Exception {
        // With storage removed, saveBitmapToFile returns null instead of a path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(drawView.saveBitmapToFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        stroke();
        click(R.id.layout_done);
        // The failure appears as a toast. The loop idles the main looper each round so the posted
        // work can run, and the activity must stay open.
        for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("画板保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
