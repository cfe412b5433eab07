/*
 * Splash screen that gates entry into the home screen for a TV app store. onCreate stores the
 * launch extras and a device descriptor in preferences, then either shows the agreement dialog or
 * asks for the "showResult" flag. The handler runs every worker-thread result on the main thread
 * as a chain of numbered messages: 100 either launches an ad or goes on to 2, 2 loads data in the
 * background and posts 3, 3 requests the user and posts 4, and 4 stores user details and forwards
 * to a home activity before finishing. Ad callbacks and key presses also end up posting message 2,
 * guarded by the adRequired and adFinished flags.
 */
package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mj.app.util.DateUtil;
import com.mj.payment.util.JsonUtil;
import com.mj.sdk.config.IntentKey;
import com.mj.sdk.manager.SJDsdkManager;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.model.AdManager;
import com.mj.tv.appstore.pojo.User;
import com.mj.tv.appstore.util.ActivityTracker;
import com.mj.tv.appstore.util.AdLauncher;
import com.mj.tv.appstore.util.ChannelUtil;
import com.mj.tv.appstore.util.DeviceInfo;
import com.mj.tv.appstore.manager.prefs.PrefsStorage;

import java.lang.ref.SoftReference;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.net.IAdMaterialCallback;
import tv.huan.ad.sdk.HuanAD;

public class MainActivity extends BaseActivity {
    /**
     * Read together with the "showResult" value in message 100; nothing in this class changes it,
     * so that value alone decides whether the ad is launched.
     */
    private boolean showResultEnabled = true;
    /**
     * Seconds before the OK key may skip a content ad; createSkipTimer turns it into milliseconds.
     */
    private int adSkipTime = 0;

    private String appKey;
    private String manufacturer;
    private String model;
    private String systemVersion;
    private String appVersion;

    /**
     * Built with the no-argument constructor on the main thread, so it runs on the main looper and
     * the worker threads below can hand their results to UI code through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json;
            // Message codes form a chain: 100 leads to 2, 2 posts 3 once data is loaded, and 3
            // leads to 4, which ends this activity.
            switch (msg.what) {
                // Posted from several places (ad failure, exit timer end, key presses), so data
                // loading can start more than once if several of them fire.
                case 2:
                    prepareDataAsync();
                    break;
                // Data loading is done; the user request runs next and its reply comes back as
                // message 4.
                case 3:
                    hideLoading();
                    requestUser();
                    break;
                case 4:
                    json = (String) msg.obj;
                    handleUserResponse(json);
                    break;
                // Response carrying the "showResult" flag that decides whether the ad is launched
                case 100:
                    hideLoading();
                    json = (String) msg.obj;
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Only the exact string "true" counts; "True" or a missing key take
                            // the other path, and a missing key throws JSONException, which is
                            // only printed, so no further message is posted from here.
                            if (TextUtils.equals("true", jsonObject.getString("showResult")) && showResultEnabled) {
                                AdLauncher.launch(handler, getApplication(), MainActivity.this, adAppKey, adAppSecret);
                            } else {
                                prepareDataAsync();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // An empty or null response skips the ad and goes straight to data
                        // loading.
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
    /**
     * Becomes true when the skip countdown ends or a general ad request fails; once adRequired is
     * also true, OK and back keys move on instead of being swallowed.
     */
    private boolean adFinished = false;
    private ImageView adImageView;
    /**
     * Set only when a content ad arrives; while false, OK and back keys move on at once.
     */
    private boolean adRequired = false;
    /**
     * Records that one content-ad failure has already happened, so the next failure continues no
     * matter what the message says.
     */
    private boolean adRequestFailed = false;
    /**
     * Seconds the content ad stays up before the exit timer posts message 2.
     */
    private int adShowTime = 0;
    /**
     * Mirrors the agreement checkbox; only the confirm button reads it.
     */
    private boolean agreedPolicy = false;
    private long startTime;
    private String adAppKey;
    private String adAppSecret;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen waits on network replies and ads.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        ActivityTracker.getInstance().register(new SoftReference(this));

        adImageView = findViewById(R.id.ll_main_activity);
        skipTextView = findViewById(R.id.tv_time);

