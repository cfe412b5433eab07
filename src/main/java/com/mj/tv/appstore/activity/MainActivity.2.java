package com.mj.tv.appstore.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mj.app.util.DateUtil;
import com.mj.payment.util.JsonUtil;
import com.mj.sdk.config.IntentKey;
import com.mj.sdk.request.PlatformRequest;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.model.AdManager;
import com.mj.tv.appstore.util.DeviceInfo;
import com.mj.tv.appstore.manager.prefs.PrefsStorage;
import com.mj.tv.appstore.pojo.User;
import java.util.Date;

import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.net.IAdMaterialCallback;
import tv.huan.ad.sdk.HuanAD;

public class MainActivity extends BaseActivity {

    private String appKey;

    private ImageView adImageView;
    private AdManager adManager;
    private int adDuration = 0;
    private int adShowTime = 0;
    private boolean adFinished = false;           //广告播放完成
    private boolean adRequestFailed = false;      //广告请求失败
    private boolean adRequired = false;          //是否获取了广告
    private TextView skipTextView;               //倒计时文本
    private CountDownTimer adCountDownTimer;     //广告倒计时定时器
    private CountDownTimer skipTimer;           //跳过定时器

    private void showAgreementDialog(View view, AlertDialog.Builder builder) {

        CheckBox agreeCheckBox = view.findViewById(R.id.cb_agree);
        TextView privacyPolicyView = view.findViewById(R.id.tv_privacy_policy);
        TextView userAgreementView = view.findViewById(R.id.tv_user_agreement);
        Button confirmButton = view.findViewById(R.id.btn_confirm);
        // Starts D-pad focus on the checkbox so the user has to pass it before reaching the
        // buttons.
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

        privacyPolicyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override


            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Yellow marks the focused link, since on a remote focus is the only cursor.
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
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    // Declining the agreement ends the whole process, not just this activity.
                    System.exit(0);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // agreedPolicy mirrors the checkbox. The "agree" flag is persisted before the user
                // request starts, and the dialog stays open until the box is checked.
                if (agreedPolicy) {
                    PrefsStorage.put(MainActivity.this, "agree", true);
                    dialog.dismiss();
                    requestUser();
                } else {
                    Toast.makeText(MainActivity.this, "请勾选同意隐私政策和用户协议", Toast.LENGTH_LONG).show();
                    agreeCheckBox.requestFocus();
                }
            }
        });

        // Not cancelable, so only the confirm or back button can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The content view is set on the already created dialog and must come before show().
        dialog.setView(view);

        dialog.show();

    }

    public void showDialog(Integer code, int layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.user_center_v3_dialog_no_bg);
        View view = View.inflate(this, layout, null);
        // code is unboxed for these comparisons, so null throws. Codes other than 5, 6 and 7
        // inflate the layout but show nothing.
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
        HuanAD.getInstance().getAdvertisingContent("ketangquanjie-kp", MainActivity.this, new AdsCallBack() {
            @Override
            public void requestSuccess(AdContentStyle adContentStyle, String url, int time, int exittime) {

                Log.e("tag", "adurl:" + url + "  exittime:" + exittime + " time:" + time);
                adDuration = exittime;   //跳过时间
                adShowTime = time;    //广告显示时间
                adImageView.setVisibility(View.VISIBLE);
                loadImage(adImageView, url);

                // Both timers are rebuilt from adDuration and adShowTime as they stand at this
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
                // The first failure posts message 2 only when its text contains "less". Any later
                // failure always posts it, because the flag is set after this check.
                if (adRequestFailed) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    if (null != e && null != e.getMessage() && e.getMessage().contains("less")) {
                        handler.obtainMessage(2).sendToTarget();
                    }
                }
                adRequestFailed = true;
            }
        });
    }

    private void loadGeneralAd() {
        HuanAD.getInstance().getGeneralAd(this, "ketangquanjie-kp", new IAdMaterialCallback() {
            @Override
            public void requestSuccess(String url) {
                if (!TextUtils.isEmpty(url)) {
                    adManager = (AdManager) JsonUtil.fromJson(url, AdManager.class);
                    if (adManager != null) {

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
                // Counts as finished so the key handling no longer blocks.
                adFinished = true;
                handler.obtainMessage(2).sendToTarget();

            }
        }, false);
    }

    private void createSkipTimer() {
        // Skip countdown in milliseconds, e.g. exittime 5 gives 5000 ms with 1000 ms ticks. The
        // label shows whole seconds by integer division.
        skipTimer = new CountDownTimer((adDuration * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipTextView.setText(millisUntilFinished / 1000 + "秒后按OK键跳过");
            }

            @Override
            public void onFinish() {
                skipTextView.setText("按OK键跳过");
                // Only after this may OK or Back end an ad that was obtained.
                adFinished = true;

            }
        };
    }

    private void createExitTimer() {
        // Display length in milliseconds, e.g. time 8 gives 8000 ms. When it finishes, message 2
        // is posted whether or not the user pressed OK.
        adCountDownTimer = new CountDownTimer((adShowTime * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                handler.obtainMessage(2).sendToTarget();

            }
        };
    }

    private String apkType;
    private String channelType = "";

    private void requestUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network call off the main thread. The raw result, possibly null or empty, goes
                // to the handler as message 100.
                String s = PlatformRequest.getUserInfo(channelType, apkType, appInfo.getAuthority());
                Message msg = handler.obtainMessage(100, s);
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 在后台加载数据，完成后通知 handler
     */
    private void prepareDataAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                dataManager.loadData();
                // Message 3 is posted only after loadData returns.
                handler.obtainMessage(3).sendToTarget();
            }
        }).start();

    }

    private void requestChannelInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = PlatformRequest.getChannelList(apkType, channelType, "1", appInfo.getAuthority());
                // The channel list result is posted as message 4.
                Message msg = handler.obtainMessage(4, s);
                msg.sendToTarget();
            }
        }).start();
    }


    private void handleUserResponse(String userJson) {
        if (!TextUtils.isEmpty(userJson)) {
            User user = (User) JsonUtil.fromJson(userJson, User.class);
            String pEndTime = user.getpEndTime();
            PrefsStorage.put(this, "u_code", user.getuCode());
            if (!TextUtils.isEmpty(pEndTime)) {
                // Stays 0 when pEndTime cannot be parsed, so "days" is still written in that case.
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
        if (TextUtils.equals("xx_sw_as", apkType)) {
            forwardActivity = Home_V5_Activity.class;
        }
        Intent intent = new Intent(this, forwardActivity);
        intent.putExtra("dalsaria_update_appkey", appKey);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentKey.APPOPS_REQUEST.intValue()) {
            Class<?> forwardActivity = HomeActivity.class;

            // apkType must be non-null here. "xx_tb" together with "3in1" opens V3, "xx_tb" alone
            // opens V2, and anything else opens HomeActivity.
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
        // Cancelling both timers stops onFinish from posting message 2 or writing to skipTextView
        // after the activity is gone.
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

    private boolean agreedPolicy = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The three checks in the OK group cover every combination of adRequired and adFinished,
        // so each path returns and control never falls through into KEYCODE_BACK.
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
                    return true;
                }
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
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }

    }
}
