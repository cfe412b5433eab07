// Stand-in for the DangBei ad SDK's internal device facts: network type ("0" when offline), brand, cpu, memory, storage.
package com.db.android.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public final class SdkUtil {

    /** Total memory from /proc/meminfo, set by prepareDeviceInfo. */
    public static String memory = "";

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "0";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "mobile";
        }
    }

    public static String getBrandName() {
        return Build.BRAND;
    }

    public static void prepareDeviceInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            memory = line == null ? "" : line.replaceAll("[^0-9]", "") + " kB";
        } catch (Exception e) {
            memory = "";
        }
    }

    public static String getCpuInfo() {
        return Build.HARDWARE + " x" + Runtime.getRuntime().availableProcessors();
    }

    /** Total bytes of the storage that holds the app's files. */
    public static String getStorage(Context context) {
        return String.valueOf(context.getFilesDir().getTotalSpace());
    }
}
