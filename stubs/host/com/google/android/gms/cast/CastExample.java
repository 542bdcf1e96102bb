/*
 * Example of the host's part for the app's Cast remote-display callbacks (zzaa, zzv, zzx, zzy):
 * does what the Cast SDK's CastRemoteDisplayLocalService does with them, against the service's
 * stand-in in stubs/java, and prints what each callback changed. Run it with the README's cast
 * command; it is not part of the test suite.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.ref.WeakReference;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastExample {

    /**
     * How long after its creation the service checks that it has been started.
     */
    private static final Duration START_CHECK_DELAY = Duration.ofSeconds(1);

    /**
     * The app's callbacks; the service holds them only weakly.
     */
    private final CastRemoteDisplayLocalService.Callbacks callbacks = errorReason ->
            System.out.println("  callbacks: remote display session error, status " + errorReason.getStatusCode());

    @Test
    public void run() {
        System.out.println("zzv, the delayed start check:");
        for (boolean started : new boolean[]{true, false}) {
            CastRemoteDisplayLocalService service = create();
            service.zzr = started;
            new Handler(Looper.getMainLooper()).postDelayed(new zzv(service), START_CHECK_DELAY.toMillis());
            shadowOf(Looper.getMainLooper()).idleFor(START_CHECK_DELAY);
            System.out.println("  started " + started + ": stopped itself " + shadowOf(service).isStoppedBySelf());
        }

        CastRemoteDisplayLocalService service = create();
        System.out.println("zzy, notification settings:");
        CastRemoteDisplayLocalService.NotificationSettings settings = new CastRemoteDisplayLocalService.NotificationSettings();
        new zzy(service, settings).run();
        System.out.println("  handed on to the service: " + (service.notificationSettings == settings));

        System.out.println("zzx, the notification:");
        for (boolean enabled : new boolean[]{true, false}) {
            new zzx(service, enabled).run();
            System.out.println("  switched to " + enabled + ": enabled " + service.notificationEnabled);
        }

        System.out.println("zzaa, the stop task:");
        service.display = ShadowDisplay.getDefaultDisplay();
        Tasks.<Void>forResult(null).addOnCompleteListener(new zzaa(service));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  succeeded: display cleared " + (service.display == null));
        service.display = ShadowDisplay.getDefaultDisplay();
        Tasks.<Void>forException(new Exception("stop failed")).addOnCompleteListener(new zzaa(service));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  failed: display cleared " + (service.display == null));
    }

    private CastRemoteDisplayLocalService create() {
        CastRemoteDisplayLocalService service = Robolectric.buildService(CastRemoteDisplayLocalService.class).create().get();
        service.zzf = new WeakReference<>(callbacks);
        return service;
    }
}
