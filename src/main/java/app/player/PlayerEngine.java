/*
 * Operations that BasePlayer hands to the playback backend: loading items, prepare, play and stop,
 * seeking, muting, and reading position, duration, buffered position and tracks.
 */
package app.player;

import hr.cs.aviion.player.item.PlayerItem;
import hr.cs.aviion.player.track.PlayerAudioTrack;
import hr.cs.aviion.player.track.PlayerSubtitleTrack;

import java.util.ArrayList;

public interface PlayerEngine {
    void setSubtitleTrack(PlayerSubtitleTrack track);

    void setItem(PlayerItem item);

    ArrayList<PlayerSubtitleTrack> getSubtitleTracks();

    ArrayList<PlayerAudioTrack> getAudioTracks();

    void seekTo(long position);

    long getDuration();

    long getPosition();

    PlayerSubtitleTrack getSubtitleTrack();

    void prepare();

    void play();

    void stop();

    void setMuted(boolean mute);

    long getBufferedPosition();
}
