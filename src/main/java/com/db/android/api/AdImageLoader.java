/*
 * Wraps an ImageLoader, created with the configured image cache directory, as a process-wide
 * singleton for ad images. downloadImages looks up an ad by id and starts one thread per media
 * URL, each running an ImageDownloadTask that fills the cache and records the ad's save state.
 * loadImage shows a cached or fetched image and reports the result through an ImageLoadCallback.
 */
package com.db.android.api;

import android.content.Context;
import android.widget.ImageView;

import com.db.android.api.core.util.ImageLoader;
import com.db.android.api.base.util.LogUtil;
import com.db.android.api.callback.ImageLoadListener;
import com.db.android.api.model.AdRecord;

import java.util.List;

public class AdImageLoader {

    ImageLoader loader;

    private Context mContext;

    private static AdImageLoader instance;

    private void displayImage(ImageView imageView, String imageUrl) {
        loader.display(imageView, imageUrl);
    }

    private void clearMemory() {
        loader.clearMemory();
    }

    /**
     * Replaces any existing instance unconditionally, while getInstance creates one only when none
     * exists.
     */
    public static void init(Context context) {
        instance = new AdImageLoader(context);
    }

    public static AdImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (AdImageLoader.class) {
                if (instance == null) {
                    instance = new AdImageLoader(context);
                }
            }
        }
        return instance;
    }

    private AdImageLoader(Context context) {
        super();
      

        loader = ImageLoader.create(context,ApiConfig.imagesCacheDir);

    }

    
    /**
     * Does nothing when no ad has this id, and an empty media list starts no threads; the threads
     * are not joined, so this returns before any download finishes.
     */
    public  final void  downloadImages(Context context ,String key){
    	AdRecord ad = AdInfoDao.getInstance(context).findAd(key);
        if (ad != null) {
            List<String> urlList = AdRecord.parseStringList(ad
                    .getAdMediaUrls());
            LogUtil.log("downloadImage:" + urlList.size());
            for (int j = 0; j < urlList.size(); j++) {
                String imageUrl = urlList.get(j);

                new Thread(new ImageDownloadTask(this,
                        imageUrl, ad, context)).start();

            }

        }
    }
    
    public final void loadImage(ImageView mImageView, String key,ImageLoadListener callback){
    	// The callback is set on the shared loader before display, so a later call replaces it;
    	// the key serves both as the URL to display and as the value matched against the loaded
    	// bitmap's key.
    	loader.setCallback(new ImageLoadCallback(this, key, callback, mImageView)).display(mImageView, key);
    }

    public final void destroy() {
        // Destroys ImageLoader's static instance, which is not limited to this wrapper; nothing
        // happens if none was created.
        if (ImageLoader.instance != null)
            ImageLoader.instance.destroy();
    }

    /**
     * Expects a comma-separated string and passes each piece to the loader as a cache key; a
     * string without commas deletes a single key.
     */
    public final void deleteImages(String adMediaUrls) {

        String[] keys = adMediaUrls.split(",");

        for (int j = 0; j < keys.length; j++) {
            loader.deleteImage(keys[j]);
        }

    }
}
