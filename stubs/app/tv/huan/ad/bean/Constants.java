package tv.huan.ad.bean;

/** Stand-in for the Huan ad SDK's global settings, set by HuanAD. */
public class Constants {
    public static String BRAND;
    public static String MODEL;
    public static String DNUM;
    public static String MAC;
    public static String LID;
    public static String APP;
    public static boolean isOffcialServer;
}
