/* Stand-in for the Google Cast API (a Cast device is not present here); only the members the player calls. */
package com.google.android.gms.cast;

public final class MediaLoadOptions {
    private boolean autoplay = true;
    private long playPosition;
    private long[] activeTrackIds;

    public boolean getAutoplay() { return autoplay; }
    public long getPlayPosition() { return playPosition; }
    public long[] getActiveTrackIds() { return activeTrackIds; }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) { options.autoplay = autoplay; return this; }
        public Builder setPlayPosition(long position) { options.playPosition = position; return this; }
        public Builder setActiveTrackIds(long[] ids) { options.activeTrackIds = ids; return this; }
        public MediaLoadOptions build() { return options; }
    }
}
