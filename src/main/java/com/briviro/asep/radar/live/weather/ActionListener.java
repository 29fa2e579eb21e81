/*
 * One-method callback that receives the acted-on view and a boolean flag.
 */
package com.briviro.asep.radar.live.weather;

import android.view.View;

/**
 * Told when a view in a list or page is acted on; the receiver tells the views apart by id.
 */
public interface ActionListener {
    void onAction(View view, boolean fromUser);
}
