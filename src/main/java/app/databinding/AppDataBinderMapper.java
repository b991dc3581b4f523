/*
 * Turns an inflated layout's root view into the matching binding object for the three layouts of
 * this package, and turns a layout tag back into its resource id. The static table gives each
 * layout a small index. getDataBinder looks that index up, then checks the root view's tag against
 * the expected "layout/<name>_0" string before it constructs the binding. Layouts outside the
 * table yield null or 0, which leaves them to the mappers returned by collectDependencies.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import app.databinding.layout.AudioListItemBinding;
import app.databinding.layout.AudioSubtitleDialogBinding;
import app.databinding.layout.PlaybackControlLayoutBinding;

import com.valbenor.android.vip.R;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
    // Maps each layout resource to the index of the binding class that inflates it
    private static final SparseIntArray layoutIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray(3);
        layoutIds = sparseIntArray;
        sparseIntArray.put(R.layout.audio_list_item, 1);
        layoutIds.put(R.layout.audio_subtitle_dialog, 2);
        layoutIds.put(R.layout.playback_control_layout, 3);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a key it does not hold, and the table's indices start
        // at 1, so 0 means the layout is not one of ours. For example,
        // R.layout.audio_subtitle_dialog gives 2, while an unrelated layout gives 0 and the method
        // returns null.
        int bindingIndex = layoutIds.get(layoutId);
        if (bindingIndex <= 0) {
            return null;
        }
        // The tag must equal the expected string exactly: for index 2, a root tagged
        // "layout/audio_subtitle_dialog_0" yields an AudioSubtitleDialogBinding, and any other
        // string throws.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        } else if (bindingIndex == 1) {
            if ("layout/audio_list_item_0".equals(tag)) {
                return new AudioListItemBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for audio_list_item is invalid. Received: " + tag);
        } else if (bindingIndex == 2) {
            if ("layout/audio_subtitle_dialog_0".equals(tag)) {
                return new AudioSubtitleDialogBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for audio_subtitle_dialog is invalid. Received: " + tag);
        } else if (bindingIndex != 3) {
            return null;
        } else {
            if ("layout/playback_control_layout_0".equals(tag)) {
                return new PlaybackControlLayoutBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for playback_control_layout is invalid. Received: " + tag);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    /**
     * The reverse of the tag check above: "layout/<name>_0" gives the layout resource, 0 when it
     * is not one of ours.
     */
    @Override
    public int getLayoutId(String tag) {
        if ("layout/audio_list_item_0".equals(tag)) {
            return R.layout.audio_list_item;
        } else if ("layout/audio_subtitle_dialog_0".equals(tag)) {
            return R.layout.audio_subtitle_dialog;
        } else if ("layout/playback_control_layout_0".equals(tag)) {
            return R.layout.playback_control_layout;
        }
        return 0;
    }

    /**
     * No layout declares variables, so the only binding id is 0, "_all".
     */
    @Override
    public String convertBrIdToString(int brId) {
        return brId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Adds the data binding library's base-adapters mapper as the single dependency, so the
        // layouts and binding ids it knows are resolved there rather than here.
        ArrayList<DataBinderMapper> mappers = new ArrayList<>(1);
        mappers.add(new DataBinderMapperImpl());
        return mappers;
    }
}
