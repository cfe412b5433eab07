package tv.huan.ad.bean;

import java.util.List;

/** Stand-in for the Huan ad SDK's ad content bean (filled from the ad server's JSON). */
public class Content {
    private Ldp ldp;
    private String clickm;
    private String clicktpm;
    private String pvm;
    private List<Pvtpm> pvtpm;

    public Ldp getLdp() {
        return ldp;
    }

    public String getClickm() {
        return clickm;
    }

    /** Third-party click URLs separated by ";". */
    public String getClicktpm() {
        return clicktpm;
    }

    public String getPvm() {
        return pvm;
    }

    public List<Pvtpm> getPvtpm() {
        return pvtpm;
    }
}
