package tv.huan.ad.bean;

/** Stand-in for the Huan ad SDK's app start type: how a third-party Intent is started. */
public enum AppStartType {
    STARTAPP, STARTSERVICE, SENDBROADCAST
}
