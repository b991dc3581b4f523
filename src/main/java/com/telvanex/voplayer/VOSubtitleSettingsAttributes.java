package com.telvanex.voplayer;

/**
 * Placement of a subtitle cue, filled in by the engine: WebVTT cue alignment, position and size (in
 * percent), snap-to-lines and line, the bitmap bounds of image subtitles and the region bounds.
 */
public class VOSubtitleSettingsAttributes {
    /**
     * Nothing in this class writes these fields; they stay zero or false until the engine fills
     * them in.
     */
    private int alignment;
    private int position;
    private int size;
    private boolean cueSettings;
    private int regionSettings;
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * The region bounds are separate from the bitmap bounds above.
     */
    private int regionLeft;
    private int regionTop;
    private int regionRight;
    private int regionBottom;

    /**
     * 0 and 3 align left, 2 and 4 align right, any other value centres.
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Position and size are percentages, as in WebVTT cue settings.
     */
    public int getPosition() {
        return position;
    }

    public int getSize() {
        return size;
    }

    /**
     * The cue's snap-to-lines setting.
     */
    public boolean getCueSettings() {
        return cueSettings;
    }

    /**
     * The cue's line.
     */
    public int getRegionSettings() {
        return regionSettings;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRegionLeft() {
        return regionLeft;
    }

    public int getRegionTop() {
        return regionTop;
    }

    public int getRegionRight() {
        return regionRight;
    }

    public int getRegionBottom() {
        return regionBottom;
    }
}
