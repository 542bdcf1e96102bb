package com.google.android.gms.cast;

final class zzv implements Runnable {
    private CastRemoteDisplayLocalService zza;

    zzv(CastRemoteDisplayLocalService service) {
        this.zza = service;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService castRemoteDisplayLocalService = this.zza;
        // The flag is read here for the log and read again for the check below.
        boolean wasStarted = castRemoteDisplayLocalService.zzr;
        StringBuilder stringBuilder = new StringBuilder(59);
        stringBuilder.append("onCreate after delay. The local service been started: ").append(wasStarted);
        CastRemoteDisplayLocalService.access$7500(castRemoteDisplayLocalService, stringBuilder.toString());
        // If the flag is still false when this delayed run happens, the service stops itself.
        if (!this.zza.zzr) {
            CastRemoteDisplayLocalService.access$8100(this.zza, "The local service has not been been started, stopping it");
            this.zza.stopSelf();
        }
    }
}
