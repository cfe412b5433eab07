package tv.huan.ad.bean;

/** Stand-in for the Huan ad SDK's boot ad record (a row of its local database). */
public class AdBootInfo {
    private String ad_type;
    private String pvm;
    private String pvtpm;
    private String cookie_key;
    private String ad_title;

    public String getAd_type() {
        return ad_type;
    }

    public String getPvm() {
        return pvm;
    }

    /** Exposure URLs separated by ";". */
    public String getPvtpm() {
        return pvtpm;
    }

    public String getCookie_key() {
        return cookie_key;
    }

    public String getAd_title() {
        return ad_title;
    }
}
