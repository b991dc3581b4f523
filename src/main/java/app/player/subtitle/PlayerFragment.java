/*
 * Holds one VOPlayer at a time, built in setItem and released in stop, and drives it through the
 * PlayerEngine methods. State strings such as INTERRUPTED, PAUSED, STOPPED, PLAYING and
 * NEW_TRACK_INFO go to the VOPlayerView controller. Every start runs through startWithCallback: a
 * new thread asks the PlayerHost whether the item may play, and only then runs the action on the
 * UI thread. configurePlayer registers a PlayerEventListener and wraps it in PlayerEventRelay,
 * which draws subtitle events into a TextView above the VOSurfaceView. The controller must be set
 * before setItem, because setItem reads its player, and the font and style must be set before the
 * view is created.
 */
package app.player.subtitle;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.player.LayoutIds;
import app.player.PlayerEngine;
import app.player.PlayerHost;
import app.player.PlayerStateCallback;
import app.player.ViewIds;
import app.player.subtitle.render.SubtitleRenderer;

import com.telvanex.voplayer.VOAudioTrack;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSubtitle;
import com.telvanex.voplayer.VOSubtitleTrack;
import com.telvanex.voplayer.VOSurfaceView;

import hr.cs.aviion.player.item.PlayerItem;
import hr.cs.aviion.player.track.PlayerAudioTrack;
import hr.cs.aviion.player.track.PlayerSubtitleTrack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Fragment wrapper around the VO player with support for authentication credentials
 * and player events notification to the controller
 */
public class PlayerFragment extends Fragment implements SurfaceHolder.Callback, PlayerEngine {

    /**
     * Called at the end of onCreateView, once the surface and subtitle views have been found.
     */
    private PlayerStateCallback viewReadyListener;

    private VOSurfaceView surfaceView;
    private VOPlayer player;
    private VOPlayerView controller;
    private String authUser;
    private String authPass;

    private PlayerItem playerItem;
    private PlayerHost itemGuard;

    private ArrayList<PlayerSubtitleTrack> subtitleTracks;
    private PlayerSubtitleTrack selectedSubtitle;
    private TextView subtitleView;
    /**
     * Holds the param of the last subtitle event that was shown. A later 2200 event clears the
     * text only when its param matches, and clearing resets this to 0.
     */
    private int subtitleIndex;

