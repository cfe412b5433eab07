/*
 * A provider's document id has the form "type:rest". For external-storage documents,
 * "primary:Download/a.pdf" maps to the external root plus "/Download/a.pdf". For media documents,
 * "image:42" looks up row 42 in the images table. Uris that are not documents go to
 * UriUtils.getPath, and every other authority gives null.
 */
package com.student.chatmodule.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves the document Uris of the system file picker to file paths.
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return UriUtils.getPath(context, uri);
        }
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // Only the primary volume resolves; another volume or an id without a colon gives
                // null.
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            case "com.android.providers.media.documents":
                // Video and audio ids pick their own tables, and any other type uses the general
                // files table.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Files.getContentUri("external");
                return UriUtils.getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            default:
                return null;
        }
    }
}
