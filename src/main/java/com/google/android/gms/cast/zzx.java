/*
 * Holds a CastRemoteDisplayLocalService and a boolean so that access$7600 is called with them
 * later, when this Runnable runs.
 */
package com.google.android.gms.cast;

final class zzx implements Runnable {
    private CastRemoteDisplayLocalService service;
    private boolean enabled;

    zzx(CastRemoteDisplayLocalService service, boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$7600(this.service, this.enabled);
    }
}
