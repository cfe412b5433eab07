package tv.huan.ad.view;

/** Stand-in for the Huan ad SDK's corner ad view listener. */
public interface CornerADListener {
    void onLoadFailure();
}
