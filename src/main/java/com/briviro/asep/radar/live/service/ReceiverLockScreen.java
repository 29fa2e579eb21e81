package com.briviro.asep.radar.live.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.briviro.asep.radar.live.util.LockScreenHelper;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.utility.DebugLog;

/**
 * Restarts the LockScreen service on screen-on or boot when the network is up, no call is active
 * and the preference is on; every other broadcast stops the lock screen. On boot with the
 * preference on, ServiceLockScreen is started too, so that later screen-ons reach this receiver.
 */
public class ReceiverLockScreen extends BroadcastReceiver {

    /**
     * Call state is read only while the phone listener is enabled; otherwise these flags keep
     * their earlier values.
     */
    public volatile boolean   ringing   = false;
    public volatile boolean   offHook   = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if(LockScreenHelper.getInstance().isPhoneListenerEnabled(context)) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = manager.getCallState();

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    ringing = false;
                    offHook = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    ringing = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    // Ringing during an active call does not clear offHook, so the lock screen
                    // stays off.
                    offHook = true;
                    ringing = false;
                    break;
            }
        }

        if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)
                && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            context.startService(new Intent(context, ServiceLockScreen.class));
        }

        // Show the lock screen only when no call is active and the feature is enabled
        if (WeatherUtils.isNetworkAvailable(context)
                && (intentAction.equals(Intent.ACTION_SCREEN_ON)
                    || intentAction.equals(Intent.ACTION_BOOT_COMPLETED))
                && !offHook && !ringing
                && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            // Start failures are logged and swallowed, so the receiver never crashes.
            try{
                Intent startIntent = new Intent(context, LockScreen.class);
                // Stopping first makes the start create the service again.
                context.stopService(startIntent);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(startIntent);
            }catch (Exception exception){
                DebugLog.loge(exception);
            }
        } else {
            WeatherUtils.stopLockScreen(context);
        }
    }
}
