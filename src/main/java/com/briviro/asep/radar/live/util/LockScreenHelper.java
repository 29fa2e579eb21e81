/*
 * Lazily creates one shared instance that holds no state, and wraps system queries: whether the
 * lock-screen service is running, starting it, and the permission and location checks that gate
 * phone and location features.
 */
package com.briviro.asep.radar.live.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.service.ServiceLockScreen;
import com.utility.RuntimePermissions;

import java.util.List;

/**
 * Keeps the lock-screen watcher (ServiceLockScreen) running and answers the permission checks
 * the lock screen and the widgets need.
 */
public class LockScreenHelper {

    private static LockScreenHelper instance;

    public static synchronized LockScreenHelper getInstance() {
        // The class lock means concurrent first calls create only one instance.
        if (instance == null) {
            instance = new LockScreenHelper();
        }
        return instance;
    }

    /**
     * True while ServiceLockScreen, which listens for the screen turning on, is running.
     */
    public boolean isLockScreenRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match on the full class name means
        // this app's service is up.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (ServiceLockScreen.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void startLockScreen(Context context) {
        // Starting a service that is already running creates no second instance; it only delivers
        // another start request.
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * The call state may be read only with READ_PHONE_STATE granted.
     */
    public boolean isPhoneListenerEnabled(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the device location should be looked up: current location is chosen, the
     * location permission is granted and location is switched on.
     */
    public boolean isLocationRequired(Context context) {
        // Evaluated left to right with short-circuit, so when current location is not chosen,
        // neither the permission nor the provider state is checked.
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)
                && RuntimePermissions.checkAccessLocationPermission(context)
                && WeatherUtils.isLocationEnabled(context);
    }
}
