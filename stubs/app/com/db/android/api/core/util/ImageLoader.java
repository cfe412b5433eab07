// Stand-in for the DangBei ad SDK's internal image cache: bitmaps kept in Universal Image Loader's memory and disk caches,
// shown from the cache with the result told to the BitmapCallback.
package com.db.android.api.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.db.android.api.base.util.LogUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public final class ImageLoader {

    public static ImageLoader instance;

    private final LruMemoryCache memory = new LruMemoryCache(8 * 1024 * 1024);
    private final DiskCache disk;
    private BitmapCallback callback;

    private ImageLoader(File dir) {
        disk = new UnlimitedDiskCache(dir);
    }

    /** cacheDir null (the ad cache folders not set yet) uses the app's cache folder. */
    public static ImageLoader create(Context context, String cacheDir) {
        instance = new ImageLoader(cacheDir == null ? context.getCacheDir() : new File(cacheDir));
        return instance;
    }

    public ImageLoader setCallback(BitmapCallback callback) {
        this.callback = callback;
        return this;
    }

    public void display(ImageView view, String url) {
        Bitmap bitmap = url == null ? null : getBitmap(url);
        if (bitmap == null) {
            if (callback != null) {
                callback.onMissing();
            }
            return;
        }
        view.setImageBitmap(bitmap);
        if (callback != null) {
            callback.onLoaded(bitmap, url);
        }
    }

    /** From the cache only; null when the image was never saved. */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memory.get(url);
        File file = bitmap == null ? disk.get(url) : null;
        if (file != null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
        }
        return bitmap;
    }

    public void saveBytes(String url, byte[] data) {
        try {
            disk.save(url, new ByteArrayInputStream(data), null);
        } catch (IOException e) {
            LogUtil.log("save image fail " + url + ": " + e);
        }
    }

    public void deleteImage(String url) {
        memory.remove(url);
        disk.remove(url);
    }

    public void clearMemory() {
        memory.clear();
    }

    public void destroy() {
        memory.clear();
        disk.close();
        if (instance == this) {
            instance = null;
        }
    }
}
