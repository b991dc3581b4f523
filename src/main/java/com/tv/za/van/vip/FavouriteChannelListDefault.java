/*
 * An Android screen for picking which favourite channel list is active. On each resume it clears
 * the lists and starts an async fetch of the user's lists. The results are shown with a built-in
 * "All channels" entry placed first, and the selected list's channels appear in a second list
 * view. Tapping a list only changes the selection on screen; the save button sends that list's
 * reference ID, or an empty ID for "All channels", and the screen closes once that succeeds. Both
 * async tasks share a single progress dialog, and a self-rescheduling clock ticker runs between
 * onResume and onPause.
 */
package com.tv.za.van.vip;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cChannelFavouriteList;
import com.tv.za.van.async.FavoriteListGet;
import com.tv.za.van.async.FavoriteListSetActive;
import com.tv.za.van.async.IFavoriteListGet;
import com.tv.za.van.async.IFavoriteListSetActive;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;

public class FavouriteChannelListDefault extends BaseActivity implements ISearchByQueryAutoComplete, IFavoriteListGet, IFavoriteListSetActive{

	private Button backButton = null;
	private ImageView homeButton = null;
	private ImageView searchButton = null;
	private Header header = null;
	private SearchBar searchBar = null;
	private Handler clockHandler = null;
	private TextView footerLabelLeft = null;
	private TextView saveButton = null;
	private TextView favouriteListTitle = null;
	private TextView channelsInListTitle = null;
	
	/**
	 * Built-in entry with an empty reference ID. It is rebuilt on every load and always inserted
	 * at index 0 of favouriteLists.
	 */
	private cChannelFavouriteList allChannelsList = null;
	
	private ListView favouriteListsView = null;
	/**
	 * Index into favouriteLists, where 0 is "All channels". Because of that insert, the server
	 * list at position i ends up at index i + 1.
	 */
	private int selectedIndex = 0;
	private FavouriteListAdapter favouriteListAdapter = null;
	/**
	 * Backing list of favouriteListAdapter. ArrayAdapter keeps this list, so the adapter's add,
	 * insert and clear change it directly.
	 */
	private ArrayList<cChannelFavouriteList> favouriteLists = new ArrayList<cChannelFavouriteList>();
	/**
	 * An empty string means "All channels". Reference IDs are compared case-insensitively.
	 */
	private String selectedReferenceID = "";
	
	
	private ListView channelsInListView = null;
	private ChannelInListAdapter channelAdapter = null;
	/**
	 * Backing list of channelAdapter. It is refilled in place, so notifyDataSetChanged is enough
	 * to show the new contents.
	 */
	private ArrayList<cChannel> channelsInList = new ArrayList<cChannel>();
	private TextView breadcrumbText = null;
	
	/**
	 * Shared by the fetch and the set-active requests. Each callback dismisses it only if it
	 * exists and is showing.
	 */
	ProgressDialog progressDialog = null;
	
	private void createAllChannelsList() {
		allChannelsList = new cChannelFavouriteList();
		
		allChannelsList.setName(Localizer.translate("favoriteActivate.list.all_channels"));
		allChannelsList.setDeleteEnabledByCustomer(false);
		allChannelsList.setReferenceID("");
		allChannelsList.setVisibleOnAllDevices(true);
		
		// addFavouriteLists sets a non-empty ID when the server marks a list active, and then "All
		// channels" stays inactive. Otherwise "All channels" becomes active and the selection is
		// reset to index 0.
		boolean someListIsSelected = ((selectedReferenceID != null) && (!selectedReferenceID.isEmpty()));
		
		if (!someListIsSelected) {
			allChannelsList.setActive(true);
			selectedIndex = 0;
			selectedReferenceID = "";
		}
		
		// "All channels" holds every known channel's ID in the app's channel order, so
		// updateChannelsInList can resolve it the same way as user lists.
		for (cChannel channel : appVariables.getTvChannels()) {
			allChannelsList.addChannelReferenceID(channel.getReferenceID());
		}
	}
	
