// Stand-in for the maker's unpublished helper com.utility.DebugLog (not available here): writes
// debug and error lines to the Android log.
package com.utility;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void logd(String message) {
        Log.d(TAG, message);
    }

    public static void loge(String message) {
        Log.e(TAG, message);
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
