/*
 * Listener that runs AdSystem.init again with the stored application once a download succeeds, and
 * ignores failures.
 */
package com.db.android.api;

import com.db.android.api.callback.FileDownloadListener;

final class AdInitCallback extends FileDownloadListener {

    private AdSystem adSystem;

    AdInitCallback(AdSystem adSystem) {
        this.adSystem = adSystem;
    }

    @Override
    public final void onFail(int code, String message) {
        // do nothing else
    }

    @Override
    public final void onSuccess(String key, String result) {
        AdSystem.init(adSystem.application);
    }

}
