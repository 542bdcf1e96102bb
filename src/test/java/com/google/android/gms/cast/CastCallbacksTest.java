/*
 * Drives the remote display service's callback classes directly on a service built by Robolectric
 * and checks the fields each one leaves behind. Errors reach a Callbacks implemented by
 * errors::add, so every Status handed to it lands in the list in order. All steps share one
 * service, so each step sees the state left by the steps before it.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastCallbacksTest {

    @Test
    public void remoteDisplayCallbacksReportStopAndHandOnTheirValues() {
        CastRemoteDisplayLocalService service = Robolectric.buildService(CastRemoteDisplayLocalService.class).create().get();
        List<Status> errors = new ArrayList<>();
        CastRemoteDisplayLocalService.Callbacks callbacks = errors::add;
        // callbacks is kept in a local so the lambda stays strongly reachable while only the weak
        // reference in zzf points to it.
        service.zzf = new WeakReference<>(callbacks);

        service.display = ShadowDisplay.getDefaultDisplay();
        new zzaa(service).onComplete(Tasks.forResult(null));
        assertTrue(errors.isEmpty());
        assertNull(service.display);
        service.display = ShadowDisplay.getDefaultDisplay();
        new zzaa(service).onComplete(Tasks.forException(new Exception("stop failed")));
        // Only the failed completion adds a status, so index 0 holds it; the expected code is
        // 2202, and display is cleared on both outcomes.
        assertEquals(2202, errors.get(0).getStatusCode());
        assertNull(service.display);

        service.zzr = true;
        new zzv(service).run();
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.zzr = false;
        new zzv(service).run();
        assertTrue(shadowOf(service).isStoppedBySelf());

        new zzx(service, true).run();
        assertTrue(service.notificationEnabled);
        CastRemoteDisplayLocalService.NotificationSettings settings = new CastRemoteDisplayLocalService.NotificationSettings();
        new zzy(service, settings).run();
        assertSame(settings, service.notificationSettings);
    }
}
