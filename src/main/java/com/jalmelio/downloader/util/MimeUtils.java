/*
 * Looks up extensions and MIME types in the system table; both lookups return null when the value
 * is not known.
 */
package com.jalmelio.downloader.util;

import android.webkit.MimeTypeMap;

/**
 * 后缀名与MIME类型的互查,取自系统的MimeTypeMap
 */
public class MimeUtils {

    public static String guessMimeTypeFromExtension(String extension) {
        // Takes the extension without a leading dot, e.g. apk.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String guessExtensionFromMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
