package tv.huan.ad.bean;

/** Stand-in for the Huan ad SDK's third-party exposure URL bean. */
public class Pvtpm {
    private String pvtpm;

    public String getPvtpm() {
        return pvtpm;
    }
}
