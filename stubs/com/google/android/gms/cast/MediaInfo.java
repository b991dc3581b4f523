/* Stand-in for the Google Cast API (a Cast device is not present here); only the members the player calls. */
package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.List;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    /**
     * The stream type, content type and metadata are stored but cannot be read back in this stub,
     * unlike the Cast MediaInfo, which has a getter for each.
     */
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks;
    private JSONObject customData;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() { return contentId; }
    public List<MediaTrack> getMediaTracks() { return mediaTracks; }
    public JSONObject getCustomData() { return customData; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) { info.streamType = streamType; return this; }
        public Builder setContentType(String contentType) { info.contentType = contentType; return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }
        public Builder setMediaTracks(List<MediaTrack> tracks) { info.mediaTracks = tracks; return this; }
        public Builder setCustomData(JSONObject customData) { info.customData = customData; return this; }
        public MediaInfo build() { return info; }
    }
}
