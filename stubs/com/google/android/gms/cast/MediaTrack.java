/* Stand-in for the Google Cast API (a Cast device is not present here); only the members the player calls. */
package com.google.android.gms.cast;

public final class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int SUBTYPE_SUBTITLES = 1;

    private final long id;
    private final int type;
    private int subtype;
    /**
     * The content id is stored but cannot be read back in this stub, unlike the Cast MediaTrack,
     * which has getContentId.
     */
    private String contentId;
    private String contentType;
    private String language;
    private String name;

    private MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() { return id; }
    public int getType() { return type; }
    public int getSubtype() { return subtype; }
    public String getContentType() { return contentType; }
    public String getLanguage() { return language; }
    public String getName() { return name; }

    public static class Builder {
        private final MediaTrack track;

        public Builder(long id, int type) {
            track = new MediaTrack(id, type);
        }

        public Builder setSubtype(int subtype) { track.subtype = subtype; return this; }
        public Builder setContentId(String contentId) { track.contentId = contentId; return this; }
        public Builder setContentType(String contentType) { track.contentType = contentType; return this; }
        public Builder setLanguage(String language) { track.language = language; return this; }
        public Builder setName(String name) { track.name = name; return this; }
        public MediaTrack build() { return track; }
    }
}
