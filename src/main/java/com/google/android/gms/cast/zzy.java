/*
 * Holds a CastRemoteDisplayLocalService and a NotificationSettings so that, when run, this
 * Runnable passes the settings to access$7400 for that service.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.service = service;
        this.settings = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$7400(this.service, this.settings);
    }
}
