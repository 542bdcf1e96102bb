/*
 * Stand-in for the Yandex AppMetrica SDK (com.yandex.metrica), which no reachable registry serves:
 * a plain stand-in that logs events instead of sending them.
 */
package com.yandex.metrica;

import android.util.Log;

public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void reportEvent(String eventName, String jsonValue) {
        Log.d(TAG, "event " + eventName + " " + jsonValue);
    }
}
