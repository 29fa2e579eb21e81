/*
 * Adds a text summary to the fields inherited from DataHour, so code that takes an hour also
 * accepts the current block.
 */
package com.briviro.asep.radar.live.models.weather;

/**
 * The current conditions block: the fields of an hourly entry plus a summary (°F, mph, in/h, hPa,
 * fractions 0..1, time in epoch seconds).
 */
public class Currently extends DataHour {
    private String summary;

    public Currently() {
    }

    public String getSummary() {
        return summary;
    }
}
