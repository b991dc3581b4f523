package com.telvanex.voplayer;

/**
 * Keeps only label, language and index; the default flag, subtitle type and accessibility flags
 * given to either constructor are not stored.
 */
public class VOSubtitleTrack {
    private String label = null;
    private String language = null;
    private int trackIndex = 0;

    public VOSubtitleTrack(String label, String language, int trackIndex, boolean isDefault, int subtitleType) {
        this.label = label;
        this.language = language;
        this.trackIndex = trackIndex;
    }

    public VOSubtitleTrack(String label, String language, int trackIndex, boolean isDefault, int subtitleType, boolean dimBg, boolean isForced, boolean isHearingImpaired) {
        this.label = label;
        this.language = language;
        this.trackIndex = trackIndex;
    }


    /**
     * A missing language is reported as "default", never null.
     */
    public String getLanguage() {
        return this.language != null ? this.language : "default";
    }

    /**
     * A missing label is reported as "default", never null.
     */
    public String getLabel() {
        return this.label != null ? this.label : "default";
    }

    public int getTrackIndex() {
        return this.trackIndex;
    }
}
