/*
 * Formats the values drawn on chart points as whole degrees.
 */
package com.briviro.asep.radar.live.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Labels each point of the hourly temperature line in whole degrees, e.g. "21°".
 */
public class ChartValueFormatter implements IValueFormatter {

    private Context context;

    public ChartValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        // Math.round rounds halves up: 20.5 gives "21°" and -20.5 gives "-20°"; the sign is
        // appended with no space.
        return Math.round(value) + "\u00B0";
    }
}
