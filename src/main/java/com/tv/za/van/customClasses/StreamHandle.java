/*
 * Starts playback by building a PlaybackTask from the PlayerItem and Activity and calling execute
 * on it; startLive and startVod run identical code.
 */
package com.tv.za.van.customClasses;

import android.app.Activity;

import app.playback.PlaybackTask;

import hr.cs.aviion.player.item.PlayerItem;

public class StreamHandle {

    public static void startLive(PlayerItem item, Activity activity) {
        new PlaybackTask(item, activity).execute();
    }

    public static void startVod(PlayerItem item, Activity activity) {
        new PlaybackTask(item, activity).execute();
    }
}
