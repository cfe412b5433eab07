package tv.huan.ad.net;

/** Stand-in for the Huan ad SDK's video (pause) ad callback. */
public interface AdsRequestCallBack {
    void requestFail(Exception e);
}
