package com.mj.tv.appstore.util;

import android.content.Context;
import android.text.TextUtils;

import com.d.a.a.i;

import java.security.MessageDigest;

public class ChannelUtil {

	/** The config's channel is used when the APK carries none. */
	public static boolean useConfigChannel(Context context) {
		// Both null and "" count as no channel.
		return TextUtils.isEmpty(i.getChannel(context));
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// & 0xff keeps a negative byte as two hex digits, so -1 prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
