/*
 * Joins a row-click callback, where isLongClick marks long presses, with one for closing.
 */
package com.briviro.asep.radar.live.weather;

import android.view.View;

/**
 * Told when a list row is clicked, and when the list's screen is closed.
 */
public interface OnCloseListener {
    void onItemClick(View view, int position, boolean isLongClick);

    void onClose();
}
