/*
 * Holds private static configuration values for the SDK: a log level, a debug flag, a package
 * name, a build type and a version string.
 */
package com.db.android.api;

/**
 * 保存常量
 */
public final class AdConstants {
    private static String emptyString = "";
    private static int logLevel = 1;
    private static boolean DEBUG;
    private static String packageName = "com.db.android.api";
    private static String buildType = "debug";
    private static String sdkVersion = "1.0";

    static {
        Boolean.parseBoolean("true");
    }
}
