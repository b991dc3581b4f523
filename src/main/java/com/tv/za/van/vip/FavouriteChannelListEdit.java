/*
 * Lets the customer edit one favourite channel list, read from the launching intent under
 * "favouriteList". Every channel from appVariables.getTvChannels() sits either in the left
 * ListView of channels outside the list or in the right RecyclerView of list members. Tapping a
 * left row moves it right and tapping a right row moves it back; a long press enters drag mode so
 * the drag handle can reorder the right list. Both sides stay in step through the list's channel
 * reference IDs, and refreshAllChannels rebuilds the left side after each change. Saving writes
 * the right list's order back into the IDs and sends the list off asynchronously, and the result
 * callback closes the screen.
 */
package com.tv.za.van.vip;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.iconify.DisplayHelpers;
import app.recycler.ItemClickHelper;
import app.recycler.SwipeCallback;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cChannelFavouriteList;
import com.tv.za.van.async.ChannelToFavouriteList;
import com.tv.za.van.async.IChannelToFavouriteList;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;

public class FavouriteChannelListEdit extends BaseActivity implements ISearchByQueryAutoComplete, IChannelToFavouriteList {

	//region Properties
	private Button backButton = null;
	private ImageView searchButton = null;
	private ImageView homeButton = null;
	private Handler refreshHandler = null;
	private Header header = null;
	private SearchBar searchBar = null;
	private TextView saveButtonText = null;
	private TextView footerLabel = null;
	private TextView titleText = null;
	private TextView listNameText = null;
	private CheckBox addToGlobalsCheckBox = null;

	/**
	 * List being edited; its channel reference IDs decide which channels refreshAllChannels leaves
	 * out of allChannels, and they are rewritten from favouriteChannels on save.
	 */
	private cChannelFavouriteList favouriteList = null;
	private ArrayList<cChannel> allChannels = new ArrayList<>();
	private AllChannelsAdapter allChannelsAdapter = null;
	private ListView allChannelsListView = null;

	private RecyclerView favouriteRecycler;
	/**
	 * Shared by reference with favouriteAdapter, so additions, removals and drag moves all act on
	 * this one list; the adapters are told to redraw with notifyDataSetChanged.
	 */
	private ArrayList<cChannel> favouriteChannels = new ArrayList<>();
	private FavouriteChannelAdapter favouriteAdapter = null;

	/**
	 * True after a long press on a favourite row; while set, a tap only ends drag mode instead of
	 * removing the row. dragPosition is the long-pressed row to highlight, or -1 outside drag
	 * mode.
	 */
	private Boolean dragMode = false;
	/**
	 * Shown on save and dismissed by each save callback; onPause dismisses and nulls it, which is
	 * why the callbacks check for null.
	 */
	private ProgressDialog progressDialog = null;
	private int dragPosition = -1;

	//endregion

	//region callbacks
	@Override
	public void ChannelToFavouriteListOK(String result, Boolean hasErrors) {

		if (null != progressDialog)
			if (progressDialog.isShowing())
				progressDialog.dismiss();

		// A null or empty result leaves the screen open with the dialog closed, so saving can be
		// tried again.
		if (null != result && !result.isEmpty()) {
			// The app-wide channel set follows the edited list only when that list is the active one.
			if (favouriteList.getActive()) appVariables.setCurrentChannels(favouriteChannels);
			this.finish();
		}

	}

	//endregion

