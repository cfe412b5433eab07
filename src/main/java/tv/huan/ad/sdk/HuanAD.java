/*
 * Public entry point of an ad SDK, used as a single shared instance. init stores device identity
 * in static Constants fields, and most request methods read those fields, so init should run
 * first. Request methods check context, network, MAC and, where asked, a one-minute per-key
 * throttle kept in ShareConfig, then pass the work to HuanAdsManager or to an ad view that loads
 * itself. Boot ads are read from AdBootInfo rows in AdDBManagerImpl: the first row's type picks a
 * folder of downloaded files, and the rows' exposure URLs are either sent now or copied into an
 * upload table to send later. Every exposure and click report ends in HuanAdsManager.adsExposure,
 * and several methods overwrite the shared static Constants.LID and Constants.APP, so the last
 * caller's values win.
 */
package tv.huan.ad.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.huan.ad.bean.AdBootInfo;
import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.bean.AdUploadInfo;
import tv.huan.ad.bean.AppStartType;
import tv.huan.ad.bean.Constants;
import tv.huan.ad.bean.Content;
import tv.huan.ad.bean.Ldp;
import tv.huan.ad.bean.Pvtpm;
import tv.huan.ad.bean.StartAppParam;
import tv.huan.ad.bean.WeatherClickBean;
import tv.huan.ad.boot.download.BootDownloadRunnable;
import tv.huan.ad.db.manager.AdDBManagerImpl;
import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.net.AdsRequestCallBack;
import tv.huan.ad.net.HuanAdsManager;
import tv.huan.ad.net.IAdMaterialCallback;
import tv.huan.ad.net.OpenThirdCallBack;
import tv.huan.ad.util.AppUtils;
import tv.huan.ad.util.FileUtils;
import tv.huan.ad.util.Log;
import tv.huan.ad.util.NetworkUtil;
import tv.huan.ad.util.ShareConfig;
import tv.huan.ad.util.StringUtils;
import tv.huan.ad.view.AdCornerView;
import tv.huan.ad.view.AdView;
import tv.huan.ad.view.AdWelcomeView;
import tv.huan.ad.view.AppStartADListener;
import tv.huan.ad.view.CornerADListener;

/**
 * 幻鹰广告对外提供的类
 *
 */
public class HuanAD {

    /**
     * Created on first use by getInstance. Its only per-instance state is weakContext, so that
     * state is shared by every caller.
     */
    private static HuanAD instance;
    private final static String TAG = "HuanAD";
    /**
     * Overwritten by refreshBootAd, getAppStartADView and getAdvertisingContent. Each of them
     * calls get() while its own Context parameter still holds a strong reference, so that read
     * cannot return null for a non-null argument.
     */
    private WeakReference<Context> weakContext;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static HuanAD getInstance() {
        if (instance == null) {
            synchronized (HuanAD.class) {
                if (instance == null) {
                    instance = new HuanAD();
                }
            }
        }
        return instance;
    }

    private HuanAD() {
    }


