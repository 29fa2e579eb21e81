// Stand-in for MPAndroidChart's LineChart (the library is not available here): draws each data
// set's entries as a straight-segment line across the view, scaled between the left axis' minimum
// and maximum, filled below with the set's drawable or colour when filling is on, with dots when
// circles are on, and each entry's value label above its point, formatted by the set's value
// formatter. It draws no axes, legend or description and takes no touch gestures.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    // Space kept free around the plot, in dp, so the labels of the outer points stay inside.
    private static final float MIN_OFFSET_DP = 15f;
    private static final float CIRCLE_RADIUS_DP = 4f;
    private static final float VALUE_OFFSET_DP = 5f;
    // Opacity of a fill drawn with the plain fill colour.
    private static final int FILL_ALPHA = 85;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float xMin;
    private float xMax;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // The stand-in chart takes no touch gestures and draws no grid background, so these settings
    // change nothing.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    // Takes over the data's range (and the left axis' fixed ends) for the next drawing.
    public void notifyDataSetChanged() {
        if (data == null) return;
        xMin = data.getXMin();
        xMax = data.getXMax();
        axisLeft.calculate(data.getYMin(), data.getYMax());
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;

        float offset = dp(MIN_OFFSET_DP);
        float left = getPaddingLeft() + offset;
        float right = getWidth() - getPaddingRight() - offset;
        float top = getPaddingTop() + offset;
        float bottom = getHeight() - getPaddingBottom() - offset;
        float yMin = axisLeft.getAxisMinimum();
        float yMax = axisLeft.getAxisMaximum();

        for (int index = 0; index < data.getDataSetCount(); index++) {
            ILineDataSet set = data.getDataSetByIndex(index);
            int count = set.getEntryCount();
            if (count == 0) continue;

            float[] xs = new float[count];
            float[] ys = new float[count];
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = xMax == xMin ? (left + right) / 2 : left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                ys[i] = yMax == yMin ? (top + bottom) / 2 : bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (i == 0) line.moveTo(xs[i], ys[i]);
                else line.lineTo(xs[i], ys[i]);
            }

            // The fill reaches from the line down to the bottom of the plot.
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[count - 1], bottom);
                fill.lineTo(xs[0], bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getFillColor());
                    paint.setAlpha(FILL_ALPHA);
                    canvas.drawPath(fill, paint);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);

            float valueOffset = dp(VALUE_OFFSET_DP);
            if (set.isDrawCirclesEnabled()) {
                // With the library's defaults, circles take their own colour list and have a hole;
                // here they are solid, in the line colour.
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < count; i++) {
                    canvas.drawCircle(xs[i], ys[i], dp(CIRCLE_RADIUS_DP), paint);
                }
                valueOffset += dp(CIRCLE_RADIUS_DP);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getValueTextColor());
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            IValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                // With no formatter this stub prints String.valueOf, so 12 shows as 12.0, while
                // the library gives the set a default formatter whose decimals follow the data
                // range.
                String label = formatter != null ? formatter.getFormattedValue(e.getY(), e, index) : String.valueOf(e.getY());
                canvas.drawText(label, xs[i], ys[i] - valueOffset, paint);
            }
        }
    }
}
