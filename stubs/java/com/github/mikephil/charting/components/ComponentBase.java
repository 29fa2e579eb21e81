// Stand-in for MPAndroidChart's ComponentBase (the library is not available here): the common
// switch of the chart's description, legend and axes. The stand-in chart draws none of these
// (the app turns them all off), so the switch changes nothing it draws.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }
}
