/*
 * A drawing board screen where the user sketches on a DrawImageView with five stroke widths and
 * nine colours, can erase, undo or clear, may take a camera photo that is shrunk and shown in an
 * overlay image, and hands the saved drawing's path back to its caller. Pen state lives in
 * strokeIndex and colorIndex, which index the parallel strokeWidths, colorIds and penImageIds
 * tables. Every button and colour-popup tap goes through onClick, and most branches end in
 * updatePaintState, which pushes that state into the view and redraws the pen buttons. The camera
 * path runs openCamera and then onActivityResult, which finds the photo again by tempFileName;
 * that name is kept across recreation through the saved instance state. Saving runs on a
 * background executor, and on success the activity sets result code 14 with the image path and the
 * caller's position extra before finishing.
 */
package com.student.chatmodule.view.homework;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.student.chatmodule.R;
import com.student.chatmodule.common.AppExecutors;
import com.student.chatmodule.dialog.DialogBuilder;
import com.student.chatmodule.dialog.DialogCallback;
import com.student.chatmodule.dialog.DialogController;
import com.student.chatmodule.dialog.DialogHolder;
import com.student.chatmodule.permission.PermissionUtils;
import com.student.chatmodule.util.ScreenUtils;
import com.student.chatmodule.util.UriUtils;
import com.student.chatmodule.widget.DrawImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeWorkDrawPictureActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton, undoButton, undoAllButton, eraserButton, paintButton13, paintButton9, paintButton5, paintButton3, paintButton1, chooseColorButton;
    /**
     * Pen buttons in stroke-index order, so entry i shows width strokeWidths[i] and the icon in
     * column i of penImageIds. The array is filled in onCreate before the first updatePaintState.
     */
    private ImageView[] paintButtons;
    private LinearLayout doneLayout;
    private DrawImageView drawView;

    private View colorPopupView;
    private ImageView blueButton, orredButton, yellowButton, greenButton, fushiaButton, nudeButton, whiteButton, offgreyButton, dgreyButton;
    private PopupWindow colorPopup;

    private DisplayImageOptions imageOptions; //图片加载配置
    private static final int cameraRequestCode = 10; //打开相机请求码
    private ImageView cameraButton, homeWorkImageView;
    /**
     * tempFileName is the camera photo's name under the public DCIM folder, set by openCamera and
     * read back in onActivityResult; imagePath is that photo's absolute path once the camera
     * returns.
     */
    private String tempFileName, imagePath;

    private boolean isDrawing = false;
    /**
     * Index into strokeWidths and paintButtons; starting at 1 selects the 3-pixel pen. The paint
     * branches of onClick set it to 0 through 4.
     */
    private int strokeIndex = 1;
    /**
     * 笔画宽度
     */
    private int strokeWidths[] = {1, 3, 5, 9, 13};
    /**
     * Colour resource ids by colour index: 0 is dark grey, the default, and 1 to 8 follow the
     * order that the colour-popup branches of onClick assign. The rows of penImageIds use the same
     * order.
     */
    private int[] colorIds = {R.color.p_dgrey_zw, R.color.p_blue_zw, R.color.p_orred_zw, R.color.p_yellow_zw, R.color.p_green_zw, R.color.p_fushia_zw, R.color.p_nude_zw, R.color.p_white_zw, R.color.p_offgrey_zw};
    private int colorIndex = 0;

    /**
     * Pen icons indexed [colorIndex][strokeIndex]: nine colour rows matching colorIds, five width
     * columns matching strokeWidths. Row 0 also serves as the plain look of unselected buttons.
     */
    private int[][] penImageIds = new int[][]{
            {R.mipmap.btn_whiteboard_pen1px_dgrey, R.mipmap.btn_whiteboard_pen3px_dgrey, R.mipmap.btn_whiteboard_pen5px_dgrey, R.mipmap.btn_whiteboard_pen9px_dgrey, R.mipmap.btn_whiteboard_pen13px_dgrey},
            {R.mipmap.btn_whiteboard_pen1px_blue, R.mipmap.btn_whiteboard_pen3px_blue, R.mipmap.btn_whiteboard_pen5px_blue, R.mipmap.btn_whiteboard_pen9px_blue, R.mipmap.btn_whiteboard_pen13px_blue},
            {R.mipmap.btn_whiteboard_pen1px_orred, R.mipmap.btn_whiteboard_pen3px_orred, R.mipmap.btn_whiteboard_pen5px_orred, R.mipmap.btn_whiteboard_pen9px_orred, R.mipmap.btn_whiteboard_pen13px_orred},
            {R.mipmap.btn_whiteboard_pen1px_yellow, R.mipmap.btn_whiteboard_pen3px_yellow, R.mipmap.btn_whiteboard_pen5px_yellow, R.mipmap.btn_whiteboard_pen9px_yellow, R.mipmap.btn_whiteboard_pen13px_yellow},
            {R.mipmap.btn_whiteboard_pen1px_green, R.mipmap.btn_whiteboard_pen3px_green, R.mipmap.btn_whiteboard_pen5px_green, R.mipmap.btn_whiteboard_pen9px_green, R.mipmap.btn_whiteboard_pen13px_green},
            {R.mipmap.btn_whiteboard_pen1px_fushia, R.mipmap.btn_whiteboard_pen3px_fushia, R.mipmap.btn_whiteboard_pen5px_fushia, R.mipmap.btn_whiteboard_pen9px_fushia, R.mipmap.btn_whiteboard_pen13px_fushia},
            {R.mipmap.btn_whiteboard_pen1px_nude, R.mipmap.btn_whiteboard_pen3px_nude, R.mipmap.btn_whiteboard_pen5px_nude, R.mipmap.btn_whiteboard_pen9px_nude, R.mipmap.btn_whiteboard_pen13px_nude},
            {R.mipmap.btn_whiteboard_pen1px_white, R.mipmap.btn_whiteboard_pen3px_white, R.mipmap.btn_whiteboard_pen5px_white, R.mipmap.btn_whiteboard_pen9px_white, R.mipmap.btn_whiteboard_pen13px_white},
            {R.mipmap.btn_whiteboard_pen1px_offgrey, R.mipmap.btn_whiteboard_pen3px_offgrey, R.mipmap.btn_whiteboard_pen5px_offgrey, R.mipmap.btn_whiteboard_pen9px_offgrey, R.mipmap.btn_whiteboard_pen13px_offgrey}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work_draw_picture);
        // The camera may outlive this instance; its photo is read back by this name.
        if (savedInstanceState != null) {
            tempFileName = savedInstanceState.getString("tempFileName");
        }

        ScreenUtils.apply(this);

        drawView = (DrawImageView) findViewById(R.id.div_draw_pic);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);

        backButton = (ImageView) findViewById(R.id.iv_back);
        undoButton = (ImageView) findViewById(R.id.iv_undo);
        undoAllButton = (ImageView) findViewById(R.id.iv_undo_all);
        eraserButton = (ImageView) findViewById(R.id.iv_eraser);
        paintButton13 = (ImageView) findViewById(R.id.iv_paint_13);
        paintButton9 = (ImageView) findViewById(R.id.iv_paint_9);
        paintButton5 = (ImageView) findViewById(R.id.iv_paint_5);
        paintButton3 = (ImageView) findViewById(R.id.iv_paint_3);
        paintButton1 = (ImageView) findViewById(R.id.iv_paint_1);
        homeWorkImageView = (ImageView) findViewById(R.id.iv_homework_pic);
        chooseColorButton = (ImageView) findViewById(R.id.iv_choose_color);
        doneLayout = (LinearLayout) findViewById(R.id.layout_done);

        // The order must match strokeWidths, since updatePaintState pairs paintButtons[i] with
        // strokeWidths[i] and with column i of penImageIds.
        paintButtons = new ImageView[]{paintButton1, paintButton3, paintButton5, paintButton9, paintButton13};
        // Runs only after every view lookup, because it dereferences drawView, eraserButton and
        // all pen buttons; it applies the default 3-pixel dark-grey pen.
        updatePaintState();

        cameraButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        undoAllButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        paintButton13.setOnClickListener(this);
        paintButton9.setOnClickListener(this);
        paintButton5.setOnClickListener(this);
        paintButton3.setOnClickListener(this);
        paintButton1.setOnClickListener(this);
        chooseColorButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        doneLayout.setOnClickListener(this);

        drawView.setDrawFlag(true);

        //初始化图片加载配置
        initImageOptions();

        //初始化画笔颜色弹出窗
        initColorPopup();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void initImageOptions() {
        // Photos are cached in memory only, oriented from their EXIF data, and decoded as RGB_565,
        // which takes two bytes per pixel with no alpha, half of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    private void initColorPopup() {
        colorPopupView = getLayoutInflater().inflate(R.layout.layout_pop_color, null);
        bindColorButtons();
        // The last argument makes the popup focusable, so while it is open it takes touches and
        // key presses such as back.
        colorPopup = new PopupWindow(colorPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置弹出窗可点击
        colorPopup.setTouchable(true);
        colorPopup.setOutsideTouchable(true);
        //必须要有背景才能点击外部消失
        colorPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    private void bindColorButtons() {
        blueButton = (ImageView) colorPopupView.findViewById(R.id.iv_blue);
        orredButton = (ImageView) colorPopupView.findViewById(R.id.iv_orred);
        yellowButton = (ImageView) colorPopupView.findViewById(R.id.iv_yellow);
        greenButton = (ImageView) colorPopupView.findViewById(R.id.iv_green);
        fushiaButton = (ImageView) colorPopupView.findViewById(R.id.iv_fushia);
        nudeButton = (ImageView) colorPopupView.findViewById(R.id.iv_nude);
        whiteButton = (ImageView) colorPopupView.findViewById(R.id.iv_white);
        offgreyButton = (ImageView) colorPopupView.findViewById(R.id.iv_offgrey);
        dgreyButton = (ImageView) colorPopupView.findViewById(R.id.iv_dgrey);

        blueButton.setOnClickListener(this);
        orredButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        fushiaButton.setOnClickListener(this);
        nudeButton.setOnClickListener(this);
        whiteButton.setOnClickListener(this);
        offgreyButton.setOnClickListener(this);
        dgreyButton.setOnClickListener(this);

    }

    private void saveAndFinish() {
        // The save runs on the shared executor; the failure toast is posted back with
        // runOnUiThread, since a toast needs the main thread's looper.
        AppExecutors.executorService.submit(new Runnable() {
            @Override
            public void run() {

                Intent resultData = new Intent();
                // Echoes back the position extra the caller launched with, defaulting to 0 when it
                // was absent.
                resultData.putExtra("HomeWorkDrawPictureActivity_position", getIntent().getIntExtra("HomeWorkDrawPictureActivity_position", 0));
                // 保存图片
                String paintPath = drawView.saveCanvasToFile();
                if (paintPath == null) {
                    // Nothing was written: the board stays open with the drawing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("画板保存失败");
                        }
                    });
                    return;
                }
                resultData.putExtra("HomeWorkDrawPictureActivity_imagePath", paintPath);
                // The result code is 14 rather than RESULT_OK, so a caller has to test for 14 to
                // pick up the image path extra.
                setResult(14, resultData);
                finish();
            }
        });
    }

    // 打开相机拍照
    private void openCamera() {
        //判断是否挂载了SD卡
        String storageState = Environment.getExternalStorageState();
        // Both the camera output and the later reread live in public external storage, so nothing
        // is started when it is not mounted.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File savedir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

            //照片命名
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            // The name is built from the current time to the second and kept in a field, because
            // onActivityResult rebuilds the photo's path from it.
            tempFileName = "temp_" + format.format(date) + ".jpg";
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues contentValues = new ContentValues(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the media store refuses a DATA path; it places the file by folder and name.
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, tempFileName);
                } else {
                    // Before Android 10 the full path goes in the DATA column, which puts the
                    // entry at DCIM/tempFileName, the place onActivityResult reads.
                    contentValues.put(MediaStore.Images.Media.DATA, new File(savedir, tempFileName).getAbsolutePath());
                }
                fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                //创建用来保存照片的文件
                fileUri = Uri.fromFile(new File(savedir, tempFileName));
            }
            //开启照相
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // The result arrives in onActivityResult under request code 10. This instance may be
            // recreated in the meantime, which is why tempFileName is saved in
            // onSaveInstanceState.
            startActivityForResult(intent, cameraRequestCode);
        } else {
            showToast("请确认已经插入SD卡");
        }
    }

    private void showClearDialog() {
        DialogBuilder.getInstance()
                .setLayoutId(R.layout.layout_my_dialog) //设置Dialog布局文件
                .setCallback(new DialogCallback() {
                    @Override
                    public void convert(final DialogHolder viewHolder, final DialogController dialog) {
                        //获取控件
                        TextView titleTextView = (TextView) viewHolder.findView(R.id.tv_title);
                        titleTextView.setText("删除提醒");
                        TextView massageTextView = (TextView) viewHolder.findView(R.id.tv_massage);
                        massageTextView.setText("画板即将清空，是否确认删除?");
                        TextView leftTextView = (TextView) viewHolder.findView(R.id.tv_left);
                        leftTextView.setText("取消");
                        viewHolder.setOnClick(R.id.tv_left, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        TextView rightTextView = (TextView) viewHolder.findView(R.id.tv_right);
                        rightTextView.setText("确认");
                        viewHolder.setOnClick(R.id.tv_right, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (drawView != null) {
                                    // The board is wiped only after the user confirms, and the
                                    // toast appears only when clearBitmap returns 1.
                                    int result = drawView.clearBitmap();
                                    if (result == 1) {
                                        showToast("已全部撤销完毕！");
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                }).setCancelable(false) //设置点击dialog外面区域，dialog是否可以消失
                .show(getSupportFragmentManager());
    }

    private void resetPaintButtons() {
        for (int i = 0; i < paintButtons.length; i++) {
            // Every pen button gets its dark-grey icon from row 0 and a transparent background,
            // which clears any highlight before one is applied again.
            paintButtons[i].setImageResource(penImageIds[0][i]);
            paintButtons[i].setBackgroundResource(R.color.trans_zw);
        }
    }

    private void updatePaintState() {
        // Choosing any pen also ends eraser mode, so the view's eraser flag and the eraser's
        // highlight are cleared first.
        resetPaintButtons();
        drawView.setEraser(false);
        eraserButton.setBackgroundResource(R.color.trans_zw);

        // The nested loops act only where i equals strokeIndex and k equals colorIndex. One button
        // is highlighted when both indexes are in range, and none otherwise.
        for (int i = 0; i < paintButtons.length; i++) {
            //下标对比
            if (strokeIndex == i) {
                //画笔颜色下标对比
                for (int k = 0; k < colorIds.length; k++) {
                    if (colorIndex == k) {
                        Log.d("paint", "画笔 = " + i + "--" + k);
                        // Example: strokeIndex 3 and colorIndex 2 give paintButtons[3], the
                        // 9-pixel button, the pen9px_orred icon, width 9 and colour id p_orred_zw.
                        paintButtons[i].setImageResource(penImageIds[k][i]);
                        paintButtons[i].setBackgroundResource(R.mipmap.bg_whiteboard_tools_sel_3);
                        // Width and colour reach the view only here, so a change to strokeIndex or
                        // colorIndex has no effect until updatePaintState runs. The colour is
                        // passed as a resource id, not as a resolved colour value.
                        drawView.setPaintStrokeWidth(strokeWidths[strokeIndex]);
                        drawView.setPaintColor(colorIds[colorIndex]);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; the key must be the same string in both places.
        outState.putString("tempFileName", tempFileName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.iv_camera) {
            PermissionUtils.requestPermission(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onPermissionResult(boolean granted) {
                    if (granted) {
                        openCamera();
                    } else {
                        showToast("请打开相机权限");
                    }
                }
            });
        } else if (id == R.id.iv_undo) {
            //刚拍完照时的撤销作用是取消显示图片
            if (homeWorkImageView.getVisibility() == View.VISIBLE) {
                // While a fresh photo is shown, the first undo only hides it and returns, leaving
                // strokes, pen state and the popup untouched; later undos reach the drawing.
                homeWorkImageView.setVisibility(View.GONE);
                return;
            } else {
                if (drawView != null) {
                    drawView.undo();
                }
            }
        } else if (id == R.id.iv_undo_all) {
            showClearDialog();
        } else if (id == R.id.iv_eraser) {
            // The pen buttons lose their highlight, but strokeIndex and colorIndex are kept, so
            // picking a pen or a colour later restores that pen.
            resetPaintButtons();
            eraserButton.setBackgroundResource(R.mipmap.bg_whiteboard_tools_sel_3);
            drawView.setEraser(true);
            // 不再刷新画笔状态，否则橡皮擦会被重置
            return;
        } else if (id == R.id.iv_paint_13) {
            // Stroke indexes 4 down to 0 map through strokeWidths to widths 13, 9, 5, 3 and 1.
            strokeIndex = 4;
            updatePaintState();
        } else if (id == R.id.iv_paint_9) {
            strokeIndex = 3;
            updatePaintState();
        } else if (id == R.id.iv_paint_5) {
            strokeIndex = 2;
            updatePaintState();
        } else if (id == R.id.iv_paint_3) {
            strokeIndex = 1;
            updatePaintState();
        } else if (id == R.id.iv_paint_1) {
            strokeIndex = 0;
            updatePaintState();
        } else if (id == R.id.layout_done) {
            saveAndFinish();
        } else if (id == R.id.iv_choose_color) {
            // Passing 0 for both specs measures with no limit, giving the popup's wrap-content
            // size before it has ever been shown.
            colorPopupView.measure(0, 0);
            int popupWidth = colorPopupView.getMeasuredWidth();
            int popupHeight = colorPopupView.getMeasuredHeight();
            int[] location = new int[2];
            chooseColorButton.getLocationOnScreen(location);
            // Places the popup above the button, shifted left by a quarter of its width. Example:
            // a button at screen (400, 1800) and a popup 320 by 200 give x = 320, y = 1600.
            colorPopup.showAtLocation(chooseColorButton, Gravity.NO_GRAVITY, (location[0] - popupWidth / 4), location[1] - popupHeight);
            return;
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_blue) {
            // Each colour branch sets only colorIndex and the chooser icon. The shared
            // updatePaintState below applies the colour to the current width, and the dismiss
            // closes the popup.
            colorIndex = 1;
            chooseColorButton.setImageResource(R.mipmap.ic_colorborad_blue);
        } else if (id == R.id.iv_orred) {
            colorIndex = 2;
            chooseColorButton.setImageResource(R.mipmap.ic_colorborad_orred);
        } else if (id == R.id.iv_yellow) {
            colorIndex = 3;
            chooseColorButton.setImageResource(R.mipmap.ic_colorborad_yellow);
        } else if (id == R.id.iv_green) {
            colorIndex = 4;
            chooseColorButton.setImageResource(R.mipmap.ic_colorborad_green);
        } else if (id == R.id.iv_fushia) {
            colorIndex = 5;
            chooseColorButton.setImageResource(R.mipmap.ic_colorborad_fushia);
        } else if (id == R.id.iv_nude) {
            colorIndex = 6;
            chooseColorButton.setImageResource(R.mipmap.ic_colorborad_nude);
        } else if (id == R.id.iv_white) {
            colorIndex = 7;
            chooseColorButton.setImageResource(R.mipmap.ic_colorborad_white);
        } else if (id == R.id.iv_offgrey) {
            colorIndex = 8;
            chooseColorButton.setImageResource(R.mipmap.ic_colorborad_offgrey);
        } else if (id == R.id.iv_dgrey) {
            colorIndex = 0;
            chooseColorButton.setImageResource(R.mipmap.ic_colorborad_dgrey);
        }
        // Every branch but the chooser's and the eraser's ends here, including camera, back and
        // done. So those also refresh the pen state, leave eraser mode and close the colour popup.
        updatePaintState();
        colorPopup.dismiss();
    }

    // 拍照回调
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED counts, and the returned Intent is not read,
        // because the photo was written to the location set in openCamera.
        if (resultCode != RESULT_CANCELED && requestCode == cameraRequestCode) {
            //判断SD卡是否存在
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this.getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            } else {
                File savedir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File savefile = new File(savedir, tempFileName);
                // getPath of a file Uri gives the file's absolute path under DCIM.
                imagePath = Uri.fromFile(savefile).getPath();
                //刷新系统相册
                UriUtils.refreshMedia(imagePath);
                // 压缩临时文件图片
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // The photo is decoded in full, passed to UriUtils.compressBitmap with 360 as its
                // argument, and then written back over the same file.
                bitmap = UriUtils.compressBitmap(bitmap, 360);
                // The original is deleted and recreated, so the compressed JPEG replaces it at the
                // same path that the media refresh above was given.
                if (savefile.exists()) {
                    savefile.delete();
                }
                try {
                    savefile.createNewFile();
                    // try-with-resources closes the stream even if writing throws; the catch below
                    // then returns before the photo is shown.
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savefile))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                    }
                    // The bitmap is freed once written; the image view is filled by ImageLoader
                    // reading the file again.
                    bitmap.recycle();
                } catch (Exception e) {
                    // Nothing is shown when the photo could not be written.
                    e.printStackTrace();
                    showToast("照片保存失败");
                    return;
                }
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                imageLoader.displayImage("file://" + imagePath, homeWorkImageView, imageOptions);
                homeWorkImageView.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Toast提示
    protected void showToast(String msg) {
        // Null or empty messages are skipped.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void onStrokeReserved(int index) {
    }

}
