/*
 * Holds the views of the audio and subtitle dialog that a concrete binding hands over at
 * construction. For audio it keeps a title text and a list inside a wrapper, for subtitles the
 * same trio, and it also keeps the root. Every field is final and set once, so each one points at
 * the same view for the binding's whole lifetime.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractAudioSubtitleBinding extends ViewDataBinding {
    public final TextView audioTitle;
    public final ListView audioList;
    public final LinearLayout audioListWrapper;
    public final LinearLayout rootLayout;
    public final TextView subtitleTitle;
    public final ListView subtitleList;
    public final LinearLayout subtitleListWrapper;

    protected AbstractAudioSubtitleBinding(Object bindingComponent, View view, int localFieldCount, TextView audioTitle, ListView audioList, LinearLayout audioListWrapper, LinearLayout rootLayout, TextView subtitleTitle, ListView subtitleList, LinearLayout subtitleListWrapper) {
        super(bindingComponent, view, localFieldCount);
        this.audioTitle = audioTitle;
        this.audioList = audioList;
        this.audioListWrapper = audioListWrapper;
        this.rootLayout = rootLayout;
        this.subtitleTitle = subtitleTitle;
        this.subtitleList = subtitleList;
        this.subtitleListWrapper = subtitleListWrapper;
    }
}
