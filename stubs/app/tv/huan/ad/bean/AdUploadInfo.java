package tv.huan.ad.bean;

/** Stand-in for the Huan ad SDK's stored boot ad exposure, uploaded later. */
public class AdUploadInfo {
    private String pvm;
    private String pvtpm;
    private String ad_title;
    private String ad_cookie;

    public String getPvm() {
        return pvm;
    }

    public void setPvm(String pvm) {
        this.pvm = pvm;
    }

    public String getPvtpm() {
        return pvtpm;
    }

    public void setPvtpm(String pvtpm) {
        this.pvtpm = pvtpm;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public String getAd_cookie() {
        return ad_cookie;
    }

    public void setAd_cookie(String ad_cookie) {
        this.ad_cookie = ad_cookie;
    }
}
