// Stand-in for Instabug's SDK logger: writes debug lines to the Android log, tagged with the caller's class.
package com.instabug.library.util;

import android.util.Log;

public final class InstabugSDKLogger {
    private InstabugSDKLogger() {
    }

    public static void d(Object caller, String message) {
        Log.d("Instabug - " + caller.getClass().getSimpleName(), message);
    }
}
