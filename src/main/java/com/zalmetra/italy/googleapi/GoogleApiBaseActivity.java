package com.zalmetra.italy.googleapi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.settings.SettingsFacade;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * Base for screens that use the device position. locationPermissionCheck asks for the location
 * permission when needed and then hands the device's last known fix to onCurrentLocationDefined.
 */
@EActivity
public abstract class GoogleApiBaseActivity extends BaseActivity {

    private static final int REQUEST_LOCATION_PERMISSION = 101;

    /**
     * Assigned by the generated X_ subclass before onCreate.
     */
    @Bean
    protected SettingsFacade settingsFacade;

    /**
     * Called with the newest last known fix of any enabled provider, or null when the device has
     * none. No new fix is requested.
     */
    public abstract void onCurrentLocationDefined(android.location.Location location);

    public abstract void showMessage(String message);

    /**
     * With the permission granted the fix is loaded at once; otherwise the permission is asked
     * for and onRequestPermissionsResult continues.
     */
    protected void locationPermissionCheck() {
        if (isLocationPermissionGranted()) {
            loadLastLocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * Either location permission is enough: a coarse fix still names the city.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        boolean granted = false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }
        if (granted) {
            loadLastLocation();
        } else {
            showPermissionDialog();
        }
    }

    private boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only called once a location permission is granted. getProviders(true) lists the enabled
     * providers this app may read, and the most recent of their fixes wins.
     */
    @SuppressLint("MissingPermission")
    private void loadLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        android.location.Location bestLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            android.location.Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                bestLocation = location;
            }
        }
        onCurrentLocationDefined(bestLocation);
    }

    /**
     * Explains why the position is needed and offers the app's system settings, where a refused
     * permission can still be granted. BaseActivity dismisses the dialog in onDestroy.
     */
    private void showPermissionDialog() {
        if (dialogRequestPermission == null) {
            dialogRequestPermission = new AlertDialog.Builder(this)
                    .setTitle(R.string.location_permission_title)
                    .setMessage(R.string.location_permission_text)
                    .setPositiveButton(R.string.location_permission_settings,
                            (dialog, which) -> openApplicationSettings())
                    .setNegativeButton(R.string.location_permission_cancel, null)
                    .create();
        }
        dialogRequestPermission.show();
    }
}
