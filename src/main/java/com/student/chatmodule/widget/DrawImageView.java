/*
 * A finger drawing surface over an ImageView. Strokes go into an offscreen ARGB bitmap sized in
 * onSizeChanged, and onDraw paints the image, then that bitmap, then the path in progress. Each
 * finished drawn stroke is kept as its own Path with a copy of the pen, so undo rebuilds the
 * bitmap from a blank one by replaying the rest and redo replays one stroke on top. In erase mode
 * the path is drawn into the bitmap with an alpha-zero DST_IN paint as it grows and is not
 * recorded. The export and save methods take the background drawable with the strokes scaled over
 * it, or else the drawing cache, as PNG bytes or a timestamped file.
 */
package com.student.chatmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.student.chatmodule.R;
import com.student.chatmodule.util.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DrawImageView extends AppCompatImageView {

    /** 画布 */
    private Canvas bitmapCanvas;

    /** 画笔 */
    private Paint paint;

    /** 橡皮擦 */
    private Paint eraserPaint;
    /** 画布位图 */
    private Bitmap mBitmap;

    /** 画布的宽和高 */
    private int width, height;

    /** 上下文 */
    private Context context;

    /** 图片路线 */
    private Path mPath;

    /** 画笔样式 */
    private Paint bitmapPaint;

    /** 笔画记录 */
    private List<StrokeInfo> strokes;

    /** 用于当前笔画 */
    private StrokeInfo currentStroke;

    /** 撤消集合 */
    private List<StrokeInfo> redoStrokes;

    /** 标识 */
    private boolean drawEnabled;
    /**
     * The path grows only when the finger has moved at least 2 px along one axis since the last
     * accepted point.
     */
    private static final float MIN_MOVE_DISTANCE = 2;
    private float mX, mY;
    /**
     * Set once a second finger touches; that stroke gets no more points and is neither committed
     * to the bitmap nor kept in history, though its path stays on screen until the next press
     * starts a stroke.
     */
    private boolean multiTouch = false;
    /**
     * A color resource id, not a color value; setEraser(false) restores the pen from it, so the
     * first time drawing mode is chosen that way the pen turns from the black set by initPaints to
     * this color.
     */
    private int paintColorRes = R.color.p_dgrey_zw;
    private static final String TAG = "DrawImage";

    //模式
    private int MODE_DRAW = 1;
    private int MODE_ERASE = 2;
    /**
     * Decides in startStroke, smoothLineTo and endStroke whether the path is erased into the
     * bitmap as it grows or drawn once when the finger lifts.
     */
    private int mode = MODE_DRAW;

    public DrawImageView(Context context)
    {
        super(context);
        init(context);
    }

    public DrawImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public DrawImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        initPaints();

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPath = new Path();

        strokes = new ArrayList();
        redoStrokes = new ArrayList();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        // 画布大小
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A size change starts a blank bitmap and nothing drawn is copied over, while the stroke
        // history is kept, so the next undo replays all but the last stroke.
        bitmapCanvas = new Canvas(mBitmap);
        Log.e(TAG, "bitmap create");
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Log.e(TAG, "bitmap change");
        super.setImageBitmap(bm);
    }

    /**
     * Draws at the fixed point (300, 300) with the current pen, whose STROKE style outlines the
     * glyphs; the text is not in the history, so undo, clear and clearBitmap remove it.
     */
    public void drawText(String text){
        bitmapCanvas.drawText(text, 300, 300, paint);
    }

    /**
     * The drawing cache is turned on only for this call; the background or cache image is
     * stretched to the view size.
     */
    private void flattenBackground() {
        this.setDrawingCacheEnabled(true);
        Drawable d = this.getBackground();
        Bitmap bitmap = null;
        if (d != null) {
            bitmap = drawableToBitmap(d);
        } else {
            bitmap = this.getDrawingCache();
        }
        if (bitmap != null) {
            Log.e(TAG, "bitmap isn't null");
        } else {
            Log.e(TAG, "bitmap is null");
        }
        if (bitmapCanvas != null && bitmap != null) {
            Log.e(TAG, "mCanvas isn't null");
            bitmapCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight()), new Rect(0, 0, width, height),
                    bitmapPaint);
        }
        this.setDrawingCacheEnabled(false);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // A drawable with no intrinsic size, such as a plain colour, takes the view's size, since
        // createBitmap rejects zero or negative dimensions.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // An opaque drawable needs no alpha channel, so it gets RGB_565 at 2 bytes per pixel
        // instead of ARGB_8888 at 4; a 100 x 100 drawable thus takes 20,000 bytes instead of
        // 40,000.
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setDrawFlag(boolean flag)
    {
        // Until this is true, touches are consumed but draw nothing.
        drawEnabled = flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        // Masked so that ACTION_POINTER_DOWN is recognised whatever the pointer index.
        int action = event.getActionMasked();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // 记录多点触摸
                multiTouch = false;

                if (drawEnabled)
                {
                    // Each stroke needs its own Path because the history keeps a reference to it,
                    // and reusing one would change strokes already saved.
                    mPath = new Path();
                    currentStroke = new StrokeInfo();
                    currentStroke.path = mPath;
                    // Each stroke keeps a copy of the pen (color, width, blend mode), so undo and redo
                    // replay it as drawn and leave the pen as it is.
                    currentStroke.paint = new Paint(paint);

                    startStroke(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawEnabled && !multiTouch)
                {
                    smoothLineTo(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                // 非多点
                if (drawEnabled && !multiTouch)
                {
                    endStroke();
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Always consumes the event so this view keeps getting the rest of the gesture, even when
        // drawing is off.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Order matters: image, then committed strokes, then the live path on top. In erase mode
        // the pen is transparent, so the live path shows nothing and only the bitmap changes.
        canvas.drawBitmap(mBitmap, 0, 0, bitmapPaint);

        // 可绘制的
        if (mPath != null)
        {
            // 实时画笔
            canvas.drawPath(mPath, paint);
        }
    }

    /** 画笔开始 - 相当坐标系 */
    private void startStroke(float x, float y)
    {
        // The touch point is stored as the last accepted point that smoothLineTo measures from.
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;

        //如果在橡皮擦模式下
        if(mode == MODE_ERASE){
            // DST_IN with alpha 0 clears destination pixels wherever the stroke covers, so
            // redrawing the whole path on every move leaves earlier parts unchanged.
            bitmapCanvas.drawPath(mPath, eraserPaint);
        }
    }

    /** 与画笔平滑 - 在笔画移动路径上形成一个平滑的过程 */
    private void smoothLineTo(float x, float y)
    {
        final float dx = Math.abs(x - mX);
        final float dy = Math.abs(y - mY);
        if (dx >= MIN_MOVE_DISTANCE || dy >= MIN_MOVE_DISTANCE)
        {
            // The previous point is the control point and the midpoint the new end; from (10, 10)
            // a move to (14, 10) adds a curve ending at (12, 10) and makes (14, 10) the last
            // point, while a next move to (15, 10.5) is under 2 px on both axes and ignored.
            mPath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
            mX = x;
            mY = y;

            //如果在橡皮擦模式下
            if(mode == MODE_ERASE){
                bitmapCanvas.drawPath(mPath, eraserPaint);
            }
        }
    }

    /** 画笔结束 - 画布上的画笔 */
    private void endStroke()
    {
        //最后一个点  画笔
        mPath.lineTo(mX, mY);

        //画笔
        if(mode == MODE_DRAW){
            // The closing line fills the half segment the midpoint curves leave open; the path is
            // then committed to the bitmap and history, and clearing mPath stops onDraw previewing
            // it.
            bitmapCanvas.drawPath(mPath, paint);

            strokes.add(currentStroke);
            // A new stroke ends the redo history.
            redoStrokes.clear();
            mPath = null;
        }

        //橡皮擦
        else if(mode == MODE_ERASE){
            // Erased paths are not stored, so undo, which rebuilds only from drawn strokes, does
            // not reapply them.
            bitmapCanvas.drawPath(mPath, eraserPaint);
            mPath = null;
        }
        else{
            bitmapCanvas.drawPath(mPath, paint);

            strokes.add(currentStroke);
            redoStrokes.clear();
            mPath = null;
        }
    }

    public void setEraser(boolean eraser){
        // Entering erase mode also makes the pen transparent; leaving it restores only the color
        // from paintColorRes.
        if(eraser){  ////更换为橡皮擦
            mode = MODE_ERASE;
            Log.v("allMark","设置透明");
            paint.setColor(Color.TRANSPARENT);
        }
        else{   //使用画笔
            mode = MODE_DRAW;
            setPaintColor(paintColorRes);
        }
    }

    /**撤销上一步笔画 */
    public void undo()
    {
        // Moves the newest stroke onto the redo list and replays the rest in order onto a new
        // blank bitmap; width and height come from onSizeChanged, so the view must have been laid
        // out with a non-zero size.
        redraw();
        if (strokes != null && strokes.size() > 0)
        {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas.setBitmap(mBitmap);

            StrokeInfo s = strokes.get(strokes.size() - 1);
            redoStrokes.add(s);
            strokes.remove(strokes.size() - 1);

            // Each stroke is replayed with its own paint, color and width.
            for (StrokeInfo si : strokes)
            {
                // 画笔
                bitmapCanvas.drawPath(si.path, si.paint);
            }
            invalidate();
        }
        else
        {
            // With nothing to undo, only a toast is shown.
            Toast.makeText(context, "已全部撤销完毕！", Toast.LENGTH_SHORT).show();
        }
    }

    /*清空画布 返回“0”表示正常操作，“1”表示无操作*/
    public int clearBitmap(){
        // Returns 1 without touching the bitmap when the history is empty, even if erasing or
        // drawText changed it; the redo list is kept, so redo can still bring back strokes undone
        // before the clear.
        redraw();
        if(strokes != null && strokes.size() > 0){
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas.setBitmap(mBitmap);

            strokes.clear();
            invalidate();
            return 0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * 重做上一步笔画，如果有的话
     */
    public void redo()
    {
        // Last in, first out: the stroke undone most recently comes back first, drawn with its
        // saved pen over the current bitmap.
        if (redoStrokes.size() > 0)
        {
            StrokeInfo s = redoStrokes.get(redoStrokes.size() - 1);//得到列表中最后一条记录
            strokes.add(s);

            //重新画上次撤销的笔迹
            bitmapCanvas.drawPath(s.path, s.paint);
            redoStrokes.remove(redoStrokes.size() - 1);//同时清除该撤销记录
            invalidate();
        }
    }

    public void initPaints(){
        // Defaults: a black 6 px pen with round joins and caps, and a 30 px eraser whose DST_IN
        // mode scales destination pixels by its source alpha of 0, clearing what it covers.
        paint = new Paint();
        paint.setAntiAlias(true);  //抗锯齿
        paint.setDither(true);      //防抖动
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(6);  //画笔的粗细

        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);
        //擦除效果，该部分可通过使用Canvas绘图实现，详细实现过程可参照Android SDK中samples目录下APIDemos/graphics与particles
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);


        paint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(30);
    }

    public void setPaintStrokeWidth(int width){
        if(paint != null) {
            // Clamps to 1 to 10 px: 0 gives 1, 15 gives 10 and 4 stays 4. Only strokes started
            // afterwards use it, since each stroke copies the pen at its first touch.
            if (width <= 1)
                paint.setStrokeWidth(1);
            else if (width >= 10)
                paint.setStrokeWidth(10);
            else
                paint.setStrokeWidth(width);
        }
    }

    /**
     * Takes a color resource id, resolved here; the id is kept so setEraser(false) can restore
     * this color.
     */
    public void setPaintColor(int color){
        Log.v("allMark", "设置画笔颜色=" + color);
        if(paint != null) {
            paint.setColor(getResources().getColor(color));
            paintColorRes = color;
        }
    }

    /**
     * Clears all pen settings and makes the main pen a 30 px transparent DST_IN pen; setPaintColor
     * and setPaintStrokeWidth change only color and width, so the pen keeps erasing until
     * initPaints runs again.
     */
    public void resetEraser(){  //初始化橡皮擦

        paint.reset();
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(30);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAlpha(0);
        //擦除效果，该部分可通过使用Canvas绘图实现，详细实现过程可参照Android SDK中samples目录下APIDemos/graphics与particles
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Drops both undo and redo history and gives the view a blank bitmap, whether or not anything
     * was drawn.
     */
    public void clear()
    {
        strokes.clear();
        redoStrokes.clear();
        redraw();
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(mBitmap);
    }

    private void redraw()
    {
        flattenBackground();
        invalidate();
    }

    /**
     * One history entry: the stroke's own Path and the copy of the pen made when it began.
     */
    class StrokeInfo
    {
        // 笔刷类型
        Paint paint;

        // 画笔路线
        Path path;
    }


    /**
     * Exports the background drawable with the strokes over it if there is one, else the drawing
     * cache. Returns null when neither yields a bitmap.
     */
    public byte[] getBitmapBytes(){
        byte[] bytes = null;
        this.setDrawingCacheEnabled(true);
        Drawable d = this.getBackground();
        Bitmap bitmap = null;
        if (d != null) {
            bitmap = drawableToBitmap(d);
            // Strokes are stretched to the background bitmap, which has the drawable's intrinsic
            // size when it has one; with a 1080 x 1920 drawable under a 540 x 960 view, every
            // stroke is scaled by 2.
            new Canvas(bitmap).drawBitmap(mBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapPaint);
        } else {
            bitmap = this.getDrawingCache();
        }

        if(bitmap != null){
            Log.e(TAG, "get bitmap");
            bytes = UriUtils.bitmapToBytes(bitmap);
        }
        else
            Log.e(TAG, "not bitmap");
        this.setDrawingCacheEnabled(false);
        return bytes;
    }

    public String saveCanvasToFile(){
        // 获取时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Names are unique only per second; a second save within the same second replaces the
        // earlier file.
        String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));

        String saveFileName = date + "paint.png";
        String savePath = this.getRootFile() +"/Painter/";
        File fileDir = new File(savePath);

        File saveFile = new File(savePath, saveFileName);
        // mkdir creates only the last level, so the parent folder must already exist.
        if(!fileDir.exists())
            fileDir.mkdir();
        else if(saveFile.exists())
            saveFile.delete();

        this.setDrawingCacheEnabled(true);
        Drawable d = this.getBackground();
        Bitmap bitmap = null;
        if (d != null) {
            bitmap = drawableToBitmap(d);
            // The strokes go over the background, scaled as the view stretches it.
            new Canvas(bitmap).drawBitmap(mBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapPaint);
        } else {
            bitmap = this.getDrawingCache();
        }

        String saved = null;
        if(bitmap != null){
            Log.e(TAG, "get bitmap");
            // try-with-resources closes the stream on every path; saved stays null when compress
            // reports failure.
            try (FileOutputStream saveImgOut = new FileOutputStream(saveFile)) {

                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, saveImgOut);
                saveImgOut.flush();
                if (written)
                    saved = savePath + saveFileName;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        else
            Log.e(TAG, "not bitmap");
        this.setDrawingCacheEnabled(false);
        // Null when nothing was written, for example when storage is not mounted.
        return saved;
    }

    /**
     * Same naming, folder and PNG output as saveCanvasToFile, but it writes the given bitmap
     * instead of rendering the view; a null bitmap yields null.
     */
    public String saveBitmapToFile(Bitmap bitmap){
        // 获取时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));

        String saveFileName = date + "paint.png";
        String savePath = this.getRootFile() +"/Painter/";
        File fileDir = new File(savePath);

        File saveFile = new File(savePath, saveFileName);
        if(!fileDir.exists())
            fileDir.mkdir();
        else if(saveFile.exists())
            saveFile.delete();


        String saved = null;
        if(bitmap != null){
            Log.e(TAG, "get bitmap");
            try (FileOutputStream saveImgOut = new FileOutputStream(saveFile)) {

                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, saveImgOut);
                saveImgOut.flush();
                if (written)
                    saved = savePath + saveFileName;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        else
            Log.e(TAG, "not bitmap");
        this.setDrawingCacheEnabled(false);
        // Null when nothing was written, for example when storage is not mounted.
        return saved;
    }

    /**
     * Static, so it works without a view; returns null unless external storage is mounted
     * writable, since read-only mounting reports a different state.
     */
    public static File getRootFile() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

}
