/*
 * Only a getter exists, so the results list is handed back as it was parsed, without copying.
 */
package com.briviro.asep.radar.live.models.location;

import java.io.Serializable;
import java.util.List;

/**
 * Geocoding search response: the matching addresses, null when the response has none.
 */
public class ResultSearch implements Serializable {
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
