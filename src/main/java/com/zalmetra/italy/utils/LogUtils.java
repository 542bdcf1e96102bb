package com.zalmetra.italy.utils;

import android.util.Log;

/**
 * Logging helpers with tags made from class names.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * Callers pass Throwable.getMessage(), which may be null, and Log rejects a null message on a
     * device; String.valueOf logs "null" instead.
     */
    public static void LOGD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