    /**
     * 检测刷新开机广告
     *
     * @param context 上下文对象
     * @param cookie  广告标识
     */
    public void refreshBootAd(Context context, String cookie) {
        // A null context returns quietly, with no log and no callback.
        if (context == null) return;
        try {
            //刷新广告标识（普通广告），该方法主要用户开机广告的刷新
            weakContext = new WeakReference<>(context);
            Log.d(TAG, "开机广告检测开始!!!");
            // The boot check always uses the "Boot" dictionary type. The cookie is passed on
            // unchecked, and any exception from the manager is only logged.
            HuanAdsManager.getInstance(weakContext.get()).loadBootAd(cookie, "Boot");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * 获取开机物料地址（只读取），当【needUpload】为true时代表需要上传，false不需要上传
     *
     * @param context      上下文对象
     * @param needUpload   是否需要上报
     * @return 开机物料地址
     */
    public String[] getBootAdPath(Context context, boolean needUpload) {
        String[] filenames;
        try {
            Log.d(TAG, "读取开机广告物料的位置");
            // The type comes from the first cached boot row. getDir maps it to a folder, with an
            // empty or unknown type going to path_other, and getBootFileNames lists that folder.
            filenames = getBootFileNames(getDir(getBootAdType(context), context));
            if (filenames != null && filenames.length > 0) {
                // When the ad will play, exposures are reported now, or queued if offline.
                // Otherwise the rows are only queued into the upload table, so a later
                // getUploadBootAdInfo sends them in its history pass.
                if (needUpload) {//播放的时候再上报
                    getUploadBootAdInfo(context);
                } else { //不播放则只存入数据库
                    saveAdUploadInfo(context);
                }
                // Paths are returned only when at least one entry exists. A missing or empty
                // folder, or any exception, gives null.
                return filenames;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return null;

    }

    /**
     * 上报当次开机广告和历史开机广告
     *
     * @param context
     */
    public void getUploadBootAdInfo(final Context context) {
        try {
            // Online, the current rows' pvtpm and pvm URLs are sent, then the stored history.
            // Offline, the current rows are copied into the upload table instead.
            if (AppUtils.isNetworkAvailable(context)) {
                Log.d(TAG, "see 上报当次信息");
                expourePvtpm(context);
                expourePvm(context);
                // History is sent after the current rows. The current rows were not added to the
                // upload table on this path, so clearing the table afterwards does not drop
                // anything that was not reported.
                upLoadHistoryAdInfo(context);
            } else {
                Log.d(TAG, "由于网络原因，此次上报需要先存储到本地数据库中，当下次网络连接好后再上报！！！！");
                saveAdUploadInfo(context);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * 获取开机广告的类型
     *
     * @param context 上下文对象
     * @return
     */
    public String getBootAdType(Context context) {
        // Only the first row decides the type. No rows, a null type or an exception all give "",
        // and a null context also gives "".
        if (context == null) return "";
        List<AdBootInfo> list;
        String type = "";
        try {
            list = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
            if (list != null && list.size() > 0) {
                type = list.get(0).getAd_type();
            }
            if (type == null) type = "";
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return type;
    }

    /**
     * Builds FileUtils.getDir(context) + "/huan_ad/" followed by the subfolder for the type. For
     * example, an image type gives ".../huan_ad/" + path_image. An exception gives "", and new
     * File("") does not exist, so getBootFileNames then returns null.
     */
    private String getDir(String type, Context context) {
        try {
            String dir = FileUtils.getDir(context) + "/huan_ad/";
            if (type.equals(BootDownloadRunnable.AD_IMAGE)) {
                return dir + BootDownloadRunnable.path_image;
            } else if (type.equals(BootDownloadRunnable.AD_SOUND)) {

                return dir + BootDownloadRunnable.path_sound;
            } else if (type.equals(BootDownloadRunnable.AD_VIDEO)) {
                return dir + BootDownloadRunnable.path_video;
            } else {
                return dir + BootDownloadRunnable.path_other;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return "";
    }

    /**
     * Returns the absolute path of each direct entry of src, subfolders included. It returns null
     * when src is missing, is not a directory or is empty.
     */
    private String[] getBootFileNames(String src) {
        Log.d(TAG, "see the getBootFileNames=src=" + src);

        String[] filenames;
        try {
            File f = new File(src);
            if (!f.exists()) return null;
            if (!f.isDirectory()) return null;
            // listFiles() is called again for each use. The array built below is sized by an
            // earlier call, so if the folder changes in between, the loop can overrun it and the
            // catch returns null.
            Log.d(TAG, "see the getBootFileNames=is files length==" + f.listFiles().length);
            if (f.listFiles().length > 0) {
                int length = f.listFiles().length;
                filenames = new String[length];
            } else {
                return null;
            }
            // i is the next free slot in filenames and ends equal to the number of entries
            // written.
            int i = 0;
            for (File files : f.listFiles()) {
                filenames[i] = files.getAbsolutePath();
                Log.d(TAG, "see the filenames=src==i=" + i + "==" + filenames[i]);
                i++;
            }
            return filenames;

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return null;
    }

    /**
     * 上报pvtpm信息
     *
     * @param context
     */
    private void expourePvtpm(Context context) {
        // Reads the boot rows again on every call rather than sharing the list read by expourePvm.
        try {
            List<AdBootInfo> bootlist = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
            if (bootlist != null && bootlist.size() > 0) {
                for (int i = 0; i < bootlist.size(); i++) {
                    String vtpms = bootlist.get(i).getPvtpm();
                    // One pvtpm field holds several URLs separated by ";", for example "a;b" gives
                    // two exposure calls. A null field gives none.
                    String[] pvtpm = vtpms == null ? new String[0] : vtpms.split(";");
                    for (int j = 0; j < pvtpm.length; j++) {
                        // Each URL is reported under the cookie key of the row it came from.
                        exposureAd(context, bootlist.get(i).getCookie_key(), pvtpm[j]);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * 上报pvm信息
     *
     * @param context
     */
    private void expourePvm(Context context) {
        // Each row carries a single pvm URL, which is passed to exposureAd as stored, with no
        // split and no null check here.
        try {
            List<AdBootInfo> bootlist = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
            if (bootlist != null && bootlist.size() > 0) {
                int length = bootlist.size();
                for (int i = 0; i < length; i++) {
                    String pvm = bootlist.get(i).getPvm();
                    exposureAd(context, bootlist.get(i).getCookie_key(), pvm);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * 将本次信息存入数据库的数组中
     *
     * @param context
     */
    private void saveAdUploadInfo(Context context) {
        // Has no try block, so a database exception reaches the caller. Both callers wrap this
        // call in their own try and only log it.
        List<AdBootInfo> bootlist;
        List<AdUploadInfo> savelist = new ArrayList<>();
        bootlist = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
        if (bootlist != null && bootlist.size() > 0) {
            for (int i = 0; i < bootlist.size(); i++) {
                AdUploadInfo saveinfo = new AdUploadInfo();
                AdBootInfo adinfo = bootlist.get(i);
                saveinfo.setPvm(adinfo.getPvm());
                saveinfo.setPvtpm(adinfo.getPvtpm());
                saveinfo.setAd_title(adinfo.getAd_title());
                saveinfo.setAd_cookie(adinfo.getCookie_key());
                savelist.add(saveinfo);
            }
        }
        // An empty or null row list skips the database write entirely.
        if (savelist.size() > 0) {
            AdDBManagerImpl.getInstance(context).saveListAdUploadInfo(savelist);
        }
    }

    /**
     * 上传历史数据以及删除数据库中的历史数据
     *
     * @param context
     */
    private void upLoadHistoryAdInfo(Context context) {
        try {
            // The network is checked again here, so calling this method directly while offline
            // does nothing and keeps the history table.
            if (AppUtils.isNetworkAvailable(context)) {
                //先上报存在数据库中的历史数据
                List<AdUploadInfo> list = AdDBManagerImpl.getInstance(context).getListAdUploadInfo();
                if (list != null && list.size() > 0) {
                    Log.d(TAG, "see 上报历史信息");
                    for (int i = 0; i < list.size(); i++) {
                        Log.d(TAG, "see the history list.get(i).getPvm() ==" + list.get(i).getPvm());
                        String ad_cookie = list.get(i).getAd_cookie();
                        // Each stored record sends its pvm first, then every ";"-separated pvtpm
                        // URL, all under the record's saved cookie.
                        exposureAd(context, ad_cookie, list.get(i).getPvm());
                        String tpm = list.get(i).getPvtpm();
                        // A null pvtpm sends no third-party exposure for this record.
                        String[] pvtpm = tpm == null ? new String[0] : tpm.split(";");
                        for (int j = 0; j < pvtpm.length; j++) {
                            Log.d(TAG, "see the history list.get(i).getPvtpm() ==" + pvtpm[j]);
                            exposureAd(context, ad_cookie, pvtpm[j]);
                        }
                    }
                    // Runs only after the loop has finished. If an exposure throws partway, the
                    // catch skips this line, the table keeps all its rows, and the ones already
                    // sent go out again on the next run.
                    AdDBManagerImpl.getInstance(context).removeAllAdUploadInfo();//上报后删除历史表内容
                } else {
                    Log.d(TAG, "see 无历史信息上报");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * @param context 上下文
     * @return
     */
    private String[] getPvm(Context context) {
        // Returns each boot row's pvm in database order. No rows or an exception gives null.
        List<AdBootInfo> bootlist;
        try {
            bootlist = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
            String[] pvm;
            if (bootlist != null && bootlist.size() > 0) {
                int length = bootlist.size();
                pvm = new String[length];
                for (int i = 0; i < length; i++) {
                    pvm[i] = bootlist.get(i).getPvm();
                    Log.d(TAG, "see the getPvm=pvm=i=" + i + "==" + pvm[i]);
                }
                return pvm;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return null;
    }


    /**
     * 初始化 HuanAd
     *
     * @param brand 品牌
     * @param model 型号
     * @param dnum  唯一标识(可选)
     * @param mac   Mac地址
     */
    public void init(String brand, String model, String dnum, String mac) {
        // Values are stored only when brand and model are non-empty and the MAC passes
        // StringUtils.isMacLegal. Otherwise none of the four Constants change, dnum included.
        // Brand and model are normalized by StringUtils before they are stored.
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(model) && StringUtils.isMacLegal(mac)) {
            brand = StringUtils.parseStringBrand(brand);
            model = StringUtils.parseStringModel(model);
            Constants.BRAND = brand;
            Constants.MODEL = model;
            Constants.DNUM = dnum;
            Constants.MAC = mac;
        } else {
            Log.d(TAG, "the brand or model is wrong ");
        }
    }

    /**
     * 初始化 HuanAd
     *
     * @param brand 品牌
     * @param model 型号
     * @param mac   Mac地址
     */
    public void init(String brand, String model, String mac) {
        // Same as the four-argument init with dnum set to null.
        init(brand, model, null, mac);
    }

    /**
     * 获取剧前广告
     *
     * @param context
     */
    public void getPreDramaAd(Context context, AdsCallBack adsCallBack) {
        // The callback must be non-null, because it receives the null-context failure.
        if (context == null) {
            adsCallBack.requestFail(new Exception("Context is null"));
            return;
        }
        String brand = Constants.BRAND;
        // An empty brand becomes "QITA" and the brand is then upper-cased, so a brand of "abc"
        // gives the cookie key "LEXUE-ABC".
        if (TextUtils.isEmpty(brand)) {
            brand = "QITA";
        }
        brand = brand.toUpperCase();

        String dicType = "App";
        String cookieKey = "LEXUE-" + brand;
        HuanAdsManager.getInstance(context).loadThirdAd(cookieKey, dicType, adsCallBack);
    }

    /**
     * 获取素材数据
     * @param context:上下文
     * @param cookieKey:程序标识
     * @param maCallback:回调
     */
    public synchronized void getAdMaterial(Context context,String cookieKey,IAdMaterialCallback maCallback){
        // Throttling is on by default. The method is synchronized on the singleton, but the
        // four-argument getGeneralAd it calls is not.
        this.getGeneralAd(context,cookieKey,maCallback,true);
    }

    /**
     *
     * 获取素材数据
     * @param context:上下文
     * @param cookieKey:程序标识
     * @param maCallback:回调
     * @param needFrequency:是否需要频率控制 true:需要(1分钟限制1次) flase:不需要
     */
    public synchronized void getAdMaterial(Context context,String cookieKey,IAdMaterialCallback maCallback,boolean needFrequency){
        // Same as the three-argument form, except the caller chooses whether the one-minute
        // throttle applies.
        this.getGeneralAd(context,cookieKey,maCallback,needFrequency);
    }
    /**
     * 获取通用广告
     * @param context
     * @param cookieKey
     * @param maCallback
     */
    public synchronized void getGeneralAd(Context context, String cookieKey, IAdMaterialCallback maCallback) {
        // Delegates with throttling on, holding the singleton's monitor for the call.
        this.getGeneralAd(context,cookieKey,maCallback,true);
    };

    /**
     * 获取通用广告
     * @param context
     * @param cookieKey
     * @param maCallback
     * @param isFrequency
     */
    public void getGeneralAd(Context context, String cookieKey,IAdMaterialCallback maCallback,boolean isFrequency) {
        // 上下文或程序标识为空回调对应参数
        if(context == null || TextUtils.isEmpty(cookieKey)){
            // maCallback is used without a null check, so it must be non-null.
            maCallback.requestFail(new Exception("the context or lid is null"));
            return;
        }
        // 校验MAC,不符合则回调
        if (!StringUtils.isMacLegal(Constants.MAC)) {
            maCallback.requestFail(new Exception("mac is unavailable"));
            return;
        }
        // 频率控制
        if(isFrequency){
            // The interval is in whole seconds and truncated, so a saved time 59,999 ms ago gives
            // 59 and is rejected, while 60,000 ms gives 60 and passes. The new time is saved
            // before the request is sent, so a request that later fails still starts a new
            // one-minute window for this cookieKey.
            long currentTime = System.currentTimeMillis();
            long savedTime = ShareConfig.getInstance(context).getGeneralAdTime(cookieKey);
            if ((currentTime - savedTime) / 1000 < 60L) {
                maCallback.requestFail(new Exception("The request interval is less than 1 minute"));
                return;
            }
            ShareConfig.getInstance(context).setGeneralAdTime(cookieKey,currentTime);
        }
        String dicType = "App";
        // Only the exact prefixes "boot" and "BOOT" select the lower-case "boot" type.
        // getAdvertisingContent uses "Boot" instead.
        if(cookieKey.startsWith("boot") || cookieKey.startsWith("BOOT"))
            dicType = "boot";
        HuanAdsManager.getInstance(context).getAdMaterial(cookieKey, dicType, maCallback);
    }



    /**
     * 获取带有固定点击的广告,如通用广告,天气预报等
     *
     * @param cookieKey:程序标识
     * @param platform:平台标识.如：lexue,lang等
     * @param context：上下文
     * @param adsCallBack  回调
     */
    public void getFixedClickAd(String cookieKey, String platform, Context context, AdsCallBack adsCallBack) {
        // adsCallBack receives the failure for a null context or no network, so it must be
        // non-null.
        if (context == null) {
            adsCallBack.requestFail(new Exception("Context is null"));
            return;
        }
        //检查网络
        if (!NetworkUtil.isNetworkAvailable(context)) {
            adsCallBack.requestFail(new Exception("network is unavailable"));
            return;
        }
        // Sets the shared static LID before loading, and it stays set for later calls from any
        // caller.
        Constants.LID = cookieKey;
        HuanAdsManager.getInstance(context).loadFixedClickAd(cookieKey, "App", adsCallBack);
    }


    /**
     * 获取暂停广告
     *
     * @param cookieKey:    程序标识
     * @param platform:    平台标识.如：lexue,lang等
     * @param context：    上下文
     * @param adsCallBack : 回调
     */
    public void getVideoAd(String cookieKey, String platform, Context context, AdsRequestCallBack adsCallBack) {
        // Same checks as getFixedClickAd, except that the callback type is AdsRequestCallBack.
        if (context == null) {
            adsCallBack.requestFail(new Exception("Context is null"));
            return;
        }
        //检查网络
        if (!NetworkUtil.isNetworkAvailable(context)) {
            adsCallBack.requestFail(new Exception("network is unavailable"));
            return;
        }
        // Stores both the cookie key and the platform in shared static Constants before requesting
        // the pause ad.
        Constants.LID = cookieKey;
        Constants.APP = platform;
        HuanAdsManager.getInstance(context).loadVideoAd(cookieKey, "App", adsCallBack);
    }


    /**
     * Returns the view at once, while startLoad fetches and parses the material. The listener,
     * when given, reports the outcome.
     */
    public AdView getAddView(String cookieKey, String platform, Context ctx, int width, int height, AppStartADListener listener) {
        // When ctx is null or the network is down, listener is called without a null check, so a
        // null listener throws here, even though the load below allows null.
        if (ctx == null) {
            listener.onLoadFailure();
            return null;
        }
        //检查网络
        if (!NetworkUtil.isNetworkAvailable(ctx)) {
            listener.onLoadFailure();
            return null;
        }
        //加载网络得到广告物料
        Constants.LID = cookieKey;
        Constants.APP = platform;
        AdView adView = new AdView(cookieKey, ctx, width, height);
        if (listener != null) adView.setViewListener(listener);
        adView.startLoad(cookieKey, "App");  //加载物料和解析物料
        return adView;
    }


    public AdView getAddView(String cookieKey, String platform, Context ctx, AppStartADListener listener) {
        // Uses a fixed 1920 by 1080 size.
        return getAddView(cookieKey, platform, ctx, 1920, 1080, listener);
    }


    /**
     * 获取精灵广告
     *
     * @param ctx
     * @param cookieKey
     * @param listener
     * @return
     */
    public AdCornerView getCornerView(Context ctx, String cookieKey, String platform, CornerADListener listener, boolean IsHideWhiteBg) {
        // A null ctx or no network calls listener.onLoadFailure without checking listener for
        // null, while the load path below accepts a null listener.
        int windowWidth, windowHeight;
        if (ctx == null) {
            listener.onLoadFailure();
            return null;
        }
        //检查网络
        if (!NetworkUtil.isNetworkAvailable(ctx)) {
            listener.onLoadFailure();
            return null;
        }
        Constants.LID = cookieKey;
        // The view size comes from AppUtils.getWindowInfo on the application context rather than
        // from the caller.
        windowWidth = (int) AppUtils.getWindowInfo(ctx.getApplicationContext(), 1010);
        windowHeight = (int) AppUtils.getWindowInfo(ctx.getApplicationContext(), 1020);
        AdCornerView view = new AdCornerView(ctx, windowWidth, windowHeight, IsHideWhiteBg);
        if (listener != null) view.setCornerViewListener(listener);
        // Loads with the "App" type and returns the view before the load completes.
        view.startLoad(cookieKey, "App");  //加载素材和解析素材
        return view;
    }


    /**
     * 获取开屏广告
     *
     * @param ctx
     * @param cookieKey
     * @return
     */
    public AdWelcomeView getAppStartADView(Context ctx, String cookieKey, String adPlatform, AppStartADListener listener, boolean IsHideWhiteBg) {
        // Unlike the other view getters, this builds the view before checking the network.
        // Offline, the view is still created but startLoad is never called.
        int windowWidth, windowHeight;
        if (ctx == null) {
            listener.onLoadFailure();
            return null;
        }
        Constants.LID = cookieKey;
        weakContext = new WeakReference<>(ctx);
        windowWidth = AppUtils.getScreenWidth(ctx.getApplicationContext());
        windowHeight = AppUtils.getScreenHeight(ctx.getApplicationContext());
        AdWelcomeView welcomeView = new AdWelcomeView(cookieKey, ctx.getApplicationContext(),
                windowWidth, windowHeight, listener, IsHideWhiteBg);

        try {
            //根据网络向幻鹰情求物料
            if (NetworkUtil.isNetworkAvailable(ctx.getApplicationContext())) {
                String brand = Constants.BRAND;
                String dicType = "App";
                // Only the brand values listed here, plus any brand starting with the last prefix,
                // request the "Boot" type. Every other brand, or no brand, requests "App".
                if (!TextUtils.isEmpty(brand) && (brand.equals("CHxunma") || brand.equals("CHhaimeidi") || brand.equals("CHboshilian")
                        || brand.startsWith("CHboshilian"))) {
                    dicType = "Boot";
                }
                welcomeView.startLoad(cookieKey, dicType);
            }
        } catch (Exception e) {
            // Exceptions from the network check or from startLoad are logged and do not stop the
            // tag check below.
            Log.d(TAG, "see the density ===" + e.toString());
        }

        // The view is returned only when its tag is non-null after this point. Otherwise the
        // result is null, even for a valid ctx.
        if (welcomeView.getTag() == null) {
            return null;
        }
        return welcomeView;
    }


    /**
     * 选择是否打开日志.如果是正式版的话，需要关闭
     *
     * @param isopen
     */
    public void openLog(Boolean isopen) {
        // isopen is unboxed into Log.DEBUG, so passing null throws a NullPointerException.
        Log.DEBUG = isopen;
    }

    /**
     * 选择是测试环境还是正式（制作）环境
     * true,选择正式环境，就是上线环境。false：是测试环境。
     *
     * @param isformal
     */
    public void setFormalServer(boolean isformal) {
        // true selects the production server and false the test server. The static flag affects
        // requests made after this call.
        Constants.isOffcialServer = isformal;

    }


    /**
     * 广告点击上报
     *
     * @param ctx:上下文
     * @param cookie:对应的cookie用以缓存数据时的key
     * @param url:点击监测url
     */
    public void exclickAd(Context ctx, String cookie, String url) {
        // Same request as exposureAd. Only the order of the parameters differs from
        // adsExposure(url, cookie).
        HuanAdsManager.getInstance(ctx).adsExposure(url, cookie);
    }

    /**
     * 普通条目广告上报,带有固定点击的方法,如天气预报,通用广告
     *
     * @param context:上下文
     * @param cookie:缓存key
     */
    public void fixedClickReport(Context context, String cookie) {
        // Reads the click URL and the third-party click URL cached in ShareConfig under this
        // cookie. Each is sent only if non-empty, and the third-party value is sent as a single
        // URL with no split on ";".
        String clickM = ShareConfig.getInstance(context).getClickM(cookie);
        String tpm = ShareConfig.getInstance(context).getClickTPM(cookie);
        if (!TextUtils.isEmpty(clickM))
            exclickAd(context, cookie, clickM);
        if (!TextUtils.isEmpty(tpm))
            exclickAd(context, cookie, tpm);

    }

    /**
     * 广告曝光上报
     *
     * @param context   :上下文
     * @param cookieKey :程序标识
     * @param url:链接
     */
    public void exposureAd(Context context, String cookieKey, String url) {
        HuanAdsManager.getInstance(context).adsExposure(url, cookieKey);
    }


    /**
     * 异步广告点击上报
     *
     * @param context:上下文
     * @param cookie:       程序标识
     * @param clickIunfo    :上报信息
     */
    public void exposureClickAd(Context context, String cookie, String clickIunfo) {
        // An empty or null clickIunfo sends nothing.
        if (TextUtils.isEmpty(clickIunfo))
            return;
        try {
            // Parsed with fastjson into WeatherClickBean. clickm is sent first, then each clicktpm
            // entry in list order.
            JSONObject jsonObject = JSON.parseObject(clickIunfo);
            WeatherClickBean clickBean = JSON.toJavaObject(jsonObject, WeatherClickBean.class);
            exposureAd(context, cookie, clickBean.getClickm());
            List<String> tpm = clickBean.getClicktpm();
            if (tpm != null && tpm.size() > 0) {
                int length = tpm.size();
                for (int i = 0; i < length; i++) {
                    exposureAd(context, cookie, tpm.get(i));
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 获取内部开机广告物料（只读取）
     *
     * @param context 上下文对象
     * @return 开机物料地址
     */
    public String[] getInnerPath(Context context) {
        String[] filenames;
        try {
            Log.d(TAG, "内部开机广告物料的位置");
            // Looks up the files the same way as getBootAdPath, but does not report and does not
            // write to the database.
            filenames = getBootFileNames(getDir(getBootAdType(context), context));
            if (filenames != null && filenames.length > 0) {
                return filenames;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return null;

    }

    /**
     * 获取广告素材内容
     * (内部已加入频次控制)
     *
     * @param adPlatform 广告平台 如LEXUE
     * @param context
     * @param adsCallBack 请求结果异步回调
     */
    public void getAdvertisingContent(String adPlatform, Context context, AdsCallBack adsCallBack) {
        // Delegates with the one-minute throttle on.
        getAdvertisingContent(adPlatform, context, true, adsCallBack);
    }

    /**
     * 获取广告素材内容
     *(内部已加入频次控制)
     *
     * @param adPlatform 广告平台 如LEXUE
     * @param context：上下文
     * @param isFrequency：频率控制 true:加入频率控制(1分钟1次) false: 不需要频率控制
     * @param adsCallBack 请求结果异步回调
     */
    public void getAdvertisingContent(String adPlatform, Context context, boolean isFrequency, AdsCallBack adsCallBack) {
        weakContext = new WeakReference<>(context);
        // Null exactly when context is null, because the parameter still holds a strong reference
        // at this point.
        if (weakContext.get() == null) {
            adsCallBack.requestFail(new Exception("context is null"));
            return;
        }
        //检查网络
        if (!NetworkUtil.isNetworkAvailable(weakContext.get())) {
            adsCallBack.requestFail(new Exception("network is unavailable"));
            return;
        }
        // An empty MAC skips this check. Only a MAC that is set but fails StringUtils.isMacLegal
        // is rejected.
        if (!TextUtils.isEmpty(Constants.MAC) && !StringUtils.isMacLegal(Constants.MAC)) {
            adsCallBack.requestFail(new Exception("mac is unavailable"));
            return;
        }

        // Uses the same ShareConfig time slot, keyed by the given string, as getGeneralAd and
        // exposureSpecificAd. The same key string in any of these methods therefore shares one
        // throttle window.
        if (isFrequency) {
            //检查请求频率
            long currentTime = System.currentTimeMillis();
            long saveTime = ShareConfig.getInstance(weakContext.get()).getGeneralAdTime(adPlatform);
            if ((currentTime - saveTime) / 1000 < 60L) {
                adsCallBack.requestFail(new Exception("The request interval is less than 1 minute"));
                return;
            }
            ShareConfig.getInstance(weakContext.get()).setGeneralAdTime(adPlatform, currentTime);
        }

        //adPlatform判断
        String dicType = "App";
        // Only the lower-case prefix "boot" selects "Boot". "BOOT..." stays "App" here.
        if (adPlatform.startsWith("boot")) {
            dicType = "Boot";
        }
        HuanAdsManager.getInstance(weakContext.get()).loadThirdAd(adPlatform, dicType, adsCallBack);

    }


    /**
     * 跳转第三方应用
     *
     * @param context    ：上下文
     * @param content    ：内容
     * @param cookieKey: 程序标识
     * @param result     ：回调
     */
    public void openThirdApplication(Context context, Content content, String cookieKey, OpenThirdCallBack result) {
        // Any missing argument returns quietly, and the callback is never invoked.
        if (context == null || content == null || result == null || TextUtils.isEmpty(cookieKey)) {
            return;
        }
        //判断是跳转何种应用
        Ldp ldp = content.getLdp();
        if (ldp == null) return;
        // Click reports are sent before the landing type is checked, so they go out even when no
        // URL or intent follows.
        if (!TextUtils.isEmpty(content.getClickm())) {
            exposureAd(context.getApplicationContext(), cookieKey, content.getClickm());
        }
        if (!TextUtils.isEmpty(content.getClicktpm())) {
            // clicktpm is one string holding several URLs separated by ";", and each is reported
            // on its own.
            String[] temps = content.getClicktpm().split(";");
            if (temps != null && temps.length > 0) {
                for (String s : temps) {
                    exposureAd(context.getApplicationContext(), cookieKey, s);
                }
            }
        }
        // The types "P", "B" and "M" pass the URL to openUrl as HTML, image and video. "D" and "S"
        // build an intent. Any other type stops after the click reports.
        if (ldp.getLdpType().equals("P")) { //html 应用
            result.openUrl(AdContentStyle.HTML, ldp.getUrl());
        } else if (ldp.getLdpType().equals("B")) { //图片
            result.openUrl(AdContentStyle.IMG, ldp.getUrl());
        } else if (ldp.getLdpType().equals("M")) { //视频
            result.openUrl(AdContentStyle.VIDEO, ldp.getUrl());
        } else if (ldp.getLdpType().equals("D") || ldp.getLdpType().equals("S")) { //其他应用
            Intent intent = null;
            // With a URL and a package but no activity, the intent is an ACTION_VIEW of that URL
            // limited to the package.
            if (ldp.getUrl() != null && ldp.getActivity() == null && ldp.getPackage1() != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ldp.getUrl())).setPackage(ldp.getPackage1());  //自定义协议
            } else if (ldp.getUrl() == null && ldp.getActivity() == null && ldp.getPackage1() != null) {//没有访问链接时，按包名启动应用
                PackageManager packageManager = context.getPackageManager();
                // getLaunchIntentForPackage returns null when the package has no launch activity
                // on the device, and the method then returns with no callback.
                intent = packageManager.getLaunchIntentForPackage(ldp.getPackage1());//根据包名获取app首页activity
                if (intent == null) {
                    return; //没有安装需要跳转的APP
                }
            } else if (ldp.getActivity() != null && ldp.getPackage1() != null) {
                // With an activity and a package, the intent targets that exact component, and the
                // URL, if any, becomes its data.
                intent = new Intent();
                intent.setComponent(new ComponentName(ldp.getPackage1(), ldp.getActivity()));
                if (ldp.getUrl() != null) {
                    intent.setData(Uri.parse(ldp.getUrl()));
                }
            }
            // When no branch built an intent, for example because no package is set, an app action
            // alone still gives a bare intent.
            if (intent == null && ldp.getAppAction() != null) {
                intent = new Intent();
            }
            if (intent == null) return;
            // A non-null app action replaces the action set above, for example the ACTION_VIEW
            // from the first branch.
            if (ldp.getAppAction() != null)
                intent.setAction(ldp.getAppAction());
            if (ldp.getAppExt() != null) { // 判断是否有需要携带的参数
                // Each extra is converted by its declared type, so t "int" with v "5" puts the
                // Integer 5 under key k. A value that fails to parse is logged and skipped without
                // affecting the other extras, and an unrecognized type adds nothing.
                for (StartAppParam pms : ldp.getAppExt()) {
                    try {
                        if ("int".equals(pms.getT())) {
                            intent.putExtra(pms.getK(), Integer.valueOf(pms.getV()));
                        } else if ("string".equals(pms.getT())) {
                            intent.putExtra(pms.getK(), pms.getV());
                        } else if ("double".equals(pms.getT())) {
                            intent.putExtra(pms.getK(), Double.valueOf(pms.getV()));
                        } else if ("float".equals(pms.getT())) {
                            intent.putExtra(pms.getK(), Float.valueOf(pms.getV()));
                        } else if ("boolean".equals(pms.getT())) {
                            intent.putExtra(pms.getK(), Boolean.valueOf(pms.getV()));
                        } else if ("byte".equals(pms.getT())) {
                            intent.putExtra(pms.getK(), Byte.valueOf(pms.getV()));
                        } else if ("long".equals(pms.getT())) {
                            intent.putExtra(pms.getK(), Long.valueOf(pms.getV()));
                        } else if ("short".equals(pms.getT())) {
                            intent.putExtra(pms.getK(), Short.valueOf(pms.getV()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Start types 1, 2 and 3 ask the callback to start an activity, start a service or
            // send a broadcast. Any other value builds the intent but never passes it on.
            if (1 == ldp.getAppStartType()) {
                result.openThirdApp(AppStartType.STARTAPP, intent);
            } else if (2 == ldp.getAppStartType()) {
                result.openThirdApp(AppStartType.STARTSERVICE, intent);
            } else if (3 == ldp.getAppStartType()) {
                result.openThirdApp(AppStartType.SENDBROADCAST, intent);
            }
        }
    }

    /**
     * 按需曝光
     *
     * @param context    ：上下文
     * @param content    ：内容
     * @param cookieKey: 程序标识
     * @param frequency  ：曝光间隔/s
     */
    public void exposureSpecificAd(Context context, Content content, String cookieKey, int frequency) {
        // Nothing is sent for a null context or null content.
        if (context == null || content == null) {
            return;
        }
        // frequency is in seconds, and 0 or a negative value turns throttling off. With frequency
        // 30, a saved time 20 s ago gives 20 < 30, so the exposure is skipped and only logged.
        if (frequency > 0) {
            long currentTime = System.currentTimeMillis();
            long saveTime = ShareConfig.getInstance(context.getApplicationContext()).getGeneralAdTime(cookieKey);
            if ((currentTime - saveTime) / 1000 < frequency) {
                Log.e("tag", "the interval is less than " + frequency);
                return;
            }
            // The time is stored under the same ShareConfig key used by getGeneralAd and
            // getAdvertisingContent for the same string.
            ShareConfig.getInstance(context.getApplicationContext()).setGeneralAdTime(cookieKey, currentTime);
        }
        //曝光上报
        if (!TextUtils.isEmpty(content.getPvm())) {
            exposureAd(context.getApplicationContext(), cookieKey, content.getPvm());
        }
        if (content.getPvtpm() != null && content.getPvtpm().size() > 0) {
            for (Pvtpm s : content.getPvtpm()) {
                exposureAd(context.getApplicationContext(), cookieKey, s.getPvtpm());
            }
        }
    }


}
