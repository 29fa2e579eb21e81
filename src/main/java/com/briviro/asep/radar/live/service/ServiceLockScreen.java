/*
 * Holds a screen-state receiver for exactly the lifetime of the service: it is registered in
 * onCreate and unregistered in onDestroy, which then calls WeatherUtils.stopLockScreen.
 */
package com.briviro.asep.radar.live.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.briviro.asep.radar.live.util.WeatherUtils;
import com.utility.DebugLog;

/**
 * Runs while the lock screen is switched on. Screen on/off broadcasts reach only receivers
 * registered in code, so this service registers ReceiverLockScreen for them; the receiver then
 * shows or hides the LockScreen overlay. Stopping this service also removes the overlay.
 */
public class ServiceLockScreen extends Service {

    private ReceiverLockScreen screenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a field so that onDestroy unregisters the same object that was registered.
        screenReceiver = new ReceiverLockScreen();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system recreates the service after killing it and may pass a null
        // intent; the intent is never read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws for a receiver that isn't registered; the catch logs it so
            // that stopLockScreen still runs.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        WeatherUtils.stopLockScreen(this);
        super.onDestroy();
    }
}
