/*
 * Holds the build-time constants for this app flavour and turns them into the default parameter
 * map that MainActivity reads at start-up.
 */
package com.mj.tv.xxyy_tbfd.config;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {

    // 应用APK类型
    public static final String APK_TYPE = "xxyy_tbfd";

    // 定义空值
    public static final String EMPTY_VALUE = "";

    public static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";

    // 当贝AD开发平台
    public static final String DALSARIA_AD_APPKEY = "YOUR_AD_APP_KEY";
    public static final String DALSARIA_AD_APPSECRET = "YOUR_AD_APP_SECRET";

    // 当贝Update开发平台
    public static final String DALSARIA_UPDATE_APPKEY = "YOUR_UPDATE_APP_KEY";

    // 渠道列表
    public static final String[] CHANNEL_NAMES = new String[]{
    		"Fun","MJ_jmgo","doMyBox","MJ_PHONE_android","HuanW",
    		"DalsaRia", "ShaFa", "doMyBox", "DalsaRia_YunOS", "XiaoMi",
            "MJ_BeeMK","MJ_7PO","MJ_PPTV","MJ_Whaley","MJ_CAN","MJ_DuoLe","MJ_ZEASN","DalsaRia_dz_baofeng", "DalsaRia_dz_sony",
            "DalsaRia_dz_konka","DalsaRia_dz_coocaa",
            "DalsaRia_dz_mangguo","DalsaRia_dz_BeeMK","DalsaRia_dz_7PO","DalsaRia_dz_PPTV","DalsaRia_dz_Whaley",
            "DalsaRia_dz_DuoLe","DalsaRia_dz_ZEASN","DalsaRia_dz_BBK","MJ_BBK","WangSu"
    };
    
    //是否免费:false：收费 true:免费
    public static final boolean[] FEATURE_FLAGS = new boolean[]{
            true,
            false
    };
    
    /**
     * Returns a new HashMap on each call, holding the keys channel, apkType and isFree that
     * MainActivity reads. isFree is stored as a boxed Boolean, which MainActivity's (Boolean) cast
     * relies on.
     */
    public static Map<String, Object> buildDefaultParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Picks by position: index 5 of CHANNEL_NAMES. The list names doMyBox twice, so reordering
        // or editing it can change this default without any name changing.
        params.put("channel", CHANNEL_NAMES[5]);
        params.put("apkType", APK_TYPE);
        // FEATURE_FLAGS[1] is false, which per the flag comment means paid; swapping the two array
        // entries would flip the default.
        params.put("isFree", FEATURE_FLAGS[1]);

        return params;
    }
}
