/*
 * Flattens headers, adapter items and footers into one range of positions. When data has changed,
 * onMeasure fetches the views and records each position's left and right content edges. onLayout
 * applies any pending selection offset and clamps it, and layoutChildren attaches only the
 * positions that overlap the visible width. Touch clicks on item views, D-pad keys and focus all
 * select or click through isEnabledPosition.
 */
package it.sephiroth.android.library.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Stands in for the HListView library's it.sephiroth.android.library.widget.HListView: a list that
 * lays its header views, the adapter's item views and its footer views side by side from left to
 * right, with a divider of getDividerWidth pixels between them, and keeps a selected position
 * (D-pad left/right move it, centre/enter clicks it). Positions count the headers first, as in
 * ListView. Every item view is asked for once per data change and kept; only the visible ones
 * are attached as children, so getChildAt(i) is position getFirstVisiblePosition() + i.
 */
public class HListView extends AbsHListView {

    private static class FixedView {
        View view;
        Object data;
        boolean selectable;
    }

    private ListAdapter adapter;
    private final List<FixedView> headers = new ArrayList<FixedView>();
    private final List<FixedView> footers = new ArrayList<FixedView>();
    private View[] itemViews = new View[0];
    private int[] itemTypes = new int[0];
    private boolean dataChanged;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private Drawable divider;
    private int dividerWidth;
    private boolean headerDividersEnabled = true;
    private boolean footerDividersEnabled = true;
    private Drawable overscrollHeader;
    private Drawable overscrollFooter;

    /** Content-coordinate edges of every position, from the last measure. */
    private int[] lefts = new int[0];
    private int[] rights = new int[0];
    private int contentWidth;
    private int firstPosition;
    private int selectedPosition = INVALID_POSITION;
    private int pendingPosition = INVALID_POSITION;
    private int pendingLeft;
    private boolean inLayout;

