/*
 * Listener that keeps FileDownloadListener's default download and failure handling and adds no
 * behavior of its own.
 */
package com.db.android.api;

import com.db.android.api.callback.FileDownloadListener;

import java.io.File;

final class PassThroughCallback extends FileDownloadListener {

	@Override
	public final void onDownloaded(String key, File file) {
		super.onDownloaded(key, file);
	}

	@Override
	public final void onFail(int code, String message) {
		super.onFail(code, message);
	}

}
