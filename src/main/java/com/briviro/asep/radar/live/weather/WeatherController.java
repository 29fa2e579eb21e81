/*
 * Keeps the BaseWeatherFragment handed to its constructor in a private field, one instance per
 * fragment.
 */
package com.briviro.asep.radar.live.weather;

import com.briviro.asep.radar.live.fragments.BaseWeatherFragment;

/**
 * Belongs to one weather screen.
 */
public class WeatherController {

    private BaseWeatherFragment fragment;

    public WeatherController(BaseWeatherFragment fragment) {
        this.fragment = fragment;
    }
}
