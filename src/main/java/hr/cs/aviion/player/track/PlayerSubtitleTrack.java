package hr.cs.aviion.player.track;

/**
 * A subtitle track of the playing stream; the index is the engine's track index as text. A track
 * with no language stands for "subtitles off".
 */
public class PlayerSubtitleTrack {
    private String label;
    private String language;
    /**
     * All fields stay null until set. A new track with nothing set therefore has no language and
     * turns subtitles off.
     */
    private String index;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
