/*
 * Handles the end of a task that stops the remote display: it reports the outcome to the
 * CastRemoteDisplayLocalService through access$7500, then calls access$7900 with null whether the
 * task succeeded or not.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$7500(this.service, "remote display stopped");
        } else {
            CastRemoteDisplayLocalService.access$7500(this.service, "Unable to stop the remote display, result unsuccessful");
            // On failure, an error Status with code 2202 goes to the object in zzf only when zzf
            // holds one.
            if (this.service.zzf.get() != null) {
                this.service.zzf.get().onRemoteDisplaySessionError(new Status(2202));
            }
        }
        CastRemoteDisplayLocalService.access$7900(this.service, null);
    }
}
