/*
 * Shows a toast with the given text; longTime picks the long display duration over the short one.
 */
package com.mj.payment.util;

import android.content.Context;
import android.widget.Toast;

public class MessageUtil {

	public static void showMessage(Context context, String message, boolean longTime) {
		Toast.makeText(context, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
