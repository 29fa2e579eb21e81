/*
 * A plain enum of three drawer destinations, with no fields.
 */
package com.briviro.asep.radar.live.util.navigation;

/**
 * Destinations the radar screen's drawer can ask for.
 */
public enum NavigationItem {
    HOME, MANAGER_LOCATION, WEATHER_FORECAST
}
