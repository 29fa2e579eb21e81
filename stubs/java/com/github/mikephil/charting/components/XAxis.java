// Stand-in for MPAndroidChart's XAxis (the library is not available here): the horizontal axis,
// not drawn by the stand-in chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public void setTextColor(int color) {
    }
}
