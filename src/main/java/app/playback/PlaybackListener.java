/*
 * Receives a PlayerItem once PlaybackTask has cleared it for playback.
 */
package app.playback;

import hr.cs.aviion.player.item.PlayerItem;

public interface PlaybackListener {
    void onPlayItemReady(PlayerItem playerItem);
}
