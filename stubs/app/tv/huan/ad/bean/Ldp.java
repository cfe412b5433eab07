package tv.huan.ad.bean;

import java.util.List;

/** Stand-in for the Huan ad SDK's landing page bean: where a click on an ad leads. */
public class Ldp {
    private String ldpType;
    private String url;
    private String activity;
    private String package1;
    private String appAction;
    private List<StartAppParam> appExt;
    private int appStartType;

    /** P html, B image, M video, D or S another app. */
    public String getLdpType() {
        return ldpType;
    }

    public String getUrl() {
        return url;
    }

    public String getActivity() {
        return activity;
    }

    public String getPackage1() {
        return package1;
    }

    public String getAppAction() {
        return appAction;
    }

    public List<StartAppParam> getAppExt() {
        return appExt;
    }

    /** 1 activity, 2 service, 3 broadcast. */
    public int getAppStartType() {
        return appStartType;
    }
}
