/*
 * Stand-in for CastRemoteDisplayLocalService of the Google Cast SDK (play-services-cast), which no
 * reachable registry serves: a plain stand-in holding only the state and bridges that the
 * package's zzaa, zzv, zzx and zzy callbacks use. It casts nothing.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

/**
 * The static access$ methods are the bridges through which the callbacks reach the service's
 * private steps; each writes a field a test in this package can read.
 */
public class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplayLocalService";

    /**
     * The app's callbacks, held weakly so the service does not keep the app's objects alive.
     */
    WeakReference<Callbacks> zzf = new WeakReference<>(null);

    /**
     * Whether the service has been started; a service still unstarted after the delayed check
     * stops itself.
     */
    boolean zzr;

    /**
     * Whether the service's notification is enabled, as last handed on by zzx.
     */
    boolean notificationEnabled;

    /**
     * The notification settings last handed on by zzy.
     */
    NotificationSettings notificationSettings;

    /**
     * The display the remote session presents on; null once the session state is cleared.
     */
    Display display;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void access$7500(CastRemoteDisplayLocalService service, String message) {
        Log.d(TAG, message);
    }

    static void access$8100(CastRemoteDisplayLocalService service, String message) {
        Log.e(TAG, message);
    }

    static void access$7600(CastRemoteDisplayLocalService service, boolean enabled) {
        service.notificationEnabled = enabled;
    }

    static void access$7400(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    /**
     * Sets the session's display; the stop callback passes null, which clears it.
     */
    static void access$7900(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    public static class NotificationSettings {
    }
}
