package me.kareluo.intensify.image;

/**
 * Stand-in for the IntensifyImage library's interface: only the single-tap listener that
 * ShowPictrueActivity sets.
 */
public interface IntensifyImage {

    interface OnSingleTapListener {
        void onSingleTap(boolean isIntensifying);
    }
}
