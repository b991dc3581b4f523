/*
 * Overlays playback controls on a VOPlayerView passed in through setPlayer, and acts as that
 * player's PlayerListener. State callbacks switch the play/pause icon, show or hide the activity's
 * loading bar, and size the seek bar. On PREPARED they store the current item, whose type decides
 * which controls show and which bookmark API is used. Pausing, stopping or closing saves the
 * position in seconds through async bookmark tasks. Their OK callbacks write the new start
 * position into the current player item held by the application object. Controls appear on a tap
 * and hide again after 5 seconds through a Handler, and a seeking flag stops progress ticks from
 * moving the seek bar while the user drags it.
 */
package com.tv.za.van.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;

import app.ui.Localizer;
import app.databinding.layout.AbstractPlaybackControlBinding;
import app.iconify.FontAwesomeUtils;

import app.player.PlayerListener;
import app.player.subtitle.VOPlayerView;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.valbenor.android.vip.R;
import com.tv.za.van.async.BookmarkAssetRemove;
import com.tv.za.van.async.BookmarkAssetSet;
import com.tv.za.van.async.BookmarkEPGItemRemove;
import com.tv.za.van.async.BookmarkEPGItemSet;
import com.tv.za.van.async.IBookmarkAssetRemove;
import com.tv.za.van.async.IBookmarkAssetSet;
import com.tv.za.van.async.IBookmarkEPGItemRemove;
import com.tv.za.van.async.IBookmarkEPGItemSet;

import hr.cs.aviion.player.item.PlayerItem;
import hr.cs.aviion.player.track.PlayerAudioTrack;
import hr.cs.aviion.player.track.PlayerSubtitleTrack;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

