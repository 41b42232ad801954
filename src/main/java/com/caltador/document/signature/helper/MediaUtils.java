/*
 * Two small media helpers: a media-store scan for a saved file, and a formatter that turns
 * milliseconds into minutes:seconds.
 */
package com.caltador.document.signature.helper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class MediaUtils {

    public static void scanMediaFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return;

        // Null or empty paths are skipped. When the scan completes, a scan-file broadcast carrying
        // the resulting URI is also sent.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                (scannedPath, uri) -> {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                });
    }

    /**
     * 格式化时间
     */
    public static String formatDuration(long duration) {
        // Minutes are not capped at 59: 3725000 ms gives 3725 s, 62 min and 5 s, formatted as
        // 62:05. Leftover milliseconds are dropped.
        long s = duration / 1000;
        long m = s / 60;
        long ss = s % 60;
        return String.format(Locale.CHINA, "%02d:%02d", m, ss);
    }

}
