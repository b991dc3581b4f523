/*
 * Holds subtitle track metadata passed to a constructor and returns it through getters,
 * substituting "default" when the label or language is null.
 */
package com.telvanex.voplayer;

/**
 * Keeps label, language, index and subtitle type; the default flag and accessibility flags given
 * to either constructor are not stored.
 */
public class VOSubtitleTrack {
    /**
     * These field initializers are overwritten by either constructor.
     */
    private String label = null;
    private String language = null;
    private int trackIndex = 0;
    private int subtitleType = 0;

    public VOSubtitleTrack(String label, String language, int trackIndex, boolean isDefault, int subtitleType) {
        this.label = label;
        this.language = language;
        this.trackIndex = trackIndex;
        this.subtitleType = subtitleType;
    }

    public VOSubtitleTrack(String label, String language, int trackIndex, boolean isDefault, int subtitleType, boolean dimBg, boolean isForced, boolean isHearingImpaired) {
        this.label = label;
        this.language = language;
        this.trackIndex = trackIndex;
        this.subtitleType = subtitleType;
    }


    public String getLanguage() {
        // A null language yields the string "default", so callers always receive a non-null value;
        // getLabel below does the same for the label.
        return this.language != null ? this.language : "default";
    }

    public String getLabel() {
        return this.label != null ? this.label : "default";
    }

    public int getTrackIndex() {
        return this.trackIndex;
    }

    public int getSubtitleType() {
        return this.subtitleType;
    }
}
