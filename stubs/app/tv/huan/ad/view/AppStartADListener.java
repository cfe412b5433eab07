package tv.huan.ad.view;

/** Stand-in for the Huan ad SDK's start-screen and full ad view listener. */
public interface AppStartADListener {
    void onLoadFailure();
}
