/*
 * Launcher activity that loads this build's default parameters, may ask for phone-state and
 * coarse-location permissions, initialises Umeng analytics and then forwards to the next activity
 * before finishing itself. onCreate runs initConfig first, so channelType, apkType and appParams
 * are set before checkPermissions or startMainActivity read them. A deep link with host topics and
 * both ztid and otherApkType query parameters opens TopicsActivity. Any other launch that gets
 * that far opens the app store MainActivity, with the channel, apk type, free flag and platform
 * keys as extras.
 */
package com.mj.tv.xxyy_tbfd.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.d.a.a.i;
import com.mj.payment.util.DeviceUtil;
import com.mj.tv.appstore.activity.TopicsActivity;
import com.mj.tv.appstore.util.DeviceInfo;
import com.mj.tv.appstore.util.ChannelUtil;
import com.mj.tv.appstore.util.PermissionUtil;
import com.mj.tv.xxyy_tbfd.R;
import com.mj.tv.xxyy_tbfd.config.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MainActivity extends Activity {

	/**
	 * 定义需要检查的权限
	 */
	private String[] requiredPermissions = {"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION"};

	/**
	 * Filled by initConfig from AppConfig.buildDefaultParams; its isFree entry is cast to Boolean
	 * when each forwarding intent is built.
	 */
	private Map<String, Object> appParams;
    private String channelType;
    private String apkType;
    
    private boolean initialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // 设置 保持屏幕开启
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        // A null permission list skips the check and launches at once; both branches load the
        // config first, because startMainActivity needs channelType and appParams.
        if (requiredPermissions == null) {

            // 初始化配置，加载自定义参数
            initConfig();
            // 启动主Activity
            startMainActivity();
        } else {

            // 初始化配置，加载自定义参数
            initConfig();
            // check permissions
            checkPermissions();
        }

	}

    /**
     * 初始化配置，加载自定义参数
     */
    private void initConfig() {
    	// 初始化参数
    	appParams = AppConfig.buildDefaultParams();

        // The channel comes from the config map's channel entry when ChannelUtil.useConfigChannel
        // returns true, otherwise from i.getChannel.
        boolean useConfigChannel= ChannelUtil.useConfigChannel(this);
        if(useConfigChannel)
        	channelType=appParams.get("channel").toString();
        else
        	channelType=i.getChannel(this);
        
        Log.i("TAG",useConfigChannel+"---------"+channelType+": channelType");
		
        apkType = appParams.get("apkType").toString();
    }

	private void checkPermissions() {
		// The request is made only on Android 6.0 (API 23) and later when the app is not exempt
		// from battery optimizations; in any other case, or when no permission is missing, the app
		// starts at once. Request code 100 must match the check in onRequestPermissionsResult.
		boolean isIgnoringBatteryOptimizations = DeviceInfo.isIgnoringBatteryOptimizations(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isIgnoringBatteryOptimizations) {
			if (PermissionUtil.lacksPermissions(this, requiredPermissions)) {
				ActivityCompat.requestPermissions(this, requiredPermissions, 100);
			} else {
				startMainActivity();
			}
		} else {
			startMainActivity();
		}
	}

	public void startMainActivity() {
		// 在调用第三方分析sdk接口之前先调用init接口
		// 运营统计id ( 友盟)
		String mjAppKey ="";
		// 调用预初始化
		UMConfigure.preInit(this, mjAppKey, channelType);

		// Device type passed to UMConfigure.init: 1 by default, or 2 when DeviceUtil.isBox returns
		// true.
		int deviceType = 1;
		if (DeviceUtil.isBox(this)) {
			deviceType = 2;
		}

		UMConfigure.init(this, mjAppKey, channelType, deviceType, null);
		MobclickAgent.setSecret(this, mjAppKey);
		UMConfigure.setLogEnabled(true);
		UMConfigure.setEncryptEnabled(false);
        
        Intent intent = getIntent();  
        if (intent != null) {  
            Uri data = intent.getData();  
			if(data != null) {
				// Only links whose host is topics are routed specially; any other link, or no
				// data, falls through to the default launch below.
				if (data.getHost().equals("topics")) {
					String zId = data.getQueryParameter("ztid");
					String otherApkType = data.getQueryParameter("otherApkType");
					// TopicsActivity receives the topic id and the other apk type and is flagged
					// extern. If either parameter is missing or empty, the store MainActivity
					// opens instead, with the same extras as the default route.
					if (!TextUtils.isEmpty(zId) && !TextUtils.isEmpty(otherApkType)) {
						Intent intent1 = new Intent(this, TopicsActivity.class);
						intent1.putExtra("start_activity_zt_id", zId);
						intent1.putExtra("otherApkType", otherApkType);
						intent1.putExtra("extern",true);//主题页参数表明是从外部跳转进去的
						intent1.putExtra("channelType", channelType);
						intent1.putExtra("apkType", apkType);
						intent1.putExtra("isFree",(Boolean) appParams.get("isFree"));
						intent1.putExtra("packageName", getPackageName());
						startActivity(intent1);
						// finish on each route removes this launcher from the back stack, and the
						// return keeps the default launch below from also running.
						finish();
						return;
					}else{
						Intent intent1 = new Intent(getApplication(), com.mj.tv.appstore.activity.MainActivity.class);
						intent1.putExtra("channelType", channelType);
						intent1.putExtra("apkType", apkType);
						intent1.putExtra("isFree",(Boolean) appParams.get("isFree"));
						intent1.putExtra("packageName", getPackageName());
						// 动态赋值
						intent1.putExtra("dalsaria_ad_appkey", AppConfig.DALSARIA_AD_APPKEY);
						intent1.putExtra("dalsaria_ad_appsecret", AppConfig.DALSARIA_AD_APPSECRET);
						intent1.putExtra("dalsaria_update_appkey", AppConfig.DALSARIA_UPDATE_APPKEY);
						startActivity(intent1);
						finish();
						return;
					}
				}
			}
        } 
        
        
        // Default route, used when there is no intent data or the host is not topics.
        Intent intent1 = new Intent(getApplication(), com.mj.tv.appstore.activity.MainActivity.class);
        intent1.putExtra("channelType", channelType);
        intent1.putExtra("apkType", apkType);
        intent1.putExtra("isFree",(Boolean) appParams.get("isFree"));
        intent1.putExtra("packageName", getPackageName());
        // 动态赋值
        intent1.putExtra("dalsaria_ad_appkey", AppConfig.DALSARIA_AD_APPKEY);
        intent1.putExtra("dalsaria_ad_appsecret", AppConfig.DALSARIA_AD_APPSECRET);
        intent1.putExtra("dalsaria_update_appkey", AppConfig.DALSARIA_UPDATE_APPKEY);
        startActivity(intent1);
        finish();
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			// Only the first result decides, which is READ_PHONE_STATE; an interrupted request (no
			// results) counts as a denial. After a denial the app still starts if system settings
			// are writable. Otherwise a toast shows and nothing is launched.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				if (!Settings.System.canWrite(this)) {
					Toast.makeText(this, "您取消了授权！！！", Toast.LENGTH_SHORT).show();
				} else {
					// 启动主Activity
					startMainActivity();
				}
			} else {
				// 启动主Activity
				startMainActivity();
			}
		}
	}
}
