package com.db.android.api.callback;

import java.io.File;

/**
 * No-op base callback for file downloads; override only the events of interest.
 */
public class FileDownloadListener {

	public void onFail(int errType, String errDesc) {

	}

	public void onSuccess(String url, String response) {

	}	
	
	public void onDownloaded(String url, File file) {

	}

}
