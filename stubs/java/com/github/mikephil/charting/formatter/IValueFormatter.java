// Stand-in for MPAndroidChart's IValueFormatter (the library is not available here): turns an
// entry's value into the label the line chart draws above it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
