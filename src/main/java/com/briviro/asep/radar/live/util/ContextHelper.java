/*
 * Wraps a Context and asks the support library's NotificationManagerCompat whether the user
 * currently allows this app's notifications.
 */
package com.briviro.asep.radar.live.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Answers whether the user lets this app post notifications (the system's per-app switch).
 */
public class ContextHelper {

    private Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
