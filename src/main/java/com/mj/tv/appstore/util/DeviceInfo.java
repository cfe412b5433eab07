/*
 * Static readers of device facts: build fields, app version, battery-optimization exemption and
 * two identifiers. getIMEI and getAndroidId return "" rather than null when a value is missing.
 * isSpecialDevice chooses between the two identifiers, as BaseActivity.loadData does when picking
 * the id it signs in with.
 */
package com.mj.tv.appstore.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** What the store reports about this device. */
public class DeviceInfo {

	/**
	 * Returns false when the power service is unavailable.
	 */
	public static boolean isIgnoringBatteryOptimizations(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Any failure, such as the package not being found, gives an empty string.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** A device without a readable IMEI (a box, or Android 10+) is known by its ANDROID_ID. */
	public static boolean isSpecialDevice(Context context) {
		return TextUtils.isEmpty(getIMEI(context));
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The IMEI, or "" where the system does not give it. */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		// A missing telephony service, a null id or any exception all give "", for example a
		// SecurityException when the phone-state permission is absent.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
