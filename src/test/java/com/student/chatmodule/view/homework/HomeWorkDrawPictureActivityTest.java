package com.student.chatmodule.view.homework;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeWorkDrawPictureActivityTest {
    private HomeWorkDrawPictureActivity activity;
    private DrawImageView drawView;

    @Before
    public void open() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeWorkDrawPictureActivity.class)
                .putExtra("HomeWorkDrawPictureActivity_position", 2);
        activity = Robolectric.buildActivity(HomeWorkDrawPictureActivity.class, intent).setup().visible().get();
        drawView = (DrawImageView) activity.findViewById(R.id.div_draw_pic);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void stroke() {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float at = action == MotionEvent.ACTION_DOWN ? 10 : 60;
            drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0));
        }
    }

    private int strokes() {
        return ReflectionHelpers.<List<?>>getField(drawView, "strokes").size();
    }

    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawsUndoesClearsAfterConfirmingAndSavesThePng() throws Exception {
        stroke();
        stroke();
        click(R.id.iv_undo);
        assertEquals(1, strokes());
        click(R.id.iv_undo_all);
        assertEquals(1, strokes());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertEquals(0, strokes());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.iv_camera);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(10, camera.requestCode);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        ShowPictrueActivityTest.image(new File(dcim, (String) ReflectionHelpers.getField(activity, "tempFileName")));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_homework_pic).getVisibility());

        stroke();
        click(R.id.layout_done);
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
        }
        assertEquals(14, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("HomeWorkDrawPictureActivity_position", -1));
        String path = result.getStringExtra("HomeWorkDrawPictureActivity_imagePath");
        assertTrue(path.endsWith("paint.png") && new File(path).length() > 0);
    }

    @Test
    public void penWidthColourAndEraserState() {
        Paint paint = ReflectionHelpers.getField(drawView, "paint");
        assertEquals(3f, paint.getStrokeWidth(), 0);
        assertEquals(activity.getResources().getColor(R.color.p_dgrey_zw), paint.getColor());

        click(R.id.iv_paint_9);
        click(R.id.iv_choose_color);
        PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(colours.isShowing());
        colours.getContentView().findViewById(R.id.iv_blue).performClick();
        assertFalse(colours.isShowing());
        assertEquals(9f, paint.getStrokeWidth(), 0);
        assertEquals(activity.getResources().getColor(R.color.p_blue_zw), paint.getColor());
        assertEquals(R.mipmap.btn_whiteboard_pen9px_blue, imageOf(activity.findViewById(R.id.iv_paint_9)));
        assertEquals(R.mipmap.btn_whiteboard_pen3px_dgrey, imageOf(activity.findViewById(R.id.iv_paint_3)));
        assertEquals(R.mipmap.ic_colorborad_blue, imageOf(activity.findViewById(R.id.iv_choose_color)));

        click(R.id.iv_eraser);
        assertEquals(0, paint.getColor());
        assertEquals(R.mipmap.btn_whiteboard_pen9px_dgrey, imageOf(activity.findViewById(R.id.iv_paint_9)));
        click(R.id.iv_paint_1);
        assertEquals(1f, paint.getStrokeWidth(), 0);
        assertEquals(activity.getResources().getColor(R.color.p_blue_zw), paint.getColor());
    }
}
