/*
 * Implementers get both events from the same pages: onInteraction as a touch begins, onUnlock only
 * after a completed slide.
 */
package com.briviro.asep.radar.live.weather;

/**
 * Told by the lock-screen pages when the unlock bar is slid to its end (onUnlock) and when the
 * user starts touching it, so the pager must not take the gesture (onInteraction).
 */
public interface UnlockListener {
    void onUnlock();

    void onInteraction();
}