public class PlaybackControlFragment extends Fragment implements PlayerListener, IBookmarkAssetSet, IBookmarkAssetRemove,
        IBookmarkEPGItemSet, IBookmarkEPGItemRemove
{

    /**
     * Set in onCreateView; passed to every bookmark task, and holds the current player item that
     * the bookmark callbacks update.
     */
    private AppGlobalVariables appGlobals;

    private AbstractPlaybackControlBinding binding;

    /**
     * Click handlers and saveBookmark use this without a null check, so setPlayer must be called
     * before the controls are used.
     */
    private VOPlayerView player;

    /**
     * Bound to the looper of the thread that constructs the fragment; the hide runnable runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Created on the first scheduleHide and reused, so cancelHide can remove the same instance
     * later.
     */
    private Runnable hideControlsRunnable;

    /**
     * Set in onPause, so onResume can tell a return from the background apart from first creation.
     */
    private boolean paused;
    /**
     * True while the user drags the seek bar; onProgress skips updates then, so player ticks do
     * not move the thumb under the finger.
     */
    private boolean seeking;

    /**
     * Null until the PREPARED state arrives; its type string selects the visible controls and the
     * bookmark API.
     */
    private PlayerItem currentItem;

    /**
     * Lives in the activity's layout, not this fragment's, and may be null; each use checks for
     * null.
     */
    private ProgressBar loadingBar;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The cast requires the application class to be AppGlobalVariables.
        appGlobals = (AppGlobalVariables) getActivity().getApplication();

        binding = DataBindingUtil.inflate(inflater, R.layout.playback_control_layout, container, false);

        // Listeners reference the binding's views, so they are wired only after inflation.
        setupListeners();
        return binding.getRoot();
    }

    private void setupListeners() {
        // If the live TV fragment is present with its channel list enabled, a tap closes the EPG
        // list or the live TV overlay instead of showing the controls; otherwise it shows the
        // controls and restarts the 5-second hide timer.
        binding.getRoot().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveTvFragment liveTvFragment = (LiveTvFragment) getFragmentManager().findFragmentByTag("liveTv");
                if (liveTvFragment != null && liveTvFragment.getChannelListView().isEnabled()) {
                    if(liveTvFragment.isEpgListOnScreen()) {
                        liveTvFragment.setEpgVisible(View.INVISIBLE, true);
                    }else{
                        liveTvFragment.hideLiveTv();
                    }
                } else {
                    setControlsVisibility(View.VISIBLE);
                    scheduleHide();
                }
            }
        });

        // A tap on the control panel itself hides it at once.
        binding.playbackControls.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setControlsVisibility(View.INVISIBLE);
            }
        });

        binding.openChannelListButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless a fragment tagged "liveTv" is present.
                LiveTvFragment liveTvFragment = (LiveTvFragment) getFragmentManager().findFragmentByTag("liveTv");
                if (liveTvFragment != null) {
                    liveTvFragment.showChannelList();
                    setControlsVisibility(View.INVISIBLE);
                }
            }
        });

        // Max is 0 until PREPARED supplies the duration, so the bar has no range before then.
        binding.seekBar.setMax(0);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Runs for user drags and programmatic updates alike; progress is in milliseconds,
                // e.g. 3723000 shows 01:02:03.
                binding.currentTimeText.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Stops auto-hide so the panel does not vanish mid-drag.
                cancelHide();

                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Seeks only once, on release, and then restarts the hide countdown.
                player.seekTo(seekBar.getProgress());

                scheduleHide();

                seeking = false;
            }
        });

        binding.closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark is saved first so the position is read before player.stop() runs.
                saveBookmark();
                pauseAndHide();
            }
        });

        binding.playButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only between PLAYING and PAUSED; presses in any other state, such as
                // BUFFERING, are ignored.
                if (StringUtils.equals(player.getState(), "PLAYING"))
                {
                    player.pause();
                }
                else if(StringUtils.equals(player.getState(), "PAUSED"))
                {
                    player.play();
                }
            }
        });

        binding.rewindButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 30000 ms, i.e. 30 seconds.
                player.seekBackward(30000L);
            }
        });

        binding.fastForwardButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.seekForward(30000L);
            }
        });

        binding.subtitlesButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists both audio and subtitle tracks; a chosen subtitle track is
                // applied to the player directly.
                AudioSubtitleDialog dialog = new AudioSubtitleDialog();
                dialog.setAudioTracks(player.getAudioTracks());
                dialog.setSubtitleTracks(player.getSubtitleTracks());
                dialog.setTrackSelectionListener(new AudioSubtitleDialog.OnTrackSelectedListener() {
                    @Override
                    public void onAudioTrackSelected(PlayerAudioTrack audioTrack) {

                    }

                    @Override
                    public void onSubtitleTrackSelected(PlayerSubtitleTrack subtitleTrack) {
                        player.setSubtitleTrack(subtitleTrack);
                    }
                });
                dialog.show(getFragmentManager(), AudioSubtitleDialog.class.getCanonicalName());
            }
        });

        // The channel list button is shown from the start in LiveStreamingActivity;
        // updateControlsVisibility later resets it by item type.
        if (getActivity() instanceof LiveStreamingActivity) {
            binding.openChannelListButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the EPG or asset API by item type; other types such as live, startOver or vodTrailer
     * have no bookmark and are skipped. Results arrive through the callbacks below.
     */
    private void removeBookmark() {
        if (currentItem != null) {
            switch (currentItem.getType()) {
                case "historicEPG":
                case "nPVR":
                    new BookmarkEPGItemRemove().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appGlobals, PlaybackControlFragment.this, currentItem.getId());
                    break;
                case "SVOD":
                case "TVOD":
                    new BookmarkAssetRemove().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appGlobals, PlaybackControlFragment.this, currentItem.getId());
                    break;
            }
        }
    }

    private void saveBookmark() {
        // Milliseconds rounded to whole seconds, e.g. 125600 ms becomes 126.
        int currentTime = Math.round(player.getPosition() / 1000F); // seconds
        int duration = Math.round(player.getDuration() / 1000F); // seconds
        if (duration - currentTime > 10) { // only save bookmark if current time is more than 10 seconds from the end.
            // save bookmark
            if (currentItem != null) {
                // The same type split as removeBookmark; the position is sent in seconds.
                switch (currentItem.getType()) {
                    case "historicEPG":
                    case "nPVR":
                        new BookmarkEPGItemSet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appGlobals, PlaybackControlFragment.this, currentItem.getId(), currentTime);
                        break;
                    case "SVOD":
                    case "TVOD":
                        new BookmarkAssetSet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appGlobals, PlaybackControlFragment.this, currentItem.getId(), currentTime);
                        break;
                }
            }
        } else {
            // Example: duration 3600 s and position 3595 s leave 5 s, not more than 10, so the
            // bookmark is removed. A zero duration, as before PREPARED, removes nothing.
            if (duration > 0) // Playback is at its end, so remove bookmark.
                removeBookmark();
        }
    }

    /**
     * The pending hide is cancelled first so it cannot fire after the controls are hidden here.
     */
    private void pauseAndHide()
    {
        cancelHide();
        setControlsVisibility(View.INVISIBLE);
        player.stop();
    }

    /**
     * The failure and empty-result callbacks of all four tasks do nothing, leaving the item's
     * start position unchanged.
     */
    @Override
    public void bookmarkEPGItemRemoveNoResults() {
    }

    @Override
    public void bookmarkEPGItemRemoveError() {
    }

    /**
     * Resets the start position to 0 only if the item is still current, so the next play starts
     * from the beginning.
     */
    @Override
    public void bookmarkEPGItemRemoveOK(Boolean response, String id) {
        if(appGlobals.getCurrentPlayerItem() != null
                && TextUtils.equals(id, appGlobals.getCurrentPlayerItem().getId())) {
            appGlobals.getCurrentPlayerItem().setStartPosition(0);
        }
    }

    @Override
    public void bookmarkEPGItemSetNoResults() {

    }

    @Override
    public void bookmarkEPGItemSetError() {

    }

    /**
     * Applies only when the server confirmed and the ids match; playedTime is in the seconds sent
     * by saveBookmark.
     */
    @Override
    public void bookmarkEPGItemSetOK(Boolean response, String epgItemId, int playedTime) {
        if(response && appGlobals.getCurrentPlayerItem() != null
                && TextUtils.equals(epgItemId, appGlobals.getCurrentPlayerItem().getId())){
            appGlobals.getCurrentPlayerItem().setStartPosition(playedTime);
        }
    }

    @Override
    public void bookmarkAssetRemoveNoResults() {
    }

    @Override
    public void bookmarkAssetRemoveError() {
    }

    @Override
    public void bookmarkAssetRemoveOK(Boolean response, String assetId) {
        if(appGlobals.getCurrentPlayerItem() != null
                && TextUtils.equals(assetId, appGlobals.getCurrentPlayerItem().getId())) {
            appGlobals.getCurrentPlayerItem().setStartPosition(0);
        }
    }

    @Override
    public void bookmarkAssetSetNoResults() {

    }

    @Override
    public void bookmarkAssetSetError() {

    }

    @Override
    public void bookmarkAssetSetOK(Boolean response, String assetId, int playedTime) {
        if(response && appGlobals.getCurrentPlayerItem() != null
                && TextUtils.equals(assetId, appGlobals.getCurrentPlayerItem().getId())){
            appGlobals.getCurrentPlayerItem().setStartPosition(playedTime);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The loading bar belongs to the activity's layout, so it is looked up on attach rather
        // than in the fragment's view.
        loadingBar = activity.findViewById(R.id.loadingBar);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // If fragment is not first creation, but preceded by onPause().
        if (paused && currentItem != null && !StringUtils.equals(currentItem.getType(), "live") && !StringUtils.equals(currentItem.getType(), "radio"))
        {
            // Seekable content shows its controls again on return, hidden after 5 seconds; live
            // and radio are excluded.
            setControlsVisibility(View.VISIBLE);
            scheduleHide();
        }
    }

    /**
     * The subtitles button shows only for SVOD or TVOD items with at least one subtitle track.
     * Requires player to be set.
     */
    public void updateTrackButtons() {
        if (currentItem != null && (TextUtils.equals(currentItem.getType(), "SVOD") || TextUtils.equals(currentItem.getType(), "TVOD")) && !player.getSubtitleTracks().isEmpty()) {
            binding.subtitlesButton.setVisibility(View.VISIBLE);
            binding.controllerLayout.setVisibility(View.VISIBLE);
        } else {
            binding.subtitlesButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resets every control to INVISIBLE and then enables a set by type. Requires currentItem,
     * which the PREPARED case assigns just before calling this. An unknown type gets only the
     * close button and the extra controls.
     */
    protected void updateControlsVisibility()
    {
        binding.closeButton.setVisibility(View.INVISIBLE);
        binding.extraControllerLayout.setVisibility(View.INVISIBLE);
        binding.openChannelListButton.setVisibility(View.INVISIBLE);
        binding.fastForwardButton.setVisibility(View.INVISIBLE);
        binding.playButton.setVisibility(View.INVISIBLE);
        binding.rewindButton.setVisibility(View.INVISIBLE);
        binding.controllerLayout.setVisibility(View.INVISIBLE);
        binding.seekLayout.setVisibility(View.INVISIBLE);

        switch (currentItem.getType())
        {
            case "radio":
            case "live":
                binding.openChannelListButton.setVisibility(View.VISIBLE);
                break;
            case "historicEPG":
            case "startOver":
            case "nPVR":
                binding.closeButton.setVisibility(View.VISIBLE);
                binding.extraControllerLayout.setVisibility(View.VISIBLE);
                binding.controllerLayout.setVisibility(View.VISIBLE);
                binding.fastForwardButton.setVisibility(View.VISIBLE);
                binding.playButton.setVisibility(View.VISIBLE);
                binding.rewindButton.setVisibility(View.VISIBLE);
                binding.seekLayout.setVisibility(View.VISIBLE);
                // Catch-up types also get the channel list button, but only while the live TV
                // fragment exists.
                if (getFragmentManager().findFragmentByTag("liveTv") != null) {
                    binding.openChannelListButton.setVisibility(View.VISIBLE);
                }
                break;
            case "SVOD":
            case "TVOD":
            case "vodTrailer":
                binding.closeButton.setVisibility(View.VISIBLE);
                binding.extraControllerLayout.setVisibility(View.VISIBLE);
                binding.controllerLayout.setVisibility(View.VISIBLE);
                binding.fastForwardButton.setVisibility(View.VISIBLE);
                binding.playButton.setVisibility(View.VISIBLE);
                binding.rewindButton.setVisibility(View.VISIBLE);
                binding.seekLayout.setVisibility(View.VISIBLE);
                break;
            default:
                binding.closeButton.setVisibility(View.VISIBLE);
                binding.extraControllerLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Runs after the switch so the subtitles button reflects the loaded track list.
        updateTrackButtons();
    }

    /**
     * Removes any pending hide before posting again, so repeated taps restart one 5-second
     * countdown instead of stacking several.
     */
    protected void scheduleHide()
    {
        if (hideControlsRunnable != null)
        {
            cancelHide();
        } else
        {
            hideControlsRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    setControlsVisibility(View.INVISIBLE);
                }
            };
        }
        handler.postDelayed(hideControlsRunnable, 5000L);
    }

    protected void cancelHide()
    {
        handler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * Both values are in milliseconds and feed the text fields and the seek bar together.
     */
    private void updateProgress(int position, int duration)
    {
        binding.currentTimeText.setText(formatTime(position));
        binding.durationText.setText(formatTime(duration));

        binding.seekBar.setProgress(position);
        binding.seekBar.setMax(duration);
    }

    /**
     * Converts milliseconds to HH:MM:SS without wrapping hours, e.g. 90000000 ms is 1500 minutes,
     * giving 25:00:00.
     */
    public String formatTime(int ms)
    {
        int seconds = (ms / 1000) % 60;
        int minutes = ms / (60 * 1000);
        int hours;

        if (minutes >= 60)
        {
            hours = minutes / 60;
            minutes = minutes - hours * 60;
        } else
        {
            hours = 0;
        }

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Does nothing once the fragment is detached from its activity. GONE is mapped to INVISIBLE,
     * so the panel keeps its layout space.
     */
    protected void setControlsVisibility(int visibility)
    {
        if (getActivity() != null)
        {
            switch (visibility)
            {
                case View.VISIBLE:
                    binding.playbackControls.setVisibility(View.VISIBLE);

                    binding.playbackControls.requestLayout();

                    break;
                case View.INVISIBLE:
                case View.GONE:
                    binding.playbackControls.setVisibility(View.INVISIBLE);

                    binding.playbackControls.requestLayout();
                    break;
            }
        }
    }

    public void setPlayer(VOPlayerView player)
    {
        this.player = player;
    }

    @Override
    public void onStateChanged(String state) {
        switch (state)
        {
            case "PLAYING":
                binding.playButton.setText(FontAwesomeUtils.toIconString(FontAwesomeIcons.fa_pause));

                // hide loading bar
                if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE)
                {
                    loadingBar.setVisibility(View.INVISIBLE);
                }

                break;
            case "PAUSED":

                // Pausing also saves the bookmark, so a paused position persists.
                binding.playButton.setText(FontAwesomeUtils.toIconString(FontAwesomeIcons.fa_play));

                // save playback time
                saveBookmark();

                break;
            case "BUFFERING":
                // show loading bar
                if (loadingBar != null && loadingBar.getVisibility() != View.VISIBLE)
                {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                break;
            case "PREPARED":

                // The only place currentItem is assigned; the duration is cast to int milliseconds
                // for the seek bar.
                currentItem = player.getCurrentItem();

                long duration = player.getDuration();

                updateProgress(0, (int) duration);

                updateControlsVisibility();

                break;
            case "ERROR":
                // Dialogs are shown only while the activity is alive and not finishing.
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    // One NETWORK error code gets a network-restriction message; any other error
                    // shows the generic stream-start message. Neither dialog can be cancelled;
                    // only OK dismisses it.
                    if (player != null && player.getErrorType().equals("NETWORK") && player.getErrorCode() == -2063335423)
                    {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(Localizer.translate("error.general.title2"))
                                .setMessage(Localizer.translate("player.error.network_restriction"))
                                .setCancelable(false)
                                .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).show();

                    }
                    else
                    {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(Localizer.translate("player.error.starting_stream.message"))
                                .setCancelable(false)
                                .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }

                break;
            case "STOPPED":
            case "INTERRUPTED":
                // Live items save no bookmark. STOPPED also finishes the activity, while
                // INTERRUPTED leaves it open.
                if (currentItem != null && !TextUtils.equals(currentItem.getType(), "live"))
                {
                    saveBookmark();
                    if (getActivity() != null && TextUtils.equals(state, "STOPPED")) {
                        getActivity().finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(long position, long duration, long buffered) {
        // Ticks are ignored while the user drags, so the thumb stays where the finger puts it.
        if (!seeking)
            updateProgress((int) position, (int) duration);
    }
}
