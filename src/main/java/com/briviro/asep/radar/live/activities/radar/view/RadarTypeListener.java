package com.briviro.asep.radar.live.activities.radar.view;

import com.briviro.asep.radar.live.models.radar.RadarType;

/**
 * Callback through which a menu cell reports the radar type that was tapped.
 */
public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
