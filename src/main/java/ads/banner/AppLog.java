/*
 * Sends the banner library's messages to Android's log at warning or info level, all under the one
 * tag that BannerTest filters on.
 */
package ads.banner;

import android.util.Log;

/**
 * The banner library's log, under one tag.
 */
class AppLog {
    private static final String TAG = "BannerAd";

    static void warn(String message) {
        Log.w(TAG, message);
    }

    static void info(String message) {
        Log.i(TAG, message);
    }
}
