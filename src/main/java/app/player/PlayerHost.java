/*
 * Abstract host that BasePlayer notifies from its constructor and VOPlayerView passes to its
 * fragment.
 */
package app.player;

import hr.cs.aviion.player.item.PlayerItem;

public abstract class PlayerHost {

    public abstract void onReady();

    public abstract void onPlayerAttached(BasePlayer player);

    public abstract boolean canPlayItem(PlayerItem item);
}
