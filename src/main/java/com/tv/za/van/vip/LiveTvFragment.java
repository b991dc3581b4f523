package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.async.GetEPG;
import com.tv.za.van.async.IGetEPG;
import com.tv.za.van.customClasses.EpgChannelCellAdapter;
import com.tv.za.van.customClasses.LiveTVChannelCellAdapter;
import com.tv.za.van.customClasses.PlayerItemFactory;
import com.tv.za.van.customClasses.SearchBar;
import com.tv.za.van.customClasses.StreamHandle;

import hr.cs.aviion.player.item.PlayerItem;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Live TV panel over the player of LiveStreamingActivity (tag "liveTv"), built by the skin
 * inflater from res/xml/live_tv_screen: the channel list (LiveTVChannelCellAdapter, one
 * live_tv_channel_cell a channel) and the EPG strip of one channel (EpgChannelCellAdapter, one
 * live_tv_epg_cell a programme). The channels are the list chosen on Home (favourites) or else
 * all TV channels.
 */
public class LiveTvFragment extends Fragment implements IGetEPG, PinControlFragment.PinResultListener {

    /**
     * True while this fragment starts the stream of its current channel. EpgDetailsFragment
     * clears it before it plays an emission itself.
     */
    public boolean startStreaming = false;

    private AppGlobalVariables appGlobals;
    private RelativeLayout rootLayout;
    private SearchBar searchBar;
    private ListView channelListView;
    private HListView epgListView;
    private LiveTVChannelCellAdapter channelAdapter;
    private EpgChannelCellAdapter epgAdapter;
    private ArrayList<cChannel> channels;
    private ArrayList<cEmission> emissions = new ArrayList<cEmission>();
    private cChannel currentChannel;
    private boolean fetchBackwards = false;
    private Handler handler = new Handler();

    /**
     * If the EPG strip is showing, only the strip is hidden; otherwise the whole panel hides.
     * Nothing here reposts it, so the next step waits for scheduleHideHints.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isEpgListOnScreen())
                setEpgVisible(View.INVISIBLE, true);
            else
                hideLiveTv();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appGlobals = (AppGlobalVariables) getActivity().getApplication();
        Bundle args = getArguments();
        // Missing arguments mean this fragment starts no stream.
        startStreaming = args != null && args.getBoolean("startStreaming", false);

        // This is the same list object held by appGlobals, and the channel adapter is given it
        // too.
        channels = appGlobals.getCurrentChannels() != null ? appGlobals.getCurrentChannels() : appGlobals.getTvChannels();
        if (channels == null)
            channels = new ArrayList<cChannel>();
        // A channel handed over before the view exists is kept; otherwise the stored index decides.
        if (currentChannel == null && !channels.isEmpty()) {
            int index = appGlobals.getChannelIndex();
            // A stored index outside this list falls back to the first channel.
            currentChannel = channels.get(index > -1 && index < channels.size() ? index : 0);
        }

        // the lists carry their sizes as tags for the screen to apply
        rootLayout = (RelativeLayout) DisplayHelpers.getViewById(R.xml.live_tv_screen);
        channelListView = (ListView) rootLayout.findViewById(getResources().getInteger(R.integer.liveTvList));
        // Both size tags must be Integers on the list; a missing tag unboxes null and throws.
        channelListView.setLayoutParams(new RelativeLayout.LayoutParams((Integer) channelListView.getTag(R.id.liveTVListWidth), (Integer) channelListView.getTag(R.id.liveTVListHeight)));
        epgListView = (HListView) rootLayout.findViewById(getResources().getInteger(R.integer.liveTvEpgList));
        epgListView.setLayoutParams(new RelativeLayout.LayoutParams((Integer) epgListView.getTag(R.id.liveTVEpgListWidth), (Integer) epgListView.getTag(R.id.liveTVEpgListHeight)));
        // The strip stays hidden until a channel is selected.
        epgListView.setVisibility(View.INVISIBLE);
        searchBar = new SearchBar(getActivity());
        rootLayout.addView(searchBar);

        channelAdapter = new LiveTVChannelCellAdapter(getActivity(), R.xml.live_tv_channel_cell, channels, this);
        channelListView.setAdapter(channelAdapter);
        // A row without the selector panel (phones, tablets): a tap streams the channel (unless it
        // is the one playing) and shows its EPG strip.
        channelListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Streaming may wait for a PIN, but the channel's strip is shown right away either
                // way.
                setChannelIfChanged(channels.get(position));
                selectChannel(position);
            }
        });

        epgAdapter = new EpgChannelCellAdapter(appGlobals, R.xml.live_tv_epg_cell, emissions);
        epgListView.setAdapter(epgAdapter);
        epgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEmissionDetails(emissions.get(position));
            }
        });

        if (currentChannel != null)
            channelListView.setSelection(indexOfChannel(currentChannel));

        if (startStreaming && currentChannel != null) {
            // Home asks for the current emission from its start; otherwise the channel runs live.
            if (args.getBoolean("playCurrentEmissionFromBegining", false) && appGlobals.getCurrentEmission() != null) {
                PlayerItem item = PlayerItemFactory.fromEmission(appGlobals.getCurrentEmission());
                // Position 0 plays the emission from its beginning instead of live.
                item.setStartPosition(0);
                appGlobals.setCurrentPlayerItem(item);
                StreamHandle.startVod(item, getActivity());
            } else {
                StreamHandle.startLive(PlayerItemFactory.fromChannel(currentChannel), getActivity());
            }
        }
        // The countdown starts even when nothing is streamed.
        scheduleHideHints();
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending hide so it cannot run against this destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public SearchBar getSearchBar() {
        return searchBar;
    }

    public LiveTVChannelCellAdapter getChannelAdapter() {
        return channelAdapter;
    }

    public View getChannelListView() {
        return channelListView;
    }

    public cChannel getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(cChannel channel) {
        currentChannel = channel;
        refreshChannelHighlights();
    }

    /**
     * Streams the channel when it is not the one already playing.
     */
    public void setChannelIfChanged(cChannel channel) {
        // Channels are compared by reference ID, not by identity. With no current channel, the
        // channel is always streamed.
        if (currentChannel == null || !currentChannel.getReferenceID().equals(channel.getReferenceID()))
            changeChannelChecked(channel, indexOfChannel(channel));
    }

