// Stand-in for MPAndroidChart's AxisBase (the library is not available here): the stand-in chart
// draws no axis lines, grid lines or axis labels (the app turns them all off), so these settings
// change nothing it draws.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }
}
