package com.mj.tv.appstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mj.sdk.manager.SJDsdkManager;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.util.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the store screens: the device's session (appInfo), its loading (dataManager), the
 * loading view of activity_main, image loading and the policy and agreement dialogs.
 */
public class BaseActivity extends Activity {

	protected final AppInfo appInfo = new AppInfo();
	protected final DataManager dataManager = new DataManager();

	/** The session of this device on the OTT server, sent as the "Cookie" of later requests. */
	public static class AppInfo {
		/**
		 * Volatile, so a session written by loadData on one thread is seen by readers on another.
		 */
		private volatile String authority;

		public String getAuthority() {
			return authority;
		}
	}

	public class DataManager {
		/** Signs this device in (blocking): the session is the "authority" of SJDsdkManager.auth's reply. */
		public void loadData() {
			// Devices without a readable IMEI are identified by their ANDROID_ID instead.
			String mac = DeviceInfo.isSpecialDevice(BaseActivity.this)
					? DeviceInfo.getAndroidId(BaseActivity.this) : DeviceInfo.getIMEI(BaseActivity.this);
			String reply = SJDsdkManager.auth(mac, getIntent().getStringExtra("channelType"),
					getIntent().getStringExtra("apkType"));
			// An empty reply or a missing "authority" key leaves the session null, and a reply
			// that isn't a JSON object throws.
			appInfo.authority = TextUtils.isEmpty(reply) ? null : JSON.parseObject(reply).getString("authority");
		}
	}

	public void hideLoading() {
		// The current content view must contain tv_main_loading, otherwise findViewById returns
		// null.
		findViewById(R.id.tv_main_loading).setVisibility(View.GONE);
	}

	public void loadImage(ImageView imageView, String url) {
		// Lazily initialised with defaults on first use, using the application context so no
		// activity is held.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public void showPrivacyPolicy(View view, AlertDialog.Builder builder) {
		showText(view, builder, R.string.privacy_policy_text);
	}

	public void showUserAgreement(View view, AlertDialog.Builder builder) {
		showText(view, builder, R.string.user_agreement_text);
	}

	/**
	 * view must contain tv_privacy_prolicy_text, and the builder shows a dialog with it on each
	 * call.
	 */
	private void showText(View view, AlertDialog.Builder builder, int text) {
		((TextView) view.findViewById(R.id.tv_privacy_prolicy_text)).setText(text);
		builder.setView(view).show();
	}
}
