package me.kareluo.intensify.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the IntensifyImage library's zoomable image view: shows the decoded file fitted to
 * the view (no zoom) and reports a tap as a single tap.
 */
public class IntensifyImageView extends ImageView {

    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(String path) {
        setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
    }

    public void setOnSingleTapListener(final IntensifyImage.OnSingleTapListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSingleTap(false);
            }
        });
    }
}
