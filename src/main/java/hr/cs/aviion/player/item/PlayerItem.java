package hr.cs.aviion.player.item;

/**
 * What the player plays: the content's reference id, title, stream URL, type ("live", "radio",
 * "historicEPG", "nPVR", "startOver", "TVOD", "SVOD", "vodTrailer") and start position in seconds.
 */
public class PlayerItem {
    private String referenceId;
    private String title;
    private String url;
    private String type;
    /**
     * Seconds, while the player reports positions in milliseconds: 10 here starts playback at
     * 10000.
     */
    private int startPosition;

    /**
     * Returns the reference id set through setReferenceId.
     */
    public String getId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}
