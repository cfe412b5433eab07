package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal.FinalBitmap): hands each picture on to
 * Universal Image Loader.
 */
public class FinalBitmap {

    private FinalBitmap() {
    }

    /**
     * New instance per call, unlike afinal, which returns one shared FinalBitmap.
     */
    public static FinalBitmap create(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return new FinalBitmap();
    }

    public void display(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