	//region Actions
	public void btnSaveFavouriteListClick(View whichButton) {
		// Lists the customer may not edit are never saved. The save button is also hidden for them
		// in initViews.
		if (favouriteList.getDeleteEnabledByCustomer()) {

			// Drag moves only reorder favouriteChannels, so the IDs are cleared and re-added from
			// it to make the saved order the on-screen order. For example, dragging C to the top
			// of [A, B, C] gives [C, A, B], and the list is saved as C, A, B.
			favouriteList.getChannelReferenceID().clear();
			for (int i = 0; i < favouriteChannels.size(); i++) {
				favouriteList.addChannelReferenceID(favouriteChannels.get(i).getReferenceID());
			}

			if (addToGlobalsCheckBox.isChecked())
				favouriteList.setVisibleOnAllDevices(true);
			else
				favouriteList.setVisibleOnAllDevices(false);

			ChannelToFavouriteList asyncTask = new ChannelToFavouriteList();
			asyncTask.execute(appVariables, FavouriteChannelListEdit.this, favouriteList, false);

			// The dialog opens right after the task starts; the OK, error and no-result callbacks
			// each dismiss it.
			progressDialog = ProgressDialog.show(FavouriteChannelListEdit.this, Localizer.translate("login.prcessingDialog.title"),
					Localizer.translate("login.prcessingDialog.message"), true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_channel_list_edit);

		// Must come before initViews, which reads the list's name and edit flag, and before
		// loadChannels.
		favouriteList = this.getIntent().getExtras().getParcelable("favouriteList");

		initViews();

		loadChannels();

		// The adapter holds allChannels itself, so refreshAllChannels only has to refill that list
		// before notifyDataSetChanged.
		allChannelsAdapter = new AllChannelsAdapter(appVariables, R.layout.row_favourite_channel_list_edit_allchannels,
				allChannels);
		allChannelsListView.setAdapter(allChannelsAdapter);
		allChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// ArrayAdapter reports each row's position as its id, so arg3 indexes allChannels
				// directly. The channel is appended to the end of both the IDs and
				// favouriteChannels, then refreshAllChannels drops it from the left list.
				favouriteList.addChannelReferenceID(allChannels.get((int)arg3).getReferenceID());
				favouriteChannels.add(allChannels.get((int)arg3));
				refreshAllChannels();
				allChannelsAdapter.notifyDataSetChanged();
				favouriteAdapter.notifyDataSetChanged();
			}
		});

		favouriteAdapter = new FavouriteChannelAdapter(favouriteChannels);
		// favouriteAdapter is passed as the SwipeCallback.ActionListener whose onSwiped and
		// onMoved it implements; the two numbers are passed on as they stand.
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeCallback(favouriteAdapter, 3, 0));
		// Set before the adapter is attached, so the drag handle's touch listener bound in
		// onBindViewHolder has a helper to call startDrag on.
		favouriteAdapter.setItemTouchHelper(itemTouchHelper);
		favouriteRecycler.setLayoutManager(new LinearLayoutManager(this));
		favouriteRecycler.setAdapter(favouriteAdapter);
		itemTouchHelper.attachToRecyclerView(favouriteRecycler);

		ItemClickHelper itemClickHelper = ItemClickHelper.attachTo(favouriteRecycler);
		itemClickHelper.setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView recyclerView, int position, View v) {
				// A tap in drag mode only ends drag mode and redraws every row without the
				// highlight; the tapped channel stays in the list.
				if(dragMode) {
					dragMode = false;
					dragPosition = -1;
					favouriteAdapter.notifyDataSetChanged();
				}
				else {
					// Otherwise the tapped channel leaves both the IDs and favouriteChannels and
					// reappears on the left at its getTvChannels position.
					favouriteList.removeChannelReferenceID(favouriteChannels.get(position).getReferenceID());
					favouriteChannels.remove(position);
					refreshAllChannels();
					allChannelsAdapter.notifyDataSetChanged();
					favouriteAdapter.notifyDataSetChanged();
				}
			}

		});

		itemClickHelper.setOnItemLongClickListener(new ItemClickHelper.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
				// Enters drag mode for this row and redraws so onBindViewHolder highlights it; the
				// handle is also made visible on the pressed row's own view. Returning true marks
				// the long press as handled.
				dragMode = true;
				dragPosition = position;
				favouriteAdapter.notifyDataSetChanged();
				View dragHandle = v.findViewById(R.id.drag_handle);
				dragHandle.setVisibility(View.VISIBLE);
				return true;
			}

		});

		// Content flag 19 gets a bordered selector and an explicit first focus: the first
		// all-channels row if there is one, else the favourites list, else the back button.
		if (AppState.getInstance().getContentFlag() == 19) {
			allChannelsListView.setSelector(R.drawable.selector_border);
			if (allChannels.size() > 0) {
				allChannelsListView.setSelectionAfterHeaderView();
				allChannelsListView.requestFocus();
			}
			else {
				if (favouriteChannels.size() > 0) {
					favouriteRecycler.requestFocus();
				}
				else
					backButton.requestFocus();
			}
		}
		else {
			// Any other flag gets a transparent selector and a redraw of the favourites list.
			allChannelsListView.setSelector(R.color.transparent);

			RecyclerView.Adapter<?> adapter = favouriteRecycler.getAdapter();
			adapter.notifyDataSetChanged();
		}
		DisplayHelpers.adjustLayoutScale(this);

	}

	@Override
	public void onPause() {

		super.onPause();

		// Stops the RefreshTimer loop started in onResume, so the header clock is not updated
		// while paused.
		if (null != refreshHandler)
			refreshHandler.removeCallbacksAndMessages(null);

		if (null != progressDialog) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Nulled so that a save callback arriving after the pause skips the dialog through its
			// null check.
			progressDialog = null;
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// header is null only before onCreate has run. Each call starts a one-second loop that
		// onPause cancels.
		if (null != header) {
			RefreshTimer rt = new RefreshTimer();
			rt.run();
		}

		if (null != searchBar) {
			searchBar = new SearchBar(FavouriteChannelListEdit.this);
			searchBar = findViewById(R.id.searchbar);
		}

		// The checkbox is reset from the list's stored flag on every resume; that flag changes
		// only on save, so the box shows the stored value rather than an unsaved toggle.
		if (favouriteList.getVisibleOnAllDevices())
			addToGlobalsCheckBox.setChecked(true);
		else
			addToGlobalsCheckBox.setChecked(false);
	}

	@Override
	public void searchByQueryAutoCompleteError() {
	}

	@Override
	public void searchByQueryAutoCompleteNoResults() {
		// No suggestions clear the bar's list; an error leaves the current suggestions as they
		// are.
		searchBar.clearSuggestions();
	}

	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> jsonResult) {
		searchBar.updateSuggestions(jsonResult);
	}

	@Override
	public void showChannelToFavouriteListError() {
		// Error and no-result replies only close the dialog; the screen stays open with the edits
		// in place.
		if (null != progressDialog)
			if (progressDialog.isShowing())
				progressDialog.dismiss();
	}

	@Override
	public void showChannelToFavouriteListNoResults() {
		if (null != progressDialog)
			if (progressDialog.isShowing())
				progressDialog.dismiss();
	}

	//endregion

	//region Private Methods
	private void initViews() {

		// Finds and sets up the views. It reads favouriteList, so the list must already be loaded,
		// and onCreate relies on it for allChannelsListView, favouriteRecycler and backButton.
		header = (Header) findViewById(R.id.header);
		header.initHeader();

		searchBar = (SearchBar) findViewById(R.id.searchbar);
		searchBar.initSearchBar();

		backButton = (Button)findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavouriteChannelListEdit.this.finish();
			}
		});

		homeButton = (ImageView)findViewById(R.id.btnHome);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home is started on top without finishing this screen.
				Intent intent = new Intent(FavouriteChannelListEdit.this, Home.class);
				FavouriteChannelListEdit.this.startActivity(intent);
			}
		});

		searchButton = (ImageView)findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.toggleSearchBar();
			}
		});

		footerLabel = findViewById(R.id.txtFooterLabelLeft);
		footerLabel.setTypeface(AppState.getPrimaryFont());
		footerLabel.setText(Localizer.translate("favoriteDetails.label.to_global_list"));

		saveButtonText = findViewById(R.id.txtSaveFavouriteList);
		saveButtonText.setText(Localizer.translate("favoriteDetails.button.save"));
		saveButtonText.setTypeface(AppState.getPrimaryFont());

		RelativeLayout saveFavoritesWrappedBtn = findViewById(R.id.wrappedBtnSaveFavorites);
		// INVISIBLE rather than GONE, so the hidden button keeps its space in the layout; the null
		// checks allow a layout without the wrapper.
		if (favouriteList.getDeleteEnabledByCustomer())
		{ if (saveFavoritesWrappedBtn != null) saveFavoritesWrappedBtn.setVisibility(View.VISIBLE); }
		else
		{ if (saveFavoritesWrappedBtn != null) saveFavoritesWrappedBtn.setVisibility(View.INVISIBLE); }

		titleText = findViewById(R.id.txtChannelListTitle);
		titleText.setTypeface(AppState.getPrimaryFont());
		titleText.setText(Localizer.translate("favoriteDetails.label.all_channels"));
		titleText.setTextColor(getResources().getColor(R.color.brand_color));

		listNameText = findViewById(R.id.txtFavouriteListName);
		listNameText.setTypeface(AppState.getPrimaryFont());
		listNameText.setTextColor(getResources().getColor(R.color.brand_color));
		listNameText.setText(favouriteList.getName());

		allChannelsListView = (ListView)findViewById(R.id.lvEditFavouriteListAllChannels);
		favouriteRecycler = (RecyclerView)findViewById(R.id.lvEditFavouriteListFavouriteChannels);
		addToGlobalsCheckBox = (CheckBox)findViewById(R.id.chkBoxAddListToGlobals);
	}

	private void loadChannels() {

		// With no IDs, every channel goes to the left list and the favourites start empty.
		// Otherwise the left list keeps getTvChannels order, while favouriteChannels follows the
		// order of the IDs.
		if (null != favouriteList.getChannelReferenceID() && !favouriteList.getChannelReferenceID().isEmpty()) {

			for (cChannel item : appVariables.getTvChannels()) {
				if (!favouriteList.getChannelReferenceID().contains(item.getReferenceID())) {
					allChannels.add(item);
				}
			}


			for (String channelReferenceID : favouriteList.getChannelReferenceID()) {
				for (cChannel item : appVariables.getTvChannels()) {
					// Matching ignores case and stops at the first hit, so each ID adds at most
					// one channel, and an ID with no matching channel adds nothing.
					if (item.getReferenceID().equalsIgnoreCase(channelReferenceID)) {
						favouriteChannels.add(item);
						break;
					}
				}
			}
		}
		else {
			allChannels.addAll(appVariables.getTvChannels());
		}
	}

	/**
	 * Recomputes the left list from all channels minus the current IDs. Order is that of
	 * appVariables.getTvChannels().
	 */
	private void refreshAllChannels() {
		allChannels.clear();
		for (cChannel item : appVariables.getTvChannels()) {
			if (!favouriteList.getChannelReferenceID().contains(item.getReferenceID())) {
				allChannels.add(item);
			}
		}
	}

	//endregion

	//region Timer
	class RefreshTimer implements Runnable {
		public void run() {
			// Updates the header clock, then reposts itself one second later on the same handler,
			// which onPause clears. The handler is created on the first run, on the thread that
			// onResume calls run from.
			header.setCurrentDateTimeAccordingToServerTime();
			if (null == refreshHandler)
				refreshHandler = new Handler();
			refreshHandler.postDelayed(this, 1000);
		}
	}
	//endregion

	//region Adapters
	private class AllChannelsAdapter extends ArrayAdapter<cChannel> {

		private ArrayList<cChannel> channels;

		public AllChannelsAdapter(Context ctx, int id, ArrayList<cChannel> list) {
			super(ctx, id, list);
			channels = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row is reused as is, and only its name text is replaced.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_favourite_channel_list_edit_allchannels, null);
			}
			cChannel p = channels.get(position);
			if (p != null) {
				TextView text = (TextView)v.findViewById(R.id.txtChannelName);
				text.setTypeface(AppState.getPrimaryFont());
				text.setText(p.getName());
			}
			return v;
		}
	}

	private class FavouriteChannelAdapter extends RecyclerView.Adapter<FavouriteChannelAdapter.ChannelViewHolder> implements SwipeCallback.ActionListener {

		private ArrayList<cChannel> channels;
		private ItemTouchHelper itemTouchHelper;

		public FavouriteChannelAdapter(ArrayList<cChannel> list) {
			channels = list;
		}

		@Override
		public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favourite_channel_list_edit_favouritechannels, parent, false);
			return new ChannelViewHolder(itemView);
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public void onBindViewHolder(final ChannelViewHolder holder, int position) {

			cChannel p = channels.get(position);
			if (p != null) {
				TextView text = (TextView)holder.itemView.findViewById(R.id.txtChannelName);
				text.setTypeface(AppState.getPrimaryFont());
				text.setText(p.getName());

				final ImageView iv = holder.itemView.findViewById(R.id.drag_handle);
				// Pressing down on the handle starts dragging this row at once; returning false
				// leaves the touch unconsumed.
				iv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
							itemTouchHelper.startDrag(holder);
						}
						return false;
					}
				});

				// Outside drag mode every row gets a black background and the default handle
				// image. In drag mode only the row at dragPosition gets the selected background
				// and the other handle image.
				if(dragMode) {
					if(position == dragPosition) {
						holder.itemView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.selected_item_background_color));
						iv.setImageDrawable(getResources().getDrawable(R.drawable.strelice_crvene));
					}
					else {
						holder.itemView.setBackgroundColor(Color.BLACK);
						iv.setImageDrawable(getResources().getDrawable(R.drawable.strelice_sive));
					}
				}
				else {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.strelice_sive));
					holder.itemView.setBackgroundColor(Color.BLACK);
				}
			}
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty.
			return (null != channels) ? channels.size() : 0;
		}

		@Override
		public void onSwiped(int position) {

		}

		@Override
		public void onMoved(int fromPosition, int toPosition) {

			// Moves a copy made with the cChannel copy constructor. Moving from 0 to 2 in [A, B,
			// C] removes A, leaving [B, C], then inserts the copy at 2 for [B, C, A]. Only
			// favouriteChannels changes; the list's IDs follow on save.
			cChannel channel = channels.get(fromPosition);
			cChannel newChannel = new cChannel(channel);
			channels.remove(fromPosition);
			channels.add(toPosition, newChannel);
			notifyItemMoved(fromPosition, toPosition);
		}

		public class ChannelViewHolder extends RecyclerView.ViewHolder {
			public View itemView;
			public ChannelViewHolder(View v) {
				super(v);
				itemView = v;
			}
		}

		/**
		 * Must be set before any row is touched, since the handle's listener calls startDrag on
		 * this helper.
		 */
		public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
			this.itemTouchHelper = itemTouchHelper;
		}
	}

	//endregion
}
