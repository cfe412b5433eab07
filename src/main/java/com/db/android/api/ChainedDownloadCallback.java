/*
 * Download callback that records the outcome on an ad record in AdInfoDao and forwards it to an
 * outer listener.
 */
package com.db.android.api;

import android.content.Context;

import com.db.android.api.base.util.LogUtil;
import com.db.android.api.callback.FileDownloadListener;
import com.db.android.api.model.AdRecord;

import java.io.File;

/**
 * marks the ad record as saved once the download succeeds, then passes the file on; a failure
 * clears its downloading flag and is passed on too
 */
final class ChainedDownloadCallback extends FileDownloadListener {

    private ApiManager outerManager;
    private AdRecord adRecord;
    private Context context;
    private FileDownloadListener outerListener;

    ChainedDownloadCallback(ApiManager outerManager, AdRecord adRecord, Context context, FileDownloadListener outerListener) {
        this.adRecord = adRecord;
        this.context = context;
        this.outerListener = outerListener;
    }

    /**
     * The saved and downloading flags are stored before the outer listener is called. When
     * adRecord is null, the outer listener is not notified at all.
     */
    @Override
    public final void onDownloaded(String url, File file) {
        if (adRecord != null) {
            LogUtil.log("download video or gif onSuccess: id:" + adRecord.getAdId());
            adRecord.setSaved(1);
            adRecord.setDownloading(0);
            AdInfoDao.getInstance(context).saveOrUpdate(adRecord);
            if (outerListener != null) {
                outerListener.onDownloaded(url, file);
            }
        }
    }

    /**
     * Clears only the downloading flag and leaves saved as it was, so a later call may retry. The
     * failure is forwarded even when adRecord is null, and the base onFail runs last.
     */
    @Override
    public final void onFail(int code, String message) {
        if (adRecord != null) {
            adRecord.setDownloading(0);
            AdInfoDao.getInstance(context).saveOrUpdate(adRecord);
        }
        if (outerListener != null) {
            outerListener.onFail(code, message);
        }
        super.onFail(code, message);
    }
}
