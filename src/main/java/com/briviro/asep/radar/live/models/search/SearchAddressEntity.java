/*
 * Serializable search hit with an address name, a country name, and a latitude and longitude.
 */
package com.briviro.asep.radar.live.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
}
