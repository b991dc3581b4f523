/*
 * Receives state names and progress ticks; BasePlayer posts the ticks on the main thread.
 */
package app.player;

public interface PlayerListener {

    void onStateChanged(String state);

    void onProgress(long position, long duration, long buffered);
}
