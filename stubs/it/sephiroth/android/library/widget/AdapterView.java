package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Stands in for the HListView library's it.sephiroth.android.library.widget.AdapterView: a
 * ViewGroup showing an Adapter's items, with the item click and selection listener types its
 * callers implement (positions count the header views too).
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** Number of positions, header and footer views included. */
    public abstract int getCount();

    /** The data of the position: the adapter's item, or the data given with a header/footer view. */
    public abstract Object getItemAtPosition(int position);

    public abstract int getSelectedItemPosition();

    public abstract int getFirstVisiblePosition();

    public abstract int getLastVisiblePosition();

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Calls the item click listener, if any; true if there was one. */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /** Tells the selection listener about a new selection (INVALID_POSITION: nothing selected). */
    protected void fireSelectionChanged(View view, int position, long id) {
        // The listener is called at once, even during layout, where the library's AdapterView
        // posts the notice to run after layout.
        if (onItemSelectedListener == null) {
            return;
        }
        if (position == INVALID_POSITION) {
            onItemSelectedListener.onNothingSelected(this);
        } else {
            onItemSelectedListener.onItemSelected(this, view, position, id);
        }
    }
}
