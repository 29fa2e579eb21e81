// Stand-in for MPAndroidChart's Entry (the library is not available here): one point of a data
// set, its x position and y value. The object a caller may attach is not kept: nothing reads it.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
