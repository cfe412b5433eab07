package tv.huan.ad.bean;

/** Stand-in for the Huan ad SDK's ad content style: how a landing page or ad is shown. */
public enum AdContentStyle {
    HTML, IMG, VIDEO
}
