package tv.huan.ad.boot.download;

/**
 * Stand-in for the Huan ad SDK's boot ad downloader: only its boot ad types and the folders under
 * huan_ad/ that hold each type's files. Nothing downloads here (the ad service is not rebuilt).
 */
public class BootDownloadRunnable {
    public static final String AD_IMAGE = "image";
    public static final String AD_SOUND = "sound";
    public static final String AD_VIDEO = "video";
    public static final String path_image = "image";
    public static final String path_sound = "sound";
    public static final String path_video = "video";
    public static final String path_other = "other";
}
