/*
 * Throttles clicks per listener instance: the final onClick compares the elapsed-realtime clock
 * with the last accepted click and forwards to onSingleClick only once a second has passed.
 */
package com.briviro.asep.radar.live.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per second; quicker repeats are dropped.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * One interval in the past, so the first click always passes even right after boot.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        // Only accepted clicks move the mark: clicks at 5000, 5600 and 6100 ms pass, drop and
        // pass.
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
