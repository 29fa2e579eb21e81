/*
 * Subclasses CirclePageIndicator with only pass-through constructors, so all drawing and paging
 * comes from the superclass; layout inflation uses the two-argument one.
 */
package com.briviro.asep.radar.live.weather;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page indicator of the lock screen; the same widget as the home screen's.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        super(context);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