    public int indexOfChannel(cChannel channel) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getReferenceID().equals(channel.getReferenceID()))
                return i;
        }
        return -1;
    }

    /**
     * Marks the playing channel: the rows are bound again against the current channel.
     */
    public void refreshChannelHighlights() {
        // before the view exists there is nothing to mark; onCreateView marks it then
        if (channelAdapter != null)
            channelAdapter.notifyDataSetChanged();
    }

    /**
     * Takes over an emission whose flags changed in its details (recorded, liked, bought).
     */
    public void updateEmissionFlags(cChannel channel, cEmission emission) {
        if (channel == null || emission == null)
            return;
        List<cEmission> epg = channel.getEpgList();
        for (int i = 0; epg != null && i < epg.size(); i++) {
            if (epg.get(i).getReferenceID().equals(emission.getReferenceID()))
                epg.set(i, emission);
        }
        for (int i = 0; i < emissions.size(); i++) {
            if (emissions.get(i).getReferenceID().equals(emission.getReferenceID()))
                emissions.set(i, emission);
        }
        if (epgAdapter != null)
            epgAdapter.notifyDataSetChanged();
    }

    public boolean isSmallScreen() {
        return AppState.getInstance().getContentFlag() == 11;
    }

    /**
     * Streams the chosen channel; a blocked or adult channel first asks for the PIN (tag "pinPopup").
     */
    public void changeChannelChecked(cChannel channel, int position) {
        HashMap<String, Object> state = new HashMap<String, Object>();
        state.put("channelReferenceID", channel.getReferenceID());
        // Only the reference ID is kept across the PIN dialog; onPinVerified looks the channel up
        // again.
        if (PinControlFragment.showPinForChannel(channel, state, R.id.liveTvBlank, getFragmentManager(), this, appGlobals))
            return;
        streamChannel(channel, position);
    }

    @Override
    public void onPinVerified(HashMap<String, Object> state) {
        // The lookup covers all channels in appGlobals. If the channel is not in this list,
        // indexOfChannel gives -1 and the stored index stays as it was.
        cChannel channel = appGlobals.findChannelByReferenceId((String) state.get("channelReferenceID"));
        streamChannel(channel, indexOfChannel(channel));
    }

    @Override
    public void onPinResult(HashMap<String, Object> state, int validation) {
        new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.translate(validation == R.id.profilePinNoRigths ? "pin.warning.no_rights.title" : "pin.error.wrong_pin.title"))
                .setMessage(Localizer.translate(validation == R.id.profilePinNoRigths ? "pin.warning.no_rights.message" : "pin.error.wrong_pin.message"))
                .setPositiveButton(Localizer.translate("common.button.ok"), null).show();
    }

    private void streamChannel(cChannel channel, int position) {
        setCurrentChannel(channel);
        // -1 (channel not in this list) leaves the stored index unchanged.
        if (position > -1)
            appGlobals.setChannelIndex(position);
        startStreaming = true;
        StreamHandle.startLive(PlayerItemFactory.fromChannel(channel), getActivity());
        scheduleHideHints();
    }

    /**
     * The position of the programme on air in the channel's EPG, or -1.
     */
    private int indexOfProgrammeOnAir(cChannel channel) {
        List<cEmission> epg = channel.getEpgList();
        for (int i = 0; epg != null && i < epg.size(); i++) {
            // The programme on air is matched by the channel's current programme reference ID, not
            // by time.
            if (epg.get(i).getReferenceID().equals(channel.getCurrentProgrammeReferenceID()))
                return i;
        }
        return -1;
    }

    /**
     * Shows the channel's EPG strip and opens the details of the programme on air.
     */
    public void openEpgForChannel(cChannel channel, int position, View view) {
        selectChannel(position);
        int onAir = indexOfProgrammeOnAir(channel);
        // Assumes channel is channels.get(position). selectChannel has just loaded its EPG into
        // emissions in the same order, so the index fits.
        if (onAir > -1)
            openEmissionDetails(emissions.get(onAir));
    }

    /**
     * Shows the EPG strip of the channel at this position: its row goes to the top of the list,
     * the strip beside it opens on the programme before the one on air.
     */
    public void selectChannel(int position) {
        if (position < 0 || position >= channels.size())
            return;
        cChannel channel = channels.get(position);
        epgAdapter.setChannel(channel);
        // The strip has its own list, so programmes added by loadMoreEpg do not change the
        // channel's EPG.
        emissions.clear();
        if (channel.getEpgList() != null)
            emissions.addAll(channel.getEpgList());
        epgAdapter.notifyDataSetChanged();
        channelListView.setSelection(position);
        // If the programme on air is at 5, the strip opens at 4. If it is at 0 or not found (-1),
        // the strip opens at 0.
        epgListView.setSelectionFromLeft(Math.max(indexOfProgrammeOnAir(channel) - 1, 0), 0);
        setEpgVisible(View.VISIBLE, true);
        scheduleHideHints();
    }

    /**
     * D-pad OK on one of the three parts of a channel row.
     */
    public void onSelectorAction(int id) {
        // Uses the focused row, because this path serves the D-pad rather than a tap.
        int position = channelListView.getSelectedItemPosition();
        if (position < 0 || position >= channels.size())
            return;
        switch (id) {
            case R.id.liveTVListSelector_channel:
                changeChannelChecked(channels.get(position), position);
                break;
            case R.id.liveTVListSelector_epg:
                openEpgForChannel(channels.get(position), position, channelListView.getSelectedView());
                break;
            case R.id.liveTVListSelector_arrow:
                selectChannel(position);
                break;
        }
    }

    /**
     * Restarts the countdown after which the lists leave the picture alone (7 s).
     */
    public void scheduleHideHints() {
        // Removing the pending hide first keeps at most one hide queued.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 7000);
    }

    public boolean isEpgListOnScreen() {
        return epgListView != null && epgListView.getVisibility() == View.VISIBLE;
    }

    public void setEpgVisible(int visibility, boolean animate) {
        if (animate) {
            AlphaAnimation fade = visibility == View.VISIBLE ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            epgListView.startAnimation(fade);
        }
        // The visibility changes at once; the fade only animates the change.
        epgListView.setVisibility(visibility);
    }

    /**
     * Hides the panel; the disabled channel list tells the playback controls it is gone.
     */
    public void hideLiveTv() {
        handler.removeCallbacks(hideRunnable);
        setEpgVisible(View.INVISIBLE, false);
        rootLayout.setVisibility(View.INVISIBLE);
        channelListView.setEnabled(false);
    }

    /**
     * Shows the panel again with the list alone, the playing channel's row at the top.
     */
    public void showChannelList() {
        setEpgVisible(View.INVISIBLE, false);
        rootLayout.setVisibility(View.VISIBLE);
        channelListView.setEnabled(true);
        if (currentChannel != null)
            channelListView.setSelection(indexOfChannel(currentChannel));
        channelListView.requestFocus();
        scheduleHideHints();
    }

    public void setFetchBackwards(boolean fetchBackwards) {
        this.fetchBackwards = fetchBackwards;
    }

    /**
     * Fetches the EPG of the day before the first or after the last emission of the strip.
     */
    public void loadMoreEpg() {
        // The strip's channel wins over the playing channel, because the strip can show a
        // different one.
        cChannel channel = epgAdapter.getChannel() != null ? epgAdapter.getChannel() : currentChannel;
        if (channel == null || emissions.isEmpty())
            return;
        Calendar day = Calendar.getInstance();
        if (fetchBackwards) {
            // Backwards fetches the day before the first start. Forwards fetches the day of the
            // last end, which may already be in the strip; GetEPGOK drops the repeats.
            day.setTime(emissions.get(0).getTimeStart());
            day.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            day.setTime(emissions.get(emissions.size() - 1).getTimeEnd());
        }
        // Calendar and SimpleDateFormat both use the default time zone, so the day requested is a
        // local day.
        new GetEPG().execute(appGlobals, this, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), channel.getReferenceID());
    }

    @Override
    public void GetEPGOK(ArrayList<cEmission> results, String identifier) {
        cChannel channel = epgAdapter.getChannel() != null ? epgAdapter.getChannel() : currentChannel;
        // A reply for a channel the strip no longer shows is ignored.
        if (channel == null || !channel.getReferenceID().equals(identifier))
            return;
        // new emissions are merged into the strip in start order
        for (cEmission emission : results) {
            // Emissions already in the strip are matched by reference ID; the shown object is kept
            // and the new one is dropped.
            boolean known = false;
            for (cEmission shown : emissions) {
                if (shown.getReferenceID().equals(emission.getReferenceID())) {
                    known = true;
                    break;
                }
            }
            if (!known)
                emissions.add(emission);
        }
        // Sorting after the merge moves a fetched earlier day ahead of the strip's start.
        Collections.sort(emissions, new Comparator<cEmission>() {
            @Override
            public int compare(cEmission lhs, cEmission rhs) {
                return lhs.getTimeStart().compareTo(rhs.getTimeStart());
            }
        });
        epgAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEPGError() {
    }

    @Override
    public void showEPGNoResults() {
    }

    /**
     * Opens the details of an emission over the panel (tag "epgDetails"); its neighbours come
     * from the strip.
     */
    private void openEmissionDetails(cEmission emission) {
        // The panel must not hide itself while details are open over it.
        handler.removeCallbacks(hideRunnable);
        Bundle args = new Bundle();
        args.putString("channelReferenceID", emission.getChannelReferenceID());
        args.putString("epgReferenceId", emission.getReferenceID());
        args.putString("callerActivity", "");

        EpgDetailsFragment fragment = new EpgDetailsFragment();
        // A copy, so later merges into the strip do not change the neighbours shown in the
        // details.
        fragment.setEmissionList(new ArrayList<cEmission>(emissions));
        fragment.setEmission(emission);
        fragment.setChannel(appGlobals.findChannelByReferenceId(emission.getChannelReferenceID()));
        fragment.setArguments(args);

        // The panel is hidden but kept; the details fragment sits in liveTvBlank over it.
        rootLayout.setVisibility(View.INVISIBLE);
        getFragmentManager().beginTransaction()
                .add(R.id.liveTvBlank, fragment, "epgDetails")
                .addToBackStack("epgDetails")
                .commit();
    }
}
