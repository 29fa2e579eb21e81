// Stand-in for MPAndroidChart's YAxis (the library is not available here): a vertical axis whose
// range bounds the line the chart draws: the fixed minimum and maximum where set, otherwise the
// data's own lowest and highest values.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean customMinimum = false;
    private boolean customMaximum = false;
    private float axisMinimum;
    private float axisMaximum;

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    // Fills in the ends not fixed by the setters from the data's range.
    public void calculate(float dataMin, float dataMax) {
        // The library pads each end not set here by 10% of the range; this stub uses the data's
        // ends exactly.
        if (!customMinimum) axisMinimum = dataMin;
        if (!customMaximum) axisMaximum = dataMax;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
