package com.db.android.api.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * No-op base callback for image loads; subclasses override only the events they need.
 */
public class ImageLoadListener {

	public void onFail(int errType, String errDesc) {

	}

	public void onBitmapLoaded(String url,ImageView view,Bitmap bmp) {

	}
	
}
