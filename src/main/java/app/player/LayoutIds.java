package app.player;

import com.valbenor.android.vip.R;

/**
 * Layouts the player inflates.
 */
public final class LayoutIds {
    /**
     * Same value as R.layout.vo_player_fragment, under the player's own package.
     */
    public static final int vo_player_fragment = R.layout.vo_player_fragment;
}
