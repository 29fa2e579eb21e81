/*
 * Wraps the Location of an address; ApplicationModules builds it from coordinates for local search
 * results.
 */
package com.briviro.asep.radar.live.models.location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
