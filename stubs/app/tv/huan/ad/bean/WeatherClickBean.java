package tv.huan.ad.bean;

import java.util.List;

/** Stand-in for the Huan ad SDK's click report bean, parsed by fastjson from {"clickm", "clicktpm"}. */
public class WeatherClickBean {
    private String clickm;
    private List<String> clicktpm;

    public String getClickm() {
        return clickm;
    }

    public void setClickm(String clickm) {
        this.clickm = clickm;
    }

    public List<String> getClicktpm() {
        return clicktpm;
    }

    public void setClicktpm(List<String> clicktpm) {
        this.clicktpm = clicktpm;
    }
}
