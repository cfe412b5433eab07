// Stand-in for the DangBei ad SDK's internal core start: gathers the device facts the reports send, once at local init.
package com.db.android.api.core.init;

import android.content.Context;

import com.db.android.api.util.SdkUtil;

public final class CoreInitializer {

    public static void init(Context context) {
        SdkUtil.prepareDeviceInfo();
    }
}
