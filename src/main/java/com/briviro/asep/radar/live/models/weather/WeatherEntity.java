/*
 * Groups one place's forecast: its timezone and offset, the current block, and the hourly and
 * daily lists of DataHour and DataDay. ApplicationModules stores the entity as Gson JSON, so the
 * two fields set locally survive the cache round trip together with the parsed ones.
 */
package com.briviro.asep.radar.live.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One forecast response. Gson fills the fields named as in the JSON; updatedTime and
 * addressFormatted are set locally before the entity is cached.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    // Hours from UTC; Gson reads the JSON number into the string
    private String offset;
    private Currently currently;
    /**
     * Null when the response has no hourly block; its data list may also be null.
     */
    private Hourly hourly;
    private Daily daily;

    /**
     * 0 until setUpdatedTime is called.
     */
    private long updatedTime;
    /**
     * Saved together with the entity, so a cached forecast read back still carries the place text
     * set before saving.
     */
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    /**
     * Mirrors the JSON nesting, in which the hours sit in a "data" list inside "hourly".
     */
    public static class Hourly implements Serializable {
        private ArrayList<DataHour> data;

        public ArrayList<DataHour> getData() {
            return data;
        }
    }

    public static class Daily implements Serializable {
        private ArrayList<DataDay> data;

        public ArrayList<DataDay> getData() {
            return data;
        }
    }
}
