/*
 * Shows the full details of one EPG emission and lets the user page to the emissions before and
 * after it in a list. From that screen the user can watch the emission live, from its start, as
 * catch-up or as a finished recording, and can record it, delete its recording or share it.
 * onCreateView starts a GetEpgDetails fetch and binds the views. GetEPGDetailsOK files each reply
 * under the current, previous or next emission and then calls updateDetailViews, which fills the
 * labels and calls updateButtons and then updateNeighbors to find the neighbours and prefetch
 * them. Swipes and the arrow images pass a parental PIN check before showPreviousEmission or
 * showNextEmission swap the neighbour slots. setEmission, setChannel and the "callerActivity"
 * argument must be set before the view is created, and the host activity must implement
 * EmissionUpdateListener.
 */
package com.tv.za.van.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.playback.AccountStatus;
import app.recycler.SwipeTouchListener;
import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.Localizer;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.async.BookmarkEPGItemRemove;
import com.tv.za.van.async.GetEpgDetails;
import com.tv.za.van.async.IBookmarkEPGItemRemove;
import com.tv.za.van.async.IBookmarkEPGItemSet;
import com.tv.za.van.async.IGetEpgDetails;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.PlayerItemFactory;
import com.tv.za.van.customClasses.SearchBar;
import com.tv.za.van.customClasses.StreamHandle;

import hr.cs.aviion.player.item.PlayerItem;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Fragment for one emission's details. It also receives the play-options choice, the details-fetch
 * replies, the PIN check results and the bookmark add and remove replies, so all of those land on
 * the fields below.
 */
