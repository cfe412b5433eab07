package com.student.chatmodule.util;

import android.app.ActivityThread;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class UriUtils {

    /**
     * The file path of a file Uri, or the data column of a content Uri; null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri carries the path itself, so no query is needed.
            return uri.getPath();
        }
        String path = null;
        // Only the first row is read. No cursor or no row gives null, and a result lacking the
        // data column throws.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Asks the media scanner to index the file, so the gallery shows it.
     */
    public static void refreshMedia(String path) {
        MediaScannerConnection.scanFile(ActivityThread.currentApplication(), new String[]{path}, null, null);
    }

    /**
     * Scales the bitmap down so that its longer side is at most maxSide; null stays null.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            // The same instance comes back when no scaling is needed, so a caller cannot assume it
            // got a copy.
            return bitmap;
        }
        float ratio = maxSide / (float) longer;
        // 4000x3000 with maxSide 1000 gives ratio 0.25 and 1000x750, with filtering on.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
