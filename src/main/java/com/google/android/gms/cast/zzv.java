/*
 * Checks a CastRemoteDisplayLocalService when run: it reports the current zzr flag through
 * access$7500, then stops the service if that flag is false.
 */
package com.google.android.gms.cast;

final class zzv implements Runnable {
    private CastRemoteDisplayLocalService service;

    zzv(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        boolean wasStarted = this.service.zzr;
        CastRemoteDisplayLocalService.access$7500(this.service, "onCreate after delay. The local service been started: " + wasStarted);
        // Only a false zzr leads to access$8100 and stopSelf; otherwise the run ends after the
        // report.
        if (!this.service.zzr) {
            CastRemoteDisplayLocalService.access$8100(this.service, "The local service has not been been started, stopping it");
            this.service.stopSelf();
        }
    }
}
