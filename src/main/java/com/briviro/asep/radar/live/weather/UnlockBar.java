/*
 * Draws a pill-shaped translucent track, a hint and a white round thumb whose diameter equals the
 * view height, and moves the thumb with the finger. onTouchEvent keeps the drag state (dragging,
 * touchStartX, offsetAtTouch) and updates thumbOffset, which onDraw reads. After a successful
 * unlock the thumb stays at the end until reset() is called.
 */
package com.briviro.asep.radar.live.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briviro.asep.radar.live.R;

/**
 * Slide-to-unlock bar: a round thumb on a track. Dragging the thumb to the right end and letting
 * go fires OnUnlockListener.onUnlock; let go earlier, it springs back to the start.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    // Released past this share of the track counts as reaching the end.
    private static final float UNLOCK_FRACTION = 0.9f;

    private OnUnlockListener unlockListener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private String hint;
    /**
     * Left edge of the thumb in pixels, held between 0 and maxOffset() while dragging.
     */
    private float thumbOffset = 0;
    /**
     * Finger x and thumb offset at ACTION_DOWN; moves are applied relative to them, so the thumb
     * keeps its distance from the finger instead of jumping under it.
     */
    private float touchStartX, offsetAtTouch;
    private boolean dragging = false;

    public UnlockBar(Context context) {
        super(context);
        init(context);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnlockBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.argb(80, 255, 255, 255));
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        // 16 scaled by density, that is 16dp turned into the pixels setTextSize expects.
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        hint = context.getString(R.string.slide_to_unlock);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    /**
     * Puts the thumb back at the start.
     */
    public void reset() {
        thumbOffset = 0;
        dragging = false;
        invalidate();
    }

    private float thumbSize() {
        return getHeight();
    }

    private float maxOffset() {
        // Travel left for the thumb: a 300×60 px bar gives 240, so a release must be at 216 or
        // more; a bar no wider than it is tall gives 0.
        return Math.max(0, getWidth() - thumbSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb (or left of it) starts a slide.
                if (event.getX() > thumbOffset + thumbSize()) {
                    // Returning false on DOWN means this view gets no more events of that gesture.
                    return false;
                }
                dragging = true;
                touchStartX = event.getX();
                offsetAtTouch = thumbOffset;
                if (getParent() != null) {
                    // Keeps a parent such as a pager from taking over the horizontal drag once it
                    // has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example on a 300×60 bar: touch at x=20 with offset 0, finger now at 140,
                    // gives 120; results are clamped to 0..240.
                    thumbOffset = Math.max(0, Math.min(maxOffset(), offsetAtTouch + event.getX() - touchStartX));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Only a real release can unlock, and CANCEL always springs back. The maxOffset()
                // > 0 check stops a bar with no travel from unlocking on a tap, since 0 >= 0 would
                // pass.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && maxOffset() > 0 && thumbOffset >= maxOffset() * UNLOCK_FRACTION) {
                    // Snaps to the exact end before the listener is called.
                    thumbOffset = maxOffset();
                    invalidate();
                    if (unlockListener != null) {
                        unlockListener.onUnlock();
                    }
                } else {
                    reset();
                }
                return true;
        }
        // Other actions, such as a second pointer, go to View's default handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = thumbSize();
        float radius = size / 2;
        trackRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        // Baseline that centres the glyphs: ascent is negative, so subtracting the mean of descent
        // and ascent moves the baseline below the middle by half the text height.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // Shifted right by a quarter of the height so the hint sits partly clear of the thumb at
        // rest.
        canvas.drawText(hint, getWidth() / 2f + radius / 2, textY, textPaint);
        // Drawn last so the thumb covers the hint; its centre at radius lets it touch top and
        // bottom.
        canvas.drawCircle(thumbOffset + radius, radius, radius, thumbPaint);
    }
}
