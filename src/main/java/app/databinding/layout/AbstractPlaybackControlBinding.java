/*
 * Holds the views of the playback controls for a concrete binding. These are icon buttons for
 * play, rewind, fast forward, subtitles and close, the seek row with its current and total time
 * texts, the controller containers and the channel list button. The subclass passes all of them in
 * one constructor call, after which each field is fixed.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.joanzapata.iconify.widget.IconButton;

public abstract class AbstractPlaybackControlBinding extends ViewDataBinding {
    public final IconButton closeButton;
    public final LinearLayout controllerLayout;
    public final TextView currentTimeText;
    public final TextView durationText;
    public final LinearLayout extraControllerLayout;
    public final IconButton fastForwardButton;
    public final FrameLayout openChannelListButton;
    public final IconButton playButton;
    public final RelativeLayout playbackControls;
    public final IconButton rewindButton;
    public final SeekBar seekBar;
    public final LinearLayout seekLayout;
    public final IconButton subtitlesButton;

    /**
     * Arguments arrive in a different order from the field declarations, so callers must match
     * them by name and type. Swapping two IconButton arguments still compiles but wires the wrong
     * button.
     */
    protected AbstractPlaybackControlBinding(Object bindingComponent, View view, int localFieldCount, IconButton subtitlesButton, IconButton closeButton, LinearLayout controllerLayout, TextView currentTimeText, TextView durationText, LinearLayout extraControllerLayout, ImageView openEpgArrowImage, FrameLayout openChannelListButton, IconButton playButton, RelativeLayout playbackControls, LinearLayout seekLayout, SeekBar seekBar, IconButton rewindButton, IconButton fastForwardButton) {
        super(bindingComponent, view, localFieldCount);
        this.subtitlesButton = subtitlesButton;
        this.closeButton = closeButton;
        this.controllerLayout = controllerLayout;
        this.currentTimeText = currentTimeText;
        this.durationText = durationText;
        this.extraControllerLayout = extraControllerLayout;
        this.openChannelListButton = openChannelListButton;
        this.playButton = playButton;
        this.playbackControls = playbackControls;
        this.seekLayout = seekLayout;
        this.seekBar = seekBar;
        this.rewindButton = rewindButton;
        this.fastForwardButton = fastForwardButton;
    }
}
