/*
 * Static helpers that read the host app's package data, device identifiers and network addresses,
 * and hand a downloaded APK to the system installer. installApk builds a content URI through the
 * app's FileProvider or a plain file URI, depending on the platform and target SDK. It tries the
 * VIEW action first and then the install-package action, and reports the outcome to the
 * UpdateConfig singleton. getDeviceIdentity and buildDeviceId join the IMEI, IMSI, model, brand
 * and MAC strings and hash them with Md5Util. getImsi falls back to buildDeviceId when no
 * subscriber ID can be read. Several getters catch failures and return an empty string or -1
 * instead.
 */
package com.dalsaria.update.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalsaria.update.UpdateConfig;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtil {

    /**
     * A null or missing file returns at once and calls neither install callback. Every other path
     * ends in onInstallStarted or onInstallFailed on UpdateConfig, and then logs the file path.
     */
    @SuppressLint("InlinedApi")
    public static void installApk(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri;
            if (Build.VERSION.SDK_INT >= 24 && context.getApplicationInfo().targetSdkVersion >= 24) {  //判读版本是否在7.0以上
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                UpdateLog.log("7.0安装");
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // resolveActivity returns null when no activity handles the intent, so startActivity
            // is only called when a handler exists. Otherwise the same URI and flags are retried
            // with the install-package action.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                UpdateConfig.getInstance().onInstallStarted();
            } else {
                Intent intentCompat = new Intent("android.intent.action.INSTALL_PACKAGE");
                intentCompat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 24 && context.getApplicationInfo().targetSdkVersion >= 24) {
                    intentCompat.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    UpdateLog.log("7.0安装 2");
                }
                intentCompat.setDataAndType(uri, "application/vnd.android.package-archive");
                if (intentCompat.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intentCompat);
                    UpdateConfig.getInstance().onInstallStarted();
                } else {
                    UpdateLog.log("安装失败！");
                    UpdateConfig.getInstance().onInstallFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UpdateConfig.getInstance().onInstallFailed();
        }
        UpdateLog.log("安装：" + file.getPath());
    }

    /**
     * Returns the display label of the app's own package as resolved by PackageManager.
     * NameNotFoundException is ignored here.
     */
    static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Takes a package name, so it can query any installed package, not only this one. It returns
     * -1 when the lookup throws for any reason.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Starts as an empty string and keeps it when the own package cannot be found.
     */
    static String getVersionName(Context context) {
        PackageInfo info;
        String versionName = "";
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取手机mac地址
     */
    @SuppressLint("HardwareIds")
    static String getMacAddress(Context context) {
        // Returns the Wi-Fi MAC from the current connection info. When the info or the MAC string
        // is null or empty, it returns "". Reading it needs ACCESS_WIFI_STATE, which
        // checkPermissions checks.
        String result = "";

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (null != wifiInfo) {
            String wifiMac = wifiInfo.getMacAddress();

            if (null != wifiMac && wifiMac.length() > 0) {
                result = wifiMac;
                return result;
            } else {
                return "";
            }

        } else {
            return "";
        }
    }

    /**
     * Reads the "UMENG_CHANNEL" string from the manifest's application meta-data. Bundle.getString
     * gives null when the key is absent, and any exception, such as a missing meta-data bundle,
     * gives "".
     */
    public static String getUmengChannel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Walks every interface and every address in enumeration order and returns the first address
     * that is neither IPv6 nor the loopback 127.0.0.1. It returns "" when none matches or the
     * enumeration throws a SocketException.
     */
    static String getLocalIp() {
        String localIp = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address) && !"127.0.0.1".equals(inetAddress.getHostAddress())) {
                        localIp = inetAddress.getHostAddress();
                        return localIp;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return localIp;
    }

    /**
     * Spaces are stripped from a non-empty device ID. A null ID, an empty ID or any exception (for
     * example a SecurityException without phone-state permission) yields "".
     */
    @SuppressLint("HardwareIds")
    private static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String imei = telephonyManager.getDeviceId();

            if (imei != null && imei.length() > 0) {
                imei = imei.replace(" ", "");
                return imei;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only a SecurityException from getSubscriberId is caught. When the subscriber ID is null,
     * empty, or empty after stripping spaces, the value returned is the hashed fallback from
     * buildDeviceId, so this method does not return an empty string.
     */
    @SuppressLint("HardwareIds")
    private static String getImsi(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String imsi = null;
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (imsi != null && imsi.length() > 0) {
            imsi = imsi.replace(" ", "");
            if (TextUtils.isEmpty(imsi)) {
                imsi = buildDeviceId(context);
            }
        } else {
            imsi = buildDeviceId(context);
        }
        return imsi;
    }

    /**
     * Null or empty Build.MODEL becomes "", so the concatenation in the ID builders never appends
     * "null".
     */
    private static String getDeviceModel() {
        String model = Build.MODEL;
        if (model != null && model.length() > 0) {
            return model;
        } else {
            return "";
        }
    }

    /**
     * Same rule as getDeviceModel, applied to Build.BRAND.
     */
    private static String getDeviceBrand() {
        String brand = Build.BRAND;
        if (brand != null && brand.length() > 0) {
            return brand;
        } else {
            return "";
        }
    }

    /**
     * Leaves out the IMSI on purpose: getImsi calls this method as its fallback, so including
     * getImsi here would recurse without end.
     */
    private static String buildDeviceId(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getImei(context))
                .append(getDeviceModel())
                .append(getDeviceBrand())
                .append(getMacAddress(context));
        return Md5Util.md5(stringBuilder.toString());
    }

    /**
     * The parts are joined without separators before hashing. For example, parts "AB"+"C" and
     * "A"+"BC" produce the same input and the same hash. The IMSI part may itself be a
     * buildDeviceId hash.
     */
    static String getDeviceIdentity(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getImei(context))
                .append(getImsi(context))
                .append(getDeviceModel())
                .append(getDeviceBrand())
                .append(getMacAddress(context));
        return Md5Util.md5(stringBuilder.toString());
    }

    /**
     * Only checks that INTERNET and ACCESS_WIFI_STATE are granted to this package. It logs the two
     * results and shows a long toast if either is missing, but never requests them.
     */
    public static void checkPermissions(Context context) {
        PackageManager packageManager = context.getPackageManager();

        boolean permissionNet = packageManager.checkPermission(Manifest.permission.INTERNET, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean permissionWifi = packageManager.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        Log.e("dbUpdate", "permissionNet:" + permissionNet + "  permissionSto:  permissionWifi:" + permissionWifi);
        if (!permissionNet || !permissionWifi) {
            Toast.makeText(context, "Missing necessary permissions！", Toast.LENGTH_LONG).show();
        }
    }
}
