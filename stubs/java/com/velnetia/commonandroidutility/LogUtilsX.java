/*
 * Stand-in for LogUtilsX of the maker's commonandroidutility library, written from this app's
 * calls: a debug log line under a fixed tag.
 */
package com.velnetia.commonandroidutility;

import android.util.Log;

public class LogUtilsX {

    private static final String TAG = "commonandroidutility";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
