/*
 * Entry point of the ad SDK. It tries to load the "dbapi" native library when the class loads, and
 * getInstance retries from the app's own lib directory. libLoaded records whether the native
 * methods can be called. The instance init stores the channel and keys into ApiConfig, resets
 * ApiManager and requests the schedule. The static init prepares the image and video cache
 * directories, the image loader and the ad database once per process.
 */
package com.db.android.api;

import android.app.Application;
import android.content.Context;

import com.db.android.api.base.util.LogUtil;
import com.db.android.api.core.init.CoreInitializer;
import com.db.android.api.util.FileUtil;

import java.io.File;

/**
 * 广告系统主入口
 * <p/>
 * 初始化方式:  getInstance(application).init(...)
 */
public class AdSystem {

    private static AdSystem instance;
    public Application application;

    /**
     * True once either load path succeeds. ApiManager.fillCommonParams checks it before calling
     * getValidateParams, because calling a native method whose library is not loaded throws
     * UnsatisfiedLinkError.
     */
    public static boolean libLoaded = false;

    /**
     * Guards the static init so that it runs once.
     */
    public static boolean isInit = false;

    static {
        // Throwable is caught because a failed load throws UnsatisfiedLinkError, which is an
        // Error, not an Exception.
        try {
            System.loadLibrary("dbapi");
            libLoaded = true;
        } catch (Throwable e) {
            libLoaded = false;
        }
    }

    /**
     * Context.getDir("lib") returns, and creates, "<dataDir>/app_lib". Its parent is the app's
     * data directory, so soPath becomes "<dataDir>/lib/libdbapi.so". Skipped when the library is
     * already loaded.
     */
    private static void loadLibraryFromPath(Context context) {
        if (libLoaded || context == null) {
            return;
        }
        try {
            File libFile = context.getDir("lib", Context.MODE_PRIVATE);
            String ownerDirPath = libFile.getParentFile().getAbsolutePath();
            String soPath = ownerDirPath + File.separator + "lib" +
                    File.separator + "libdbapi.so";
            LogUtil.log("lib:" + soPath);
            System.load(soPath);
            libLoaded = true;
        } catch (Throwable e) {
            libLoaded = false;
        }
    }

    /**
     * The fallback load runs on every call, before the null check. The application argument is
     * only used when the singleton is first created.
     */
    public static AdSystem getInstance(Application application) {
        loadLibraryFromPath(application);

        if (instance == null) {
            synchronized (AdSystem.class) {
                if (instance == null) {
                    instance = new AdSystem(application);
                }
            }
        }
        return instance;
    }

    /**
     * Both native methods need libLoaded to be true. Otherwise they throw UnsatisfiedLinkError.
     */
    public static native String getParams();

    public static native String getValidateParams();

    private AdSystem(Application application) {
        this.application = application;
    }

    /**
     * The channel must be set before initWithKeys, because requestSchedule appends
     * ApiConfig.channel to the schedule URL.
     */
    public void init(String appKey, String appSecret, String channel) {
        ApiConfig.channel = channel;
        initWithKeys(appKey, appSecret);
    }

    /**
     * ApiManager.init replaces the singleton and schedules the delayed device upload. The key and
     * secret are stored before requestSchedule, which reads the app key into the URL.
     * fillCommonParams also reads it when the upload runs five seconds later.
     */
    public void initWithKeys(String appKey, String appSecret) {
        ApiManager.init(application);
        ApiConfig.setAppKey(appKey);
        ApiConfig.setAppSecret(appSecret);
        ApiManager.getInstance(application).requestSchedule(application, new AdInitCallback(this));
    }

    /**
     * 初始化缓存目录与本地存储
     */
    public static void init(Context context) {
        // Both cache paths sit under the app cache directory. They must be set before
        // ApiManager.downloadVideo, which builds a File from videosCacheDir.
        if (!isInit) {
            CoreInitializer.init(context);
            ApiConfig.imagesCacheDir = context.getCacheDir() + "/images";
            ApiConfig.videosCacheDir = context.getCacheDir() + "/videos";

            FileUtil.createDir(ApiConfig.videosCacheDir);
            FileUtil.createDir(ApiConfig.imagesCacheDir);
            FileUtil.preparePath(ApiConfig.imagesCacheDir);
            FileUtil.preparePath(ApiConfig.videosCacheDir);

            AdImageLoader.init(context);
            AdInfoDao.init(context);
            isInit = true;
        }
    }

    /**
     * 设置是否处在测试模式
     */
    public static void setDebug(boolean debug) {
        // Only stores the flag in ApiConfig.debugMode.
        ApiConfig.debugMode = debug;
    }
}
