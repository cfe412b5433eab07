package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.ad.AdManager;
import com.mj.tv.appstore.util.ActivityTracker;
import com.mj.tv.appstore.util.AdLauncher;
import com.mj.tv.appstore.util.ChannelUtil;
import com.mj.tv.appstore.util.DeviceInfo;
import com.mj.tv.appstore.manager.prefs.PrefsStorage;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private boolean showResultEnabled = true;
    private int adDuration = 0;

    private String appKey;
    private String manufacturer;
    private String model;
    private String systemVersion;
    private String appVersion;

    /**
     * The handler binds to the looper of the thread that creates the activity. Unlisted message
     * codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json;
            switch (msg.what) {
                case 2:
                    prepareDataAsync();
                    break;
                case 3:
                    hideLoading();
                    requestChannelInfo();
                    break;
                case 4:
                    // Senders of codes 4 and 100 must put a String in obj, or the cast throws.
                    json = (String) msg.obj;
                    handleUserResponse(json);
                    break;
                // Response carrying the "showResult" flag that decides whether the ad is launched
                case 100:
                    hideLoading();
                    json = (String) msg.obj;
                    // A null or empty body skips the ad decision and goes straight to data
                    // preparation.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The ad launches only when "showResult" is exactly the string "true"
                            // and showResultEnabled is set. A missing key throws JSONException,
                            // which is only printed, so neither the ad nor prepareDataAsync runs.
                            if (TextUtils.equals("true", jsonObject.getString("showResult")) && showResultEnabled) {
                                AdLauncher.launch(handler, getApplication(), MainActivity.this, adAppKey, adAppSecret);
                            } else {
                                prepareDataAsync();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        prepareDataAsync();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private String channelType = "";
    private String apkType;
    private Boolean isFree = false;
    private String packageName;
    private TextView skipTextView;
    private CountDownTimer skipTimer;
    private CountDownTimer adCountDownTimer;
    private boolean adFinished = false;
    private ImageView adImageView;
    private boolean adRequired = false;
    private boolean adRequestFailed = false;
    private int adShowTime = 0;
    private boolean agreedPolicy = false;
    private long startTime;
    private String adAppKey;
    private String adAppSecret;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // The tracker gets a soft reference, so it does not by itself keep this activity alive.
        ActivityTracker.getInstance().register(new SoftReference(this));

        adImageView = findViewById(R.id.ll_main_activity);
        skipTextView = findViewById(R.id.tv_time);

        channelType = getIntent().getStringExtra("channelType");
        Log.e("aaaajiagubaoaaaaaa", channelType + "======2=======");
        apkType = getIntent().getStringExtra("apkType");
        isFree = getIntent().getBooleanExtra("isFree", false);
        packageName = getIntent().getStringExtra("packageName");
        adAppKey = getIntent().getStringExtra("dalsaria_ad_appkey");
        adAppSecret = getIntent().getStringExtra("dalsaria_ad_appsecret");
        appKey = getIntent().getStringExtra("dalsaria_update_appkey");
        // Missing intent extras are stored as null strings, and isFree as false.
        PrefsStorage.put(MainActivity.this, "channel_type", channelType);
        PrefsStorage.put(MainActivity.this, "apk_type", apkType);
        PrefsStorage.put(MainActivity.this, "isFree", isFree);
        PrefsStorage.put(MainActivity.this, "packageName", packageName);
        manufacturer = DeviceInfo.getManufacturer();
        model = DeviceInfo.getModel();
        systemVersion = DeviceInfo.getSystemVersion();
        appVersion = DeviceInfo.getAppVersionName(this);
        String mac, imei;
        // Both branches build the same pair: mac is the raw Android ID and imei is its MD5.
        if (DeviceInfo.isSpecialDevice(this)) {
            if (TextUtils.equals("Le", channelType)) {
                imei = ChannelUtil.md5(DeviceInfo.getAndroidId(this));
                mac = DeviceInfo.getAndroidId(this);
            } else {
                imei = ChannelUtil.md5(DeviceInfo.getAndroidId(this));
                mac = DeviceInfo.getAndroidId(this);
            }

        } else {
            imei = DeviceInfo.getIMEI(this);
            mac = imei;
        }
        Log.i("TAG", "厂商：" + manufacturer + "\n" + "型号:" + model + "\nAndroid版本：" + systemVersion + "\n应用版本：" + appVersion);
        // Six fields joined by '#', e.g. "Android_9#Acme#X1#1.0#abc#<md5 of abc>" on a special
        // device. Elsewhere the last two fields are both the IMEI.
        String deviceMessage = "Android" + "_" + systemVersion + "#" + manufacturer + "#" + model + "#" + appVersion + "#" + mac + "#" + imei;
        Log.i("deviceMessage", deviceMessage);
        PrefsStorage.put(this, "DEVICEMESSAGE", deviceMessage);
        requestUser();
        prepareDataAsync();
    }

}
