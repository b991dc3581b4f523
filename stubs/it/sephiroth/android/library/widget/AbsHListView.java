/*
 * Keeps a horizontal offset, clamped by scrollToOffset, which has the subclass re-lay its children
 * and then reports the visible range to the OnScrollListener. Drags, flings and smoothScrollBy all
 * move the list through that method. A fling or smooth scroll runs scrollStep on each animation
 * frame until the OverScroller finishes or the offset stops following it, and then reports the
 * idle state. A touch that never passes the slop becomes an item click on release.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Stands in for the HListView library's it.sephiroth.android.library.widget.AbsHListView: the
 * horizontal scrolling part of the list. Keeps the scroll offset, scrolls by drag, fling and
 * smoothScrollBy/smoothScrollToPosition, reports scroll state and visible range to its
 * OnScrollListener, turns taps into item clicks and draws the selector over the selected child.
 * The subclass lays the children out for the offset.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /** Layout parameters of the list's children. */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public interface OnScrollListener {

        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /** How far the content is scrolled to the left, 0..getMaxOffset(). */
    protected int offset;

    private OnScrollListener onScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean scrollingCacheEnabled = true;
    private boolean drawSelectorOnTop;
    private Drawable selector;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller == null) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int target = scroller.getCurrX();
            scrollToOffset(target);
            if (more && offset == target && !scroller.isFinished()) {
                postOnAnimation(this);
            } else {
                scroller.abortAnimation();
                scroller = null;
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        setClickable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
    }

    /** Largest scroll offset: the content width less the visible width (0 if it all fits). */
    protected abstract int getMaxOffset();

    /** Attaches and positions the children visible at the current offset. */
    protected abstract void layoutChildren();

    /** Content-coordinate left / right edge of a position (without the scroll offset). */
    protected abstract int getPositionLeft(int position);

    protected abstract int getPositionRight(int position);

    /** Whether the position can be clicked or selected. */
    protected abstract boolean isEnabledPosition(int position);

    protected abstract long getIdAtPosition(int position);

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
        invokeOnItemScrollListener();
    }

    /** Kept for the callers; this list always draws its children directly. */
    public void setScrollingCacheEnabled(boolean enabled) {
        scrollingCacheEnabled = enabled;
    }

    public void setDrawSelectorOnTop(boolean onTop) {
        drawSelectorOnTop = onTop;
    }

    public void setSelector(int resID) {
        setSelector(getContext().getResources().getDrawable(resID, getContext().getTheme()));
    }

    public void setSelector(Drawable sel) {
        if (selector != null) {
            selector.setCallback(null);
        }
        selector = sel;
        if (sel != null) {
            sel.setCallback(this);
        }
        invalidate();
    }

    /** Scrolls by distance pixels (positive: content moves left) over duration ms. */
    public void smoothScrollBy(int distance, int duration, boolean linear) {
        int count = getCount();
        if (distance == 0 || count == 0 || (distance < 0 && offset == 0)
                || (distance > 0 && offset >= getMaxOffset())) {
            stopScroll();
            return;
        }
        stopScroll();
        scroller = linear ? new OverScroller(getContext(), new LinearInterpolator()) : new OverScroller(getContext());
        scroller.startScroll(offset, 0, distance, 0, Math.max(duration, 0));
        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        postOnAnimation(scrollStep);
    }

    /** Scrolls just enough for the position to be wholly visible. */
    public void smoothScrollToPosition(final int position) {
        if (getWidth() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() != 0) {
                        smoothScrollToPosition(position);
                    }
                }
            });
            return;
        }
        if (position < 0 || position >= getCount()) {
            return;
        }
        int left = getPositionLeft(position) - offset;
        int right = getPositionRight(position) - offset;
        int distance = 0;
        if (left < getPaddingLeft()) {
            distance = left - getPaddingLeft();
        } else if (right > getWidth() - getPaddingRight()) {
            distance = Math.min(right - (getWidth() - getPaddingRight()), left - getPaddingLeft());
        }
        smoothScrollBy(distance, 250, false);
    }

    /** Moves to the given offset (clamped), re-lays the children and tells the scroll listener. */
    protected void scrollToOffset(int newOffset) {
        // The offset is clamped to 0..getMaxOffset(), so drags and flings stop hard at the ends
        // with no edge glow, unlike the library, which lets the list overscroll and draws edge
        // effects.
        newOffset = Math.max(0, Math.min(newOffset, getMaxOffset()));
        if (newOffset == offset) {
            return;
        }
        offset = newOffset;
        layoutChildren();
        invalidate();
        invokeOnItemScrollListener();
    }

    protected void invokeOnItemScrollListener() {
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, getFirstVisiblePosition(), getChildCount(), getCount());
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    private void stopScroll() {
        if (scroller != null) {
            removeCallbacks(scrollStep);
            scroller.abortAnimation();
            scroller = null;
        }
    }

    /** The position whose child spans x (list coordinates; any height of the list), or INVALID_POSITION. */
    public int pointToPosition(int x, int y) {
        // Only x is tested, so a point above or below a child still hits it; the library checks
        // each child's hit rectangle against both x and y.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return INVALID_POSITION;
    }

    // ------------------------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = scroller != null;
                if (dragging) {
                    stopScroll();
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                trackVelocity(ev);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                return dragging;
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return isClickable() || isLongClickable();
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                if (scroller != null) {
                    stopScroll();
                    startDrag(ev.getX());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    scrollToOffset(offset + Math.round(lastX - ev.getX()));
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = Math.round(velocityTracker.getXVelocity());
                    if (Math.abs(velocity) > minFlingVelocity && getMaxOffset() > 0) {
                        scroller = new OverScroller(getContext());
                        scroller.fling(offset, 0, -velocity, 0, 0, getMaxOffset(), 0, 0);
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        postOnAnimation(scrollStep);
                    } else {
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else {
                    // The click fires straight on release, with no pressed state, tap timeout or
                    // long press, unlike the library, which shows the press and supports long
                    // clicks.
                    int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (position != INVALID_POSITION && isEnabledPosition(position)) {
                        performItemClick(getChildAt(position - getFirstVisiblePosition()), position,
                                getIdAtPosition(position));
                    }
                }
                recycleVelocity();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                recycleVelocity();
                return true;
            default:
                return true;
        }
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // ------------------------------------------------------------------------------ drawing

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!drawSelectorOnTop) {
            drawSelector(canvas);
        }
        super.dispatchDraw(canvas);
        if (drawSelectorOnTop) {
            drawSelector(canvas);
        }
    }

    /** Draws the selector over the selected child while the list has the focus. */
    private void drawSelector(Canvas canvas) {
        int selected = getSelectedItemPosition();
        if (selector == null || selected == INVALID_POSITION || !hasFocus()) {
            return;
        }
        View child = getChildAt(selected - getFirstVisiblePosition());
        if (child == null) {
            return;
        }
        selector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        selector.setState(getDrawableState());
        selector.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == selector || super.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
