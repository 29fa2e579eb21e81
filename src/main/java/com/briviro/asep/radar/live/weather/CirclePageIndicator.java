/*
 * Draws a centred row of dots, three dp in radius by default. setViewPager registers the indicator
 * as the pager's listener, and onPageSelected stores the position. onDraw maps that position to a
 * place index through WeatherPagerAdapter when that adapter is in use, so the wrap-around pages
 * light the right dot. Every pager event reaches the optional outer listener after the indicator
 * updates itself.
 */
package com.briviro.asep.radar.live.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.briviro.asep.radar.live.adapter.WeatherPagerAdapter;

/**
 * One dot per place of the pager, the current place's dot filled. It listens to the pager itself
 * and passes every pager event on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    /**
     * Null until setViewPager is called; the view draws nothing while it is null.
     */
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * The raw pager position, which may belong to a wrap-around copy; getCurrentDot converts it.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        // The stroke is one dp wide; at density 2 that is 2 px, with a 6 px radius.
        strokePaint.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Detaches from the previous pager so its events no longer redraw this view.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // Removing before adding keeps a single registration when the same pager is passed again.
        // view must not be null.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The height depends on the radius, so measurement must run again, and the dots must also
        // be redrawn.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The number of places; the wrap-around copies of WeatherPagerAdapter get no dot of their own.
     */
    private int getDotCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof WeatherPagerAdapter) {
            return ((WeatherPagerAdapter) adapter).getAddressCount();
        }
        return adapter.getCount();
    }

    private int getCurrentDot() {
        // Reached only from onDraw after getDotCount has found an adapter, so viewPager is not
        // null here.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof WeatherPagerAdapter) {
            return ((WeatherPagerAdapter) adapter).getRealPosition(currentPage);
        }
        return currentPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the diameter plus the stroke width plus vertical padding: radius 6 and
        // stroke 2 give ceil(14) = 14 px plus padding. The width takes whatever the parent allows.
        int desiredHeight = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        int current = getCurrentDot();
        // Dots are one diameter apart (three radii from centre to centre), centred as a row.
        float spacing = 3 * radius;
        float rowWidth = (count - 1) * spacing;
        // Example: 4 dots, radius 6, width 200 and no padding give spacing 18 and rowWidth 54, so
        // left = 73 and the centres fall at 73, 91, 109 and 127.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            if (i == current) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            } else {
                // Shrinking the radius by half the stroke width puts the ring's outer edge on the
                // same circle as a filled dot.
                canvas.drawCircle(cx, cy, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Redraws on every scroll frame, but currentPage changes only in onPageSelected.
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
