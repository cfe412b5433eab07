/*
 * Sends update statistics and download-error reports as parameter maps through HttpClient.send,
 * writing a readable log of the same values first. Values come from DeviceUtil, the UpdateConfig
 * singleton, the UpdateInfo passed in and UpdateConfig.cdn. Each getter is called again for the
 * request, so the log and the request fetch their values separately.
 */
package com.dalsaria.update.device;

import android.content.Context;

import com.dalsaria.update.UpdateConfig;
import com.dalsaria.update.model.UpdateInfo;
import com.dalsaria.update.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计汇报
 */
public class StatisticsReporter {

    /**
     * A downStatus of 0 leaves out the "operate" parameter. A true downSucc adds downnum=success.
     * The whole body runs inside one try, so any failure while collecting or sending is printed
     * and dropped, and nothing reaches the caller.
     */
    public static void reportStatistics(Context context, UpdateInfo updateInfo, int downStatus, Boolean downSucc) {
        try {
            // updateType and isUpdate each appear twice in this log, under two labels.
            UpdateLog.log("统计"
                    + " 应用名:" + DeviceUtil.getAppName(context)
                    + "\n包名:" + context.getPackageName()
                    + "\n版本号:" + DeviceUtil.getVersionName(context)
                    + "\ncod:" + DeviceUtil.getVersionCode(context, context.getPackageName())
                    + "\nchannel:" + UpdateConfig.getInstance().getChannel()
                    + "\nupatetype:" + updateInfo.getUpdateType()
                    + "\nisupdate:" + updateInfo.getIsUpdate()
                    + "\nsynchro:" + updateInfo.getSynchro()
                    + "\n更新模式:" + updateInfo.getUpdateType()
                    + "\n提示去应用市场更新:" + updateInfo.getIsUpdate()
                    + "\nip:" + DeviceUtil.getLocalIp()
                    + "\nmac:" + DeviceUtil.getMacAddress(context)
                    + "\nsdk:2.1.5"
            );

            Map<String, Object> params = new HashMap<>();
            params.put("appname", DeviceUtil.getAppName(context));
            params.put("packagename", context.getPackageName());
            params.put("version", DeviceUtil.getVersionName(context));
            params.put("appcode", DeviceUtil.getVersionCode(context, context.getPackageName()));
            params.put("channel", UpdateConfig.getInstance().getChannel());
            params.put("upatetype", updateInfo.getUpdateType());
            params.put("isupdate", updateInfo.getIsUpdate());
            params.put("synchro", updateInfo.getSynchro());
            params.put("ip", DeviceUtil.getLocalIp());
            params.put("mac", DeviceUtil.getMacAddress(context));
            params.put("sdk", "2.1.5");

            // mmkey is Md5Util's hash of the package name followed by a constant suffix. It is
            // therefore the same on every report from one app.
            String mmKey = Md5Util.md5((context.getPackageName() + "YOUR_MMKEY_SALT"));
            params.put("mmkey", mmKey);

            if (downStatus != 0) {
                params.put("operate", downStatus);
            }
            if (downSucc) {
                params.put("downnum", "success");
            }
            HttpClient.send("http://sm.update-stats.example/sdk/sdktj", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context returns without sending. Unlike reportStatistics, this method has no try
     * block, so exceptions from the getters or from HttpClient.send propagate to the caller. The
     * message field joins the response code and text into one string.
     */
    public static void reportError(Context context, String url, int errorCode, String errorMsg) {
        if (context == null) {
            return;
        }
        UpdateLog.log("错误统计"
                + " 应用名:" + DeviceUtil.getAppName(context)
                + "\nurl:" + url
                + "\nmsg:response.code():" + errorCode + ", response:" + errorMsg
                + "\ncdn:" + UpdateConfig.cdn
                + "\nvname:" + DeviceUtil.getVersionName(context)
                + "\npackagename:" + context.getPackageName()
                + "\nchanel:" + UpdateConfig.getInstance().getChannel()
                + "\ndevid:" + DeviceUtil.getDeviceIdentity(context)
        );
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("msg", "response.code():" + errorCode + ", response:" + errorMsg);
        params.put("cdn", UpdateConfig.cdn);
        params.put("vname", DeviceUtil.getVersionName(context));
        params.put("packagename", context.getPackageName());
        params.put("chanel", UpdateConfig.getInstance().getChannel());
        params.put("devid", DeviceUtil.getDeviceIdentity(context));
        HttpClient.send("http://api.download-stats.example/api/down/down_analysis.php", params);

    }
}
