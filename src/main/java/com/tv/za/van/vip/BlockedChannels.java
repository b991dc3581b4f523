/*
 * Keeps blockedChannelIds as the working set of blocked ids and rebuilds two lists from it: TV
 * channels that are not blocked and those that are. onResume loads the saved ids through
 * BlockedChannelsGet under a progress dialog. On success, both lists are built from those ids.
 * When there are none, every TV channel is listed as unblocked, or an alert appears if there are
 * no TV channels. A click on a row moves its channel to the other list. Save sends the ids through
 * ChannelToBlockedList, and only a successful save stores them in AppState and closes the screen.
 * While resumed, a header clock ticks once a second.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;
import app.iconify.DisplayHelpers;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.tv.za.van.async.BlockedChannelsGet;
import com.tv.za.van.async.ChannelToBlockedList;
import com.tv.za.van.async.IBlockedChannelsGet;
import com.tv.za.van.async.IChannelToBlockedList;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;

/**
 * Lets the user choose which channels are blocked.
 */
public class BlockedChannels extends BaseActivity implements ISearchByQueryAutoComplete, IBlockedChannelsGet, IChannelToBlockedList {
    private Button backButton = null;
    private ImageView homeButton = null;
    private ImageView searchButton = null;
    private Header header = null;
    private SearchBar searchBar = null;
    private Handler clockHandler = null;
    private TextView footerLabel = null;
    private Button saveButton = null;
    private TextView channelListTitle = null;
    private TextView favouriteListName = null;
    /**
     * Backing list of allChannelsAdapter. It is cleared and refilled in place, never reassigned,
     * so the adapter sees changes after notifyDataSetChanged.
     */
    private ArrayList<cChannel> unblockedChannels = new ArrayList<cChannel>();
    private AllChannelsAdapter allChannelsAdapter = null;
    private ListView allChannelsListView = null;
    /**
     * Backing list of blockedChannelsAdapter, so adapter add and clear calls also change this
     * list.
     */
    private ArrayList<cChannel> blockedChannels = new ArrayList<cChannel>();
    private ListView blockedListView;
    private FavouriteChannelsAdapter blockedChannelsAdapter = null;
    private Boolean editMode = false;
    private ProgressDialog progressDialog = null;
    /**
     * Row drawn highlighted while editMode is set; -1 means no row.
     */
    private int selectedPosition = -1;
    /**
     * Source of truth for both lists and the exact list Save sends.
     */
    private ArrayList<String> blockedChannelIds = new ArrayList<String>();

    @Override
    public void searchByQueryAutoCompleteError() {
    }

    @Override
    public void searchByQueryAutoCompleteNoResults() {
        searchBar.clearSuggestions();
    }