        // Any of these extras may be absent, in which case null is stored and later compared;
        // apkType in particular is needed by onActivityResult.
        channelType = getIntent().getStringExtra("channelType");
        Log.e("aaaajiagubaoaaaaaa", channelType + "======2=======");
        apkType = getIntent().getStringExtra("apkType");
        isFree = getIntent().getBooleanExtra("isFree", false);
        packageName = getIntent().getStringExtra("packageName");
        adAppKey = getIntent().getStringExtra("dalsaria_ad_appkey");
        adAppSecret = getIntent().getStringExtra("dalsaria_ad_appsecret");
        appKey = getIntent().getStringExtra("dalsaria_update_appkey");
        PrefsStorage.put(MainActivity.this, "channel_type", channelType);
        PrefsStorage.put(MainActivity.this, "apk_type", apkType);
        PrefsStorage.put(MainActivity.this, "isFree", isFree);
        PrefsStorage.put(MainActivity.this, "packageName", packageName);
        manufacturer = DeviceInfo.getManufacturer();
        model = DeviceInfo.getModel();
        systemVersion = DeviceInfo.getSystemVersion();
        appVersion = DeviceInfo.getAppVersionName(this);
        String mac, imei;
        // On special devices both identifiers come from the Android ID, the IMEI-like one as its
        // MD5; on others the IMEI fills both slots.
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
        // Fields are joined with "#" after an "Android_" prefix, e.g.
        // Android_9#maker#model#1.0#id#id, where the last two are equal on non-special devices.
        String deviceMessage = "Android" + "_" + systemVersion + "#" + manufacturer + "#" + model + "#" + appVersion + "#" + mac + "#" + imei;
        Log.i("deviceMessage", deviceMessage);
        PrefsStorage.put(this, "DEVICEMESSAGE", deviceMessage);
        // showResult is requested once the agreement is accepted; its confirm button requests it.
        if (Boolean.TRUE.equals(PrefsStorage.get(this, "agree"))) {
            requestShowResult();
        } else {
            showDialog(7, R.layout.user_center_v3_agreement_dialog);
        }
    }

    /**
     * Builds the blocking agreement dialog; it can be left only through confirm (with the box
     * checked) or back, which ends the process.
     */
    private void showAgreementDialog(View view, AlertDialog.Builder builder) {

        CheckBox agreeCheckBox = view.findViewById(R.id.cb_agree);
        TextView privacyPolicyView = view.findViewById(R.id.tv_privacy_policy);
        TextView userAgreementView = view.findViewById(R.id.tv_user_agreement);
        Button confirmButton = view.findViewById(R.id.btn_confirm);
        // Starting focus on the checkbox lets a remote control reach it with no pointer.
        agreeCheckBox.requestFocus();
        Button backButton = view.findViewById(R.id.btn_back);
        AlertDialog dialog = builder.create();

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreedPolicy = isChecked;
            }
        });

        //隐私政策
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(5, R.layout.user_center_v3_privacy_prolicy_dialog);
            }
        });

        // Yellow marks the focused link and red the idle one, since on a TV focus is the only
        // cursor.
        privacyPolicyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override


            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    privacyPolicyView.setTextColor(Color.YELLOW);
                } else {
                    privacyPolicyView.setTextColor(Color.RED);
                }
            }
        });

        //用户协议
        userAgreementView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userAgreementView.setTextColor(Color.YELLOW);
                } else {
                    userAgreementView.setTextColor(Color.RED);
                }
            }
        });


        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(6, R.layout.user_center_v3_privacy_prolicy_dialog);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so this button is the only way to refuse; it
                // dismisses and then exits the whole process.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    System.exit(0);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // agreedPolicy mirrors the checkbox. The "agree" flag is persisted before the showResult
                // request starts, and the dialog stays open until the box is checked.
                if (agreedPolicy) {
                    PrefsStorage.put(MainActivity.this, "agree", true);
                    dialog.dismiss();
                    requestShowResult();
                } else {
                    Toast.makeText(MainActivity.this, "请勾选同意隐私政策和用户协议", Toast.LENGTH_LONG).show();
                    agreeCheckBox.requestFocus();
                }
            }
        });

        // With both off, neither touches outside nor the back key close the dialog, so the confirm
        // path is the only way forward.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(view);

        dialog.show();

    }

    /**
     * Code 5 opens the privacy policy, 6 the user agreement and 7 the agreement dialog; any other
     * code inflates the layout and shows nothing.
     */
    public void showDialog(Integer code, int layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.user_center_v3_dialog_no_bg);
        View view = View.inflate(this, layout, null);
        if (code == 5) {
            showPrivacyPolicy(view, builder);
        } else if (code == 6) {
            showUserAgreement(view, builder);
        } else if (code == 7) {
            showAgreementDialog(view, builder);
        }
    }

    /**
     * 加载精准广告
     */
    private void loadContentAd() {

        DeviceInfo.getPackageName(this);
        // A successful reply supplies the image URL, show time and skip time; both timers are then
        // built from those values.
        HuanAD.getInstance().getAdvertisingContent("ketangquanjie-kp", MainActivity.this, new AdsCallBack() {
            @Override
            public void requestSuccess(AdContentStyle adContentStyle, String url, int time, int exittime) {

                Log.e("tag", "adurl:" + url + "  exittime:" + exittime + " time:" + time);
                // Stored before the timers are built, because createSkipTimer and createExitTimer
                // read these fields when called.
                adSkipTime = exittime;   //跳过时间
                adShowTime = time;    //广告显示时间
                adRequired = true;    //广告在播放
                adImageView.setVisibility(View.VISIBLE);
                loadImage(adImageView, url);

                // Both timers are rebuilt from adSkipTime and adShowTime as they stand at this
                // moment, so those two fields must be set first.
                createExitTimer();   //倒计时
                createSkipTimer();   //显示跳过
                if (adCountDownTimer != null) {
                    adCountDownTimer.start();
                }
                if (skipTimer != null) {
                    skipTimer.start();
                }
            }

            @Override
            public void requestFail(Exception e) {
                Log.e("tag", e.getMessage() + "获取失败");
                // The first failure continues only if its message contains "less"; any later
                // failure continues unconditionally.
                if (adRequestFailed) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    if (null != e && null != e.getMessage() && e.getMessage().contains("less")) {
                        handler.obtainMessage(2).sendToTarget();
                    }
                }
                // Set after the check above, so it affects only the next failure.
                adRequestFailed = true;
            }
        });
    }

    private void loadGeneralAd() {
        // The success string is parsed as JSON into an AdManager; an empty string or a failed
        // parse starts no timers.
        HuanAD.getInstance().getGeneralAd(this, "ketangquanjie-kp", new IAdMaterialCallback() {
            @Override
            public void requestSuccess(String url) {
                if (!TextUtils.isEmpty(url)) {
                    adManager = JsonUtil.fromJson(url, AdManager.class);
                    if (adManager != null) {

                        // adSkipTime and adShowTime are not set here, so the timers run on
                        // whatever those fields already hold; with the initial 0 they finish as
                        // soon as they start.
                        createExitTimer();   //倒计时
                        createSkipTimer();   //显示跳过

                        if (adCountDownTimer != null) {
                            adCountDownTimer.start();
                        }
                        if (skipTimer != null) {
                            skipTimer.start();
                        }

                    }

                }
            }

            @Override
            public void requestFail(Exception e) {
                // Marking the ad finished lets later key presses move on as well.
                adFinished = true;
                handler.obtainMessage(2).sendToTarget();

            }
        }, false);
    }

    private void createSkipTimer() {
        // Seconds become milliseconds with a one-second tick, e.g. adSkipTime 5 gives a 5000 ms
        // countdown.
        skipTimer = new CountDownTimer((adSkipTime * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 3400 ms left shows as 3.
                skipTextView.setText(millisUntilFinished / 1000 + "秒后按OK键跳过");
            }

            @Override
            public void onFinish() {
                skipTextView.setText("按OK键跳过");
                // From here OK and back keys move on instead of being swallowed.
                adFinished = true;

            }
        };
    }

    private void createExitTimer() {
        // When it ends, data loading starts on its own even if the user never skips; a show time
        // of 0 finishes at once.
        adCountDownTimer = new CountDownTimer((adShowTime * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Reaches message 2 the same way the key handlers do.
                handler.obtainMessage(2).sendToTarget();

            }
        };
    }

    private void requestShowResult() {
        // The network call runs off the main thread; only its JSON string crosses back, as message
        // 100.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // appInfo comes from BaseActivity, and its authority goes with the channel and apk
                // type in the request.
                String showResultJson = SJDsdkManager.findDBAD(channelType, apkType, appInfo.getAuthority());
                handler.obtainMessage(100, showResultJson).sendToTarget();
            }
        }).start();
    }

    /**
     * 在后台加载数据，完成后通知 handler
     */
    private void prepareDataAsync() {
        // Loading runs on a worker thread, and message 3 is posted only after loadData returns.
        new Thread(new Runnable() {
            @Override
            public void run() {

                dataManager.loadData();
                handler.obtainMessage(3).sendToTarget();
            }
        }).start();

    }

    private void requestUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply may be null or empty; handleUserResponse still forwards to a home
                // activity in that case.
                String userJson = SJDsdkManager.user(apkType, channelType, appInfo.getAuthority());
                // The user is posted as message 4.
                handler.obtainMessage(4, userJson).sendToTarget();
            }
        }).start();
    }


    /**
     * Stores the user code and days left, then starts the home screen and finishes this activity
     * whether or not a user came back.
     */
    private void handleUserResponse(String userJson) {
        if (!TextUtils.isEmpty(userJson)) {
            User user = (User) JsonUtil.fromJson(userJson, User.class);
            String pEndTime = user.getpEndTime();
            PrefsStorage.put(this, "u_code", user.getuCode());
            // days is written only when an end time is present; if parsing or counting throws, it
            // is stored as 0.
            if (!TextUtils.isEmpty(pEndTime)) {
                Integer pEndTimeInt = 0;
                try {
                    pEndTimeInt = DateUtil.daysBetween(new Date(), DateUtil.parseDate(pEndTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PrefsStorage.put(this, "days", pEndTimeInt);
            }
        }
        // 跳转到home module
        Class<?> forwardActivity = ActivityActivity.class;
        // Only the exact apk type "xx_sw_as" picks Home_V5_Activity; every other value, null
        // included, picks ActivityActivity.
        if (TextUtils.equals("xx_sw_as", apkType)) {
            forwardActivity = Home_V5_Activity.class;
        }
        // The update app key passes through to the home screen, which receives it the same way
        // this activity did.
        Intent intent = new Intent(this, forwardActivity);
        intent.putExtra("dalsaria_update_appkey", appKey);
        startActivity(intent);
        // Finishing removes the splash screen, so back from home does not return here.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the app-ops request result is handled here; other request codes are ignored.
        if (requestCode == IntentKey.APPOPS_REQUEST.intValue()) {
            Class<?> forwardActivity = HomeActivity.class;

            // Matches substrings, e.g. "xx_tb_3in1" picks Home_V3_Activity, "xx_tb" picks
            // Home_V2_Activity, and anything else HomeActivity.
            if (apkType.contains("xx_tb")) {
                if (apkType.contains("3in1")) {
                    forwardActivity = Home_V3_Activity.class;
                } else {
                    forwardActivity = Home_V2_Activity.class;
                }
            }

            Intent intent = new Intent(this, forwardActivity);
            intent.putExtra("dalsaria_update_appkey", appKey);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending timer from posting message 2 after the activity is gone.
        if (adCountDownTimer != null) {

            adCountDownTimer.cancel();
            adCountDownTimer = null;
        }
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Up, OK, center and back all go through the ad flags: while an ad is required but not
        // finished the key is swallowed; otherwise message 2 is posted and the key passes on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                //广告播放完成后按确定
                if (adRequired && adFinished) {
                    handler.obtainMessage(2).sendToTarget();
                    return super.onKeyDown(keyCode, event);
                }
                //没有广告
                if (!adRequired) {
                    handler.obtainMessage(2).sendToTarget();
                    return super.onKeyDown(keyCode, event);
                }
                //广告在播放的按键是无效
                if (adRequired && !adFinished) {
                    // Swallowing the key keeps the ad on screen until its skip countdown ends.
                    return true;
                }
            // Back follows the same rules as OK, but passes the key to the default handling once
            // message 2 is posted.
            case KeyEvent.KEYCODE_BACK:
                Log.e("aaaaaaaaaa", "KEYCODE_BACK");
                //广告播放完成后按返回
                if (adRequired && adFinished) {
                    handler.obtainMessage(2).sendToTarget();
                }
                //没有广告按返回
                else if (!adRequired) {
                    handler.obtainMessage(2).sendToTarget();

                }
                //广告在播放的按键是无效
                else if (adRequired && !adFinished) {
                    return true;
                }
                // Reached after message 2 is posted, so the default back handling still runs.
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }

    }
}
