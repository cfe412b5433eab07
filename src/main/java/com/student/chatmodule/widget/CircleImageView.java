/*
 * Draws the image drawable cropped to a circle, with an optional filled background circle and a
 * border ring. Each image setter turns the current drawable into a Bitmap. setup() then wraps that
 * bitmap in a BitmapShader on imagePaint and works out the border and image circles from the
 * padded view size. Changes to size, padding, border width or overlay run setup() again, and
 * onDraw only paints the stored circles: background first, then image, then border. Calls that
 * reach setup() before init() sets isReady are recorded in setupPending and replayed by init().
 */
package com.student.chatmodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.student.chatmodule.R;

public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_WIDTH = 2;
	private static final int DEFAULT_CIRCLE_BACKGROUND_COLOR = Color.TRANSPARENT;
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
	private static final int DEFAULT_FILL_COLOR = Color.TRANSPARENT;
	private static final boolean DEFAULT_BORDER_OVERLAY = false;

	/**
	 * Square area of the image circle. When the border does not overlay, it is borderBounds shrunk
	 * by the border width.
	 */
	private final RectF circleBounds = new RectF();
	/** 控件的矩形区域 */
	private final RectF borderBounds = new RectF();
	private final Matrix mShaderMatrix = new Matrix();

	private final Paint imagePaint = new Paint();
	/** 边框的 Paint */
	private final Paint borderPaint = new Paint();
	/** 圆形背景的 Paint */
	private final Paint circleBackgroundPaint = new Paint();

	private Bitmap mBitmap;
	private BitmapShader mBitmapShader;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private float circleRadius;
	private float borderRadius;
	private ColorFilter mColorFilter;
	/**
	 * Stays false until init() runs, because a field without an initializer is false while the
	 * superclass constructor runs.
	 */
	private boolean isReady;
	/**
	 * Set when setup() is called before isReady. init() then runs setup() once and clears this
	 * flag.
	 */
	private boolean setupPending;
	private boolean disableCircularTransformation;

	private int borderColor = DEFAULT_BORDER_COLOR;
	private int mBorderWidth = 0;
	private int circleBackgroundColor = DEFAULT_CIRCLE_BACKGROUND_COLOR;
	private boolean borderOverlay;

	private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
	/** 图片质量 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// civ_circle_background_color wins over civ_fill_color. If neither is set, the background
		// stays transparent.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
		mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		borderColor = typedArray.getColor(R.styleable.CircleImageView_civ_border_color, DEFAULT_BORDER_COLOR);
		borderOverlay = typedArray.getBoolean(R.styleable.CircleImageView_civ_border_overlay, DEFAULT_BORDER_OVERLAY);

		if (typedArray.hasValue(R.styleable.CircleImageView_civ_circle_background_color)) {
			circleBackgroundColor = typedArray.getColor(R.styleable.CircleImageView_civ_circle_background_color, DEFAULT_FILL_COLOR);
		} else if (typedArray.hasValue(R.styleable.CircleImageView_civ_fill_color)) {
			circleBackgroundColor = typedArray.getColor(R.styleable.CircleImageView_civ_fill_color, DEFAULT_FILL_COLOR);
		}
		typedArray.recycle();
		init();
	}

	/**
	 * Gives the view a circular outline matching borderBounds, so shadows and outline clipping on
	 * API 21 and later follow the circle.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private class CircleOutlineProvider extends ViewOutlineProvider {//需要 API 21
		@Override
		public void getOutline(View view, Outline outline) {
			Rect bounds = new Rect();
			borderBounds.roundOut(bounds);
			outline.setRoundRect(bounds, bounds.width() / 2.0f);
		}
	}

	private void init() {
		// Calls the superclass directly because the override below accepts only CENTER_CROP and
		// sets nothing.
		super.setScaleType(DEFAULT_SCALE_TYPE);
		isReady = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setOutlineProvider(new CircleOutlineProvider());
		}

		if (setupPending) {
			setup();
			setupPending = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return DEFAULT_SCALE_TYPE;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The shader matrix always centre-crops, so any other scale type is rejected with an
		// exception.
		if (scaleType != DEFAULT_SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		if (adjustViewBounds) {
			throw new IllegalArgumentException("adjustViewBounds not supported.");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With the transformation disabled, mBitmap is null and the plain ImageView drawing is
		// used instead.
		if (disableCircularTransformation) {
			super.onDraw(canvas);
			return;
		}
		if (mBitmap == null) {
			return;
		}

		// A transparent background is not drawn at all, which saves one circle per frame.
		if (circleBackgroundColor != Color.TRANSPARENT) {
			canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleRadius, circleBackgroundPaint);
		}
		canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleRadius, imagePaint);
		if (mBorderWidth > 0) {
			// The border is stroked around its own radius, which is computed in setup() so the
			// stroke stays inside the view.
			canvas.drawCircle(borderBounds.centerX(), borderBounds.centerY(), borderRadius, borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		setup();
	}

	@Override
	public void setPaddingRelative(int start, int top, int end, int bottom) {
		super.setPaddingRelative(start, top, end, bottom);
		setup();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(@ColorInt int borderColor) {
		// Only the paint color changes here. Width changes go through setup() because the radii
		// depend on the width.
		if (borderColor == this.borderColor) {
			return;
		}

		this.borderColor = borderColor;
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	@Deprecated
	public void setBorderColorResource(@ColorRes int borderColorRes) {
		setBorderColor(getContext().getResources().getColor(borderColorRes));
	}

	public int getCircleBackgroundColor() {
		return circleBackgroundColor;
	}

	public void setCircleBackgroundColor(@ColorInt int circleBackgroundColor) {
		if (circleBackgroundColor == this.circleBackgroundColor) {
			return;
		}

		this.circleBackgroundColor = circleBackgroundColor;
		circleBackgroundPaint.setColor(circleBackgroundColor);
		invalidate();
	}

	public void setCircleBackgroundColorResource(@ColorRes int circleBackgroundRes) {
		setCircleBackgroundColor(getContext().getResources().getColor(circleBackgroundRes));
	}

	@Deprecated
	public int getFillColor() {
		return getCircleBackgroundColor();
	}

	@Deprecated
	public void setFillColor(@ColorInt int fillColor) {
		setCircleBackgroundColor(fillColor);
	}

	@Deprecated
	public void setFillColorResource(@ColorRes int fillColorRes) {
		setCircleBackgroundColorResource(fillColorRes);
	}

	public int getBorderWidth() {
		return mBorderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.mBorderWidth) {
			return;
		}

		this.mBorderWidth = borderWidth;
		setup();
	}

	public boolean isBorderOverlay() {
		return borderOverlay;
	}

	public void setBorderOverlay(boolean borderOverlay) {
		if (borderOverlay == this.borderOverlay) {
			return;
		}

		this.borderOverlay = borderOverlay;
		setup();
	}

	public boolean isDisableCircularTransformation() {
		return disableCircularTransformation;
	}

	public void setDisableCircularTransformation(boolean disableCircularTransformation) {
		if (this.disableCircularTransformation == disableCircularTransformation) {
			return;
		}

		this.disableCircularTransformation = disableCircularTransformation;
		// Reloads the bitmap, which becomes null while the transformation is disabled, and runs
		// setup() again.
		updateBitmapFromDrawable();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		updateBitmapFromDrawable();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBitmapFromDrawable();
	}

	@Override
	public void setImageResource(@DrawableRes int resId) {
		super.setImageResource(resId);
		updateBitmapFromDrawable();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		updateBitmapFromDrawable();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (cf == mColorFilter) {
			return;
		}

		// The filter is kept on imagePaint and is not passed to ImageView, so it affects the
		// circular drawing.
		mColorFilter = cf;
		updateColorFilter();
		invalidate();
	}

	@Override
	public ColorFilter getColorFilter() {
		return mColorFilter;
	}

	private void updateColorFilter() {
		// Final field initializers run only after the superclass constructor returns. An override
		// reached from that constructor would find imagePaint still null, and this check covers
		// that case.
		if (imagePaint != null) {
			imagePaint.setColorFilter(mColorFilter);
		}
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}

		// A BitmapDrawable's own bitmap is used without copying.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;
			// A ColorDrawable has no intrinsic size, so a 2x2 bitmap is enough to carry its color
			// once the shader stretches it.
			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
			} else {
				// Drawables without an intrinsic size report -1, which makes createBitmap throw.
				// The catch below turns that into a null bitmap, and nothing is drawn.
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void updateBitmapFromDrawable() {
		mBitmap = disableCircularTransformation ? null : getBitmapFromDrawable(getDrawable());
		setup();
	}

	private void setup() {
		if (!isReady) {
			setupPending = true;
			return;
		}

		// Before the first layout both sizes are 0, and setup() reruns from onSizeChanged. The
		// check skips only when both sizes are zero.
		if (getWidth() == 0 && getHeight() == 0) {
			return;
		}

		// With no bitmap, the view is redrawn so the old circle disappears, and the geometry is
		// left as it was.
		if (mBitmap == null) {
			invalidate();
			return;
		}

		mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		imagePaint.setAntiAlias(true);
		imagePaint.setShader(mBitmapShader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(mBorderWidth);

		circleBackgroundPaint.setStyle(Paint.Style.FILL);
		circleBackgroundPaint.setAntiAlias(true);
		circleBackgroundPaint.setColor(circleBackgroundColor);

		mBitmapHeight = mBitmap.getHeight();
		mBitmapWidth = mBitmap.getWidth();

		borderBounds.set(calculateDrawableRect());
		// Subtracting the width keeps the centered stroke inside the square. A 100-pixel square
		// with a 4-pixel border gives radius 48, and the stroke spans 46 to 50.
		borderRadius = Math.min((borderBounds.height() - mBorderWidth) / 2.0f, (borderBounds.width() - mBorderWidth) / 2.0f);

		circleBounds.set(borderBounds);
		if (!borderOverlay && mBorderWidth > 0) {
			// Shrinking by one pixel less than the border makes the image overlap the ring
			// slightly. In the 100-pixel example each side moves in 3 pixels, giving 94 pixels and
			// radius 47, just past the ring's inner edge at 46.
			circleBounds.inset(mBorderWidth - 1.0f, mBorderWidth - 1.0f);
		}
		circleRadius = Math.min(circleBounds.height() / 2.0f, circleBounds.width() / 2.0f);

		updateColorFilter();
		updateShaderMatrix();
		invalidate();
	}

	/**
	 * Returns the largest square centered in the padded area. For example, 120x80 with no padding
	 * gives size 80, left 20 and top 0, which is the rect (20, 0, 100, 80).
	 */
	private RectF calculateDrawableRect() {
		final int drawableRectWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final int drawableRectHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		final int drawableRectSize = Math.min(drawableRectWidth, drawableRectHeight);

		final float left = getPaddingLeft() + (drawableRectWidth - drawableRectSize) / 2.0f;
		final float top = getPaddingTop() + (drawableRectHeight - drawableRectSize) / 2.0f;

		return new RectF(left, top, left + drawableRectSize, top + drawableRectSize);
	}

	private void updateShaderMatrix() {
		mShaderMatrix.set(null);
		final float scale;
		final float dx;
		final float dy;

		// Compares the aspect ratios by cross-multiplying. The image is scaled until it covers
		// circleBounds, and the overflow is split evenly. A 200x100 bitmap in a 94-pixel square
		// takes the first branch: scale is 0.94 and dx is -47.
		if (mBitmapWidth * circleBounds.height() > circleBounds.width() * mBitmapHeight) {
			scale = circleBounds.height() / (float) mBitmapHeight;
			dx = (circleBounds.width() - mBitmapWidth * scale) * 0.5f;
			dy = 0;
		} else {
			scale = circleBounds.width() / (float) mBitmapWidth;
			dx = 0;
			dy = (circleBounds.height() - mBitmapHeight * scale) * 0.5f;
		}

		mShaderMatrix.setScale(scale, scale);
		// Adding 0.5 and then casting truncates toward zero, so dx -47 becomes -46. The image is
		// then shifted to circleBounds' top-left corner.
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + circleBounds.left, (int) (dy + 0.5f) + circleBounds.top);

		mBitmapShader.setLocalMatrix(mShaderMatrix);
	}

}
