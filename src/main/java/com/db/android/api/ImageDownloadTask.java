/*
 * Runnable that makes sure one ad image is in the cache and then saves the ad's isSave flag: 1
 * when the bitmap was already cached or was downloaded, and 0 when the download returned no bytes.
 */
package com.db.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.db.android.api.core.util.ImageLoader;
import com.db.android.api.base.util.LogUtil;
import com.db.android.api.core.io.HttpDownloader;
import com.db.android.api.model.AdRecord;

final class ImageDownloadTask implements Runnable {
    private String imageUrl;
    private AdRecord entity;
    private Context context;
    private AdImageLoader manager;

    ImageDownloadTask(AdImageLoader adImageLoader, String imageUrl,
            AdRecord entity, Context context) {
        super();
        this.manager = adImageLoader;
        this.imageUrl = imageUrl;
        this.entity = entity;
        this.context = context;
    }

    @Override
    public final void run() {
        // A cached bitmap skips the network entirely.
        Bitmap bitmap = manager.loader
                .getBitmap(imageUrl);
        entity.setSaved(1);
        if (bitmap == null) {
            LogUtil.log("download from net");
            HttpDownloader httpDownloader = new HttpDownloader();
            // 下载图片为字节数组
            byte[] data = httpDownloader.download(imageUrl, null);
            if (data != null && data.length > 0) {
                // The bytes are written through ImageLoader's static instance, not through
                // manager.loader.
                ImageLoader.instance
                        .saveBytes(imageUrl, data);
            } else {
                // Storing 0 keeps the ad out of getAd and listAds, which select only rows with
                // isSave 1.
                entity.setSaved(0);
                AdInfoDao.getInstance(context).saveOrUpdate(
                        entity);
                return;
            }
        }
        entity.setSaved(1);
        AdInfoDao.getInstance(context).saveOrUpdate(entity);

    }

}
