// Stand-in for the DangBei ad SDK's internal file and environment helper: folders, the process and DNS checks,
// the channel and the media type of an ad.
package com.db.android.api.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.db.android.api.ApiConfig;
import com.db.android.api.model.AdRecord;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

public final class FileUtil {

    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    /** Makes sure the folders that hold the path exist. */
    public static void preparePath(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static boolean isMainProcess(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (int i = 0; processes != null && i < processes.size(); i++) {
                if (processes.get(i).pid == Process.myPid()) {
                    name = processes.get(i).processName;
                }
            }
        }
        return context.getPackageName().equals(name);
    }

    public static boolean isHostResolvable(String host) {
        try {
            return InetAddress.getByName(host) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** The channel AdSystem.init was given (ApiConfig.channel), so the URL and the body carry one value. */
    public static String getChannel(Context context) {
        return ApiConfig.channel == null ? "" : ApiConfig.channel;
    }

    /** From the first of a JSON list of URLs: 1 image, 2 video, 3 gif, 0 none. */
    public static int detectMediaType(String urls) {
        List<String> list = AdRecord.parseStringList(urls);
        if (isEmpty(list)) {
            return 0;
        }
        String path = list.get(0).toLowerCase().replaceAll("[?#].*$", "");
        if (path.endsWith(".gif")) {
            return 3;
        }
        if (path.matches(".*\\.(mp4|3gp|mkv|webm|ts|m3u8|flv|avi)$")) {
            return 2;
        }
        return 1;
    }
}
