package tv.huan.ad.bean;

/** Stand-in for the Huan ad SDK's Intent extra: key, type tag and value as text. */
public class StartAppParam {
    private String k;
    private String t;
    private String v;

    public String getK() {
        return k;
    }

    public String getT() {
        return t;
    }

    public String getV() {
        return v;
    }
}
