/*
 * Plays the app's current video item in an embedded player fragment with a playback-controls
 * fragment beside it. onCreate shows the loading spinner, builds and configures a VOPlayerView,
 * and mounts it in mediaPlayerHolder. Once the player reports ready, StreamHandle.startVod is
 * given the current player item and this activity as its PlaybackListener. onPlayItemReady then
 * passes the item to the player.
 */
package com.tv.za.van.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import app.playback.PlaybackListener;
import app.ui.BaseActivity;
import app.player.PlayerStateCallback;
import app.player.subtitle.VOPlayerView;

import com.valbenor.android.vip.R;
import com.tv.za.van.customClasses.StreamHandle;

import hr.cs.aviion.player.item.PlayerItem;

public class AssetStreamingActivity extends BaseActivity implements PlaybackListener {

    private VOPlayerView vodPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asset_streaming_activity);

        ProgressBar spinner = (ProgressBar) findViewById(R.id.loadingBar);
        spinner.setVisibility(View.VISIBLE);

        vodPlayer = new VOPlayerView(this,  null);
        // System.getProperty returns the "vcas.server" system property when it is set, and
        // otherwise the vcas_server string resource.
        vodPlayer.setSource(System.getProperty("vcas.server", getResources().getString(R.string.vcas_server)), getResources().getString(R.string.company_name));
        vodPlayer.setLicenseUrl("fonts/arial.ttf");
        vodPlayer.setStartPosition(2);

        vodPlayer.attachFragment(this, R.id.mediaPlayerHolder, new PlayerStateCallback() {
            @Override
            public void onReady() {
                // Runs only after the fragment is ready, so no item is requested before the player
                // can accept one.
                StreamHandle.startVod(appVariables.getCurrentPlayerItem(), AssetStreamingActivity.this);
            }
        });

        // The controls fragment both holds the player and listens to it, so it can send commands
        // and follow player state.
        PlaybackControlFragment playbackControlFragment = new PlaybackControlFragment();
        playbackControlFragment.setPlayer(vodPlayer);
        vodPlayer.addListener(playbackControlFragment);
        getFragmentManager().beginTransaction().add(R.id.playbackControlsHolder, playbackControlFragment, PlaybackControlFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onPlayItemReady(PlayerItem playerItem) {
        vodPlayer.setItem(playerItem);
    }
}