	private void initViews() {
		header = (Header) this.findViewById(R.id.header);
		header.initHeader();
		
		searchBar = (SearchBar) this.findViewById(R.id.searchbar);
		searchBar.initSearchBar();
		
		backButton = (Button) this.findViewById(R.id.btnBack);
		if (null != backButton) {
			backButton.setText(Localizer.translate("home.breadcrumb.home"));
		}
		
		breadcrumbText = (TextView) this.findViewById(R.id.txtVideostore);
		if (null != breadcrumbText) {
			breadcrumbText.setText(Localizer.translate("favoriteActivate.breadcrumb"));
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){
				FavouriteChannelListDefault.this.finish();
			}
		});
		
		homeButton = (ImageView) this.findViewById(R.id.btnHome);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(FavouriteChannelListDefault.this, Home.class));
			}
		});
		
		searchButton = (ImageView) this.findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchBar.toggleSearchBar();
			}
		});
		
		footerLabelLeft = (TextView) this.findViewById(R.id.txtFooterLabelLeft);
		footerLabelLeft.setTypeface(AppState.getPrimaryFont());
		footerLabelLeft.setText(Localizer.translate("favoriteActivate.save.description"));
		
		saveButton = (TextView) this.findViewById(R.id.txtSaveFavouriteList);
		saveButton.setText(Localizer.translate("favorite.button.save"));
		saveButton.setTypeface(AppState.getPrimaryFont());
		
		favouriteListTitle = (TextView) this.findViewById(R.id.txtFavouriteListTitle);
		favouriteListTitle.setTypeface(AppState.getPrimaryFont());
		favouriteListTitle.setTextColor(getResources().getColor(R.color.brand_color));
		favouriteListTitle.setText(Localizer.translate("favoriteDetails.label.all_channels"));
		
		channelsInListTitle = (TextView) this.findViewById(R.id.txtChannelsInListTitle);
		channelsInListTitle.setTypeface(AppState.getPrimaryFont());
		channelsInListTitle.setTextColor(getResources().getColor(R.color.brand_color));
		channelsInListTitle.setText(Localizer.translate("favoriteActivate.channels"));

		// Get the list views
		favouriteListsView = (ListView) this.findViewById(R.id.lvFavouriteLists);
		channelsInListView = (ListView) this.findViewById(R.id.lvChannelsInFavouriteList);
	}
	
	/**
	 * A null or empty result adds nothing, so the screen shows no lists, not even "All channels".
	 */
	@Override
	public void GetFavoriteListOK(ArrayList<cChannelFavouriteList> listsToAdd) {
		if ((null != progressDialog) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
		
		if ((null != listsToAdd) && (0 != listsToAdd.size())) {
			addFavouriteLists(listsToAdd);
		}
	}
	
	/**
	 * Sends the selected list's reference ID to FavoriteListSetActive, using "" when index 0 ("All
	 * channels") is selected. The dialog is shown after the task starts and is closed by one of
	 * the showFavoriteListSetActive callbacks.
	 */
	public void btnSaveFavouriteListClick(View v) {
		if (0 == selectedIndex) {
			// All channels
			new FavoriteListSetActive().execute(appVariables, FavouriteChannelListDefault.this, "");
			progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"),
					   Localizer.translate("login.prcessingDialog.message"), true);
		} else {
			// User defined list
			String referenceID = favouriteLists.get(selectedIndex).getReferenceID();
			new FavoriteListSetActive().execute(appVariables, FavouriteChannelListDefault.this, referenceID);
			progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"),
					   Localizer.translate("login.prcessingDialog.message"), true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.favourite_channel_list_default);
		
		initViews();
		
		// Set the favourite list adapter
		favouriteListAdapter = new FavouriteListAdapter(appVariables, R.layout.row_favourite_channel_list_default, favouriteLists);
		favouriteListsView.setAdapter(favouriteListAdapter);
		favouriteListsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// For an ArrayAdapter with no header rows, the item id equals the row position, so
				// it indexes favouriteLists directly.
				int postionOfSelectedItem = (int) id;
				
				// Persist in class for later use
				selectedReferenceID = favouriteLists.get(postionOfSelectedItem).getReferenceID();
				
				// Set the selected active and all the rest inactive
				setActiveList(selectedReferenceID);

				// Persist in class for later use
				selectedIndex = postionOfSelectedItem;
				
				// Update channels in list
      			updateChannelsInList();
      			
                // Update channels in list adapter
                channelAdapter.notifyDataSetChanged();
                
                // Update favourite list adapter
                favouriteListAdapter.notifyDataSetChanged();
				
			}
			
		});
		
		// Set adapter for channels in lists
		channelAdapter = new ChannelInListAdapter(appVariables, R.layout.row_favourite_channel_in_list, channelsInList);
		channelsInListView.setAdapter(channelAdapter);

		
		DisplayHelpers.adjustLayoutScale(this);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Drops the pending tick so the self-posting HeaderClockTicker chain stops while the
		// screen is paused.
		if (null != clockHandler) {
			clockHandler.removeCallbacksAndMessages(null);
		}
		
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Set to null so that callbacks arriving after pause skip the dismiss.
			progressDialog = null;
		}
	}

    @Override
    public void onResume(){
        super.onResume();
		if(header != null)
		{
            // The first tick runs right away on the main thread, and each tick then posts the next
            // one.
            new HeaderClockTicker().run();
		}
		if(searchBar != null)
		{
			searchBar = new SearchBar (this);
			searchBar = (SearchBar)this.findViewById(R.id.searchbar);
		}
		
		// Clearing first stops lists from an earlier resume from being duplicated. "All channels"
		// is added back by addFavouriteLists or showFavoriteListNoResults.
		favouriteListAdapter.clear();

		// Get the favourite list
		new FavoriteListGet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, FavouriteChannelListDefault.this);
		// Closed by GetFavoriteListOK, showFavoriteListError or showFavoriteListNoResults.
		progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"),
				   Localizer.translate("login.prcessingDialog.message"), true);

    }

	@Override
	public void searchByQueryAutoCompleteNoResults() {
		searchBar.clearSuggestions();
	}

	@Override
	public void searchByQueryAutoCompleteError() {
		
	}

	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> result) {
		searchBar.updateSuggestions(result);
	}

	@Override
	public void showFavoriteListError() {
		if ((null != progressDialog) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showFavoriteListNoResults() {
		// No user defined lists
		
		// Stop the progress dialog
		if ((null != progressDialog) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
		
		createAllChannelsList();
		
		// With no user lists, "All channels" is the only entry. The save button is hidden because
		// there is nothing else to choose.
		favouriteListAdapter.insert(allChannelsList, 0);
		
		// Only show the footer text
		saveButton.setVisibility(View.GONE);
		
		footerLabelLeft.setText(Localizer.translate("favoriteActivate.label.no_lists"));
	}

	@Override
	public void showFavoriteListSetActiveError() {
		if ((null != progressDialog) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}		
	}

	@Override
	public void showFavoriteListSetActiveNoResults() {
		// Stop the progress dialog
		if ((null != progressDialog) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showFavoriteListSetActiveOK() {
		if ((null != progressDialog) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
		
		// After the server accepts the new active list, the screen closes and returns to the
		// previous one.
		this.finish();
	}
	
	// Refreshes the header clock every second
	class HeaderClockTicker implements Runnable {
        /**
         * This reschedules itself every second on a shared Handler. Each onResume starts the
         * chain, and onPause removes it.
         */
        public void run() {
            header.setCurrentDateTimeAccordingToServerTime();
            // Created once and then reused, and stored in the field so onPause can remove its
            // pending callbacks.
            if (null == clockHandler) {
                clockHandler = new Handler();
            }
            clockHandler.postDelayed(this, 1000);
        }
    }
	
	private class FavouriteListAdapter extends ArrayAdapter<cChannelFavouriteList> {

		private ArrayList<cChannelFavouriteList> lists;
		
		public FavouriteListAdapter(Context context, int textViewResourceId,
				ArrayList<cChannelFavouriteList> objects) {
			super(context, textViewResourceId, objects);
			lists = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when there is one, and inflates a new row only when
			// convertView is null.
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) FavouriteChannelListDefault.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_favourite_channel_list_default, null);				
			}
			
			cChannelFavouriteList list = lists.get(position);
			if (list != null) {
				TextView listName = (TextView) v.findViewById(R.id.txtListName);
				listName.setTypeface(AppState.getPrimaryFont());
				listName.setText(list.getName());
				
				// Set the check mark
				ImageView view = (ImageView) v.findViewById(R.id.ivListChecked);
				// Both branches set the background and the check mark, so a recycled row never
				// keeps the look of the list it showed before.
				if (list.getActive()) {
					v.setBackgroundResource(R.color.selected_item_background_color);
					view.setVisibility(View.VISIBLE);
				} else {
					v.setBackgroundColor(Color.BLACK);
					view.setVisibility(View.INVISIBLE);
				}
			}
			
			return v;
		}
		
	}
	
	// Rebuilds the channels shown for the selected favourite list
	private void updateChannelsInList() {

		// Clear
		channelsInList.clear();
		
		// Walks the list's IDs in order and links each one to the first app channel whose ID
		// matches it case-insensitively; IDs with no matching channel are skipped. For example,
		// IDs [b, x] with channels [a, b] give [b].
		for (String referenceID : favouriteLists.get(selectedIndex).getChannelReferenceID()) {
			for (cChannel channel : appVariables.getTvChannels()) {
				if (channel.getReferenceID().equalsIgnoreCase(referenceID)) {
					channelsInList.add(channel);
					break;
				}
			}
		}
		
	}
	
	/**
	 * The parameter shadows the field. Entries whose ID matches become active and all others
	 * inactive, so "" activates "All channels".
	 */
	private void setActiveList(String selectedReferenceID) {
		
		for (cChannelFavouriteList list : favouriteLists) {
			if (list.getReferenceID().equalsIgnoreCase(selectedReferenceID)) {
				list.setActive(true);
			} else {
				list.setActive(false);
			}
		}
		
	}

	/**
	 * Example: the server returns [A inactive, B active]. B, at i = 1, sets selectedIndex to 2,
	 * and after the insert favouriteLists is [All, A, B], so index 2 is B. If several lists are
	 * active, the last one wins. Any exception is printed and swallowed, which can leave the lists
	 * partly built.
	 */
	private void addFavouriteLists(ArrayList<cChannelFavouriteList> obj) {
		
		try {
			
			for (int i = 0; i < obj.size(); i++) {
				favouriteListAdapter.add(obj.get(i));
				
				if (obj.get(i).getActive()) {
					selectedReferenceID = obj.get(i).getReferenceID();
					selectedIndex = i + 1;
				}
			}
			
			createAllChannelsList();
			
			// Insert the All Channels List in the 0 position
			favouriteListAdapter.insert(allChannelsList, 0);

			// Makes the chosen list, or "All channels", the only checked entry in the rebuilt
			// list.
			setActiveList(selectedReferenceID);
			
			favouriteListAdapter.notifyDataSetChanged();
			
		    // Runs only after the insert, because selectedIndex refers to positions that include
		    // "All channels".
		    updateChannelsInList();
            channelAdapter.notifyDataSetChanged();
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private class ChannelInListAdapter extends ArrayAdapter<cChannel> {

		private ArrayList<cChannel> channels;
		
		public ChannelInListAdapter(Context context, int textViewResourceId,
				ArrayList<cChannel> objects) {
			super(context, textViewResourceId, objects);
			channels = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) FavouriteChannelListDefault.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_favourite_channel_in_list, null);
			}
			
			// A null entry is shown as the row as it was inflated or recycled, with its name left
			// unchanged.
			cChannel channel = channels.get(position);
			if (channel != null) {
				TextView txtChannelName = (TextView) v.findViewById(R.id.txtFavouriteChannelName);
				txtChannelName.setTypeface(AppState.getPrimaryFont());
				txtChannelName.setText(channel.getName());
			}
			
			return v;
		}

	}

}
