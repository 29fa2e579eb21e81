/*
 * Holds the formatted address text and its parts, under field names that match a geocoding
 * response.
 */
package com.briviro.asep.radar.live.models.address;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressLocation implements Serializable {

    String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
