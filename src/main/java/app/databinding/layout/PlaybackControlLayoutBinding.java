/*
 * Binds the playback controls layout and writes an icon placeholder into each of its five icon
 * buttons. The public constructor maps the inflated tree into a fifteen-entry array. The private
 * one passes the entries to the base class by index, clears the tags of the tagged views, stores
 * this binding on the root and calls invalidateAll. The requested rebind then runs
 * executeBindings, which applies the icon texts only when invalidateAll's dirty bit is present.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.iconify.FontAwesomeUtils;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.valbenor.android.vip.R;

public class PlaybackControlLayoutBinding extends AbstractPlaybackControlBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private final RelativeLayout rootLayout;
    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Indices 0 to 5 go to the root and the five icon buttons, which are located by their
        // tags. The views located by id therefore start at 6, and the highest of them, 14, sets
        // the array length to 15.
        sparseIntArray.put(R.id.playback_controls, 6);
        sViewsWithIds.put(R.id.extra_controller_layout, 7);
        sViewsWithIds.put(R.id.controller_layout, 8);
        sViewsWithIds.put(R.id.seekLayout, 9);
        sViewsWithIds.put(R.id.currenttime, 10);
        sViewsWithIds.put(R.id.seekbar, 11);
        sViewsWithIds.put(R.id.duration, 12);
        sViewsWithIds.put(R.id.open_channel_list_button, 13);
        sViewsWithIds.put(R.id.image_view_open_epg_arrow, 14);
    }

    public PlaybackControlLayoutBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 15, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Bit 1 is set only by invalidateAll or by the -1 start value. The icon texts are
        // therefore written once after construction and again only after another invalidateAll.
        if ((dirtyFlags & 1) != 0) {
            // Each text is a "{key}" string from FontAwesomeUtils, which IconButton expands into a
            // glyph. The glyphs depend on the FontAwesome module having been registered with
            // Iconify, as FontAwesomeUtils.initialize does.
            TextViewBindingAdapter.setText(this.subtitlesButton, FontAwesomeUtils.toIconString(FontAwesomeIcons.fa_commenting));
            TextViewBindingAdapter.setText(this.closeButton, FontAwesomeUtils.toIconString(FontAwesomeIcons.fa_remove));
            TextViewBindingAdapter.setText(this.playButton, FontAwesomeUtils.toIconString(FontAwesomeIcons.fa_play));
            TextViewBindingAdapter.setText(this.rewindButton, FontAwesomeUtils.toIconString(FontAwesomeIcons.fa_backward));
            TextViewBindingAdapter.setText(this.fastForwardButton, FontAwesomeUtils.toIconString(FontAwesomeIcons.fa_forward));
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

    private PlaybackControlLayoutBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Argument order follows the base constructor, not the array. bindings[5] is the subtitles
        // button, 1 is close, 3 is play, 2 is rewind and 4 is fast forward, so these indices must
        // stay in step with those mapBindings assigns.
        super(bindingComponent, view, 0, (IconButton) bindings[5], (IconButton) bindings[1], (LinearLayout) bindings[8], (TextView) bindings[10], (TextView) bindings[12], (LinearLayout) bindings[7], (ImageView) bindings[14], (FrameLayout) bindings[13], (IconButton) bindings[3], (RelativeLayout) bindings[6], (LinearLayout) bindings[9], (SeekBar) bindings[11], (IconButton) bindings[2], (IconButton) bindings[4]);
        this.mDirtyFlags = -1;
        this.subtitlesButton.setTag((Object) null);
        this.closeButton.setTag((Object) null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag((Object) null);
        this.playButton.setTag((Object) null);
        this.rewindButton.setTag((Object) null);
        this.fastForwardButton.setTag((Object) null);
        setRootTag(view);
        invalidateAll();
    }
}
