/*
 * One callback; implementers compare from against the two string values to tell which control
 * changed the lock screen.
 */
package com.briviro.asep.radar.live.weather;

/**
 * Told when the lock screen is switched on or off; from names where the switch was made
 * ("LOCK_HOME" for the home screen button, "LOCK_SETTINGS" for the drawer toggle).
 */
public interface LockScreenListener {
    void onLockScreenChanged(boolean enabled, String from);
}
