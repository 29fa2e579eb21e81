package com.briviro.asep.radar.live.base;

/**
 * Marker interface below ActivityView; BaseFrameView implements it.
 */
public interface AppView extends ActivityView {
}
