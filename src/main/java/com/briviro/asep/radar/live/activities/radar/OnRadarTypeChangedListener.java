/*
 * Callback interface that receives a newly chosen radar type, so the screen can retitle and reload
 * its radar.
 */
package com.briviro.asep.radar.live.activities.radar;

import com.briviro.asep.radar.live.models.radar.RadarType;

public interface OnRadarTypeChangedListener {

    void onRadarTypeChanged(RadarType radarType);
}
