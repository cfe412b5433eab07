/*
 * Download callback with no outer listener that only persists the outcome on an ad record.
 */
package com.db.android.api;

import android.content.Context;

import com.db.android.api.base.util.LogUtil;
import com.db.android.api.callback.FileDownloadListener;
import com.db.android.api.model.AdRecord;

import java.io.File;

/**
 * marks the ad record as saved or not once the download ends
 */
final class VideoDownloadCallback extends FileDownloadListener {

    private ApiManager outerManager;
    private AdRecord adRecord;
    private Context context;

    VideoDownloadCallback(ApiManager outerManager, AdRecord adRecord, Context context) {
        this.adRecord = adRecord;
        this.context = context;
    }

    /**
     * Stores saved=1 and downloading=0. Nothing else is notified.
     */
    @Override
    public final void onDownloaded(String url, File file) {
        if (adRecord != null) {
            LogUtil.log("download video or gif onSuccess: id:" + adRecord.getAdId());
            adRecord.setSaved(1);
            adRecord.setDownloading(0);
            AdInfoDao.getInstance(context).saveOrUpdate(adRecord);
        }
    }

    /**
     * Unlike ChainedDownloadCallback, this resets saved to 0 as well as clearing downloading,
     * before calling the base onFail.
     */
    @Override
    public final void onFail(int code, String msg) {
        if (adRecord != null) {
            LogUtil.log("download video or gif fail: id:" + adRecord.getAdId());
            adRecord.setSaved(0);
            adRecord.setDownloading(0);
            AdInfoDao.getInstance(context).saveOrUpdate(adRecord);
        }
        super.onFail(code, msg);
    }
}