public class EpgDetailsFragment extends Fragment implements PlayOptionsFragment.PlayOptionsListener, IBookmarkEPGItemSet,
	IGetEpgDetails, PinControlFragment.PinResultListener, IBookmarkEPGItemRemove {

	
	//Variable declaration
	AppGlobalVariables appGlobals;
	private View rootView = null;
	private Header header = null;
	private LinearLayout horizontalLine = null;
	private Button backButton = null;
	private ImageView searchButton = null;
	private ImageView homeButton = null;
	
	private ImageView epgImage = null;
	private ImageView ppvIcon = null;
	private ImageView progressBaseBar = null;
	private ImageView progressFillBar = null;
	
	private LinearLayout watchButton = null;
	private TextView watchText = null;
	private ImageView watchIcon = null;
	
	private LinearLayout watchFromBeginningButton = null;
	private TextView watchFromBeginningText = null;
	private ImageView watchFromBeginningIcon = null;
	
	private LinearLayout recordButton = null;
	private TextView recordText = null;
	
	private LinearLayout reminderButton = null;
	private TextView reminderText = null;
	
	
	private LinearLayout deleteRecordingButton = null;
	private TextView deleteRecordingText = null;
	
	private LinearLayout facebookButton = null;
	private TextView facebookText = null;
	
	private ScrollView buttonsScroll = null;
	private ScrollView infoScroll = null;
	private LinearLayout buttonWrapper = null;
	private TextView titleLabel = null;
	private TextView originalTitleLabel = null;
	private TextView descriptionLabel = null;
	/**
	 * The emission on screen. It must be set through setEmission before onCreateView, because the
	 * constructor leaves it null and almost every method reads it without a null check. Each
	 * details reply for the same reference and channel IDs replaces it.
	 */
	private cEmission emission = null;
	/**
	 * Can stay null. Every channel-dependent branch (PPV icon, channel logo, the watch button
	 * while airing, finished-program playback) checks it first and skips or hides its view when it
	 * is null.
	 */
	private cChannel channel = null;
	/**
	 * Taken from the fragment arguments in onCreateView. When it is empty, the live watch button
	 * returns to the channel, and playEmission, unless the host is LiveStreamingActivity, plays
	 * through LiveTvFragment and calls returnToChannel. Any other value starts a separate
	 * activity. "EpgGrid" and "LiveTV" also turn off wrap-around paging in updateNeighbors.
	 */
	private String callerActivity = "";

	//Pieces for pagination
	private cEmission previousEmission = null;
	/**
	 * The two neighbour slots used for paging. "Loaded" means the slot holds an emission that can
	 * be shown at once. "Pending" means the user paged before the slot was ready, so the matching
	 * GetEPGDetailsOK reply finishes the page turn. The three indices are positions in
	 * emissionList, and previousIndex and nextIndex can be -1 or equal to the list size at an edge
	 * without wrap-around.
	 */
	private cEmission nextEmission = null;
	private Boolean previousLoaded = false;
	private Boolean nextLoaded = false;
	private Boolean previousPending = false;
	private Boolean nextPending = false;
	private int previousIndex = 0;
	private int currentIndex = 0;
	private int nextIndex = 0;
	
	//SearchBar components
	private SearchBar searchBar = null;
	/**
	 * The search bar views are looked up inside the SearchBar, so they exist only after
	 * searchBar.initSearchBar has run.
	 */
	private ImageView clearInputIcon = null;
	private TextView searchLabel = null;
	private ImageView searchBarBackground = null;
	
	/**
	 * Mirrors the "hintEPGSeen" flag in the "HINT_STATUS" shared preferences, so the help overlay
	 * is shown only until the user closes it once.
	 */
	private Boolean hintSeen = false;
	
	private ImageView channelLogo = null;
	private ImageView recordIcon = null;
	private TextView channelNameLabel = null;
	private TextView dateTimeLabel = null;
	private TextView genreLabel = null;
	private TextView durationLabel = null;
	private TextView yearLabel = null;
	private LinearLayout ratingLayout = null;
	private TextView ratingLabel = null;
	private TextView ratingValue = null;
	private TextView actorsLabel = null;
	private TextView directorsLabel = null;
	/**
	 * The list that paging walks through. A list given through setEmissionList wins; if none was
	 * given, onCreateView falls back to the channel's EPG list.
	 */
	private List<cEmission> emissionList = null;
	private ImageView arrowLeft = null;
	private ImageView arrowRight = null;
	/**
	 * Runs ClockTicker on the main thread. onPause and onDestroy clear all of its callbacks, which
	 * stops the clock until onResume starts it again.
	 */
	private Handler handler = null;
	/**
	 * Set to true by showNextEmission and showPreviousEmission. The next updateButtons run then
	 * does not move focus to the default button, and it resets the flag to false when it finishes.
	 */
	private Boolean initialLoad = false;

	/**
	 * Empty constructor for the framework. All state comes from the setters and arguments before
	 * the view is created.
	 */
	public EpgDetailsFragment() {

	}

	/**
	 * Reads the stored hint flag and the caller argument, starts the details fetch, then binds and
	 * styles every view. When the content flag is 19, header and action buttons become focusable
	 * for key navigation. The emission passed in is shown once at once, and again when the fetched
	 * details arrive. With content flag 19 the root view is returned inside a dimmed wrapper;
	 * otherwise it is returned directly.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Get the reference to the global application context for the fragment
		appGlobals = (AppGlobalVariables) getActivity().getApplication();
		
		//Restore hintSeen shared preference status
		SharedPreferences hintSharedPreferences = getActivity().getApplicationContext().getSharedPreferences("HINT_STATUS", Context.MODE_PRIVATE);
		// Defaults to false, so the help overlay appears on the first visit.
		hintSeen = hintSharedPreferences.getBoolean("hintEPGSeen", false);
		
		// retrieve calling activity and set this as global variable in fragment
		callerActivity = getArguments().getString("callerActivity");
		
		// Runs before any view is inflated, so it only shows the progress dialog and starts the
		// background fetch; the reply fills the views later through GetEPGDetailsOK. It needs
		// appGlobals, assigned just above, and does nothing when no emission was set.
		this.loadEpgDetails();
		// Created after loadEpgDetails and before ClockTicker first runs in onResume.
		handler = new Handler();

		// First thing we do is load the main layout into the fragment then we
		// load the header and its components
		rootView = inflater.inflate(R.layout.epg_details_layout, null, false);
		// PlayOptionsFragment is added into the view with this ID, and checkParentalPin passes
		// this ID to the PIN fragment, so both depend on this override of the layout's own ID.
		rootView.setId(R.id.epgDetailsFragmentID);
		
		header = (Header) rootView.findViewById(R.id.header);
		header.initHeader();

		// Initialize buttons
		backButton = (Button) header.findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// the channel index counts in the current (favourite) list when there is one, as indexOfChannel does
				returnToChannel((appGlobals.getCurrentChannels() != null ? appGlobals.getCurrentChannels() : appGlobals.getAllChannels()).get(appGlobals.getChannelIndex()));
			}
		});
		
		
		// When the content flag is 19, the back button is drawn with its own drawable and takes
		// key focus. Otherwise it has no background and cannot take focus.
		if (19 == AppState.getInstance().getContentFlag()) {
			backButton.setBackgroundResource(R.drawable.back_button);
			backButton.setFocusable(true);
			backButton.setFocusableInTouchMode(true);
		} else {
			backButton.setBackgroundResource(0);
			backButton.setFocusable(false);
			backButton.setFocusableInTouchMode(false);
		}

		// SEARCH BUTTON
		searchButton = (ImageView) header.findViewById(R.id.btnSearch);
		// The search and home buttons follow the same content-flag rule: with flag 19 they get
		// focus and the "button_" drawables, otherwise the plain icons.
		if (19 == AppState.getInstance().getContentFlag()) {
			searchButton.setFocusable(true);
			searchButton.setFocusableInTouchMode(true);
			searchButton.setImageResource(R.drawable.button_search);
		} else {
			searchButton.setImageResource(R.drawable.ikona_search);
		}
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSearchBar();
			}
		});
		
		//HOME BUTTON
		homeButton = (ImageView) header.findViewById(R.id.btnHome);
		if(19 == AppState.getInstance().getContentFlag()){
			homeButton.setFocusable(true);
			homeButton.setFocusableInTouchMode(true);
			homeButton.setImageResource(R.drawable.button_home);
		} else {
			homeButton.setImageResource(R.drawable.ikona_home);
		}
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts Home from the application context, without any extras.
				Intent intent = new Intent(appGlobals.getBaseContext(),	Home.class);
				startActivity(intent);				
			}
		});
		
		
		//searchbar components
		searchBar = (SearchBar) rootView.findViewById(R.id.searchbar);
		// initSearchBar must run before the lookups below, which find the bar's clear icon, search
		// label and background inside it.
		searchBar.initSearchBar();
		
		clearInputIcon = (ImageView) searchBar.findViewById(R.id.ivBtnClearInput);
		searchLabel = (TextView)searchBar.findViewById(R.id.tvBtnSearch);
		searchLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Open the search screen with the current criteria
				Intent intent = new Intent(appGlobals, Search.class);
				intent.putExtra("searchCriteria", searchBar.getSearchCriteria());
				// The bar is hidden before Search starts, so it is already closed when the user
				// comes back to this screen.
				toggleSearchBar();
				startActivity(intent);
				
			}
		});
		
		searchBarBackground = (ImageView) searchBar.findViewById(R.id.ivSearchBarBackground);
		// A tap on the bar's background closes the bar, the same as pressing the search button
		// again.
		searchBarBackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSearchBar();
				
			}
		});
		
		
		//Initialize labels
		titleLabel = (TextView) rootView.findViewById(R.id.epgDetailsLblTitle);
		titleLabel.setTypeface(AppState.getPrimaryFont());
		
		originalTitleLabel = (TextView) rootView.findViewById(R.id.epgDetailsLblOriginalTitle);
		originalTitleLabel.setTypeface(AppState.getPrimaryFont());
		
		channelLogo = (ImageView) rootView.findViewById(R.id.epgDetailsChannelLogo);
		channelNameLabel = (TextView) rootView.findViewById(R.id.epgDetailsLblChannelName);
		channelNameLabel.setTypeface(AppState.getPrimaryFont());
		
		recordIcon = (ImageView) rootView.findViewById(R.id.epgDetailsImgRecord);
		// 95% of the textview's height.
		recordIcon.getLayoutParams().height = (int) (channelNameLabel.getLineHeight() * 0.95f);
		// The icon is a square. With a 40 px line height it is 38 px on each side (40 × 0.95 = 38,
		// cut to int).
		recordIcon.getLayoutParams().width = (int) (channelNameLabel.getLineHeight() * 0.95f);
		
		dateTimeLabel = (TextView) rootView.findViewById(R.id.epgDetailsDateAndTime);
		dateTimeLabel.setTypeface(AppState.getPrimaryFont());
		
		genreLabel = (TextView) rootView.findViewById(R.id.epgDetailsGenre);
		genreLabel.setTypeface(AppState.getPrimaryFont());
		
		durationLabel = (TextView) rootView.findViewById(R.id.epgDetailsDuration);
		durationLabel.setTypeface(AppState.getPrimaryFont());
		
		yearLabel = (TextView) rootView.findViewById(R.id.epgDetailsYear);
		yearLabel.setTypeface(AppState.getPrimaryFont());
		
		// The rating label and value sit inside ratingLayout, so updateDetailViews hides or shows
		// them together through that layout.
		ratingLayout = (LinearLayout) rootView.findViewById(R.id.epgDetailsRating);
		ratingLabel = (TextView) rootView.findViewById(R.id.epgDetailsRating_label);
		ratingValue = (TextView) rootView.findViewById(R.id.epgDetailsRating_value);
		ratingLabel.setTypeface(AppState.getPrimaryFont());
		ratingValue.setTypeface(AppState.getPrimaryFont());
				
		actorsLabel = (TextView) rootView.findViewById(R.id.epgDetailsActors);
		actorsLabel.setTypeface(AppState.getPrimaryFont());
		
		directorsLabel = (TextView) rootView.findViewById(R.id.epgDetailsDirectors);
		directorsLabel.setTypeface(AppState.getPrimaryFont());
		
		descriptionLabel = (TextView) rootView.findViewById(R.id.epgDetailsLblDescription);
		descriptionLabel.setTypeface(AppState.getPrimaryFont());
			
		//Initializing
		horizontalLine = (LinearLayout) rootView.findViewById(R.id.horizontalLine);
		// All action buttons and the progress bars are found inside buttonWrapper, and
		// setupFocusNavigation walks its children to chain focus between them.
		buttonWrapper = (LinearLayout) rootView.findViewById(R.id.epgDetailsButtonWrapper);
		
		//Initializing EPG Image Icons
		epgImage = (ImageView) rootView.findViewById(R.id.epgDetailsImage);
		ppvIcon = (ImageView) rootView.findViewById(R.id.epgDetailsPPVIcon);
		progressBaseBar = (ImageView) buttonWrapper.findViewById(R.id.progressIndicatorBaseId);
		// These two bars share one row by layout weight: updateDetailViews sets the weights, and
		// updateButtons reads the base bar's weight back to tell airing from finished.
		progressFillBar = (ImageView) buttonWrapper.findViewById(R.id.progressIndicatorFillId);
		
		//Initialize watch button
		watchButton = (LinearLayout) buttonWrapper.findViewById(R.id.epgDetailsBtnWatch);
		// Each action button below gets its font, translated label and icon here. The
		// per-content-flag focus settings repeat the rule used for the header buttons.
		watchText = (TextView) buttonWrapper.findViewById(R.id.epgDetailsBtnWatchText);
		watchText.setTypeface(AppState.getPrimaryFont());
		watchText.setText(Localizer.translate("epgdetails.buttons.watch"));
		watchIcon = (ImageView) buttonWrapper.findViewById(R.id.epgDetailsBtnWatchIcon);
		watchIcon.setImageResource(R.drawable.ikona_pogledaj);
		
		//Watch button Flag for biti
		if(AppState.getInstance().getContentFlag() == 19){
			watchButton.setFocusable(true);
			watchButton.setFocusableInTouchMode(true);
			watchButton.setBackgroundResource(R.drawable.transparent_button);
		} else{
			watchButton.setFocusable(false);
			watchButton.setFocusableInTouchMode(false);
		}
		
		
		//Initialize Watch From Beginning Button
		watchFromBeginningButton = (LinearLayout) buttonWrapper.findViewById(R.id.epgDetailsBtnWatchFromBeginning);
		watchFromBeginningText = (TextView) buttonWrapper.findViewById(R.id.epgDetailsBtnWatchFromBeginningText);
		watchFromBeginningText.setTypeface(AppState.getPrimaryFont());
		watchFromBeginningText.setText(Localizer.translate("epgdetails.buttons.watch_from_beginning"));
		watchFromBeginningIcon = (ImageView) buttonWrapper.findViewById(R.id.epgDetailsBtnWatchFromBeginningIcon);
		watchFromBeginningIcon.setImageResource(R.drawable.ikona_pogledaj_odpocetka);
		
		if(AppState.getInstance().getContentFlag() == 19){
			watchFromBeginningButton.setFocusable(true);
			watchFromBeginningButton.setFocusableInTouchMode(true);
			watchFromBeginningButton.setBackgroundResource(R.drawable.transparent_button);
		} else{
			watchFromBeginningButton.setFocusable(false);
			watchFromBeginningButton.setFocusableInTouchMode(false);
		}
		
		//Initializing Record Button
		recordButton = (LinearLayout) buttonWrapper.findViewById(R.id.epgDetailsBtnRecord);
		recordText = (TextView) buttonWrapper.findViewById(R.id.epgDetailsBtnRecordText);
		recordText.setTypeface(AppState.getPrimaryFont());
		recordText.setText(Localizer.translate("epgdetails.buttons.record"));
		if(AppState.getInstance().getContentFlag() == 19){
			recordButton.setFocusable(true);
			recordButton.setFocusableInTouchMode(true);
			recordButton.setBackgroundResource(R.drawable.transparent_button);
		} else{
			recordButton.setFocusable(false);
			recordButton.setFocusableInTouchMode(false);
		}
				
		//Intializing Delete Recording Button
		deleteRecordingButton= (LinearLayout) buttonWrapper.findViewById(R.id.epgDetailsBtnDeleteRecording);
		deleteRecordingText = (TextView) buttonWrapper.findViewById(R.id.epgDetailsBtnDeleteRecordingText);
		deleteRecordingText.setTypeface(AppState.getPrimaryFont());
		deleteRecordingText.setText(Localizer.translate("epgdetails.buttons.delete_record"));
		if(AppState.getInstance().getContentFlag() == 19){
			deleteRecordingButton.setFocusable(true);
			deleteRecordingButton.setFocusableInTouchMode(true);
			deleteRecordingButton.setBackgroundResource(R.drawable.transparent_button);
		} else{
			deleteRecordingButton.setFocusable(false);
			deleteRecordingButton.setFocusableInTouchMode(false);
		}
		
		//Initialize Reminder Button
		reminderButton = (LinearLayout) buttonWrapper.findViewById(R.id.epgDetailsBtnReminder);
		reminderText = (TextView) buttonWrapper.findViewById(R.id.epgDetailsBtnReminderText);
		reminderText.setTypeface(AppState.getPrimaryFont());
		reminderText.setText(Localizer.translate("epgdetails.buttons.reminder"));
		
		if(AppState.getInstance().getContentFlag() == 19){
			reminderButton.setFocusable(true);
			reminderButton.setFocusableInTouchMode(true);
			reminderButton.setBackgroundResource(R.drawable.transparent_button);
		} else{
			reminderButton.setFocusable(false);
			reminderButton.setFocusableInTouchMode(false);
		}
		// Starts hidden. Nothing in this class makes it visible, and updateButtons only hides it
		// again.
		reminderButton.setVisibility(View.GONE);
		
		
		
		//Initialize Facebook button
		facebookButton = (LinearLayout) buttonWrapper.findViewById(R.id.epgDetailsBtnFacebook);
		facebookText = (TextView) buttonWrapper.findViewById(R.id.epgDetailsBtnFacebookText);
		facebookText.setTypeface(AppState.getPrimaryFont());
		facebookText.setText(Localizer.translate("epgdetails.buttons.facebook"));
		if(AppState.getInstance().getContentFlag() == 19){
			facebookButton.setFocusable(true);
			facebookButton.setFocusableInTouchMode(true);
			facebookButton.setBackgroundResource(R.drawable.transparent_button);
		} else{
			facebookButton.setFocusable(false);
			facebookButton.setFocusableInTouchMode(false);
		}
		
		// With operator code "a1" the share button is hidden for the whole life of the screen;
		// otherwise it is shown.
		if ((AppState.getOperatorCode().equals("a1"))) {
			facebookButton.setVisibility(View.GONE);
		} else {
			facebookButton.setVisibility(View.VISIBLE);
		}
		
				
				
		//Button scroll and initialization
		infoScroll = (ScrollView) rootView.findViewById(R.id.epgDetailsInfoScrollContainer);
		buttonsScroll = (ScrollView) rootView.findViewById(R.id.epgDetailsButtonsScrollContainer);
	
		//If no emission list was set, use the channel's epg list
		if(emissionList == null && channel != null){
			// Runs after loadEpgDetails has started but before any reply, so the list comes from
			// the channel object passed in.
			emissionList = channel.getEpgList();
		}

		//Enable swipe action only if the emission is part of the emission list
		if(containsEmission(emission)){
			// Swipes on either scroll area page through the list only when the current emission's
			// reference ID occurs in it. The arrow images call the same listener whether or not it
			// is attached here.
			infoScroll.setOnTouchListener(epgSwipeListener);
			buttonsScroll.setOnTouchListener(epgSwipeListener);
		}
				
		//Setting caller and assigning back button  text
		if (null != callerActivity && !callerActivity.isEmpty()) {
			// Each known caller name sets the back button label. An unknown caller keeps the
			// header's default text, and later matches would overwrite earlier ones if several
			// matched.
			if (callerActivity.equals(Recordings.class.getSimpleName())) {
				backButton.setText(Localizer.translate("home.menu.recordings"));
			}
			if (callerActivity.equals("recommendTvShow")) {
				backButton.setText(Localizer.translate("footer.home"));
			}

			if (callerActivity.equals("recommendations")) {
				backButton.setText(Localizer.translate("home.menu.recomendations"));
			}

			if (callerActivity.equals("myContent")) {
				backButton.setText(Localizer.translate("home.menu.my_content"));

			}

			if (callerActivity.equals("EpgGrid")) {
				backButton.setText(Localizer.translate("home.menu.epg_grid"));
			}
			
			if (callerActivity.equals("search")) {
				backButton.setText(Localizer.translate("searchresults.breadcrumb"));

			}
			
		}
		
		//Implementing content fading
		buttonsScroll.setVerticalFadingEdgeEnabled(true);
		// Both scroll areas fade their top and bottom edges over the sv_fadeHeight dimension.
		buttonsScroll.setFadingEdgeLength((int) getResources().getDimension(R.dimen.sv_fadeHeight));
		
		infoScroll.setVerticalFadingEdgeEnabled(true);
		infoScroll.setFadingEdgeLength((int) getResources().getDimension(R.dimen.sv_fadeHeight));
		
		arrowLeft = (ImageView) rootView.findViewById(R.id.epgDetailsArrowLeft);
		arrowLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The left arrow pages back. It calls onSwipeRight because a swipe to the right
				// reveals the earlier emission.
				epgSwipeListener.onSwipeRight();
			}
		});
		
		arrowRight = (ImageView) rootView.findViewById(R.id.epgDetailsArrowRight);
		arrowRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// The right arrow pages forward through onSwipeLeft.
				epgSwipeListener.onSwipeLeft();
			}
		});

		//Focus navigation
		if(19 == AppState.getInstance().getContentFlag()){
			// With content flag 19 the info scroll area can take focus and shows a border. Its
			// first child is the target used when focus moves into the info area.
			infoScroll.setFocusable(true);
			infoScroll.setBackgroundResource(R.drawable.selector_border);
			//Back button
			arrowLeft.setNextFocusUpId(backButton.getId());
			// This uses the default focus button as the views stand now, before updateDetailViews.
			// setupFocusNavigation sets this link again once the buttons reflect the emission.
			arrowLeft.setNextFocusRightId(getDefaultFocusId());
			
			//Arrow right
			arrowRight.setNextFocusUpId(homeButton.getId());
			arrowRight.setNextFocusLeftId(infoScroll.getChildAt(0).getId());
		 
		}
		
		if(19 == AppState.getInstance().getContentFlag()){
			// With the search bar closed, moving down from home or search goes to the info area.
			// toggleSearchBar changes these links while the bar is open.
			homeButton.setNextFocusDownId(infoScroll.getChildAt(0).getId());
			
			searchButton.setNextFocusDownId(infoScroll.getChildAt(0).getId());
		}
		
		// once everything is set, update the view
		this.updateDetailViews();

		
		//Showing hint for remote control
		if(! (AppState.getInstance().getContentFlag() == 19) && ! (AppState.getOperatorCode().equals("a1")) && hintSeen == false){
			// The help overlay is added on top of rootView. It is skipped with content flag 19,
			// for operator "a1", and once the user has closed it before.
			showHintOverlay();
		}
		
		// return proper view depending on the content source
		if (AppState.getInstance().getContentFlag() == 19) {
			// For content flag 19 the screen is wrapped in a full-size overlay filled with black
			// at alpha 0xb3 (179 of 255, about 70% opaque), and rootView is drawn at 90% scale
			// inside it.
			RelativeLayout overlay = new RelativeLayout(getActivity());
			overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			overlay.setBackgroundColor(0xb3000000);
			
			int epgDetailsImageWidth = Math.round(getResources().getDimension(R.dimen.epgDetailsImage_width));
			int epgDetailsHeaderHeight = Math.round(getResources().getDimension(R.dimen.homeBreadCrumb_height));
			int horizontalLineHeight = Math.round(getResources().getDimension(R.dimen.horizontalLine_height_A));
			int arrowWidth = Math.round(getResources().getDimension(R.dimen.epgDetailsArrow_width) * 0.65f);
			
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			int width = size.x;
			// The header band is 4% of the screen height plus the breadcrumb height. On a 1080 px
			// high screen that is 43 px (1080 × 0.04 = 43.2, rounded) plus the breadcrumb
			// dimension.
			int headerHeight = Math.round(height * 0.04f);
			int additionalWidth = Math.round(width * 0.044f);

			View headerView = new View(getActivity());
			// The top band is black at alpha 0x33 (about 20% opaque). The overlay holds this band,
			// then rootView, so the band is drawn under the scaled screen.
			headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight + epgDetailsHeaderHeight));
			headerView.setBackgroundColor(0x33000000);
			overlay.addView(headerView);
			
			ImageView gradient = new ImageView(getActivity());
			RelativeLayout.LayoutParams gradientParams = new RelativeLayout.LayoutParams(epgDetailsImageWidth +additionalWidth +arrowWidth, height - headerHeight - epgDetailsHeaderHeight +horizontalLineHeight);
			gradientParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gradient.setLayoutParams(gradientParams);
			gradient.setScaleType(ImageView.ScaleType.FIT_XY);
			gradient.setImageResource(R.drawable.epg_details_gradient);
			
			// The breadcrumb is made fully opaque black so the header stays solid above the dimmed
			// overlay.
			LinearLayout h = (LinearLayout) rootView.findViewById(R.id.homeBreadCrumb);
			h.setBackgroundColor(0xff000000);
			rootView.setScaleX(0.9f);
			rootView.setScaleY(0.9f);
			
			// rootView is added to the overlay and the overlay is returned, so the fragment's view
			// is the overlay and not rootView. Lookups on rootView still work because it is a
			// child of the overlay.
			overlay.addView(rootView);
			
			View horizontalLineView = new View(getActivity());
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, horizontalLineHeight);
			lineParams.setMargins(0, headerView.getLayoutParams().height - horizontalLineHeight, 0, 0);
			horizontalLineView.setLayoutParams(lineParams);
			horizontalLineView.setBackgroundResource(R.color.horizontal_line_color);
			
			ImageView headerGradient = new ImageView(getActivity());
			RelativeLayout.LayoutParams headerGradientParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			headerGradientParams.setMargins(0, headerView.getLayoutParams().height - horizontalLineHeight, 0, 0);
			headerGradient.setLayoutParams(headerGradientParams);
			headerGradient.setBackgroundResource(R.drawable.top_gradient_effect);
			headerGradient.setScaleType(ImageView.ScaleType.FIT_XY);
			
			return overlay;
		} else {
			// Without content flag 19 the same 70% black is set on rootView itself, which is
			// returned as is.
			rootView.setBackgroundColor(0xb3000000);
			return rootView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the six-second clock, and anything else posted to this handler, while the fragment
		// is not in the foreground.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the ticker once right away so the clock is current, and that run schedules the next
		// ones. Nothing runs if the header has not been bound.
		if(header != null){
			ClockTicker clockTicker = new ClockTicker();
			clockTicker.run();
		} 
		
		if(searchBar != null){
			searchBar = new SearchBar(getActivity());
			searchBar = (SearchBar) rootView.findViewById(this.getResources().getInteger(R.integer.epgDetailsSearchbar));
		}
		
		// With content flag 19, focus goes back to the best visible action button (see
		// getDefaultFocusId) each time the screen resumes.
		if(19 == AppState.getInstance().getContentFlag()){
			View nextFocus = rootView.findViewById(getDefaultFocusId());
			nextFocus.requestFocus();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * Refreshes the header clock from server time, then posts itself to the handler again after
	 * 6000 ms. It keeps going until the handler's callbacks are removed.
	 */
	class ClockTicker implements Runnable{

		@Override
		public void run() {
			header.setCurrentDateTimeAccordingToServerTime();
			handler.postDelayed(this, 1000 * 6); //6 seconds
		}
	}
	
	@Override
	public void GetEPGDetailsOK(cEmission result) {
		// A reply that arrives after the user left the details (back while it loads) has no view to fill.
		if (getActivity() == null) return;
		// A reply is filed by both its reference ID and its channel reference ID: first as the
		// current emission, then as the previous slot, then as the next slot. Only the current
		// match closes the progress dialog directly.
		if(emission.getReferenceID().equals(result.getReferenceID()) && emission.getChannelReferenceID().equals(result.getChannelReferenceID())) {
			emission = result;
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
		} else if(previousEmission != null && previousLoaded == false && previousEmission.getReferenceID().equals(result.getReferenceID()) && previousEmission.getChannelReferenceID().equals(result.getChannelReferenceID())) {
			// A previous-slot reply counts only while the slot is not yet loaded. If the user had
			// already asked to page back, onSwipeRight runs again, repeats the PIN check, and this
			// time showPreviousEmission finds the slot loaded and swaps.
			previousEmission = result;
			previousLoaded = true;
			if(previousPending) {
				previousPending = false;
				epgSwipeListener.onSwipeRight();
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		} else if(nextEmission != null && nextLoaded == false && nextEmission.getReferenceID().equals(result.getReferenceID()) && nextEmission.getChannelReferenceID().equals(result.getChannelReferenceID())) {
			// The mirror of the previous-slot case. A pending forward page is finished through
			// onSwipeLeft once the next emission has arrived.
			nextEmission = result;
			nextLoaded = true;
			if(nextPending) {
				nextPending = false;
				epgSwipeListener.onSwipeLeft();
				
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		} else {
			// A reply with the current reference ID but another channel ID clears any pending page
			// turn. That happens only when a progress dialog exists, and the dialog is closed at
			// the same time.
			if(emission != null && emission.getReferenceID().equals(result.getReferenceID())) {
				if(nextPending || previousPending) {
					if(progressDialog != null) {
						nextPending = false;
						previousPending = false;
						progressDialog.dismiss();
					}
				}
			}
		}
		
		// Every reply, matched or not, redraws the screen and runs updateNeighbors again, which
		// may start more fetches for unloaded neighbours.
		updateDetailViews();
		
	}

	/**
	 * A failed fetch only closes the dialog. The screen keeps the data it had and any pending
	 * page-turn flag stays set.
	 */
	@Override
	public void showEPGDetailsError() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showEPGDetailsNoResults() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	
	/**
	 * Compares reference IDs only, so an emission with the same ID on another channel also counts
	 * as a match. The loop stops at the first hit.
	 */
	private Boolean containsEmission(cEmission emission){
		for(int i = 0; i < emissionList.size(); i++){
			if(emissionList.get(i).getReferenceID().equals(emission.getReferenceID())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates various views depending on emission variable
	 */
	private void updateDetailViews() {
		// Redraws every detail view from the current emission and sets the button listeners again.
		// It ends with updateButtons, which reads the progress weights set here, and
		// updateNeighbors, which may start neighbour fetches. It is called at creation and after
		// every details reply.
		epgImage.setVisibility(View.VISIBLE);
		String imgPath = emission.getImagePath();
		// With no image path, the emission's category picture is loaded instead. Both branches
		// show the default thumbnail while Ion loads the image.
		if((imgPath == null) || (imgPath.isEmpty())){
			Builders.IV.F<?> builder = Ion.with(epgImage);
			builder.placeholder(R.drawable.epg_thumb_default);
			builder.load(DisplayHelpers.findCategoryImagePath(emission.getCategoryReferenceID()));
		} else {
			ViewGroup.LayoutParams layoutParams = epgImage.getLayoutParams();
			// The image URL is built for the image view's current layout size, so the server image
			// can match the view.
			String imagePath = DisplayHelpers.buildImageUrlForView(getActivity(), imgPath, layoutParams);
			Builders.IV.F<?> builder = Ion.with(epgImage);
			builder.placeholder(R.drawable.epg_thumb_default);
			builder.load(imagePath);
		}
		
		
		// The PPV icon is hidden only when neither the emission nor the channel is marked PPV. A
		// null channel or a null PPV flag counts as not PPV. The bought state picks one of the two
		// icons.
		if((! emission.getIsPPVEvent()) && (channel == null || channel.getIsPPVChannel() == null || ! channel.getIsPPVChannel())){
			ppvIcon.setVisibility(View.INVISIBLE);
		} else {
			if(emission.getIsBought()){
				ppvIcon.setImageResource(R.drawable.ikona_ppv_kupljen);
			} else {
				ppvIcon.setImageResource(R.drawable.ikona_ppv);
			}
			ppvIcon.setVisibility(View.VISIBLE);
		}
		
		//Calculate where we are in the emission
		//percentage = diff(now and end) / diff(start and end);
		
		long currentTime = AccountStatus.getInstance().getShiftedTime().getTime();
		
		// Both spans are whole minutes (truncated). For 20:00–21:00 watched at 20:15, timeDiff is
		// 60 and the time to the end is 45, so percentage is 0.75. It is the part still to run,
		// not the part played.
		long timeDiff = (Math.abs(emission.getTimeEnd().getTime() - emission.getTimeStart().getTime())) / 1000 / 60;
		long timeDiffCurrentAndEnd = (Math.abs(currentTime - emission.getTimeEnd().getTime())) / 1000 / 60;
		float percentage = (float)timeDiffCurrentAndEnd / (float) timeDiff;
		
		// An ended emission is clamped to 0 and one that has not started to 1. Outside these cases
		// the absolute differences could push the ratio past the 0–1 range.
		if(emission.getTimeEnd().getTime() < currentTime){
			percentage = 0;
		} else if (currentTime < emission.getTimeStart().getTime()){
			percentage = 1;
		}

		// The base bar gets weight 1 − percentage, the part already played, and the fill bar gets
		// the rest. In the 20:15 example that is 0.25 and 0.75. updateButtons reads the base
		// weight back as the played part: 0 means not started and 1 means ended.
		LinearLayout.LayoutParams layoutBase = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1 - percentage);
		LinearLayout.LayoutParams layoutFill =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, percentage);
		progressBaseBar.setLayoutParams(layoutBase);
		progressFillBar.setLayoutParams(layoutFill);
				
		//Setting button listeners
		deleteRecordingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The listener reads the emission field when it is clicked, so it deletes the
				// recording of whatever emission is on screen then. The reference ID and title
				// become args[0] and args[1] of the task.
				new DeleteRecordingTask().execute(new String[] {emission.getReferenceID(), emission.getTitle()});
			}
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(getActivity(), ShareDialog.class);
				// The whole emission object goes to ShareDialog under the extra "EPG".
				intent.putExtra("EPG", emission);
				EpgDetailsFragment.this.startActivity(intent);
			}
		});
		
		//Setting text fields
		titleLabel.setText(emission.getTitle());
		// The title may wrap over several lines, while the channel name below is kept on one line.
		titleLabel.setSingleLine(false);
				
		// An empty original title is made INVISIBLE, not GONE, so the view keeps its space in the
		// layout.
		if(emission.getOriginalTitle().equals("")){
			originalTitleLabel.setVisibility(View.INVISIBLE);
		} else {
			originalTitleLabel.setText(DisplayHelpers.formatEpgDetailSpan(appGlobals, Localizer.translate("epgdetails.orig_title"), emission.getOriginalTitle()));
			originalTitleLabel.setVisibility(View.VISIBLE);
		}
		
		//Channel logo
		if(channel != null){
			// The emission's own channel icon comes first. The channel's icon is used only when
			// that channel is the emission's channel. With no usable icon, or no channel at all,
			// the logo is removed from the layout.
			if(emission.getChannelIcon() != null && ! emission.getChannelIcon().equals("")){
				Builders.IV.F<?> builder = Ion.with(channelLogo);
				builder.load(emission.getChannelIcon());
				channelLogo.setVisibility(View.VISIBLE);
			} else {
				if(channel.getReferenceID().equals(emission.getChannelReferenceID())
					&& channel.getIcon() != null
					&& ! channel.getIcon().equals("")){
					Builders.IV.F<?> builder = Ion.with(channelLogo);
					builder.load(channel.getIcon());
					channelLogo.setVisibility(View.VISIBLE);
				} else {
					channelLogo.setVisibility(View.GONE);
				}
			}
		} else {
			channelLogo.setVisibility(View.GONE);
		}
		
		channelNameLabel.setText(emission.getChannelName());
		channelNameLabel.setSingleLine(true);
		//time and date
		String weekday = DisplayHelpers.getLocalizedWeekday(emission.getTimeStart());
		// The line shows the weekday in lower case, the date as dd.MM.yyyy., then start and end
		// time, joined by " // " and " - ".
		String date = DisplayHelpers.formatDate(emission.getTimeStart(), "dd.MM.yyyy.");
		String time_start = DisplayHelpers.formatTime(emission.getTimeStart());
		String time_end = DisplayHelpers.formatTime(emission.getTimeEnd()); 
		dateTimeLabel.setText(String.format("%s %s // %s - %s", weekday.toLowerCase(Locale.getDefault()), date, time_start, time_end ));
		
		
		// The genre line is always hidden.
		this.genreLabel.setVisibility(View.GONE);
		// A duration of 0 is replaced by the minutes between the formatted start and end times.
		// When those two strings are equal, the duration line is hidden.
		if(emission.getDuration() == 0){
			if(time_start.equals(time_end)) {
				durationLabel.setVisibility(View.GONE);
			} else {
				durationLabel.setText(DisplayHelpers.formatEpgDetailSpan(appGlobals, Localizer.translate("epgdetails.duration"), Integer.toString(DisplayHelpers.getMinutesBetween(time_start, time_end))));
				durationLabel.setVisibility(View.VISIBLE);
			}
		} else {
			durationLabel.setText(DisplayHelpers.formatEpgDetailSpan(appGlobals, Localizer.translate("epgdetails.duration"), Integer.toString(emission.getDuration())));
			durationLabel.setVisibility(View.VISIBLE);
		}
		
		// A production year of 0 or less counts as unknown and hides the line.
		if(emission.getProductionYear() <= 0) {
			yearLabel.setVisibility(View.GONE);
		} else {
			yearLabel.setText(DisplayHelpers.formatEpgDetailSpan(appGlobals, Localizer.translate("epgdetails.production_year"), emission.getProductionYear() + ""));
			yearLabel.setVisibility(View.VISIBLE);
		}

		
		// Rating, actors and directors are each hidden when empty. Their text is set only on the
		// branch that shows them.
		if(emission.getContentRating().equals("")){
			ratingLayout.setVisibility(View.GONE);
		} else {
			String staticTranslation = Localizer.translate("epgdetails.content_rating");
			String epgRating = emission.getContentRating();
			ratingLabel.setText(staticTranslation);
			ratingValue.setText(epgRating);
			ratingLayout.setVisibility(View.VISIBLE);
		}
		
		if(emission.getActors().equals("")){
			actorsLabel.setVisibility(View.GONE);
		} else {
			actorsLabel.setText(DisplayHelpers.formatEpgDetailSpan(appGlobals, Localizer.translate("epgdetails.actors"), emission.getActors()));
			actorsLabel.setVisibility(View.VISIBLE);
		}
		
		if(emission.getDirectors().equals("")){
			directorsLabel.setVisibility(View.GONE);
		} else {
			directorsLabel.setText(DisplayHelpers.formatEpgDetailSpan(appGlobals, Localizer.translate("epgdetails.directors"), emission.getDirectors()));
			directorsLabel.setVisibility(View.VISIBLE);
		}
		
		// Adjusting description 
		String description = emission.getDescriptionLong();
		// A description equal to "anyType{}" is replaced by the translated no-content text. Any
		// other value, even an empty one, is shown as it is.
		if(!"anyType{}".equals(description)) {
			descriptionLabel.setText(description);
		} else {
			descriptionLabel.setText(Localizer.translate("common.no_content"));
		}
		
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording is offered only when the customer has NPVR hours left and the
				// emission's NPVR indicator is not 1. Both refusals show the same error dialog.
				if (cCustomer.getInstance().getNpvrHours() != 0) {
					if (emission.getNPVRIndicator() == 1) {
						new AlertDialog.Builder(EpgDetailsFragment.this.getActivity())
								.setMessage(Localizer.translate("epgdetails.error.record.insert.message"))
								.setTitle(Localizer.translate("epgdetails.error.record.insert.title"))
								.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								}).show();
					} else {
						// This dialog cannot be cancelled, so the user waits until
						// InsertRecordingTask closes it in onPostExecute.
						progressDialog = ProgressDialog.show(EpgDetailsFragment.this.getActivity(),
								Localizer.translate("login.prcessingDialog.title"),
								Localizer.translate("login.prcessingDialog.message"), true);
						progressDialog.setCancelable(false);
						// The reference ID and title become args[0] and args[1] of the task; the
						// title only travels through to the result array.
						new InsertRecordingTask().execute(emission.getReferenceID(), emission.getTitle());
					}
				} else {
					new AlertDialog.Builder(EpgDetailsFragment.this.getActivity())
							.setMessage(Localizer.translate("epgdetails.error.record.insert.message"))
							.setTitle(Localizer.translate("epgdetails.error.record.insert.title"))
							.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							}).show();
				}
			}
		});
		
		// updateButtons must run after the progress weights above are set, because it decides
		// between airing and finished from the base bar's weight.
		updateButtons();
		
		// Runs last, so the neighbour lookup uses the emission just drawn.
		updateNeighbors();
		
	}
	
	/**
	 * Adds the EPG help layout over rootView at full size. Closing it removes it and stores the
	 * seen flag, so it does not come back on later visits.
	 */
	private void showHintOverlay(){
		final RelativeLayout hintOverlay = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.ihelp_epg, null ,false);
		hintOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		ImageView hintCloseIcon = (ImageView) hintOverlay.findViewById(R.id.ihelp_close);
		
		//Lock overlay click and hide on x button click
		hintOverlay.setOnClickListener(new View.OnClickListener() {
			// This empty listener makes the overlay take every tap, so nothing underneath can be
			// touched until it is closed.
			@Override public void onClick(View v) { }
		});
		
		hintCloseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) rootView).removeView(hintOverlay);
				
				//Set to true that we've seen the hint
				hintSeen = true;
				
				//Update shared preference hintSeen
				SharedPreferences.Editor editor =  getActivity().getApplicationContext().getSharedPreferences("HINT_STATUS", Context.MODE_PRIVATE).edit();
				// apply writes the flag in the background. The in-memory hintSeen is already true,
				// so this screen does not need the write to finish.
				editor.putBoolean("hintEPGSeen", true);
				editor.apply();
			}
		});
		
		if(AppState.getInstance().getContentFlag() == 19){
			hintCloseIcon.setBackgroundResource(R.drawable.selector_border);
		}
		
		((ViewGroup) rootView).addView(hintOverlay);
		// Focus goes to the close icon so a remote-style key press can close the overlay straight
		// away.
		hintCloseIcon.requestFocus();
	}
	
	//fetches details
	private void loadEpgDetails() {
		// Does nothing without an emission. Otherwise it shows a cancellable progress dialog (not
		// closed by outside taps) and fetches details on the shared thread pool, so several
		// fetches can run at once.
		if (emission != null) {
			progressDialog = ProgressDialog.show(getActivity(), Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			GetEpgDetails asyncTask = new GetEpgDetails();
			// The reply is matched back by reference and channel IDs in GetEPGDetailsOK, so these
			// two IDs must identify the emission.
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appGlobals,  this, emission.getReferenceID(), emission.getChannelReferenceID());
		}
	}
	
	/**
	 * Picks the first visible control in this order: watch, record, delete recording, reminder,
	 * share. If none is visible it falls back to the back button. Only visibility decides, so the
	 * call is correct only after updateButtons has set the buttons.
	 */
	private int getDefaultFocusId(){
		int focusId = -1;
		if(watchButton.getVisibility() == View.VISIBLE){
			focusId = watchButton.getId();
		} else if(recordButton.getVisibility() == View.VISIBLE){
			focusId = recordButton.getId();
		} else if(deleteRecordingButton.getVisibility() == View.VISIBLE){
			focusId = deleteRecordingButton.getId();
		} else if (reminderButton.getVisibility() == View.VISIBLE){
			focusId = reminderButton.getId();
		} else if(facebookButton.getVisibility() == View.VISIBLE){
			focusId = facebookButton.getId();
		} else {
			focusId = backButton.getId();
		}
		return focusId;
	}
	
	/**
	 * Holds the most recent progress dialog. Every place that shows a dialog overwrites it, and
	 * the reply and task callbacks close whichever one it holds at that moment.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * If the next emission is ready, the slots shift forward: the current one becomes the previous
	 * one, and the next slot is emptied so updateNeighbors fills it again. If it is not ready, the
	 * move is marked pending and a dialog waits for the reply.
	 */
	private void showNextEmission(){
		initialLoad = true;
		if(nextLoaded){
			previousEmission = emission;
			emission = nextEmission;
			nextEmission = null;
			nextLoaded = false;
			// The indices shift with the slots. With five emissions at index 2, previous becomes 2
			// and current becomes 3; nextIndex is worked out again after the reply.
			previousIndex = currentIndex;
			currentIndex = nextIndex;
			// The new current emission always gets a full details fetch. Its reply redraws the
			// screen and recomputes the neighbours.
			loadEpgDetails();
		} else {
			nextPending = true;
			progressDialog = ProgressDialog.show(getActivity(), Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}			
	}
	
	/**
	 * The mirror of showNextEmission. The old current emission moves into the next slot, and the
	 * previous slot is emptied until updateNeighbors fills it again.
	 */
	private void showPreviousEmission(){
		initialLoad = true;
		if(previousLoaded){
			nextEmission = emission;
			emission = previousEmission;
			previousEmission = null;
			previousLoaded = false;
			nextIndex = currentIndex;
			currentIndex = previousIndex;
			loadEpgDetails();
		} else {
			previousPending = true;
			progressDialog = ProgressDialog.show(getActivity(), Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
	}
	
	
	/**
	 * Swipe handler shared by the scroll areas and the arrow images. A swipe right goes back and a
	 * swipe left goes forward. Paging is off when the list has one emission or none.
	 */
	private SwipeTouchListener epgSwipeListener = new SwipeTouchListener() {
		
		@Override
		public void onSwipeRight() {
			if(emissionList.size() > 1){
				// checkParentalPin returns true for a null neighbour and whenever
				// PinControlFragment.showPinForChannel returns true, and true stops the page turn
				// here. onPinVerified later finishes it with cameFrom 0 for previous or 1 for
				// next.
				if(!checkParentalPin(previousEmission, 0)){
					showPreviousEmission();
				}
				//Load previous epg and parseResult
			}
		}
		
		@Override
		public void onSwipeLeft() {
			//Load next epg and parseResult
			if(emissionList.size() > 1){
				// The forward case passes cameFrom 1 so onPinVerified calls showNextEmission.
				if(!checkParentalPin(nextEmission, 1)){
					showNextEmission();
				}
			}
		}
	};
	
	/**
	 * Finds the current emission in emissionList by reference ID and channel name, then fills any
	 * unloaded neighbour slot from the list. Slots filled from the list count as loaded at once,
	 * with no fetch. A fetch starts only for a slot still unloaded after the loop, and only when
	 * both slots are non-null.
	 */
	private void updateNeighbors(){
		//Get the next previous;
		for(int i = 0; i < emissionList.size(); i++){
			if((emission.getReferenceID().equals(emissionList.get(i).getReferenceID())) 
				&& (emission.getChannelName().equals(emissionList.get(i).getChannelName()))){
				currentIndex = i;
				// For a list of five with the current emission at index 0, previousIndex becomes
				// -1. It wraps to 4 unless the caller is "EpgGrid" or "LiveTV", where it stays -1.
				previousIndex = i - 1;
				
				if(previousIndex < 0){
					if(callerActivity.equals("EpgGrid") || callerActivity.equals("LiveTV")){
						
					} else {
						previousIndex = emissionList.size() -1;
					}
				} else if (previousIndex == 0){
					// When the current emission is second in the list, LiveTvFragment is asked to
					// load earlier EPG, so more entries arrive before the user reaches the start.
					// Nothing happens when no fragment is tagged "liveTv".
					LiveTvFragment liveTv = (LiveTvFragment) getFragmentManager().findFragmentByTag("liveTv");
					if(liveTv != null) {
						liveTv.setFetchBackwards(true);
						liveTv.loadMoreEpg();
					}
				}
				
				if(! previousLoaded ){
					// A previous index of -1 has no list entry. For "EpgGrid" the slot keeps its
					// old value; for other callers the current emission itself is placed there,
					// still unloaded, which makes the fetch after the loop request it.
					if(previousIndex > -1){
						previousEmission = emissionList.get(previousIndex);
						previousLoaded = true;	
						String prevTitle = "Prev " + previousEmission.getTitle();
					} else {
						if(callerActivity.equals("EpgGrid")){
							
						} else {
							previousEmission = emission;
						}
					}
				}
				
				nextIndex = i + 1;
				// With five emissions and the current one at index 4, nextIndex is 5. For
				// "EpgGrid" or "LiveTV" it stays 5 and LiveTvFragment is asked to load later EPG;
				// for other callers it wraps to 0.
				if(nextIndex >= emissionList.size()){
					if(callerActivity.equals("EpgGrid") || callerActivity.equals("LiveTV")){
						if (nextIndex == emissionList.size()) {
							LiveTvFragment liveTv = (LiveTvFragment) getFragmentManager().findFragmentByTag("liveTv");
							if(liveTv != null) {
								liveTv.setFetchBackwards(false);
								liveTv.loadMoreEpg();
							}
						}
					} else {
						nextIndex = 0;
					}
					
				}
				
				// The same rule as the previous slot. An out-of-range index leaves the slot
				// unchanged for "EpgGrid" and puts the current emission there, unloaded, for other
				// callers.
				if(! nextLoaded ){
					if(nextIndex < emissionList.size()){
						nextEmission = emissionList.get(nextIndex);
						nextLoaded = true;
						String nextTitle = "Next " + nextEmission.getTitle();
					} else {
						if(callerActivity.equals("EpgGrid")){
							
						} else {
							nextEmission = emission;
						}
					}
				}
				// Only the first matching position is used.
				break;
			}
		}
		
		// Neighbours carried over by a page turn, or set to the current emission at an edge, are
		// still unloaded. They are fetched here, and their replies fill the slots through
		// GetEPGDetailsOK.
		if(previousEmission != null && nextEmission != null){
			if(! previousLoaded ){
				GetEpgDetails asyncTask = new GetEpgDetails();
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appGlobals,  this, previousEmission.getReferenceID(), previousEmission.getChannelReferenceID());
			}
			if(! nextLoaded ){ 
				GetEpgDetails asyncTask = new GetEpgDetails();
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appGlobals,  this, nextEmission.getReferenceID(), nextEmission.getChannelReferenceID());
			}
		}
	}

	/**
	 * Links the up and down key focus of the visible action controls in their layout order. The
	 * first links up to the back button and the last has no link down. With content flag 19 it
	 * also ties the arrows, back button and info area to the default focus control.
	 */
	private void setupFocusNavigation() {
		int back = 0;
		int i;
		int next = backButton.getId();
		View v;

		// Set the navigation going up
		for (i = 0; i < buttonWrapper.getChildCount(); i++) {
			// Only visible children that are Button instances join the chain. Each one points up
			// to the previous one in the chain, starting from the back button.
			v = buttonWrapper.getChildAt(i);

			if (v.getVisibility() == View.VISIBLE) {
				if (v instanceof Button) {
					v.setNextFocusUpId(next);
					if (19 == AppState.getInstance().getContentFlag()) {
						v.setNextFocusLeftId(arrowLeft.getId());
						v.setNextFocusRightId(infoScroll.getChildAt(0).getId());
					}
					next = v.getId();
				}
			}
		}

		// Set the navigation going back down
		for (i = buttonWrapper.getChildCount() - 1; i >= 0; i--) {
			// The second pass walks backwards so each control can point down to the one after it.
			// The last control gets ID 0, and back ends up holding the first control's ID, or 0 if
			// the chain is empty.
			v = buttonWrapper.getChildAt(i);

			if (v.getVisibility() == View.VISIBLE) {
				if (v instanceof Button) {
					v.setNextFocusDownId(back);
					back = v.getId();
				}
			}
		}

		// Set navigation for Back button
		backButton.setNextFocusDownId(back);
		
		// With content flag 19 the back button and the arrows point to themselves for some
		// directions, so focus stays put instead of leaving the screen. The back button's down
		// link is set to the default focus control, replacing the link set just above.
		if(19 == AppState.getInstance().getContentFlag()){
			backButton.setNextFocusUpId(backButton.getId());

			arrowLeft.setNextFocusDownId(arrowLeft.getId());
			arrowRight.setNextFocusDownId(arrowRight.getId());
			// getDefaultFocusId is read after updateButtons has set visibility, so these links
			// follow the buttons shown for this emission.
			backButton.setNextFocusDownId(getDefaultFocusId());
			
			arrowLeft.setNextFocusRightId(getDefaultFocusId());
			infoScroll.getChildAt(0).setNextFocusLeftId(getDefaultFocusId());
		}
	}
	
	private void refreshFocus(){
		//Refresh focus
		setupFocusNavigation();
	}
	
	
	
	/**
	 * Decides which action buttons, record icon state and progress colour to show, using the
	 * time-shifted current time, the historic window, the NPVR indicator, the PPV state and the
	 * file name. Later steps override earlier ones, and the file-name check near the end overrides
	 * them all. Focus links are then built again to match.
	 */
	private void updateButtons() {
	
		Date currentTime  = AccountStatus.getInstance().getShiftedTime();
		//Text bar reseting
		progressFillBar.setBackgroundResource(R.color.progress_bar_inactive_color);
		// Watch, watch-from-beginning and delete start hidden on every call, so a button shown for
		// an earlier emission does not stay visible after a page turn or a refresh.
		watchButton.setVisibility(View.GONE);
		watchFromBeginningButton.setVisibility(View.GONE);
		deleteRecordingButton.setVisibility(View.GONE);
		
		
		// The start of the catch-up window. For example, with 24 historic hours and a current time
		// of 20:00, it is 20:00 on the previous day.
		Date historicStart = getHistoricStart(currentTime);
		
		// An emission that has ended, or ends exactly now, gets the timeshift record label with no
		// ellipsis.
		if(! emission.getTimeEnd().after(currentTime)){
			recordText.setEllipsize(null);
			recordText.setText(Localizer.translate("epgdetails.buttons.record_timeshift"));
			
		}
		
		//Historic epg criterial check upon loading page
		if(emission.getHistoricEPG() && cCustomer.getInstance().getHistoricEPGEnabled()){
			// Catch-up watching needs both the emission's and the customer's historic flags, a
			// start inside the window and an end already past. This sets the watch label and icon;
			// the finished-program step below sets its click listener.
			if((emission.getTimeStart().getTime() >= historicStart.getTime()) && (emission.getTimeEnd().before(currentTime))){
				watchText.setText( Localizer.translate("epgdetails.buttons.watch"));
				watchIcon.setImageResource(R.drawable.ikona_pogledaj);
				watchButton.setVisibility(View.VISIBLE);
			} else {
				watchButton.setVisibility(View.GONE);
			}
		} 
		
		// The fill bar takes the active colour for ended historic emissions that started inside
		// the window, and below for airing start-over emissions that have a start-over file.
		if(emission.getHistoricEPG() && emission.getTimeEnd().before(currentTime)){
			if(emission.getTimeStart().getTime() >= historicStart.getTime() && emission.getTimeEnd().before(currentTime)){
				progressFillBar.setBackgroundResource(R.color.progress_bar_active_color);			
			}
		}
		
		if(emission.getTimeStart().before(currentTime) && emission.getTimeEnd().after(currentTime)){
			// in case its a startover live emission
			if(emission.getStartOver() && emission.getFileNameStartOver() != null && ! emission.getFileNameStartOver().isEmpty()) {
				progressFillBar.setBackgroundResource(R.color.progress_bar_active_color);	
			}
		}
		
		//check if playing a future recording
		if(emission.getNpvr()){
			// For NPVR emissions the record button starts hidden and the record icon shown; the
			// indicator cases below choose what to show. A non-NPVR emission gets no record
			// button, icon or delete button.
			recordButton.setVisibility(View.GONE);
			recordIcon.setVisibility(View.VISIBLE);

			// Indicator 2 is an existing recording: delete is offered, and the icon shows done,
			// ongoing or scheduled from the time. A value with no case here leaves the icon
			// visible with its previous image.
			switch(emission.getNPVRIndicator()){
			case 2:
				//show delete recording button
				deleteRecordingButton.setVisibility(View.VISIBLE);
				// A finished recording can be watched, and its progress bar takes the active
				// colour.
				if(emission.getTimeEnd().getTime() < currentTime.getTime()){
					//Its a done...
					recordIcon.setImageResource(R.drawable.icon_rec_done);
					progressFillBar.setBackgroundResource(R.color.progress_bar_active_color);
					watchButton.setVisibility(View.VISIBLE);
				} else if(emission.getTimeStart().getTime() < currentTime.getTime() && currentTime.getTime() < emission.getTimeEnd().getTime()){
					recordIcon.setImageResource(R.drawable.icon_rec_ongoing);
				} else {
					recordIcon.setImageResource(R.drawable.icon_rec_schedule);
				}
				break;
			case 1:
				//Already marked for recording
				if(emission.getTimeEnd().getTime() < currentTime.getTime() && ! emission.getHistoricEPG()){
					// For indicator 1, an ended emission without historic EPG hides both the
					// record button and the icon. Any other emission shows the record button with
					// the "possible" icon.
					if (emission.getHistoricEPG() && emission.getTimeStart().getTime() >= historicStart.getTime()){
						recordButton.setVisibility(View.VISIBLE);
						deleteRecordingButton.setVisibility(View.GONE);
						recordIcon.setVisibility(View.VISIBLE);
					} else {
						recordButton.setVisibility(View.GONE);
						recordIcon.setVisibility(View.GONE);
					}
				} else{
					//Can record and is possible to record
					recordButton.setVisibility(View.VISIBLE);
					deleteRecordingButton.setVisibility(View.GONE);
					recordIcon.setImageResource(R.drawable.icon_rec_possible);
				}
				break;
			case 0:
				// For indicator 0, an ended emission is offered for recording only when it is
				// historic and started inside the catch-up window. An emission that has not ended
				// can always be recorded.
				if (emission.getTimeEnd().getTime() < currentTime.getTime()) {
					if (emission.getHistoricEPG() && emission.getTimeStart().getTime() >= historicStart.getTime()) {
						recordButton.setVisibility(View.VISIBLE);
						deleteRecordingButton.setVisibility(View.GONE);
						recordIcon.setVisibility(View.VISIBLE);
						recordIcon.setImageResource(R.drawable.icon_rec_possible);
					} else {
						recordButton.setVisibility(View.GONE);
						recordIcon.setVisibility(View.GONE);
					}
				} else {
					//Can record and is possible to record
					recordButton.setVisibility(View.VISIBLE);
					deleteRecordingButton.setVisibility(View.GONE);
					recordIcon.setImageResource(R.drawable.icon_rec_possible);
				}
				break;
			}
		} else {
			recordButton.setVisibility(View.GONE);
			recordIcon.setVisibility(View.GONE);
			deleteRecordingButton.setVisibility(View.GONE);
		}
	
		
		//Hide the record icon for PPV events
		if(emission.getIsPPVEvent()){
			// PPV events never show the record icon, whatever the NPVR cases chose.
			recordIcon.setVisibility(View.GONE);
		}
		
		// This is the played part set by updateDetailViews: strictly between 0 and 1 means airing,
		// and 1 or more means ended. In the 20:15 example it is 0.25, so the airing branch runs.
		float percentage = ((LinearLayout.LayoutParams)progressBaseBar.getLayoutParams()).weight;
		if(percentage > 0 && percentage < 1){
			//Currently airing program
			if(channel != null){
				// While airing, and with a channel, watch is always shown and live playback is set
				// up. The PPV and file-name checks further down can still hide it.
				watchText.setText(Localizer.translate("epgdetails.buttons.watch"));
				watchIcon.setImageResource(R.drawable.ikona_pogledaj);
				watchButton.setVisibility(View.VISIBLE);
				watchButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// With no caller, the user goes back to this channel in the live list.
						// With a caller, LiveStreamingActivity starts on this channel. A channel
						// missing from appGlobals (index -1) makes the tap do nothing.
						if (callerActivity == null || callerActivity.isEmpty()) {
							returnToChannel(channel);
						} else {
							 
							int channelIndex = appGlobals.indexOfChannel(emission.getChannelReferenceID());
							if (channelIndex > -1) {
								appGlobals.setChannelIndex(channelIndex);
								Intent intent = new Intent(getActivity(), LiveStreamingActivity.class);
								intent.putExtra("getFavorites", false);
								intent.putExtra("getChannelList", true);
								// Every activity started here uses request code 2, which
								// onActivityResult answers by fetching the emission's details
								// again.
								startActivityForResult(intent, 2);
							}
						}
					}
				});
				
				// Watch from beginning needs the start-over flag and a start-over file name that
				// is not empty and not "anyType{}".
				if (emission.getStartOver() && emission.getFileNameStartOver() != null 
						&& ! emission.getFileNameStartOver().isEmpty()
						&& ! emission.getFileNameStartOver().equals("anyType{}")) {
					watchFromBeginningButton.setVisibility(View.VISIBLE);
					watchFromBeginningButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The live fragment's startStreaming flag is cleared before the player
							// starts.
							final LiveTvFragment ltf = (LiveTvFragment)getFragmentManager().findFragmentByTag("liveTv");
							if (ltf != null) {
								ltf.startStreaming = false;
							}
							
							// slučajno smo v LiveTV
							if (callerActivity == null || callerActivity.isEmpty()) {
								// With no caller, the emission goes to LiveStreamingActivity as
								// the "EPG" extra. With a caller, it is stored in appGlobals and
								// the activity is told to play the current emission from its
								// start.
								Intent intent = new Intent(getActivity(), LiveStreamingActivity.class);
								intent.putExtra("getFavorites", false);
								intent.putExtra("getChannelList", true);
								intent.putExtra("EPG", emission);
								
								startActivityForResult(intent, 2);
							} else {
								int channelIndex = appGlobals.indexOfChannel(emission.getChannelReferenceID());
								if (channelIndex > -1) {
									appGlobals.setChannelIndex(channelIndex);
									appGlobals.setCurrentEmission(emission);
									Intent intent = new Intent(getActivity(), LiveStreamingActivity.class);
									intent.putExtra("playCurrentEmissionFromBegining", true);
									startActivityForResult(intent, 2);
								}
							}
						}
					});
				}
			}
		} 
			
		if(percentage >= 1){
			//Finished program
			//Show historic 
			if(channel != null){
				
				// Catch-up playback needs all of these: the emission and customer historic flags,
				// a non-empty file name, a start inside the window and an end before now. A PPV
				// event never qualifies.
				Boolean canShowHistoricIcon = true;
				//Historic EPG enabled
				if(!emission.getHistoricEPG() || ! cCustomer.getInstance().getHistoricEPGEnabled()){
					canShowHistoricIcon = false;
				} else if (emission.getFileName() == null || emission.getFileName().isEmpty()){
					canShowHistoricIcon = false;
				} else if (emission.getTimeStart().getTime() < historicStart.getTime() || ! emission.getTimeEnd().before(currentTime)){
					canShowHistoricIcon = false;
				}
				
				if(emission.getIsPPVEvent()){
					canShowHistoricIcon = false;
				}
				
				// A finished program can be watched if it has a completed recording (NPVR
				// indicator 2) or qualifies for catch-up. Watch from beginning is hidden, because
				// the play-options dialog covers that choice.
				if((emission.getNpvr() && emission.getNPVRIndicator() == 2) || canShowHistoricIcon){
					watchButton.setVisibility(View.VISIBLE);
					watchFromBeginningButton.setVisibility(View.GONE);
					watchButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							final LiveTvFragment ltf = (LiveTvFragment)getFragmentManager().findFragmentByTag("liveTv");
							if (ltf != null) {
								ltf.startStreaming = false;
							}
							
							// With a saved bookmark position, PlayOptionsFragment is added into
							// this screen's view and onto the back stack, and its answer comes
							// back through onContinue or onPlayFromBeginning. With no bookmark,
							// playback starts from 0.
							if (emission.getBookmark() > 0) {
								// pokažem mu dialog, kako želi nadaljevat
								FragmentTransaction transaction = (FragmentTransaction) getFragmentManager().beginTransaction();
								PlayOptionsFragment playDialog = new PlayOptionsFragment();
								playDialog.setListener(EpgDetailsFragment.this);
								transaction.add(R.id.epgDetailsFragmentID, playDialog, "playOptionsPopup");
								transaction.addToBackStack("playOptionsPopup");
								transaction.commit();
							} else {
								playEmission(true);
							}
						}
					});	
				} 
			} 
		}
		
		
		// For an airing PPV emission or PPV channel, watch depends only on whether it was bought.
		// This overrides the choice made above.
		if (emission.getTimeStart().before(currentTime) && emission.getTimeEnd().after(currentTime)) {
			if (emission.getIsPPVEvent() || (channel != null && channel.getIsPPVChannel() != null && channel.getIsPPVChannel())) {
				if(emission.getIsBought()){
					watchButton.setVisibility(View.VISIBLE);
				} else {
					watchButton.setVisibility(View.GONE);
				}
			}
		}
		
		// Without a file name every action is hidden first. An ended emission then shows watch and
		// delete. An airing NPVR emission shows record, or delete when indicator 2 says it is
		// already recorded. An emission that has not started shows no action.
		if (emission.getFileName() == null || emission.getFileName().isEmpty()) {
			watchButton.setVisibility(View.GONE);
			watchFromBeginningButton.setVisibility(View.GONE);
			recordButton.setVisibility(View.GONE);
			reminderButton.setVisibility(View.GONE);
			deleteRecordingButton.setVisibility(View.GONE);
			
			if(emission.getTimeEnd().getTime() < currentTime.getTime()){
				watchButton.setVisibility(View.VISIBLE);
				deleteRecordingButton.setVisibility(View.VISIBLE);
			} else if (emission.getTimeStart().getTime() < currentTime.getTime() && emission.getNpvr()) {				
				recordButton.setVisibility(View.VISIBLE);
				if (emission.getNPVRIndicator() == 2) {
					recordButton.setVisibility(View.GONE);
					deleteRecordingButton.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		//If there is any icon set to be visible, move text to the right
		if(recordIcon.getVisibility() == View.VISIBLE){
			// With a 30 px record-icon width, the channel name is padded 10 px on the left. Errors
			// are only logged, so padding never stops the screen from drawing.
			try {
				if(recordIcon.getDrawable() != null){
					channelNameLabel.setPadding((int)(getResources().getDimension(R.dimen.epgRecIcon_width))/3, 0, 0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Focus links are built again after every change to button visibility.
		refreshFocus();
		if(19 == AppState.getInstance().getContentFlag()){
			// Focus moves to the default button only on loads that did not come from a page turn.
			if(!initialLoad){
				View nextFocus = rootView.findViewById(getDefaultFocusId());
				nextFocus.requestFocus();
			}
		}
		// Reset here so only the first updateButtons after a page turn skips moving focus.
		initialLoad = false;
	}
	
	/**
	 * Request code 2 comes from every player start in this class. On return the emission is
	 * fetched again, so recording and bookmark state shown is current.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			loadEpgDetails();
		}
	}
	
	/**
	 * listener that is called when this dialog is shown while the program is bookmarked so that user can select where to start playing.
	 */
	@Override
	public void onContinue() {
		// Plays from the saved bookmark. playEmission(false) leaves the player item's start
		// position as PlayerItemFactory built it.
		playEmission(false);
	}

	@Override
	public void onPlayFromBeginning() {
		// Plays from 0, then removes the bookmark in the background. bookmarkEPGItemRemoveOK
		// resets the current player item's start position once removal succeeds.
		playEmission(true);
		
		//On play, remove the program from bookmarks.
		BookmarkEPGItemRemove remove = new BookmarkEPGItemRemove();
		remove.execute(appGlobals, this, emission.getReferenceID());
	}

	/**
	 * Required by IBookmarkEPGItemSet. This screen does nothing with bookmark-set replies.
	 */
	@Override
	public void bookmarkEPGItemSetOK(Boolean result, String description, int requestID) {
		//noop
	}

	@Override
	public void bookmarkEPGItemSetError() {
		//noop
	}

	@Override
	public void bookmarkEPGItemSetNoResults() {
		//noop
	}

	/**
	 * Returns the field as it is, so the result is null before the view has been created.
	 */
	public SearchBar getSearchBar(){
		if(searchBar != null){
			return this.searchBar;
		} 
		return null;
	}
	
	/**
	 * Shows the searchBar when it is invisible and hides it when it is visible
	 */
	public void toggleSearchBar(){
		
		// Shows or hides the search bar and its soft keyboard, and changes the search button and
		// line colours to match. With content flag 19 it moves the header's down focus links into
		// the bar while it is open, and back to the screen when it closes. A bar in GONE state
		// matches neither case, so the call does nothing.
		InputMethodManager inputMethodManager = (InputMethodManager)appGlobals.getSystemService(Activity.INPUT_METHOD_SERVICE);
		AutoCompleteTextView inputText = (AutoCompleteTextView) rootView.findViewById(R.id.actvInputText);
				
		//Show hide searchBar
		int brandColor = getResources().getColor(R.color.brand_color);
		int transparent = getResources().getColor(R.color.transparent);
		
		// Looks the bar up again if the field is null. It needs rootView, so it works only after
		// onCreateView.
		if(searchBar == null){
			searchBar = (SearchBar) rootView.findViewById(R.id.searchbar);
		}
		
		int visibility = searchBar.getVisibility();
		switch(visibility){
		// Closing goes back to the transparent search button and the normal line colour, tells the
		// bar it was hidden, and hides the keyboard.
		case View.VISIBLE:
			searchBar.setVisibility(View.INVISIBLE);
			searchButton.setBackgroundColor(transparent);
			horizontalLine.setBackgroundResource(R.color.horizontal_line_color);
			
			//Report to TV
			searchBar.hideSearchBarTV();
			
			//Refresh keys nav
			if(19 == AppState.getInstance().getContentFlag()){
				// The header's down links go back to the default button and the info area, as set
				// in onCreateView.
				backButton.setNextFocusDownId(getDefaultFocusId());
				searchButton.setNextFocusDownId(infoScroll.getChildAt(0).getId());
				homeButton.setNextFocusDownId(infoScroll.getChildAt(0).getId());		
			}
			
			inputMethodManager.hideSoftInputFromWindow(inputText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case View.INVISIBLE:
			searchBar.setVisibility(View.VISIBLE);
			// bringToFront keeps the opened bar above the detail views.
			searchBar.bringToFront();
			//Change background to brand color overwrites the color from search bar
			searchButton.setBackgroundColor(brandColor);
			horizontalLine.setBackgroundColor(brandColor);
			
			//Report to TV
			searchBar.showSearchBarTV();
			
			// While the bar is open, each of its controls points down to itself and up to the
			// search button, so key focus cannot leave the bar downwards.
			if(19 == AppState.getInstance().getContentFlag()){
				backButton.setNextFocusDownId(inputText.getId());
				searchButton.setNextFocusDownId(searchLabel.getId());
				homeButton.setNextFocusDownId(searchLabel.getId());
				//Set the focus keys on the searchbar
				inputText.setNextFocusUpId(searchButton.getId());
				inputText.setNextFocusDownId(inputText.getId());
				
				clearInputIcon.setNextFocusUpId(searchButton.getId());
				clearInputIcon.setNextFocusDownId(clearInputIcon.getId());
				
				searchLabel.setNextFocusUpId(searchButton.getId());
				searchLabel.setNextFocusDownId(searchLabel.getId());
				
			}
			
			// SHOW_IMPLICIT asks for the keyboard without forcing it.
			inputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
			break;
		}
	}
	
	/**
	 * Leaves the details screen. It clears the emission's image path, tells LiveTvFragment about a
	 * non-null channel, and pops and removes the fragment tagged "epgDetails". If a caller was set
	 * and the host is not LiveStreamingActivity, it also finishes the host activity. playEmission
	 * passes null so the live channel is not changed.
	 */
	private void returnToChannel(cChannel theChannel){
		FragmentManager fragmentManager = getFragmentManager();
		//Return to channel list
		LiveTvFragment liveTVFragment = (LiveTvFragment)fragmentManager.findFragmentByTag("liveTv");
		
		//Reset the emission's image path
		emission.setImagePath(""); 
		
		if(liveTVFragment != null && theChannel != null){
			liveTVFragment.setChannelIfChanged(theChannel);
		}
		
		EpgDetailsFragment fragment = (EpgDetailsFragment) fragmentManager.findFragmentByTag("epgDetails");
		if (fragment != null) {
			// The back stack is popped and the fragment removed in a separate transaction.
			fragmentManager.popBackStack();
			fragmentManager.beginTransaction()
					.remove(fragment)
					.commit();
		}
		
		if (null != callerActivity && !callerActivity.isEmpty() && !(getActivity() instanceof LiveStreamingActivity)) {
			getActivity().finish();
		} 
	}
	
	/**
	 * Must be called before the fragment's view is created; onCreateView and loadEpgDetails read
	 * this emission right away.
	 */
	public void setEmission(cEmission emission) {
		this.emission = emission;
	}

	/**
	 * Optional. A null channel turns off the live watch actions and the channel logo.
	 */
	public void setChannel(cChannel channel) {
		this.channel = channel;
	}
	
	/**
	 * Subtracts the emission's channel historic EPG hours from the given time, as in the 24-hour
	 * example in updateButtons. If the channel is not found, the time comes back unchanged, and no
	 * emission that starts before it ends can then fall inside the window.
	 */
	private Date getHistoricStart(Date currentTime){
		//calculate which emissions are historic
		cChannel emissionChannel = appGlobals.findChannelById(emission.getChannelReferenceID());
		if(emissionChannel != null){
			Integer historicHours = emissionChannel.getHistoricEPGHours();
			//Calculate historic start
			Calendar today = Calendar.getInstance();
			today.setTime(currentTime);
			today.add(Calendar.HOUR_OF_DAY, -historicHours);
			currentTime = today.getTime();
		}
		return currentTime;
	}
	
	private void playEmission(boolean fromBeginning) {
		// update the current emission so that streaming service returns
		// accurate info
		appGlobals.setCurrentEmission(emission);
		
		// With a caller, or inside LiveStreamingActivity, the emission plays in
		// AssetStreamingActivity from a player item stored in appGlobals, with request code 2.
		// Otherwise it plays over the live screen through LiveTvFragment.
		if ((callerActivity != null && !callerActivity.isEmpty()) || getActivity() instanceof LiveStreamingActivity) {
			// Start playing stream
			PlayerItem item = PlayerItemFactory.fromEmission(emission);
			// Setting the start position to 0 is the only difference between play from beginning
			// and continue.
			if (fromBeginning) {
				item.setStartPosition(0);
			}
			appGlobals.setCurrentPlayerItem(item);
			startActivityForResult(new Intent(getActivity(), AssetStreamingActivity.class), 2);
		} else {
			// The live fragment is switched to this emission's channel, its list redrawn and the
			// global channel index updated before the VOD stream starts.
			LiveTvFragment liveTvFragment = (LiveTvFragment) getFragmentManager().findFragmentByTag("liveTv");
			liveTvFragment.setCurrentChannel(channel);
			appGlobals.setChannelIndex(liveTvFragment.indexOfChannel(channel));
			liveTvFragment.getChannelAdapter().notifyDataSetChanged();
			
			PlayerItem playerItem = PlayerItemFactory.fromEmission(emission);
			if (fromBeginning) {
				//play from the beginning
				playerItem.setStartPosition(0);
				// In this branch the player item is stored in appGlobals only when playing from
				// the beginning.
				appGlobals.setCurrentPlayerItem(playerItem);
			}
			StreamHandle.startVod(playerItem, getActivity());
			// null keeps the live fragment's channel as set just above while the details screen
			// closes.
			returnToChannel(null);			
		}		
	}
	
	/**
	 * Sets the emissions used for paging to the previous and next emission.
	 * @param emissionList
	 */
	public void setEmissionList(List<cEmission> emissionList) {
		// Must be called before onCreateView to take effect. Otherwise onCreateView uses the
		// channel's EPG list.
		this.emissionList = emissionList;
	}
	
	/**
	 * Packs the target emission and the direction (0 previous, 1 next) into the state map that
	 * PinControlFragment returns through onPinVerified. A true result blocks the page turn. With
	 * no neighbour it returns true without calling the PIN fragment, so there is nothing to page
	 * to.
	 */
	private boolean checkParentalPin(cEmission emission, int cameFrom) {
		HashMap<String, Object> state = new HashMap<String, Object>();
		state.put("epg", emission);
		state.put("cameFrom", cameFrom);
		if(emission != null) {
			// The PIN is checked against the neighbour's own channel, looked up by its channel
			// reference ID. The PIN fragment is placed in rootView's ID.
			return PinControlFragment.showPinForChannel(appGlobals.findChannelById(emission.getChannelReferenceID()), state, rootView.getId(), getFragmentManager(), this, appGlobals);
		} else {
			return true;
		}
	}
	
	/**
	 * Required by PinResultListener. Cancelling the PIN leaves the current emission on screen.
	 */
	@Override
	public void onCancel() {
		
	}
	
	@Override
	public void onPinResult(HashMap<String, Object> state, int pinId) {
		// The wrong-PIN title and message are used unless pinId says the profile has no rights,
		// which switches both texts to the no-rights warning. The dialog can only be closed with
		// its OK button.
		String naslov = Localizer.translate("pin.error.wrong_pin.title");
		String poruka = Localizer.translate("pin.error.wrong_pin.message");
		if (R.id.profilePinNoRigths == pinId) {
			naslov = Localizer.translate("pin.warning.no_rights.title");
			poruka = Localizer.translate("pin.warning.no_rights.message");
		} 
		
		new AlertDialog.Builder(getActivity()).setTitle(naslov).setMessage(poruka).setCancelable(false)
		.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
			}
		}).show();
	}
	
	@Override
	public void onPinVerified(HashMap<String, Object> state) {
		// cameFrom was put in by checkParentalPin. A verified PIN finishes the page turn it
		// stopped, going through the loaded or pending path of showPreviousEmission or
		// showNextEmission.
		int cameFrom = (Integer)state.get("cameFrom");
		switch(cameFrom) {
		case 0: 
			showPreviousEmission();
			break;
		case 1:
			showNextEmission();
			break;
		}
	}

	/**
	 * Required by IBookmarkEPGItemRemove. Failed or empty bookmark removals are not reported to
	 * the user.
	 */
	@Override
	public void bookmarkEPGItemRemoveError() {
	}

	@Override
	public void bookmarkEPGItemRemoveNoResults() {
	}

	@Override
	public void bookmarkEPGItemRemoveOK(Boolean result, String description) {
		// The reply can arrive after the fragment has left its activity; in that case it is
		// ignored.
		if (getActivity() == null) return;
		// Only a player item whose ID equals the emission's reference ID is reset to 0, so a
		// bookmark removed after another item was stored does not change that item.
		if (appGlobals != null && appGlobals.getCurrentPlayerItem() != null 
				&& TextUtils.equals(appGlobals.getCurrentPlayerItem().getId(), emission.getReferenceID())) {
			appGlobals.getCurrentPlayerItem().setStartPosition(0);
		}
	}
	
	/**
	 *  listener for emission updates.
	 */
	public interface EmissionUpdateListener {
		/**
		 * Called after a recording is inserted or deleted, with the channel and the emission whose
		 * NPVR indicator just changed.
		 */
		public void onEmissionUpdated(cChannel channel, cEmission epg);		
	}
	
	/**
	 * activity that must implement the above listener, so that it gets the emission updates.
	 */
	EmissionUpdateListener listener;
	
	/**
	 * The host activity becomes the emission update listener. An activity that does not implement
	 * EmissionUpdateListener fails right away with a ClassCastException instead of later inside
	 * the recording tasks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
        	listener = (EmissionUpdateListener) activity;
        } catch (ClassCastException e) {
        	throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
	}
	
	/**
	 * This method will delete recording, called on delete click
	 * 
	 */
	private class DeleteRecordingTask extends AsyncTask<String, Void, String[]> {

		/**
		 * Sends an NPVRDelete SOAP call with the customer's credentials and the emission reference
		 * ID from args[0]. Any exception is stored here for onPostExecute to report. No progress
		 * dialog is shown while it runs.
		 */
		private Exception lastError = null;

		@Override
		protected String[] doInBackground(String... args) {

			final String namespace = appGlobals.namespace;
			final String methodName = "NPVRDelete";
			// Result slots: 0 is the emission title, 1 is the text of the server response, 2 is
			// the reference ID. Slot 1 stays null on failure or with no response.
			String[] result = new String[3];
			
			try {
				
				String deviceReferenceID = cCustomer.getInstance().getReferenceID();
				String username = cCustomer.getInstance().getUsername();
				String password = cCustomer.getInstance().getPassword();
				String operatorReferenceID = cCustomer.getInstance().getOperatorReferenceID();
				String epgReferenceID = args[0];
				String emissionName = args[1];

				SoapObject request = new SoapObject(namespace, methodName);
				request.addProperty("customerReferenceID", deviceReferenceID);
				request.addProperty("epgReferenceID", epgReferenceID);
				request.addProperty("operatorReferenceID", operatorReferenceID);
				request.addProperty("username", username);
				request.addProperty("password", password);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// dotNet switches ksoap2 to .NET-style SOAP encoding for this request.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				
				HTTPTCustomHeader ht = new HTTPTCustomHeader(AppState.getServiceUrl());
				// The SOAP action is the service URL followed by the method name.
				ht.call((appGlobals.serviceUrl + methodName), envelope);

				// A response that is not a SoapPrimitive throws here and ends up in lastError like
				// any other failure.
				SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();

				result[0] = emissionName;
				if (sp != null)
					result[1] = sp.toString();
				result[2] = epgReferenceID;

			} catch (Exception e) {
				lastError = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			// A failure shows the general error toast with code 285. With no response text the
			// task then stops without changing the screen.
			if(lastError != null){
				String generalError = MessageFormat.format(Localizer.translate("error.general.message"), "285");
				Toast.makeText(getActivity(), generalError, Toast.LENGTH_LONG).show();
			}
			
			if (result[1] == null)
				return;

			// Boolean.parseBoolean accepts only "true", in any letter case; any other text is
			// treated as not deleted and changes nothing.
			if (Boolean.valueOf(Boolean.parseBoolean(result[1]))) {
				// Marks the emission as not recorded, redraws the buttons from that state and
				// sends the change to the host activity.
				emission.setNPVRIndicator(0);
				updateButtons();
				listener.onEmissionUpdated(channel, emission);
			}

		}
	}
	
	/**
	 * This method will insert a recording, called on record click
	 * 
	 */
	private class InsertRecordingTask extends AsyncTask<String, Void, String[]> {

		/**
		 * Sends an NPVRInsert SOAP call with the same fields and result layout as
		 * DeleteRecordingTask. Its onPostExecute closes the dialog opened by the record button
		 * before doing anything else.
		 */
		private Exception lastError = null;

		@Override
		protected String[] doInBackground(String... args) {

			final String namespace = appGlobals.namespace;
			final String methodName = "NPVRInsert";
			String[] result = new String[3];
			
			try {
				String deviceReferenceID = cCustomer.getInstance().getReferenceID();
				String username = cCustomer.getInstance().getUsername();
				String password = cCustomer.getInstance().getPassword();
				String operatorReferenceID = cCustomer.getInstance().getOperatorReferenceID();
				String epgReferenceID = args[0];
				String emissionName = args[1];

				SoapObject request = new SoapObject(namespace, methodName);
				request.addProperty("customerReferenceID", deviceReferenceID);
				request.addProperty("epgReferenceID", epgReferenceID);
				request.addProperty("operatorReferenceID", operatorReferenceID);
				request.addProperty("username", username);
				request.addProperty("password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HTTPTCustomHeader ht = new HTTPTCustomHeader(AppState.getServiceUrl());
				ht.call((appGlobals.serviceUrl + methodName), envelope);

				SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();

				result[0] = emissionName;
				if (sp != null)
					result[1] = sp.toString();
				result[2] = epgReferenceID;

			} catch (Exception e) {
				lastError = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(final String[] result) {

			// The dialog is closed first, so it goes away whether the call worked, failed or
			// returned nothing.
			if(progressDialog != null){
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			
			// A failure shows the general error toast with code 284, then stops because slot 1 is
			// null.
			if(lastError != null){
				String generalError = MessageFormat.format(Localizer.translate("error.general.message"), "284");
				Toast.makeText(getActivity(), generalError, Toast.LENGTH_LONG).show();
			}
			
			if(result[1] == null){
				return;
			}
				
			// A "true" reply marks the emission as recorded (indicator 2), so updateButtons shows
			// delete instead of record, and the host activity is told.
			if (Boolean.valueOf(Boolean.parseBoolean(result[1]))) {
				emission.setNPVRIndicator(2);
				updateButtons();
				listener.onEmissionUpdated(channel, emission);
			} else {
				// Any other reply shows the record error dialog. Errors while building it, for
				// example after the fragment has left its activity, are only logged.
				try {
					new AlertDialog.Builder(EpgDetailsFragment.this.getActivity())
					.setMessage(Localizer.translate("epgdetails.error.record.insert.message"))
					.setTitle(Localizer.translate("epgdetails.error.record.insert.title"))
					.setPositiveButton(Localizer.translate("common.button.ok"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							}).show();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	};
	
}