    @Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> keywordResults) {
        searchBar.updateSuggestions(keywordResults);
    }


    @Override
    public void ChannelToBlockedListOK() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AppState.getInstance().setChannelReferenceIds(blockedChannelIds);
        finish();
    }

    @Override
    public void showChannelToBlockedListNoResults() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showChannelToBlockedListError() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The blocked adapter is filled first because populateBlockedAdapter fills
     * blockedChannelIds. refreshBlockedChannels then rebuilds both visible lists from those ids.
     */
    @Override
    public void BlockedChannelsGetOK(ArrayList<String> blockedChannelIds) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        populateBlockedAdapter(blockedChannelIds);
        refreshBlockedChannels(blockedChannelIds);
        // Only the all-channels adapter is notified here; the blocked adapter was notified inside
        // populateBlockedAdapter.
        allChannelsAdapter.notifyDataSetChanged();
        // In content flag 19 mode the selection moves to the first row and the all-channels list
        // takes focus.
        if (AppState.getInstance().getContentFlag() == 19) {
            allChannelsListView.setSelectionAfterHeaderView();
            allChannelsListView.requestFocus();
        }

    }

    @Override
    public void showBlockedChannelsGetError() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showBlockedChannelsGetNoResults() {
        // No saved ids is handled as an empty block list, not as an error.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (appVariables.getTvChannels() != null && !appVariables.getTvChannels().isEmpty()) {

            // The global ids are cleared right away, with no Save needed.
            AppState.getInstance().setChannelReferenceIds(new ArrayList<String>());

            unblockedChannels.clear();

            // Every TV channel is listed as unblocked, in the order of
            // appVariables.getTvChannels().
            for (cChannel channel : appVariables.getTvChannels()) {
                unblockedChannels.add(channel);
            }

            allChannelsAdapter.notifyDataSetChanged();
            if (AppState.getInstance().getContentFlag() == 19) {
                allChannelsListView.setSelectionAfterHeaderView();
                allChannelsListView.requestFocus();
            }
        } else {
            // No channels available.
            new AlertDialog.Builder(this)
                    .setTitle(Localizer.translate("livetv.warnings.no_channels.title"))
                    .setMessage(Localizer.translate("livetv.wanings.no_channels.message"))
                    .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // onPause sets progressDialog to null, so it is checked before
                            // dismiss.
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Re-posts itself every 1000 ms to keep the header clock current. All runs share clockHandler,
     * so pending posts are removed in onPause.
     */
    class HeaderClockTask implements Runnable {

        @Override
        public void run() {
            header.setCurrentDateTimeAccordingToServerTime();
            // Created on the first run, which onResume makes on the thread that runs the activity.
            // new Handler() binds to that thread's Looper, so later runs happen there too.
            if (clockHandler == null) {
                clockHandler = new Handler();
            }
            // Each run schedules the next, so the clock runs until onPause removes the pending
            // post.
            clockHandler.postDelayed(this, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_channels);
        // This finds and initializes all views. It must run before the list
        // views are used below, or they would still be null.
        initViews();

        // Empty until a BlockedChannelsGet callback fills unblockedChannels after onResume.
        allChannelsAdapter = new AllChannelsAdapter(appVariables, R.layout.row_favourite_channel_list_edit_allchannels, unblockedChannels);
        allChannelsListView.setAdapter(allChannelsAdapter);
        allChannelsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is used as the position in unblockedChannels. The id is added to this
                // screen's list only; the global list takes it when Save succeeds.
                blockedChannelIds.add(unblockedChannels.get((int) id).getReferenceID());
                refreshBlockedChannels(blockedChannelIds);
                allChannelsAdapter.notifyDataSetChanged();
                blockedChannelsAdapter.notifyDataSetChanged();
            }
        });

        // In content flag 19 mode a bordered selector is drawn on top so the focused row is
        // visible. Otherwise the transparent selector shows no highlight.
        if (AppState.getInstance().getContentFlag() == 19) {
            allChannelsListView.setSelector(R.drawable.selector_border);
            allChannelsListView.setDrawSelectorOnTop(true);
            allChannelsListView.setFocusable(true);
        } else {
            allChannelsListView.setSelector(R.color.transparent);
        }

        // Starts empty; populateBlockedAdapter and refreshBlockedChannels fill its backing list
        // blockedChannels.
        blockedChannelsAdapter = new FavouriteChannelsAdapter(appVariables, R.layout.row_favourite_channel_list_edit_favouritechannels, blockedChannels);
        blockedListView.setAdapter(blockedChannelsAdapter);
        blockedListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While in edit mode, a click only leaves edit mode and clears the highlight; the
                // channel stays blocked.
                if (editMode) {
                    editMode = false;
                    selectedPosition = -1;
                    blockedChannelsAdapter.notifyDataSetChanged();
                } else {
                    // The item id indexes the blocked channels shown; remove(Object) deletes the
                    // first equal id.
                    blockedChannelIds.remove(blockedChannels.get((int) id).getReferenceID());
                    refreshBlockedChannels(blockedChannelIds);
                    allChannelsAdapter.notifyDataSetChanged();
                    blockedChannelsAdapter.notifyDataSetChanged();
                }
            }
        });

        if (AppState.getInstance().getContentFlag() == 19) {
            blockedListView.setSelector(R.drawable.selector_border);
            blockedListView.setDrawSelectorOnTop(true);
        } else {
            blockedListView.setSelector(R.color.transparent);
        }
        // Called last, after every view and adapter is set up.
        DisplayHelpers.adjustLayoutScale(this);
    }


    /**
     * The progress dialog opened here is closed by one of the three ChannelToBlockedList callbacks
     * or by onPause.
     */
    public void btnSaveFavouriteListClick(View v) {
        new ChannelToBlockedList().execute(appVariables, this, blockedChannelIds);
        progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
    }


    /**
     * The parameter shadows the field of the same name, and each caller passes that field.
     * appVariables.getTvChannels() must not be null. The first pass keeps the order of the ids,
     * matches ignoring case and skips ids with no TV channel. The second pass keeps TV order for
     * the rest. For example, with TV channels A, B, C and ids ["c", "a"], the blocked list is [C,
     * A] and the unblocked list is [B].
     */
    private void refreshBlockedChannels(ArrayList<String> blockedChannelIds) {
        blockedChannels.clear();
        unblockedChannels.clear();

        for (String id : blockedChannelIds) {
            for (cChannel channel : appVariables.getTvChannels()) {
                if (channel.getReferenceID().equalsIgnoreCase(id)) {
                    blockedChannels.add(channel);
                    break;
                }
            }
        }

        for (cChannel channel : appVariables.getTvChannels()) {
            // Stays true unless this channel's id equals, ignoring case, the id of a channel
            // already put in blockedChannels.
            Boolean allowosa = true;
            for (int i = 0; i < blockedChannels.size(); i++) {
                if (channel.getReferenceID().equalsIgnoreCase(blockedChannels.get(i).getReferenceID())) {
                    allowosa = false;
                    break;
                }
            }
            if (allowosa) {
                unblockedChannels.add(channel);
            }
        }
    }

    /**
     * Removing every pending clock post stops the self-repeating task. Setting progressDialog to
     * null makes later callbacks skip their dismiss.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (clockHandler != null) {
            clockHandler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Each resume starts the clock at once by calling run() directly. It also reloads the saved
     * ids, and on success populateBlockedAdapter replaces blockedChannelIds, dropping unsaved
     * edits.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (header != null) {
            new HeaderClockTask().run();
        }
        if (searchBar != null) {
            searchBar = new SearchBar(this);
            searchBar = (SearchBar) findViewById(R.id.searchbar);
        }
        // Opened right after the request starts; the matching callback or onPause closes it.
        new BlockedChannelsGet().execute(appVariables, this);
        progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
    }


    /**
     * Assumes setContentView has already run, because every findViewById here reads the
     * blocked_channels layout.
     */
    private void initViews() {
        header = (Header) findViewById(R.id.header);
        header.initHeader();

        searchBar = (SearchBar) findViewById(R.id.searchbar);
        searchBar.initSearchBar();

        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        homeButton = (ImageView) findViewById(R.id.btnHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home is started on top of this screen, which stays in the back stack without
                // saving.
                Intent home = new Intent(BlockedChannels.this, Home.class);
                BlockedChannels.this.startActivity(home);

            }
        });

        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.toggleSearchBar();
            }
        });

        footerLabel = (TextView) findViewById(R.id.txtFooterLabelLeft);
        footerLabel.setTypeface(AppState.getPrimaryFont());
        footerLabel.setText(Localizer.translate("blocked_content.label.info"));

        saveButton = (Button) findViewById(R.id.btnSaveFavouriteList);
        saveButton.setText(Localizer.translate("favoriteDetails.button.save"));
        saveButton.setTypeface(AppState.getPrimaryFont());

        channelListTitle = (TextView) findViewById(R.id.txtChannelListTitle);
        channelListTitle.setTypeface(AppState.getPrimaryFont());
        channelListTitle.setText(Localizer.translate("blocked_content.label.all_channels"));
        channelListTitle.setTextColor(getResources().getColor(R.color.brand_color));

        favouriteListName = (TextView) findViewById(R.id.txtFavouriteListName);
        favouriteListName.setTypeface(AppState.getPrimaryFont());
        favouriteListName.setTextColor(getResources().getColor(R.color.brand_color));
        favouriteListName.setText(Localizer.translate("blocked_content.label.blocked_channels"));


        allChannelsListView = (ListView) findViewById(R.id.lvEditFavouriteListAllChannels);
        blockedListView = (ListView) findViewById(R.id.lvEditBlockedChannels);

    }


    /**
     * Shows each unblocked channel's name and reuses convertView when the list offers one. The
     * click handler in onCreate reads the item id as a position in unblockedChannels.
     */
    private class AllChannelsAdapter extends ArrayAdapter<cChannel> {
        private ArrayList<cChannel> channels;

        public AllChannelsAdapter(Context context,
                                  int textViewResourceId, ArrayList<cChannel> channels) {
            super(context, textViewResourceId, channels);
            this.channels = channels;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_favourite_channel_list_edit_allchannels, null);
            }
            // position indexes the same list the adapter was built with, so it matches
            // unblockedChannels.
            cChannel channel = channels.get(position);
            if (channel != null) {
                TextView channelName = (TextView) v.findViewById(R.id.txtChannelName);
                channelName.setTypeface(AppState.getPrimaryFont());
                channelName.setText(channel.getName());

            }
            return v;
        }
    }

    /**
     * Shows blocked channels. In edit mode the row at selectedPosition gets the selected
     * background and red arrows, and every other row gets black with grey arrows. Outside edit
     * mode every row is black with grey arrows.
     */
    private class FavouriteChannelsAdapter extends ArrayAdapter<cChannel> {
        private ArrayList<cChannel> channels;

        public FavouriteChannelsAdapter(Context context,
                                        int textViewResourceId, ArrayList<cChannel> channels) {
            super(context, textViewResourceId, channels);
            this.channels = channels;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_favourite_channel_list_edit_blockedchannels, null);
            }
            cChannel channel = channels.get(position);
            if (channel != null) {
                TextView channelName = (TextView) v.findViewById(R.id.txtChannelName);
                channelName.setTypeface(AppState.getPrimaryFont());
                channelName.setText(channel.getName());
                ImageView channelArrows = (ImageView) v.findViewById(R.id.drag_handle);
                // Background and arrows are set on every bind because a recycled row may still
                // show an earlier highlight.
                if (editMode) {
                    if (position == selectedPosition) {
                        v.setBackgroundColor(getContext().getResources().getColor(R.color.selected_item_background_color));
                        channelArrows.setImageDrawable(getResources().getDrawable(R.drawable.strelice_crvene));
                    } else {
                        v.setBackgroundColor(Color.BLACK);
                        channelArrows.setImageDrawable(getResources().getDrawable(R.drawable.strelice_sive));
                    }
                } else {
                    channelArrows.setImageDrawable(getResources().getDrawable(R.drawable.strelice_sive));
                    v.setBackgroundColor(Color.BLACK);
                }
            }
            return v;
        }
    }

    /**
     * Replaces blockedChannelIds with the given ids. An id with no matching channel adds a null
     * row, which getView skips.
     */
    private void populateBlockedAdapter(ArrayList<String> ids) {
        // Clearing the adapter also clears blockedChannels, its backing list.
        blockedChannelsAdapter.clear();
        blockedChannelIds.clear();
        try {


            for (int i = 0; i < ids.size(); i++) {
                // findChannelById searches appVariables.getAllChannels(), not only TV channels,
                // and returns null when no id matches.
                blockedChannelsAdapter.add(appVariables.findChannelById(ids.get(i)));
                blockedChannelIds.add(ids.get(i));
            }

            blockedChannelsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
