/* Stand-in for the Google Cast API (a Cast device is not present here); only the members the player calls. */
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;

/**
 * Keeps the loaded media, its active tracks and a play clock, as the receiver would report them.
 */
public class RemoteMediaClient {
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private boolean playing;
    private long position;
    private long playStartedAt;

    public interface MediaChannelResult {
    }

    public MediaInfo getMediaInfo() { return mediaInfo; }
    public MediaStatus getMediaStatus() { return mediaStatus; }
    public boolean hasMediaSession() { return mediaInfo != null; }
    public boolean isPlaying() { return mediaInfo != null && playing; }
    public boolean isPaused() { return mediaInfo != null && !playing; }

    /**
     * In this stub, loading takes effect at once and returns nothing, while the Cast client sends
     * the request to the receiver and returns a PendingResult.
     */
    public void load(MediaInfo info, MediaLoadOptions options) {
        mediaInfo = info;
        mediaStatus = new MediaStatus(options.getActiveTrackIds());
        position = options.getPlayPosition();
        playing = options.getAutoplay();
        playStartedAt = SystemClock.elapsedRealtime();
    }

    public long getApproximateStreamPosition() {
        return playing ? position + SystemClock.elapsedRealtime() - playStartedAt : position;
    }

    public void seek(long positionMs) {
        position = positionMs;
        playStartedAt = SystemClock.elapsedRealtime();
    }

    public void play() {
        if (mediaInfo != null && !playing) {
            playStartedAt = SystemClock.elapsedRealtime();
            playing = true;
        }
    }

    public void pause() {
        if (playing) {
            position = getApproximateStreamPosition();
            playing = false;
        }
    }

    public void stop() {
        mediaInfo = null;
        mediaStatus = null;
        playing = false;
        position = 0;
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        MediaChannelResult result = null;
        if (mediaInfo != null) {
            mediaStatus = new MediaStatus(trackIds);
            result = new MediaChannelResult() {
            };
        }
        // With no media loaded, the callback gets null here rather than a result.
        return new PendingResult<MediaChannelResult>(result);
    }
}
