/*
 * Binds the audio and subtitle dialog and fills its two heading texts with translated strings.
 * Construction maps the view tree into a seven-entry array, hands the views to the base class,
 * stores this binding on the root and calls invalidateAll. The rebind that invalidateAll requests
 * later runs executeBindings. No variables are bound, so the headings are written whenever
 * invalidateAll has set the dirty bit.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.ui.Localizer;

import com.valbenor.android.vip.R;

public class AudioSubtitleDialogBinding extends AbstractAudioSubtitleBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Indices 0 to 2 go to the root and the two title texts, which are located by their tags.
        // The wrappers and lists, located by id, take 3 to 6, so the array needs 7 slots.
        sparseIntArray.put(R.id.audio_list_wrapper, 3);
        sViewsWithIds.put(R.id.audio_list_view, 4);
        sViewsWithIds.put(R.id.subtitle_list_wrapper, 5);
        sViewsWithIds.put(R.id.subtitle_list_view, 6);
    }

    public AudioSubtitleDialogBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are read and cleared together under the lock. An invalidateAll from another
            // thread during the view updates below then leaves its bit set for the next pass
            // instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Right after construction the flags hold 1, so this pass sets both titles and leaves 0. A
        // second pass does nothing until invalidateAll runs again.
        if ((dirtyFlags & 1) != 0) {
            TextViewBindingAdapter.setText(this.audioTitle, Localizer.translate("player.languages.audio"));
            TextViewBindingAdapter.setText(this.subtitleTitle, Localizer.translate("player.languages.subtitles"));
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so there is nothing to set.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    private AudioSubtitleDialogBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (TextView) bindings[1], (ListView) bindings[4], (LinearLayout) bindings[3], (LinearLayout) bindings[0], (TextView) bindings[2], (ListView) bindings[6], (LinearLayout) bindings[5]);
        this.mDirtyFlags = -1;
        this.audioTitle.setTag((Object) null);
        this.rootLayout.setTag((Object) null);
        this.subtitleTitle.setTag((Object) null);
        setRootTag(view);
        invalidateAll();
    }
}
