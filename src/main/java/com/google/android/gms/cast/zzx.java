package com.google.android.gms.cast;

final class zzx implements Runnable {
    private CastRemoteDisplayLocalService zzb;
    private boolean zza;

    /**
     * The flag is captured now, so run() passes the value given at construction.
     */
    zzx(CastRemoteDisplayLocalService service, boolean enabled) {
        this.zzb = service;
        this.zza = enabled;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$7600(this.zzb, this.zza);
    }
}
