/*
 * Ready callback that VOPlayerView passes to its fragment when attaching it.
 */
package app.player;

public interface PlayerStateCallback {
    void onReady();
}
