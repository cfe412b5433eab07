// Stand-in for the DangBei ad SDK's internal image-cache callback.
package com.db.android.api.core.util;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onLoaded(Bitmap bitmap, String key);

    void onMissing();
}
