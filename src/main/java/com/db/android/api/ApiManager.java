/*
 * Singleton around RequestManager that requests the ad schedule, posts reports, downloads ad media
 * and reports connected device names. Before any request, the network type must not be "0" and the
 * process must be the main one, and GET requests also need the ad service host to resolve. A
 * failed check calls the listener's onFail with 10001 and sends nothing. GET responses go through
 * JsonResponseCallback and POST responses through PostResponseCallback, which turn the JSON "code"
 * field into success or failure. Downloads rely on the saved and downloading flags of AdInfoDao
 * records so that one ad is not fetched twice at once. The SharedPreferences file "dbfile" holds
 * the schedule deadline "dbtime" and the "isUploadDeviceInfos" flag.
 */
package com.db.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.db.android.api.base.util.HashUtil;
import com.db.android.api.base.util.IdentityUtil;
import com.db.android.api.base.util.JsonUtil;
import com.db.android.api.base.util.LogUtil;
import com.db.android.api.callback.FileDownloadListener;
import com.db.android.api.network.RequestManager;
import com.db.android.api.report.DeviceReporter;
import com.db.android.api.constant.ApiUrls;
import com.db.android.api.util.FileUtil;
import com.db.android.api.util.SdkUtil;
import com.db.android.api.model.AdRecord;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiManager {

    private Context mContext;

    private static ApiManager instance;

    /**
     * Creating the manager also creates the RequestManager singleton with the same context.
     */
    private ApiManager(Context context) {
        this.mContext = context;
        RequestManager.getInstance(mContext);
    }

    /**
     * when app error, call this to report
     *
     * @param context   context
     * @param errorMsg  error message
     * @param errorCode error code
     */
    public static void reportErrorCode(Context context, String errorMsg, int errorCode) {
        // Adds code and msg to the common parameters and posts them through the shared
        // precondition checks in postRequest.
        Map<String, String> body = new HashMap<String, String>();
        getInstance(context).fillCommonParams(body);
        body.put("code", errorCode + "");
        body.put("msg", errorMsg);
        getInstance(context).postRequest(ApiUrls.ERROR_REPORT_URL,
                JsonUtil.toRequestParams(body), new PassThroughCallback());
    }

    /**
     * download a vidoe
     */
    private void downloadVideo(Context context,
            String url, final String savePath,
            AdRecord adRecord, final FileDownloadListener listener) {
        // The directory is made with mkdir, so its parent must already exist. A fresh record is
        // then read from the DAO by ad ID. No record, an already saved file, or a download in
        // progress all return without a request. The downloading flag is saved before the download
        // starts, so a second call made meanwhile sees it and stops.
        File videoCacheDir = new File(ApiConfig.videosCacheDir);
        if (!videoCacheDir.exists() && !videoCacheDir.isDirectory()) {
            videoCacheDir.mkdir();
        }
        AdRecord DBAdRecord = AdInfoDao.getInstance(context).findAd(adRecord.getAdId());
        if (DBAdRecord == null || DBAdRecord.isSaved() == 1) {
            return;
        } else if (DBAdRecord.getDownloading() == 1) {
            return;
        }
        DBAdRecord.setDownloading(1);
        AdInfoDao.getInstance(context).saveOrUpdate(DBAdRecord);
        FileUtil.preparePath(savePath);
        RequestManager.getInstance(mContext).download(url, savePath, new ChainedDownloadCallback(this, DBAdRecord, context, listener));
    }

    /**
     * request the url, the response is checked by {@link JsonResponseCallback}
     *
     * @see JsonResponseCallback
     */
    private void queryAd(String url, FileDownloadListener listener) {
        // The checks run in this order, and the first failure reports 10001 with its reason and
        // skips the request.
        if (SdkUtil.getNetworkType(mContext).equals("0")) {
            listener.onFail(10001, "NET_ERROR");
            return;
        }
        if (!FileUtil.isMainProcess(mContext)) {
            listener.onFail(10001, "POCESS_NOT_RIGHT");
            return;
        }
        if (!FileUtil.isHostResolvable("e.adservice.example")) {
            listener.onFail(10001, "NET_ERROR");
            LogUtil.log("ctime host is resolve");
            return;
        }
        RequestManager.getInstance(mContext).get(url, new JsonResponseCallback(this, listener));
    }

    /**
     * The context is only used when the instance is first created. Later calls return the existing
     * instance whatever context they pass.
     */
    public static ApiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * upload hardware info after 5s, unless it was uploaded before
     */
    private void uploadDeviceInfoDelayed(final Context context) {
        // Returns once "isUploadDeviceInfos" is true in "dbfile". This method only reads that
        // flag. new Handler() binds to the calling thread's Looper, so the caller must be on a
        // thread that has one. The upload then runs on that thread after 5000 ms.
        final SharedPreferences preferences = context.getSharedPreferences("dbfile", Context.MODE_PRIVATE);
        if (preferences.getBoolean("isUploadDeviceInfos", false)) {
            return;
        }
        SdkUtil.prepareDeviceInfo();
        Handler handler = new Handler();
        handler.postDelayed(new DeviceInfoUploader(this, context, preferences), 5000);
    }

    /**
     * Each call starts a new thread running AsyncPoster.
     */
    public static void sendAsync(final String urlString) {
        new Thread(new AsyncPoster(urlString)).start();
    }

    /**
     * Unlike getInstance, this always replaces any existing instance, and then schedules the
     * one-time device upload.
     */
    public static void init(Context context) {
        instance = new ApiManager(context);
        getInstance(context).uploadDeviceInfoDelayed(context);
    }

    /**
     * "dbtime" is a wall-clock deadline in milliseconds. While it is set and now is earlier, the
     * listener gets onSuccess("", "on schedule") and no request is made. For example, dbtime = now
     * + 60000 skips the request for one minute. The values are appended to the URL without
     * encoding, so they must not contain '&', '=' or spaces.
     */
    public final void requestSchedule(Context context,
            final FileDownloadListener listener) {
        final SharedPreferences preferences = context.getSharedPreferences("dbfile", Context.MODE_PRIVATE);
        long dbTime = preferences.getLong("dbtime", 0);
        final long curCtime = System.currentTimeMillis();
        if (dbTime != 0 && curCtime < dbTime) {
            listener.onSuccess("", "on schedule");
            return;
        }
        ApiManager apiManager = ApiManager.getInstance(context);
        StringBuilder urlBuilder = new StringBuilder(ApiUrls.SCHEDULE_URL);
        urlBuilder.append("?")
                .append("appkey").append("=").append(ApiConfig.getAppKey())
                .append("&")
                .append("key").append("=").append(ApiConfig.VERSION)
                .append("&")
                .append("channel").append("=").append(ApiConfig.channel)
                .append("&")
                .append("brandname").append("=").append(SdkUtil.getBrandName());
        final FileDownloadListener scheduleListener = new AppStatusCallback(this, curCtime, preferences, listener);
        if (SdkUtil.getNetworkType(apiManager.mContext).equals("0")) {
            scheduleListener.onFail(10001, "NET_ERROR");
            return;
        }
        if (!FileUtil.isMainProcess(apiManager.mContext)) {
            scheduleListener.onFail(10001, "POCESS_NOT_RIGHT");
            return;
        }
        if (!FileUtil.isHostResolvable("e.adservice.example")) {
            scheduleListener.onFail(10001, "NET_ERROR");
            LogUtil.log("ctime host is resolve");
            return;
        }
        RequestManager.getInstance(apiManager.mContext).get(urlBuilder.toString(), new JsonResponseCallback(apiManager, scheduleListener));
    }

    /**
     * Synchronized, so two lists are never reported at the same time. An empty or unparseable list
     * returns, and each parsed name is reported on its own through DeviceReporter.
     */
    public final synchronized void reportDeviceList(String deviceList) {
        List<String> deviceNameList = AdRecord.parseStringList(deviceList);
        if (FileUtil.isEmpty(deviceNameList)) {
            return;
        }
        for (int i = 0; i < deviceNameList.size(); i++) {
            DeviceReporter.report(mContext, deviceNameList.get(i));
        }
    }

    /**
     * Same record guards as downloadVideo. Only the first entry of the record's media URL list is
     * downloaded, and its callback updates the record but notifies no listener.
     */
    public final void downloadFirstUrl(final Context context, final String savePath, AdRecord adRecord) {
        AdRecord DBAdRecord = AdInfoDao.getInstance(context).findAd(adRecord.getAdId());
        if (DBAdRecord == null || DBAdRecord.isSaved() == 1) {
            return;
        } else if (DBAdRecord.getDownloading() == 1) {
            return;
        }
        List<String> urlList = AdRecord.parseStringList(DBAdRecord.getAdMediaUrls());
        if (FileUtil.isEmpty(urlList) || urlList.size() == 0) {
            return;
        }
        String url = urlList.get(0);
        DBAdRecord.setDownloading(1);
        AdInfoDao.getInstance(context).saveOrUpdate(DBAdRecord);
        FileUtil.preparePath(savePath);
        RequestManager.getInstance(mContext).download(url, savePath, new VideoDownloadCallback(this, DBAdRecord, context));
    }

    /**
     * appid hashes the device ID, package name and app key joined without separators, so it stays
     * the same for one device, app and key. A null or empty model is sent as "". "validate" is
     * added only when the native library is loaded.
     */
    public final void fillCommonParams(Map<String, String> body) {

        body.put("deviceid", IdentityUtil.getDeviceId(mContext));
        body.put("appkey", ApiConfig.getAppKey());
        String appId = HashUtil.hash(IdentityUtil.getDeviceId(mContext) + mContext.getPackageName() + ApiConfig.getAppKey());
        body.put("appid", appId);
        body.put("packagename", mContext.getPackageName());
        body.put("version", ApiConfig.VERSION);
        body.put("channel", FileUtil.getChannel(mContext));

        String deviceName = Build.MODEL;
        if (deviceName == null || deviceName.length() <= 0) {
            deviceName = "";
        }
        body.put("devicename", deviceName);
        if (AdSystem.libLoaded) {
            body.put("validate", AdSystem.getValidateParams());
        }

    }

    /**
     * post params to the url, the response is checked by {@link PostResponseCallback}
     *
     * @param url      request address
     * @param parmsMap request params
     * @param listener result callback
     */
    public final void postRequest(String url, Map<String, String> parmsMap, FileDownloadListener listener) {
        // Unlike the GET paths, there is no host resolution check here, only the network and
        // process checks.
        if (SdkUtil.getNetworkType(mContext).equals("0")) {
            listener.onFail(10001, "NET_ERROR");
            return;
        }
        if (!FileUtil.isMainProcess(mContext)) {
            listener.onFail(10001, "POCESS_NOT_RIGHT");
            return;
        }

        RequestManager.getInstance(mContext).post(url, parmsMap, new PostResponseCallback(this, listener));
    }
}
