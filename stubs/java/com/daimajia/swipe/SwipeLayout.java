// Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout, not available here):
// a FrameLayout whose last child (the surface) is dragged sideways on touch to pull out the drag
// view added for that edge, then settles open or closed and reports each step to its listeners.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    // The stand-in has the one mode the app uses: the drag view moves out alongside the surface.
    public enum ShowMode {
        PullOut
    }

    // Left: the drag view comes out at the left as the surface moves right; Right: the reverse.
    public enum DragEdge {
        /**
         * The library also has Top and Bottom edges; this stub supports only these two horizontal
         * ones.
         */
        Left, Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private static final int STATUS_CLOSED = 0;
    private static final int STATUS_MIDDLE = 1;
    private static final int STATUS_OPEN = 2;

    private final ViewDragHelper dragHelper;
    private final Map<DragEdge, View> dragEdges = new LinkedHashMap<>();
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    // Horizontal distance of the surface from its closed place: > 0 open to the left edge, < 0 to the right.
    private int surfaceOffset = 0;
    private int status = STATUS_CLOSED;

    /**
     * The library reads the drag edge, show mode and similar settings from XML attributes; this
     * stub passes attrs only to FrameLayout, so edges come only from addDrag.
     */
    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    // PullOut is the only mode, and the layout always follows it.
    public void setShowMode(ShowMode mode) {
    }

    public void addDrag(DragEdge edge, View child) {
        dragEdges.put(edge, child);
        requestLayout();
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    // The stand-in drags sideways only, so there are no top or bottom swipes to turn on or off.
    public void setTopSwipeEnabled(boolean enabled) {
    }

    public void setBottomSwipeEnabled(boolean enabled) {
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int dragDistance(DragEdge edge) {
        View view = dragEdges.get(edge);
        return view == null ? 0 : view.getMeasuredWidth();
    }

    // The furthest the surface may go each way, given the enabled sides and their drag views.
    private int clampOffset(int offset) {
        int max = leftSwipeEnabled ? dragDistance(DragEdge.Left) : 0;
        int min = rightSwipeEnabled ? -dragDistance(DragEdge.Right) : 0;
        return Math.max(min, Math.min(max, offset));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) return;
        int surfaceLeft = getPaddingLeft() + surfaceOffset;
        surface.layout(surfaceLeft, getPaddingTop(), surfaceLeft + surface.getMeasuredWidth(), getPaddingTop() + surface.getMeasuredHeight());
        layoutDragViews();
    }

    // Puts each drag view just outside the surface on its edge. A view added for both edges sits
    // on the side the surface is open to.
    private void layoutDragViews() {
        View surface = getSurfaceView();
        if (surface == null) return;
        for (Map.Entry<DragEdge, View> entry : dragEdges.entrySet()) {
            layoutDragView(entry.getKey(), entry.getValue(), surface);
        }
        if (surfaceOffset > 0) {
            layoutDragView(DragEdge.Left, dragEdges.get(DragEdge.Left), surface);
        } else if (surfaceOffset < 0) {
            layoutDragView(DragEdge.Right, dragEdges.get(DragEdge.Right), surface);
        }
    }

    private void layoutDragView(DragEdge edge, View view, View surface) {
        if (view == null || view == surface) return;
        int width = view.getMeasuredWidth();
        int top = getPaddingTop();
        int left = edge == DragEdge.Left ? surface.getLeft() - width : surface.getRight();
        view.layout(left, top, left + width, top + view.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // Tells the listeners where the surface now is, and when it starts or ends opening or closing.
    private void dispatchSwipeEvents() {
        View surface = getSurfaceView();
        int distance = dragDistance(surfaceOffset >= 0 ? DragEdge.Left : DragEdge.Right);
        boolean open = surfaceOffset != 0 && Math.abs(surfaceOffset) == distance;
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (status == STATUS_CLOSED && surfaceOffset != 0) {
                listener.onStartOpen(this);
            } else if (status == STATUS_OPEN && !open) {
                listener.onStartClose(this);
            }
            listener.onUpdate(this, surfaceOffset, surface.getTop() - getPaddingTop());
            if (surfaceOffset == 0 && status != STATUS_CLOSED) {
                listener.onClose(this);
            } else if (open && status != STATUS_OPEN) {
                listener.onOpen(this);
            }
        }
        status = surfaceOffset == 0 ? STATUS_CLOSED : open ? STATUS_OPEN : STATUS_MIDDLE;
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView() || dragEdges.containsValue(child);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return Math.max(dragDistance(DragEdge.Left), dragDistance(DragEdge.Right));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == getSurfaceView()) {
                return getPaddingLeft() + clampOffset(left - getPaddingLeft());
            }
            // A drag view moves the surface with it, but only back and forth on its own side.
            int offset = clampOffset(surfaceOffset + dx);
            if (surfaceOffset > 0) offset = Math.max(0, offset);
            if (surfaceOffset < 0) offset = Math.min(0, offset);
            return child.getLeft() + offset - surfaceOffset;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            View surface = getSurfaceView();
            if (changedView != surface) {
                surface.offsetLeftAndRight(dx);
            }
            surfaceOffset = surface.getLeft() - getPaddingLeft();
            layoutDragViews();
            invalidate();
            dispatchSwipeEvents();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            // Opens on a fling towards the open side, or when let go past half way without a
            // fling back; closes otherwise.
            float minVelocity = dragHelper.getMinVelocity();
            int target = 0;
            if (surfaceOffset > 0) {
                int distance = dragDistance(DragEdge.Left);
                if (xvel > minVelocity || (xvel > -minVelocity && surfaceOffset > distance / 2)) {
                    target = distance;
                }
            } else if (surfaceOffset < 0) {
                int distance = dragDistance(DragEdge.Right);
                if (xvel < -minVelocity || (xvel < minVelocity && -surfaceOffset > distance / 2)) {
                    target = -distance;
                }
            }
            if (dragHelper.smoothSlideViewTo(getSurfaceView(), getPaddingLeft() + target, getPaddingTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    };
}