    private String fontPath;
    /**
     * Read only in onCreateView. A value of 1 gives a translucent black background and 2 gives a
     * black shadow; null or any other value leaves the view unstyled.
     */
    private Integer subtitleStyle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.vo_player_fragment, container, false);

        surfaceView = v.findViewById(ViewIds.surface_view);
        // Registering the fragment lets surfaceCreated reattach the player whenever the surface is
        // recreated.
        surfaceView.getHolder().addCallback(this);

        subtitleView = v.findViewById(ViewIds.subtitle_view);

        if (fontPath != null) {
            // Loads the font from the app assets, so fontPath must be an asset-relative path.
            subtitleView.setTypeface(Typeface.create(Typeface.createFromAsset(getActivity().getAssets(), fontPath), Typeface.NORMAL));
        }

        if (subtitleStyle != null) {
            switch (subtitleStyle) {
                case 1:
                    // ARGB value: black with alpha 0x99, about 60 percent opaque.
                    subtitleView.setBackgroundColor(0x99000000);
                    break;
                case 2:
                    // A radius of 10 with zero offset spreads the shadow evenly around the glyphs.
                    subtitleView.setShadowLayer(10, 0, 0, Color.BLACK);
                    break;
            }
        }

        if (viewReadyListener != null) {
            viewReadyListener.onReady();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player != null) {
            // Releases the player so that it does not outlive the fragment.
            stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (player != null && player.r()) {
            // A radio item whose controller has flag 1 returns here without calling setMuted. Any
            // other item calls setMuted(true) when r() is true.
            if (TextUtils.equals(playerItem.getType(), "radio") && controller.hasFlag(1)) {
                return;
            }
            setMuted(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (surfaceView != null && player != null) {
            // Reattaches the surface after resume, in case it was created while the player was
            // absent.
            player.a(surfaceView);
        }

        // Clears subtitle text that may be stale from before the pause.
        clearSubtitleText();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (surfaceView != null && player != null) {
            player.a(surfaceView);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Sets the controller which will be used to propagate player events to the upper layers
     *
     * @param controller The view controller
     */
    public void setController(VOPlayerView controller) {
        this.controller = controller;
    }

    /**
     * Sets the authentication credentials for the player
     *
     * @param user Username
     * @param pass user password
     */
    public void setAuthCredentials(String user, String pass) {
        this.authUser = user;
        this.authPass = pass;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setSubtitleStyle(Integer style) {
        this.subtitleStyle = style;
    }

    public void setViewReadyListener(PlayerStateCallback callback) {
        this.viewReadyListener = callback;
    }

    public void setHost(PlayerHost guard) {
        this.itemGuard = guard;
    }

    /**
     * Reports a player state to the parent element
     */
    private void notifyState(String state) {
        if (controller != null) {
            controller.setState(state);
        }
    }

    /**
     * Clears the text from the subtitle renderer view
     */
    private void clearSubtitleText() {
        if (subtitleView != null) {
            subtitleView.setText(null);
            subtitleIndex = 0;
        }
    }

    private void clearPendingGuard() {
        if (itemGuard != null) {
            // Called from setMuted(true) and from stop, before the player call in each.
            itemGuard.onReady();
        }
    }

    @Override
    public void setItem(final PlayerItem item) {
        // Without an activity no VOPlayer can be built, so the call is ignored.
        if (getActivity() == null) {
            return;
        }

        if (player == null) {
            //reuse the controller's player if it has one
            player = controller.getPlayer();

            //if still null initialize the license with the credentials
            if (player == null) {
                if (getContext() != null) {
                    // The result arrives asynchronously. On failure the controller gets error code
                    // -2063335423 and the "NETWORK" category, and success reports nothing.
                    VOPlayerView.initializeWithCredentials(getContext().getApplicationContext(), authUser, authPass, new LicenseSetup.LicenseResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            if (!result) {
                                controller.setErrorCode(-2063335423);
                                controller.setError("NETWORK");
                            }
                        }
                    });
                    // Read right away, without waiting for the credential result.
                    player = controller.getPlayer();
                }
            } else {
                player.v();
            }
            // configurePlayer and the start callback below work on this newly created instance.
            player = new VOPlayer(getActivity());
        } else {
            // This branch runs when a player already exists: it reports INTERRUPTED and calls v()
            // on the current player.
            notifyState("INTERRUPTED");
            player.v();
            // Cached subtitle tracks and the selection are kept only when the new item has the
            // same id as the current one.
            if (playerItem == null || !TextUtils.equals(playerItem.getId(), item.getId())) {
                selectedSubtitle = null;
                subtitleTracks = null;
            }
            clearSubtitleText();
        }

        // Runs on every setItem, so listeners and credentials are applied to both new and reused
        // players.
        configurePlayer();

        startWithCallback(item,
                new StartCallback() {
                    @Override
                    public void onReady() {
                        try {
                            if (item != null) {
                                // playerItem changes only after the host allows the item, so
                                // prepare or play before then still see the previous item or null.
                                playerItem = item;
                                if (player != null) {
                                    player.b(playerItem.getUrl());
                                    if (TextUtils.equals(playerItem.getType(), "startOver")) {
                                        player.b(true);
                                    }
                                    // Live and radio items use sensitivity 2, and every other type
                                    // uses 1. For example, "startOver" gives 1.
                                    int sensitivity = (TextUtils.equals(playerItem.getType(), "live") || TextUtils.equals(playerItem.getType(), "radio")) ? 2 : 1;
                                    HashMap<String, Object> options = new HashMap<String, Object>();
                                    options.put("AdaptiveBitrateSensitivity", sensitivity);
                                    player.a(options);
                                    player.d(3);
                                    player.t();
                                }
                            }
                        } catch (IllegalStateException
                                | IllegalArgumentException
                                | UnsupportedOperationException
                                | IOException e) {
                            // These exceptions are only printed; no state or error reaches the
                            // controller.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Configures the player object once it is ready. The main parts that
     * needs to be setup is the player listeners, display surface and
     * the authentication credentials.
     */
    private void configurePlayer() {
        // The same listener instance is registered for each interface, and each cast picks the
        // matching a() overload.
        PlayerEventListener listener = new PlayerEventListener(controller);

        player.a((VOPlayer.n) listener);
        player.a((VOPlayer.k) listener);
        player.a((VOPlayer.n) listener);
        player.a((VOPlayer.o) listener);
        player.a((VOPlayer.h) listener);
        player.a((VOPlayer.i) listener);
        // VOPlayer.l events reach the listener only through PlayerEventRelay, which handles the
        // subtitle events first.
        player.a(new PlayerEventRelay(listener));

        player.d(true);

        if (surfaceView != null) {
            player.a(surfaceView);
        }

        //set authentication credentials
        if (!TextUtils.isEmpty(authUser) && !TextUtils.isEmpty(authPass)) {
            player.b().a(authUser);
            player.b().b(authPass);
        }
    }

    /**
     * Pauses the player
     *
     * @param muted if <code>true</code> the item guard is notified as well
     */
    @Override
    public void setMuted(boolean muted) {
        if (player != null) {
            try {
                if (muted) {
                    clearPendingGuard();
                }
                player.s();
                // PAUSED is reported for both values of muted. An IllegalStateException skips the
                // report.
                notifyState("PAUSED");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and releases the player
     */
    @Override
    public void stop() {
        if (player != null) {
            try {
                clearPendingGuard();
                // The fields are cleared and STOPPED is reported only if both x() and u() succeed.
                // If either throws, player stays set.
                player.x();
                player.u();
                player = null;
                playerItem = null;
                notifyState("STOPPED");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            try {
                player.c((int) position);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts playback from the beginning, or from the item's start position when one is set
     */
    @Override
    public void prepare() {
        if (player != null) {
            try {
                // Without a current item nothing happens, for example before setItem's callback
                // has run.
                if (playerItem == null) {
                    return;
                }

                // For "startOver" a start position of 0 still goes through a(0.0), while other
                // types treat 0 as no start position and call w(). The value is multiplied by
                // 1000, so 12 becomes 12000.0.
                if (TextUtils.equals(playerItem.getType(), "startOver")) {
                    if (playerItem.getStartPosition() < 0) {
                        player.w();
                    } else {
                        player.a((double) playerItem.getStartPosition() * 1000);
                    }
                } else {
                    if (playerItem.getStartPosition() <= 0) {
                        player.w();
                    } else {
                        player.a((double) playerItem.getStartPosition() * 1000);
                    }
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts playback once the item guard allows the current item.
     */
    @Override
    public void play() {
        if (player != null) {
            try {
                // The host check runs again for the current playerItem on every play call.
                startWithCallback(playerItem,
                        new StartCallback() {
                            @Override
                            public void onReady() {
                                if (player != null) {
                                    player.w();
                                    // PLAYING is reported only once the host allows the item and
                                    // the callback runs.
                                    notifyState("PLAYING");
                                }
                            }
                        });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the active subtitle track (loads and sets track or hides subtitles)
     *
     * @param track the track to show, or <code>null</code> to hide subtitles
     */
    @Override
    public void setSubtitleTrack(PlayerSubtitleTrack track) {
        if (player != null) {
            if (track != null) {
                if (!TextUtils.isEmpty(track.getLanguage())) {
                    // The index is kept as a string and parsed here. Tracks built by
                    // loadSubtitleTracks come from Integer.toString, so they parse back.
                    player.a(track.getLabel(), Integer.valueOf(track.getIndex()));
                    player.e(true);
                } else {
                    // A track with an empty language hides subtitles but is still stored as the
                    // selection.
                    player.e(false);
                    clearSubtitleText();
                }
            } else {
                player.e(false);
                clearSubtitleText();
            }
            selectedSubtitle = track;
        }
    }

    @Override
    public PlayerSubtitleTrack getSubtitleTrack() {
        return selectedSubtitle;
    }

    /**
     * Returns the list of available subtitle tracks to the player
     *
     * @return The subtitle tracks
     */
    @Override
    public ArrayList<PlayerSubtitleTrack> getSubtitleTracks() {
        if (subtitleTracks == null) {
            // loadSubtitleTracks always assigns a new list before it tries anything, so this
            // returns a non-null list that may be empty.
            loadSubtitleTracks();
        }
        return subtitleTracks;
    }

    @Override
    public ArrayList<PlayerAudioTrack> getAudioTracks() {
        ArrayList<PlayerAudioTrack> audioTracks = new ArrayList<PlayerAudioTrack>();
        if (player != null && player.getAudioTracks() != null) {
            for (VOAudioTrack track : player.getAudioTracks()) {
                // Only the language is copied into each PlayerAudioTrack.
                audioTracks.add(new PlayerAudioTrack(track.getLanguage()));
            }
        }
        return audioTracks;
    }

    @Override
    public long getDuration() {
        try {
            if (player != null) {
                // Returns 0 when there is no player or the call throws IllegalStateException;
                // getPosition below follows the same rule.
                return player.g();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Return the position buffered by the player (unused)
     *
     * @return always 0
     */
    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public long getPosition() {
        try {
            if (player != null) {
                return player.f();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Extracts the subtitle tracks for the current player and caches them
     * locally in the {@link PlayerFragment#subtitleTracks} variable.
     */
    private void loadSubtitleTracks() {
        subtitleTracks = new ArrayList<PlayerSubtitleTrack>();

        try {
            if (player != null && player.n() != null && player.n().length > 0) {
                VOSubtitleTrack[] voTracks = player.n();
                for (VOSubtitleTrack track : voTracks) {
                    // Tracks with no language are skipped, so the list can be shorter than the
                    // player's array.
                    if (track != null && !TextUtils.isEmpty(track.getLanguage())) {
                        PlayerSubtitleTrack subtitleTrack = new PlayerSubtitleTrack();
                        subtitleTrack.setLabel(track.getLabel());
                        subtitleTrack.setLanguage(track.getLanguage());
                        subtitleTrack.setIndex(Integer.toString(track.getTrackIndex()));
                        subtitleTracks.add(subtitleTrack);
                        if (selectedSubtitle != null) {
                            // Runs once for each track added while a selection exists, and
                            // re-applies that selection on the controller.
                            controller.setSubtitleTrack(selectedSubtitle);
                        }
                    }
                }
                // Sent only when the player returned a non-empty array. If an exception is thrown
                // earlier, the list is left partly filled and this state is not sent.
                controller.setState("NEW_TRACK_INFO");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWithCallback(final PlayerItem item, final StartCallback callback) {
        // canPlayItem is called off the UI thread. If the host refuses, or the activity is gone or
        // finishing, the callback never runs and the caller gets no notice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (itemGuard == null || itemGuard.canPlayItem(item)) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onReady();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void showSubtitle(VOSubtitle subtitle, int index) {
        if (subtitleView != null && subtitle != null && subtitle.toPlainText() != null) {
            // Subtype 4 is drawn by SubtitleRenderer against the surface, and subtype 3 is shown
            // as plain text with a trailing newline. Any other subtype leaves the text as it was
            // but still records the index.
            if (4 == subtitle.getSubType()) {
                SubtitleRenderer.render(surfaceView, subtitle, subtitleView);
            } else if (3 == subtitle.getSubType()) {
                subtitleView.setText(String.format(Locale.getDefault(), "%s\n", subtitle.toPlainText()));
            }
            subtitleIndex = index;
        } else {
            // A missing view, subtitle or text clears whatever is showing.
            clearSubtitleText();
        }
    }

    /**
     * Wraps a player listener, handling the subtitle events before
     * passing every event on to the wrapped listener
     */
    private class PlayerEventRelay implements VOPlayer.l {

        VOPlayer.l delegate;

        /**
         * Each configurePlayer creates a new relay, so the tracks are reloaded on the first event
         * of each setItem once n() is non-null.
         */
        boolean subtitlesLoaded;

        PlayerEventRelay(VOPlayer.l d) {
            this.delegate = d;
        }

        @Override
        public boolean b(VOPlayer mp, int eventCode, int param) {
            if (!subtitlesLoaded && mp.n() != null) {
                subtitlesLoaded = true;
                loadSubtitleTracks();
            }

            if (mp != null) {
                if (eventCode == 2100) {
                    VOSubtitle subtitle = null;
                    try {
                        // If the text cannot be decoded, subtitle stays null and showSubtitle
                        // clears the view.
                        subtitle = mp.b(param);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    showSubtitle(subtitle, param);
                }

                if (eventCode == 2200) {
                    //clear subtitle
                    if (subtitleIndex == param) {
                        clearSubtitleText();
                    }
                }
            }

            // Every event is forwarded, and false is returned whatever the delegate returns.
            delegate.b(mp, eventCode, param);
            return false;
        }
    }

    /**
     * Action that {@link PlayerFragment#startWithCallback} runs on the UI thread
     * once the item guard allows the item
     */
    private interface StartCallback {
        void onReady();
    }
}
