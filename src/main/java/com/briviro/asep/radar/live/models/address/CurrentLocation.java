/*
 * Serializable wrapper around a list of AddressLocation results, exposed through a getter and
 * setter; the list stays null until it is set.
 */
package com.briviro.asep.radar.live.models.address;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentLocation implements Serializable {

    ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results) {
        this.results = results;
    }
}
