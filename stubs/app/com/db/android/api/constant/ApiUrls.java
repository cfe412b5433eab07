// Stand-in for the DangBei ad SDK's internal address list: the ad host here is e.adservice.example, the host ApiManager checks;
// it has no stand-in and never resolves, so requests to it end in the SDK's own network failure.
package com.db.android.api.constant;

public final class ApiUrls {

    private static final String HOST = "http://e.adservice.example/";

    public static String SCHEDULE_URL = HOST + "schedule";
    public static String ERROR_REPORT_URL = HOST + "report/error";
    public static String DEVICE_INFO_URL = HOST + "report/device";
}
