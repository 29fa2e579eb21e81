/*
 * Holds the city, country and coordinates of a location found from the IP address, with getters
 * only; coordinates missing from the data stay 0.0.
 */
package com.briviro.asep.radar.live.models;

import java.io.Serializable;

/**
 * Location found from the device's IP address.
 */
public class LocationNetwork implements Serializable {
    private String city;
    private String country;
    private String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