    private final View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = positionOfView(v);
            if (position != INVALID_POSITION && isEnabledPosition(position)) {
                performItemClick(v, position, getIdAtPosition(position));
            }
        }
    };

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ------------------------------------------------------------------------ adapter, items

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        itemViews = new View[0];
        itemTypes = new int[0];
        removeAllViewsInLayout();
        offset = 0;
        setSelectedPosition(INVALID_POSITION);
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        headers.add(fixedView(v, data, isSelectable));
        dataChanged = true;
        requestLayout();
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        footers.add(fixedView(v, data, isSelectable));
        dataChanged = true;
        requestLayout();
    }

    private static FixedView fixedView(View v, Object data, boolean isSelectable) {
        FixedView f = new FixedView();
        f.view = v;
        f.data = data;
        f.selectable = isSelectable;
        return f;
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public int getCount() {
        return headers.size() + itemCount() + footers.size();
    }

    @Override
    public Object getItemAtPosition(int position) {
        int h = headers.size();
        int n = itemCount();
        if (position < 0 || position >= getCount()) {
            return null;
        }
        if (position < h) {
            return headers.get(position).data;
        }
        if (position < h + n) {
            return adapter.getItem(position - h);
        }
        return footers.get(position - h - n).data;
    }

    @Override
    protected long getIdAtPosition(int position) {
        int h = headers.size();
        return position >= h && position < h + itemCount() ? adapter.getItemId(position - h) : -1;
    }

    @Override
    protected boolean isEnabledPosition(int position) {
        int h = headers.size();
        int n = itemCount();
        if (position < 0 || position >= getCount()) {
            return false;
        }
        if (position < h) {
            return headers.get(position).selectable;
        }
        if (position < h + n) {
            return adapter.isEnabled(position - h);
        }
        return footers.get(position - h - n).selectable;
    }

    /** The view shown for a position (null if out of range or not fetched yet). */
    private View viewAt(int position) {
        int h = headers.size();
        if (position < 0 || position >= h + itemViews.length + footers.size()) {
            return null;
        }
        if (position < h) {
            return headers.get(position).view;
        }
        if (position < h + itemViews.length) {
            return itemViews[position - h];
        }
        return footers.get(position - h - itemViews.length).view;
    }

    private int positionOfView(View v) {
        for (int p = 0; p < headers.size() + itemViews.length + footers.size(); p++) {
            if (viewAt(p) == v) {
                return p;
            }
        }
        return INVALID_POSITION;
    }

    /** Asks the adapter for every item view, giving each position its old view back to reuse. */
    private void refreshItems() {
        dataChanged = false;
        int n = itemCount();
        View[] views = new View[n];
        int[] types = new int[n];
        for (int i = 0; i < n; i++) {
            types[i] = adapter.getItemViewType(i);
            View convert = i < itemViews.length && itemTypes[i] == types[i] ? itemViews[i] : null;
            View v = adapter.getView(i, convert, this);
            if (v.getLayoutParams() == null) {
                v.setLayoutParams(generateDefaultLayoutParams());
            }
            // The library never sets click listeners on its children and gets item clicks only
            // from its own touch handling. This stub also gives each item view that has no
            // listener one, so an item click can arrive from either path.
            if (!v.hasOnClickListeners()) {
                v.setOnClickListener(itemClick);
            }
            views[i] = v;
        }
        itemViews = views;
        itemTypes = types;
        int count = getCount();
        if (selectedPosition >= count) {
            setSelectedPosition(INVALID_POSITION);
        }
    }

    // ------------------------------------------------------------------------ measure, layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            refreshItems();
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int padV = getPaddingTop() + getPaddingBottom();
        int count = getCount();

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Unless the height is EXACTLY, it becomes the tallest item plus padding. The library
            // instead measures only its first child when the height is unspecified, and keeps the
            // given size when it is AT_MOST.
            int avail = heightMode == MeasureSpec.AT_MOST ? Math.max(0, heightSize - padV) : -1;
            int max = 0;
            for (int p = 0; p < count; p++) {
                View v = viewAt(p);
                if (v != null && v.getVisibility() != GONE) {
                    measureItem(v, avail, false);
                    max = Math.max(max, v.getMeasuredHeight());
                }
            }
            height = max + padV;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        int x = getPaddingLeft();
        lefts = new int[count];
        rights = new int[count];
        for (int p = 0; p < count; p++) {
            View v = viewAt(p);
            lefts[p] = x;
            if (v != null && v.getVisibility() != GONE) {
                measureItem(v, Math.max(0, height - padV), true);
                x += v.getMeasuredWidth();
            }
            rights[p] = x;
            if (p < count - 1) {
                x += dividerWidth;
            }
        }
        contentWidth = x + getPaddingRight();

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(contentWidth, widthSize);
        } else {
            // An unbounded width takes the whole content width here, while the library's
            // ListView-style measure uses only the first child along an unspecified scrolling
            // axis.
            width = contentWidth;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * As ListView does across its scrolling axis: a fixed width is kept, any other width is the
     * view's own. availHeight -1: unbounded; exactHeight: the list's height is final.
     */
    private void measureItem(View v, int availHeight, boolean exactHeight) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            v.setLayoutParams(lp);
        }
        int widthSpec;
        if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (availHeight < 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT && exactHeight) {
            heightSpec = MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST);
        }
        v.measure(widthSpec, heightSpec);
    }

    @Override
    protected int getMaxOffset() {
        return Math.max(0, contentWidth - getWidth());
    }

    @Override
    protected int getPositionLeft(int position) {
        return lefts[position];
    }

    @Override
    protected int getPositionRight(int position) {
        return rights[position];
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pendingPosition != INVALID_POSITION && pendingPosition < lefts.length) {
            offset = lefts[pendingPosition] - getPaddingLeft() - pendingLeft;
        }
        pendingPosition = INVALID_POSITION;
        offset = Math.max(0, Math.min(offset, getMaxOffset()));
        inLayout = true;
        layoutChildren();
        inLayout = false;
        invokeOnItemScrollListener();
    }

    @Override
    protected void layoutChildren() {
        int count = Math.min(getCount(), lefts.length);
        int width = getWidth();
        int first = -1;
        int last = -2;
        for (int p = 0; p < count; p++) {
            int left = lefts[p] - offset;
            int right = rights[p] - offset;
            if (viewAt(p) != null && (right > left ? right > 0 && left < width : left >= 0 && left <= width)) {
                if (first < 0) {
                    first = p;
                }
                last = p;
            }
        }
        // Detach what is not shown any more (or no longer the view of its position).
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int p = positionOfView(child);
            if (p < first || p > last) {
                removeViewInLayout(child);
            }
        }
        int top = getPaddingTop();
        boolean resized = false;
        for (int p = Math.max(first, 0), index = 0; p <= last; p++, index++) {
            View v = viewAt(p);
            if (!inLayout && v.isLayoutRequested()) {
                // Changed while off screen: measure again; a new width moves the others.
                int oldWidth = v.getMeasuredWidth();
                measureItem(v, Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), true);
                resized |= v.getMeasuredWidth() != oldWidth;
            }
            if (v.getParent() != this) {
                addViewInLayout(v, index, v.getLayoutParams(), true);
            } else if (indexOfChild(v) != index) {
                removeViewInLayout(v);
                addViewInLayout(v, index, v.getLayoutParams(), true);
            }
            v.layout(lefts[p] - offset, top, lefts[p] - offset + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        }
        firstPosition = Math.max(first, 0);
        invalidate();
        if (resized) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    // -------------------------------------------------------------------------- selection

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    private void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        invalidate();
        View child = position == INVALID_POSITION ? null : viewAt(position);
        fireSelectionChanged(child, position, position == INVALID_POSITION ? -1 : getIdAtPosition(position));
    }

    /** Selects the first enabled position from this one on (none: keeps the selection). */
    private void selectFrom(int position) {
        int p = isEnabledPosition(position) ? position : nextEnabled(position, 1);
        if (p != INVALID_POSITION) {
            setSelectedPosition(p);
        }
    }

    /** Selects the position and scrolls it to x pixels from the left padding edge. */
    public void setSelectionFromLeft(int position, int x) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        selectFrom(position);
        if (!dataChanged && position < lefts.length && getWidth() > 0) {
            scrollToOffset(lefts[position] - getPaddingLeft() - x);
        } else {
            pendingPosition = position;
            pendingLeft = x;
            requestLayout();
        }
    }

    /** Selects the position and scrolls just enough to show it whole. */
    public void setSelectionInt(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        selectFrom(position);
        if (!dataChanged && position < lefts.length && getWidth() > 0) {
            int left = lefts[position] - offset;
            int right = rights[position] - offset;
            if (left < getPaddingLeft()) {
                scrollToOffset(lefts[position] - getPaddingLeft());
            } else if (right > getWidth() - getPaddingRight()) {   // a wider item keeps its left edge shown
                scrollToOffset(Math.min(rights[position] - getWidth() + getPaddingRight(), lefts[position] - getPaddingLeft()));
            }
        } else {
            pendingPosition = position;
            pendingLeft = 0;
            requestLayout();
        }
    }

    /** Selects the first position after the header views, shown at the left edge. */
    public void setSelectionAfterHeaderView() {
        int h = headers.size();
        if (h > 0 && itemCount() > 0) {
            setSelectionFromLeft(h, 0);
        } else if (getCount() > 0) {
            setSelectionFromLeft(0, 0);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && selectedPosition == INVALID_POSITION) {
            int p = nextEnabled(-1, 1);
            if (p != INVALID_POSITION) {
                setSelectionInt(p);
            }
        }
        invalidate();
    }

    private int nextEnabled(int from, int step) {
        for (int p = from + step; p >= 0 && p < getCount(); p += step) {
            if (isEnabledPosition(p)) {
                return p;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                int p = nextEnabled(selectedPosition, keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
                if (p != INVALID_POSITION) {
                    setSelectionInt(p);
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (selectedPosition != INVALID_POSITION && isEnabledPosition(selectedPosition)) {
                    performItemClick(viewAt(selectedPosition), selectedPosition, getIdAtPosition(selectedPosition));
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---------------------------------------------------------------------------- dividers

    public void setDivider(Drawable d) {
        divider = d;
        dividerWidth = d == null ? 0 : Math.max(0, d.getIntrinsicWidth());
        requestLayout();
        invalidate();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
        invalidate();
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        headerDividersEnabled = enabled;
        invalidate();
    }

    public void setFooterDividersEnabled(boolean enabled) {
        footerDividersEnabled = enabled;
        invalidate();
    }

    /** Drawn in the empty space left of the first position when it is shown. */
    public void setOverscrollHeader(Drawable header) {
        overscrollHeader = header;
        invalidate();
    }

    /** Drawn in the empty space right of the last position when it is shown. */
    public void setOverscrollFooter(Drawable footer) {
        overscrollFooter = footer;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = getCount();
        int h = headers.size();
        int footerStart = h + itemCount();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int childCount = getChildCount();
        if (divider != null && dividerWidth > 0) {
            for (int i = 0; i < childCount; i++) {
                int p = firstPosition + i;
                if (p >= count - 1 || (p < h && !headerDividersEnabled)
                        || (p + 1 >= footerStart && !footerDividersEnabled)) {
                    continue;
                }
                int left = getChildAt(i).getRight();
                divider.setBounds(left, top, left + dividerWidth, bottom);
                divider.draw(canvas);
            }
        }
        if (childCount > 0) {
            if (overscrollHeader != null && firstPosition == 0 && getChildAt(0).getLeft() > 0) {
                overscrollHeader.setBounds(0, top, getChildAt(0).getLeft(), bottom);
                overscrollHeader.draw(canvas);
            }
            View last = getChildAt(childCount - 1);
            if (overscrollFooter != null && firstPosition + childCount == count && last.getRight() < getWidth()) {
                overscrollFooter.setBounds(last.getRight(), top, getWidth(), bottom);
                overscrollFooter.draw(canvas);
            }
        }
        super.dispatchDraw(canvas);
    }
}
