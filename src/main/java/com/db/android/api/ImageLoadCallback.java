/*
 * Bitmap callback that passes a load to the ImageLoadListener only when the loaded key equals the
 * requested URL, and reports a missing source as failure code 10000.
 */
package com.db.android.api;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.db.android.api.core.util.BitmapCallback;
import com.db.android.api.callback.ImageLoadListener;

final class ImageLoadCallback implements BitmapCallback {
    private String imageUrl;
    private ImageLoadListener listener;
    private ImageView imageView;
    private AdImageLoader manager;

    ImageLoadCallback(AdImageLoader manager, String imageUrl,
            ImageLoadListener listener, ImageView imageView) {
        super();
        this.imageUrl = imageUrl;
        this.listener = listener;
        this.imageView = imageView;
    }

    @Override
    public final void onLoaded(Bitmap bitmap, String key) {
        // The key check drops bitmaps for other URLs that reach this callback, and an empty
        // requested URL never matches.
        if (!TextUtils.isEmpty(this.imageUrl)
                && this.imageUrl.equals(key)) {
            listener.onBitmapLoaded(this.imageUrl, this.imageView, bitmap);

        }
    }

    @Override
    public final void onMissing() {
        listener.onFail(10000, "MISSING_IMAGE_SRC");

    }

}
