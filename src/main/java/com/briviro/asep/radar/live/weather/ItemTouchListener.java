/*
 * One callback that gives the touched view and its list position.
 */
package com.briviro.asep.radar.live.weather;

import android.view.View;

/**
 * Told when a list item is touched, before any click.
 */
public interface ItemTouchListener {
    void onItemTouch(View view, int position);
}
