package com.telvanex.voplayer;

/**
 * A side-loaded subtitle file: where it is, its language and its display name.
 */
public class ExternalTrack {
    /**
     * All three are set once at construction; nothing here checks them for null or emptiness.
     */
    private final String contentId;
    private final String language;
    private final String name;

    public ExternalTrack(String contentId, String language, String name) {
        this.contentId = contentId;
        this.language = language;
        this.name = name;
    }

    public String contentId() {
        return contentId;
    }

    public String language() {
        return language;
    }

    public String name() {
        return name;
    }
}
