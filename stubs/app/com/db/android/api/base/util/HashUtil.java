// Stand-in for the DangBei ad SDK's internal hash helper: the MD5 hex digest of a text.
package com.db.android.api.base.util;

import java.security.MessageDigest;

public final class HashUtil {

    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
