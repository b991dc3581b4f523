/*
 * Shows one asset's details screen and lets the user play it, play its trailer, share it, toggle
 * it on the wishlist and swipe to neighbouring assets of the same package. onCreate reads the
 * asset or its reference ID from the intent extras and binds views through findViews. It then
 * either renders a passed asset with showAsset or fetches it with AssetGetAssetDetails, whose
 * callbacks carry a request type: 0 for the previous asset, 1 for the current one, 2 for the next.
 * showAsset fills the views, rewires the buttons and prefetches both neighbours, so a swipe
 * usually finds its target already loaded; otherwise a loading flag makes the arriving callback
 * replay the swipe. Rating PINs, play options and playback rights are checked before switching or
 * playing, and previousAsset, currentAsset, nextAsset and referenceId must move together on every
 * switch.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import app.iconify.DisplayHelpers;
import app.recycler.SwipeTouchListener;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cContentRating;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cPurchasingPolicyOption;
import com.tv.za.van.async.AssetGetAssetDetails;
import com.tv.za.van.async.IAssetGetAssetDetails;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.async.IWishlistAsset;
import com.tv.za.van.async.WishlistAsset;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.PlayerItemFactory;
import com.tv.za.van.customClasses.SearchBar;

import hr.cs.aviion.player.item.AssetPlayerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AssetDetails extends BaseActivity implements ISearchByQueryAutoComplete,IWishlistAsset, IAssetGetAssetDetails, PlayOptionsFragment.PlayOptionsListener, PinControlFragment.PinResultListener {
	private Button backButton;
	private ImageView backgroundImage;
	private TextView titleView;
	private TextView originalTitleView;
	private TextView tvodMessageView;
	private TextView durationView;
	private TextView genreView;
	private TextView yearView;
	private LinearLayout contentRatingLayout;
	private TextView contentRatingLabel;
	private TextView contentRatingValue;
	private TextView descriptionView;
	private ImageView posterView;
	private ImageView rentedIconView;
	private LinearLayout detailsLayout;
	private TextView directorsView;
	private TextView actorsView;
	private LinearLayout playWrapper;
	private LinearLayout trailerWrapper;
	private LinearLayout shareWrapper;
	private LinearLayout wishlistWrapper;
	/**
	 * Reference ID of the asset on screen; loadAssetDetails fetches it and the wishlist button
	 * sends it, so goToNextAsset and goToPreviousAsset update it on every switch.
	 */
	private String referenceId;
	/**
	 * Asset being displayed. It may come serialized in the "asset" extra, from a request-type-1
	 * result or from a swipe, and it is what play, share and the player item act on.
	 */
	private cAsset currentAsset = null;
	/**
	 * Set once a wishlist toggle succeeds; leaving through the back button or the header corner
	 * then returns RESULT_OK via closeDetails instead of a plain finish.
	 */
	private Boolean wishlistChanged = false;
	private Boolean hintSeen = false;
	/**
	 * Together with svodPackageRented, decides both the button layout in showAsset and the branch
	 * checkAndPlay takes; both start from intent extras, but showAsset overwrites them from the
	 * asset when showRecommendations is set.
	 */
	private Boolean inSvodPackage = false;
	private Boolean svodPackageRented = false;
	private Boolean scrbbingDisabled = false;
	private  TextView  wishlistButtonText = null;
	/**
	 * Replaced by each HeaderClockTask run; the pause and destroy callbacks clear whatever handler
	 * it holds at that moment.
	 */
	private Handler handler = null;
	private boolean showRecommendations = false;
	private Header header = null;
	private SearchBar searchBar = null;
	/**
	 * Shared by every loading path; each new show replaces the reference, so the callbacks dismiss
	 * only the most recently shown dialog.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Ordered reference IDs the user can swipe through; never null after onCreate, and the touch
	 * navigation listeners are attached only when it holds more than one entry.
	 */
	private ArrayList<String> assetsInPackage = null;
	/**
	 * Wrap-around positions of the neighbours in assetsInPackage, recomputed by
	 * prefetchAdjacentAssets each time an asset is shown.
	 */
	private int previousIndex = 0, nextIndex = 0;
	/**
	 * Prefetched neighbours; null means not yet loaded or just consumed by a switch, which makes
	 * prefetchAdjacentAssets request it again.
	 */
	private cAsset previousAsset = null, nextAsset = null;
	/**
	 * Set when the user swiped toward a neighbour that had not arrived yet, so GetAssetResultOK
	 * replays the swipe once it does; the no-result and error callbacks clear it.
	 */
	private Boolean nextLoading = false;
	private Boolean previousLoading = false;
	private RelativeLayout wrappedLayout = null;
	private ScrollView buttonsScroll = null, detailsScroll = null;
	private ImageView rtMeterImage = null;
	private TextView rtMeterValue = null;
	private ImageView rtAudienceImage = null;
	private TextView rtAudienceValue = null;
	private LinearLayout rtWrapper = null;
	private View rtDivider = null;
	private LinearLayout contentLayout = null;
	/**
	 * Marks that showAsset runs because of a swipe, so it skips moving focus to the first button;
	 * showAsset resets it afterwards.
	 */
	private Boolean assetSwitched = false;
	
	//
	// Generic methods
	// ---------------
	//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result for request code 1 plays the current asset through the usual rights checks;
		// any non-OK result for 111 closes the screen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			checkAndPlay(currentAsset);
		}
		if (requestCode == 111 && resultCode != RESULT_OK) {
			finish();
		}
		// Code 2 comes from playAssetForResult; returning from playback reloads the details
		// whatever the result, so the screen shows freshly fetched data.
		if (requestCode == 2) {
			loadAssetDetails();
		}
	}

	/**
	 * Both teardown callbacks drop the pending clock update posted by HeaderClockTask, so the
	 * header stops ticking while the screen is hidden or gone; onResume starts it again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();

		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkAppStartup();
		
		handler = new Handler();

		setContentView(R.layout.asset_details);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The intent must carry extras: the reference ID drives loadAssetDetails, each boolean
		// stays false when its key is absent, and packageName, if present, becomes the back
		// button's label.
		referenceId = extras.getString("assetReferenceId");
		
		if (extras.containsKey("isInSvodPackage")) {
			inSvodPackage = extras.getBoolean("isInSvodPackage");
		}
		
		if (extras.containsKey("isSvodPackageRented")) {
			svodPackageRented = extras.getBoolean("isSvodPackageRented");
		}
		
		if (extras.containsKey("scrubbingDisabled")) {
			scrbbingDisabled = extras.getBoolean("scrubbingDisabled");
		}
		
		if (extras.containsKey("recommendations")) {
			showRecommendations = extras.getBoolean("recommendations");
		}
		
		if (extras.containsKey("asset")) {
			currentAsset = (cAsset) extras.getSerializable("asset");
		}
		
		String packageName = extras.getString("packageName");
		
		if (extras.containsKey("assetsInPackage")) {
			assetsInPackage = extras.getStringArrayList("assetsInPackage");
		}
		else {
			assetsInPackage = new ArrayList<String>();
		}
		
		// The hint overlay keeps appearing until its close button is pressed once; showHint writes
		// the same key in the same preferences file.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("HINT_STATUS", MODE_PRIVATE);
		hintSeen = settings.getBoolean("hintVODSeen", false);
		
		wrappedLayout = (RelativeLayout) findViewById(R.id.wrappedAssetDetails);
		
		buttonsScroll = (ScrollView) findViewById(R.id.svVODButtons);
		buttonsScroll.setVerticalScrollBarEnabled(false);
		
		detailsScroll = (ScrollView) findViewById(R.id.svVODDetails);
		detailsScroll.setVerticalScrollBarEnabled(false);
		
		// Swiping needs at least two assets; with one, prefetchAdjacentAssets wraps both neighbour
		// indexes back onto the current asset.
		if (assetsInPackage.size() > 1) {
			buttonsScroll.setOnTouchListener(navigationListener);
			detailsScroll.setOnTouchListener(navigationListener);
		}
		
		detailsScroll.setVerticalFadingEdgeEnabled(true);
        detailsScroll.setFadingEdgeLength((int) getResources().getDimension(R.dimen.sv_fadeHeight));
        buttonsScroll.setVerticalFadingEdgeEnabled(true);
        buttonsScroll.setFadingEdgeLength((int) getResources().getDimension(R.dimen.sv_fadeHeight));
		
        // findViews has to run before showAsset, which writes into the views it binds; with no
        // passed asset the content stays invisible until the request-type-1 result arrives.
        findViews();
        
        if (currentAsset != null) {
			showAsset(currentAsset);
		}
		else {
			loadAssetDetails();
		}

		header = (Header) findViewById(R.id.header);
		header.initHeader();
		searchBar = (SearchBar) findViewById(R.id.searchbar);
		searchBar.initSearchBar();

		backButton = (Button) findViewById(R.id.btnBack);
		
		if (packageName != null) {
			backButton.setText(packageName);
		}
		
		backButton.setClickable(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a changed wishlist reports RESULT_OK to the caller; a plain finish keeps
				// the default cancelled result.
				if (wishlistChanged)
					closeDetails();
				else
					finish();
			}
		});

		ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AssetDetails.this, Home.class);
				startActivity(intent);
			}
		});

		ImageView btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.toggleSearchBar();
			}
		});
		
		ImageView ivArrowLeft = (ImageView) findViewById(R.id.tvAssetDetailsArrowLeft);
		FrameLayout ivArrowLeftBg = (FrameLayout) findViewById(R.id.tvAssetDetailsArrowLeftBackground);
		ImageView ivArrowRight = (ImageView) findViewById(R.id.tvAssetDetailsArrowRight);
		
		// With content flag 19 the arrows drive the same listener as touch swipes: the left arrow
		// maps to onSwipeRight (previous asset), the right arrow to onSwipeLeft (next asset). They
		// are wired whatever the size of assetsInPackage.
		if (AppState.getInstance().getContentFlag() == 19) {		
			ivArrowLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigationListener.onSwipeRight();
				}
			});
			
			ivArrowLeft.setVisibility(View.VISIBLE);
			ivArrowLeftBg.setVisibility(View.VISIBLE);
			
			ivArrowRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigationListener.onSwipeLeft();
				}
			});
			
			ivArrowRight.setVisibility(View.VISIBLE);
		}

		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// A touch left of the back button's right edge and above the header's bottom
				// counts as pressing back; for example, with the button at x 20 and 200 wide and a
				// header 80 tall, a touch at (150, 40) qualifies. Returning false lets the touch
				// continue to other handlers.
				if ((event.getX() <= backButton.getX()+backButton.getWidth()) && (event.getY() <= header.getHeight())) {
					if (wishlistChanged)
						closeDetails();
					else
						finish();
				}
				
				return false;
			}
		});
		
		// With content flag 19 the hint is never shown.
		if (AppState.getInstance().getContentFlag() != 19 && !hintSeen)
			showHint();
		
		 DisplayHelpers.adjustLayoutScale(this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		checkAppStartup();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// header is null only before the first onCreate finishes, so the clock restarts on every
		// later resume after onPause removed the previous loop.
		if (header != null) {
			HeaderClockTask clockTask = new HeaderClockTask();
			clockTask.run();
		}
		
		if (searchBar != null) {
			searchBar = new SearchBar(this);
			searchBar = (SearchBar) findViewById(R.id.searchbar);
		}
		
		DisplayHelpers.adjustLayoutScale(this);
		
		// Focus goes to the first visible action button, in the order getFocusedViewId checks
		// them.
		if (AppState.getInstance().getContentFlag() == 19) {
			findViewById(getFocusedViewId()).requestFocus();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (detailsLayout != null) {
			// Re-inflating replaces every view, so findViews must rebind the fields before
			// showAsset redraws the stored asset.
			setContentView(R.layout.asset_details);
			findViews();
			showAsset(currentAsset);
		}
	}

	public void onShareClicked(View v) {
		Intent i = new Intent(this,ShareDialog.class);
		i.putExtra("VOD", currentAsset);
		startActivity(i);
	}

	//
	// header
	// ------
	//

	class HeaderClockTask implements Runnable {
		/**
		 * Refreshes the header clock and re-posts itself every 6000 ms on a new Handler stored in
		 * the shared field, so the handler that onPause and onDestroy clear is the one holding the
		 * pending post.
		 */
		@Override
		public void run() {
			header.setCurrentDateTimeAccordingToServerTime();
			handler = new Handler();
			handler.postDelayed(this, 6000L);
		}
	}

	//
	// asyncs
	// ------
	//

	//
	// search by query auto complete
	//

	@Override
	public void searchByQueryAutoCompleteError() {
	}

	@Override
	public void searchByQueryAutoCompleteNoResults() {
		// An empty result clears the old suggestions rather than leaving the previous list
		// visible.
		searchBar.clearSuggestions();
	}

	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> newSuggestions) {
		searchBar.updateSuggestions(newSuggestions);
	}

	//
	// wishlist
	//

	@Override
	public void wishlistToggleError() {
		// Only the dialog from the wishlist click is closed; the button label and wishlistChanged
		// stay as they were.
		if (progressDialog != null) progressDialog.dismiss();
	}

	@Override
	public void wishlistToggleSuccess(Boolean result) {
		// A false result leaves the state unchanged. The toggle is mirrored locally rather than
		// reloaded.
		if (result) {
			currentAsset.setWatchLater(!currentAsset.getWatchLater());
			wishlistChanged = true;

			if (currentAsset.getWatchLater()) {
				wishlistButtonText.setText(Localizer
						.translate("voddetails.button.wishlist.remove"));
			} else {
				wishlistButtonText.setText(Localizer
						.translate("voddetails.button.wishlist.add"));
			}
		}
		if (progressDialog != null) progressDialog.dismiss();
	}

	//
	// assets
	//

	@Override
	public void showAssetNoResults(int requestType) {
		// Request types match those passed to AssetGetAssetDetails: 0 previous, 1 current, 2 next.
		// Clearing a loading flag here leaves that neighbour null, so the next swipe in that
		// direction opens the wait dialog again until a later showAsset requests it anew.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			switch (requestType) {
				case 0:
					if (previousLoading == true)
						previousLoading = false;
					break;
				case 1:
					break;
				case 2:
					if (nextLoading == true)
						nextLoading = false;
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAssetError(int requestType) {
		// Unlike the no-result case, any failed load, a neighbour prefetch included, closes the
		// whole screen after the dialog and flags are cleared.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			switch (requestType) {
				case 0:
					if (previousLoading == true)
						previousLoading = false;
					break;
				case 1:
					break;
				case 2:
					if (nextLoading == true)
						nextLoading = false;
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		finish();
	}

	@Override
	public void GetAssetResultOK(cAsset asset, int requestType) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// For 0 and 2 the neighbour is stored; for 1 it becomes the current asset, is rendered,
		// and the player item is prepared from it.
		switch (requestType) {
			case 0:
				previousAsset = asset;
				// Replays a swipe made while loading: a right swipe with previousAsset null set
				// previousLoading and showed a dialog; this type-0 result stores the asset, clears
				// the flag and calls onSwipeRight again, which now takes the PIN-check branch.
				if (previousLoading == true) {
					previousLoading = false;
					navigationListener.onSwipeRight();
					
					if (progressDialog != null)
						progressDialog.dismiss();
				}
				break;
			case 1:
				currentAsset = asset;
				showAsset(currentAsset);
				// Keeps the shared player item on the freshly loaded asset, as goToNextAsset and
				// goToPreviousAsset do when switching.
				appVariables.setCurrentPlayerItem(PlayerItemFactory.fromAsset(currentAsset));
				break;
			case 2:
				nextAsset = asset;
				if (nextLoading == true) {
					nextLoading = false;
					navigationListener.onSwipeLeft();
					
					if (progressDialog != null)
						progressDialog.dismiss();
				}
				break;
		}
	}

	//
	// Helpers
	// -------
	//
	
	private void playAsset(cAsset asset) {
		// Only the trailer button comes here, so the item plays the trailer and never the main
		// file, which checkAndPlay guards.
		AssetPlayerItem item = PlayerItemFactory.fromAsset(asset);
		item.setReferenceId(asset.getTrailerReferenceID());
		item.setUrl(asset.getTrailerUrl());
		item.setType("vodTrailer");
		item.setStartPosition(0);
		appVariables.setCurrentPlayerItem(item);
		
		Intent intent = new Intent(this, AssetStreamingActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Plays the main asset and waits for the player to return, when onActivityResult with code 2
	 * reloads the details. The player item is rebuilt from the asset at call time, after any
	 * bookmark reset made by onPlayFromBeginning.
	 */
	private void playAssetForResult(cAsset asset) {
		appVariables.setCurrentPlayerItem(PlayerItemFactory.fromAsset(asset));
		Intent intent = new Intent(this, AssetStreamingActivity.class);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Blocks the screen with a non-cancellable dialog while fetching referenceId as request type
	 * 1; GetAssetResultOK, showAssetNoResults or showAssetError dismisses it, and an error also
	 * finishes the activity.
	 */
	private void loadAssetDetails() {
		progressDialog = ProgressDialog.show(AssetDetails.this,
		Localizer.translate("login.prcessingDialog.title"),
		Localizer.translate("login.prcessingDialog.message"), true);
		progressDialog.setCancelable(false);

		AssetGetAssetDetails asyncGetAssetDetails = new AssetGetAssetDetails();
		asyncGetAssetDetails.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				appVariables,
				this, 
				referenceId,
				1);
	}
	
	/**
	 * Lays a full-screen help overlay over wrappedLayout and focuses its close button so it can
	 * also be dismissed without touch.
	 */
	private void showHint() {
		final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.ihelp_vod, null, false);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		ImageView hintClose = (ImageView) layout.findViewById(R.id.ihelp_close);
		
		// The empty listener makes the overlay consume clicks, so buttons underneath cannot be
		// pressed while the hint is up.
		layout.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				return;
			}													
		});
		
		hintClose.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				wrappedLayout.removeView(layout);
				hintSeen = true;
				
				// apply writes in the background; hintSeen is also set so this instance treats the
				// hint as seen right away.
				SharedPreferences settings = getApplicationContext().getSharedPreferences("HINT_STATUS", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("hintVODSeen", true);
				editor.apply();
			}
		});
		
		if (AppState.getInstance().getContentFlag() == 19) {
			hintClose.setBackgroundResource(R.drawable.selector_border);
		}
		
		wrappedLayout.addView(layout);
		
		hintClose.requestFocus();
	}
	
	/**
	 * RESULT_OK with an empty intent only tells the caller that the wishlist changed; no data is
	 * returned.
	 */
	private void closeDetails() {
		setResult(RESULT_OK, new Intent());
		finish();
	}
	
	/**
	 * Returns the first visible button in the order play, trailer, share, wishlist, or 0 when none
	 * is visible.
	 */
	private int getFocusedViewId() {
		if (playWrapper.getVisibility() == View.VISIBLE)
			return playWrapper.getId();
		else if (trailerWrapper.getVisibility() == View.VISIBLE)
			return trailerWrapper.getId();
		else if (shareWrapper.getVisibility() == View.VISIBLE)
			return shareWrapper.getId();
		else if (wishlistWrapper.getVisibility() == View.VISIBLE)
			return wishlistWrapper.getId();
		else
			return 0;
	}
	
	//
	// Navigation logic
	// ----------------
	//
	
	private SwipeTouchListener navigationListener = new SwipeTouchListener() {
		// Swiping right moves to the previous asset in assetsInPackage, swiping left to the next.
		@Override
		public void onSwipeRight() {
			if (previousAsset == null) {
				// the previous asset is still being prefetched; it is shown once it arrives
				previousLoading = true;
				// The wait dialog can be cancelled, but not by outside touches; cancelling it
				// leaves previousLoading set, so the switch still happens if the asset arrives
				// later.
				progressDialog = ProgressDialog.show(AssetDetails.this,
				Localizer.translate("login.prcessingDialog.title"),
				Localizer.translate("login.prcessingDialog.message"), true);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			else if (!previousLoading) {
				// While a load is pending, further swipes do nothing. showPinForRating gets the
				// target asset under "vod" so onPinVerified can tell which neighbour was unlocked;
				// a false return means no PIN is needed and the switch happens at once.
				HashMap<String, Object> bundle = new HashMap<String, Object>();
				bundle.put("vod", previousAsset);
				String rating = previousAsset.getContentRating();

				FragmentManager fragmentManager = getFragmentManager();
				
				if (!PinControlFragment.showPinForRating(rating, bundle, R.id.wrappedAssetDetails, fragmentManager, AssetDetails.this, appVariables)) {
					goToPreviousAsset();
				}
			}
		}
		
		@Override
		public void onSwipeLeft() {
			if (nextAsset == null) {
				// the next asset is still being prefetched; it is shown once it arrives
				nextLoading = true;
				progressDialog = ProgressDialog.show(AssetDetails.this,
				Localizer.translate("login.prcessingDialog.title"),
				Localizer.translate("login.prcessingDialog.message"), true);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			else if (!nextLoading) {
				HashMap<String, Object> bundle = new HashMap<String, Object>();
				bundle.put("vod", nextAsset);
				String rating = nextAsset.getContentRating();
				
				FragmentManager fragmentManager = getFragmentManager();
				
				// Same flow as onSwipeRight, ending in goToNextAsset when no PIN is required.
				if (!PinControlFragment.showPinForRating(rating, bundle, R.id.wrappedAssetDetails, fragmentManager, AssetDetails.this, appVariables)) {
					goToNextAsset();
				}
			}
		}
	};
	
	/**
	 * Shifts the window forward: the old current becomes previous and next is cleared, so
	 * showAsset's prefetch requests only the new next asset. For example, with [A, B, C] showing
	 * B, afterwards previous is B, current is C, and C's next wraps to A.
	 */
	private void goToNextAsset() {
		previousAsset = currentAsset;
		currentAsset = nextAsset;
		appVariables.setCurrentPlayerItem(PlayerItemFactory.fromAsset(currentAsset));
		referenceId = currentAsset.getReferenceID();
		nextAsset = null;
		assetSwitched = true;
		showAsset(currentAsset);
	}
	
	/**
	 * Mirror of goToNextAsset: the old current becomes next and previous is cleared for
	 * refetching. The player item and referenceId follow currentAsset before showAsset runs.
	 */
	private void goToPreviousAsset() {
		nextAsset = currentAsset;
		currentAsset = previousAsset;
		previousAsset = null;
		appVariables.setCurrentPlayerItem(PlayerItemFactory.fromAsset(currentAsset));
		referenceId = currentAsset.getReferenceID();
		assetSwitched = true;
		showAsset(currentAsset);
	}
	
	//
	// Interfaces
	// ----------
	//
	
	@Override
	public void onPlayFromBeginning() {
		// Setting the bookmark to -1 discards it before checkAndPlay hands the asset to the
		// player.
		currentAsset.setBookmark(-1);
		checkAndPlay(currentAsset);
	}

	@Override
	public void onContinue() {
		checkAndPlay(currentAsset);
	}

	@Override
	public void onCancel() {
	}
	
	@Override
	public void onPinVerified(HashMap<String, Object> bundle) {
		// Matches the unlocked asset by reference ID against the next neighbour first, then the
		// previous one; an ID that matches neither leaves the screen unchanged.
		cAsset asset = (cAsset) bundle.get("vod");
		if (nextAsset != null && asset.getReferenceID().equals(nextAsset.getReferenceID()))
			goToNextAsset();
		else if (asset.getReferenceID().equals(previousAsset.getReferenceID()))
			goToPreviousAsset();
	}

	@Override
	public void onPinResult(HashMap<String, Object> bundle, int pinResponseId) {
		// Defaults to the wrong-PIN message, and only the profilePinNoRigths response swaps in the
		// no-rights text. The dialog only informs and triggers no navigation.
		String title = Localizer.translate("pin.error.wrong_pin.title");
		String message = Localizer.translate("pin.error.wrong_pin.message");
		
		if (R.id.profilePinNoRigths == pinResponseId) {
			title = Localizer.translate("pin.warning.no_rights.title");
			message = Localizer.translate("pin.warning.no_rights.message");
		}
		
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Binds every view field and sets fonts and static translated labels; the content layout
	 * starts invisible and stays so until showAsset runs. The wishlist label starts as "add" and
	 * showAsset sets the right one. Called from onCreate and again after a layout reload.
	 */
	private void findViews() {
		Typeface tf = AppState.getPrimaryFont();

		// Content layout
		contentLayout = (LinearLayout) findViewById(R.id.llContent);
		contentLayout.setVisibility(View.INVISIBLE);

		posterView = (ImageView) findViewById(R.id.ivAssetDetailsPoster);
		backgroundImage = (ImageView) findViewById(R.id.ivAssetBackground);
		rentedIconView = (ImageView) findViewById(R.id.ivAssetDetailsRentedIcon);
		
		TextView playText = (TextView) findViewById(R.id.txtVodDetailsPlay);
		playText.setTypeface(tf);
		playText.setText(Localizer.translate("voddetails.button.watch"));
		
		TextView trailerText = (TextView) findViewById(R.id.txtVodDetailsTrailer);
		trailerText.setTypeface(tf);
		trailerText.setText(Localizer.translate("voddetails.button.trailer"));
		
		titleView = (TextView) findViewById(R.id.tvAssetDetailsTitle);
		titleView.setTypeface(tf);
		
		originalTitleView = (TextView) findViewById(R.id.tvAssetDetailsOriginalTitle);
		originalTitleView.setTypeface(tf);

		tvodMessageView = (TextView) findViewById(R.id.tvAssetDetailsTVODMessage);
		tvodMessageView.setTypeface(tf);
		tvodMessageView.setText(Localizer.translate("voddetails.error.not_rented.message"));
		
		genreView = (TextView) findViewById(R.id.tvAssetDetailsGenre);
		genreView.setTypeface(tf);
		
		durationView = (TextView) findViewById(R.id.tvAssetDetailsDuration);
		durationView.setTypeface(tf);
		
		yearView = (TextView) findViewById(R.id.tvAssetDetailsYear);
		yearView.setTypeface(tf);
				
		contentRatingLayout = (LinearLayout) findViewById(R.id.tvAssetDetailsContentRating);
		contentRatingLabel = (TextView) findViewById(R.id.tvAssetDetailsContentRating_label);
		contentRatingValue = (TextView) findViewById(R.id.tvAssetDetailsContentRating_value);
		contentRatingLabel.setTypeface(tf);
		contentRatingValue.setTypeface(tf);

		actorsView = (TextView) findViewById(R.id.tvAssetDetailsActors);
		actorsView.setTypeface(tf);
		directorsView = (TextView) findViewById(R.id.tvAssetDetailsDirectors);
		directorsView.setTypeface(tf);
		descriptionView = (TextView) findViewById(R.id.tvAssetDetailsDescription);

		playWrapper = (LinearLayout) findViewById(R.id.llAssetDetailsPlayWrapper);
		trailerWrapper = (LinearLayout) findViewById(R.id.llAssetDetailsTrailerWrapper);
		shareWrapper = (LinearLayout) findViewById(R.id.llShareWrapper);
		wishlistWrapper = (LinearLayout) findViewById(R.id.llAssetDetailsWishlistWrapper);
		
		TextView shareText = (TextView) findViewById(R.id.txtShare);
		shareText.setTypeface(tf);
		shareText.setText(Localizer.translate("share.dialog.button.share"));
		
		wishlistButtonText = (TextView) findViewById(R.id.txtVodDetailsWishlist);
		wishlistButtonText.setTypeface(tf);
		wishlistButtonText.setText(Localizer.translate("voddetails.button.wishlist.add"));
		
		TextView rtScoreText = (TextView) findViewById(R.id.txtRTScore);
		rtScoreText.setTypeface(tf);
		rtScoreText.setText(Localizer.translate("voddetails.rotten_tomatoes.label"));
		
		TextView rtMeterText = (TextView) findViewById(R.id.txtRTMeter);
		rtMeterText.setTypeface(tf);
		rtMeterText.setText(Localizer.translate("voddetails.rotten_tomatoes.meter"));
		rtMeterImage = (ImageView) findViewById(R.id.imgRTMeter);
		rtMeterValue = (TextView) findViewById(R.id.txtRTMeterValue);
		rtMeterValue.setTypeface(tf);
		TextView rtAudienceText = (TextView) findViewById(R.id.txtRTAudience);
		rtAudienceText.setTypeface(tf);
		rtAudienceText.setText(Localizer.translate("voddetails.rotten_tomatoes.audience"));
		rtAudienceImage = (ImageView) findViewById(R.id.imgRTAudience);
		rtAudienceValue = (TextView) findViewById(R.id.txtRTAudienceValue);
		rtAudienceValue.setTypeface(tf);
		
		rtWrapper = (LinearLayout) findViewById(R.id.llRTWrapper);
		rtDivider = findViewById(R.id.view_RThorizontalLine);
		
		// With content flag 19 the buttons and details pane get a selector border and the details
		// pane shows an overlay scrollbar; otherwise both scrollbars stay off.
		if (AppState.getInstance().getContentFlag() == 19) {			
			playWrapper.setBackgroundResource(R.drawable.selector_border);
			trailerWrapper.setBackgroundResource(R.drawable.selector_border);
			shareWrapper.setBackgroundResource(R.drawable.selector_border);
			wishlistWrapper.setBackgroundResource(R.drawable.selector_border);
			
			detailsScroll.setBackgroundResource(R.drawable.selector_border);
			detailsScroll.setVerticalScrollBarEnabled(true);
			detailsScroll.setHorizontalScrollBarEnabled(false);
			detailsScroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		}
		else {
			detailsScroll.setVerticalScrollBarEnabled(false);
			detailsScroll.setHorizontalScrollBarEnabled(false);
		}
	}
	
	/**
	 * Finds the current asset's position and derives wrap-around neighbours; for example, size 4
	 * at index 0 gives previous 3 and next 1, and at index 3 gives previous 2 and next 0. If the
	 * current ID is absent, the indexes keep their last values. Only missing neighbours are
	 * requested, as types 0 and 2.
	 */
	private void prefetchAdjacentAssets() {
		// Determine current asset index
		for(int i=0; i<assetsInPackage.size(); i++) {
			if (assetsInPackage.get(i).equals(currentAsset.getReferenceID())) {
				previousIndex = i - 1;
				if (previousIndex < 0) { previousIndex = assetsInPackage.size() - 1; } 
				
				nextIndex = i + 1;
				if (nextIndex > assetsInPackage.size() - 1) { nextIndex = 0; }
				break;
			}
		}
		
		if (previousAsset == null) {
			AssetGetAssetDetails asyncGetAssetDetails = new AssetGetAssetDetails();
			asyncGetAssetDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, AssetDetails.this, assetsInPackage.get(previousIndex), 0);
		}
		
		if (nextAsset == null) {
			AssetGetAssetDetails asyncGetAssetDetails = new AssetGetAssetDetails();
			asyncGetAssetDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, AssetDetails.this, assetsInPackage.get(nextIndex), 2);
		}
	}

	/**
	 * Checks before main playback: a non-empty playable file name, then the customer's geoblocking
	 * and asset rights, then either a rented subscription package or a rented single asset. Each
	 * refusal shows an OK-only dialog and nothing plays.
	 */
	private void checkAndPlay(final cAsset asset) {
		final String fileName = getPlayableFileName(asset);
		
		// Rejects names that start with the literal "anyType".
		if (fileName != null && fileName.length() != 0 && !fileName.startsWith("anyType")) {
			if (!cCustomer.getInstance().getEnabledPlayByGeoblockingRule()) {
				new AlertDialog.Builder(AssetDetails.this)
				.setMessage(Localizer.translate("error.geoblocking.message"))
				.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			} 
			else {
				if (!cCustomer.getInstance().getAssetsEnabled()) {
					new AlertDialog.Builder(AssetDetails.this).setTitle(Localizer.translate("voddetails.error.no_rights.title")).setMessage(
					Localizer.translate("voddetails.error.no_rights.message")).setCancelable(false).setPositiveButton(
					Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				} 
				else {
					// An asset inside a subscription package is judged only by the package's
					// rental state, not by its own rented flag.
					if (inSvodPackage && svodPackageRented) {
						playAssetForResult(asset);
					} 
					else if (inSvodPackage) {
						new AlertDialog.Builder(AssetDetails.this)
						.setTitle(Localizer.translate("voddetails.error.no_subscription.title"))
						.setMessage(Localizer.translate("voddetails.error.no_subscription.message"))
						.setPositiveButton(Localizer.translate("common.button.ok"), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					} 
					else if (asset.getRented()){															
						playAssetForResult(asset);
					} 
					else if (!asset.getRented()) {
							new AlertDialog.Builder(AssetDetails.this)
							.setTitle(Localizer.translate("voddetails.error.no_rights.title"))
							.setMessage(Localizer.translate("voddetails.error.no_rights.message"))
							.setPositiveButton(Localizer.translate("common.button.ok"), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}
					else if (!asset.getRented() && !asset.getRentAllowed()) {
						new AlertDialog.Builder(AssetDetails.this).setTitle(Localizer.translate("voddetails.error.no_rights.title"))
						.setMessage(Localizer.translate("voddetails.error.no_rights.message"))
						.setPositiveButton(Localizer.translate("common.button.ok"), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				}
			}

		} else {
			new AlertDialog.Builder(AssetDetails.this).setMessage(Localizer.translate("voddetails.error.not_available.message")).setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	/**
	 * Starts from the standard file name and switches to the HD name when the asset's selected
	 * purchasing option appears among its options and is marked HD quality. With no options, the
	 * standard name is returned unchanged; checkAndPlay rejects a null or empty result.
	 */
	private String getPlayableFileName(cAsset asset) {
		String fileName = asset.getFileName();
		
		if (asset.getPurchasingPolicyOptions() != null && !asset.getPurchasingPolicyOptions().isEmpty()) {
			for (cPurchasingPolicyOption option : asset.getPurchasingPolicyOptions()) {
				if (asset.getPurchasingOptionReferenceID().equals(option.getReferenceID())) {
					if (option.getHDQuality()) {
						fileName = asset.getFileNameHD();
					}
				}
			}
		}
		
		return fileName;
	}
	
	/**
	 * Renders one asset and rebuilds the click handlers, which read currentAsset at click time. It
	 * also resets both scroll positions, starts neighbour prefetching and manages focus. The
	 * string fields are compared with equals, so they are expected to be non-null. A null asset
	 * makes the layout visible but leaves the previous contents.
	 */
	private void showAsset(cAsset asset) {
		contentLayout.setVisibility(View.VISIBLE);
		
		if (asset != null) {
			String title = asset.getTitle();
			String originalTitle = asset.getOriginalTitle();
			String posterImageUrl = asset.getPosterPortrait();
			int duration = asset.getDurationInFrames();
			String directors = asset.getDirectors();
			String year = asset.getProductionYear();
			String contentRating = asset.getContentRating();
			String actors = asset.getActors();
			String genre = asset.getAssetGenre();
			String description = asset.getDescription();
			String trailerUrl = asset.getTrailerUrl();
			Boolean watchLater = asset.getWatchLater();
			Boolean rented = asset.getRented();
			String backgroundImageUrl = asset.getPosterLandscape();
			
			// When opened from recommendations, the subscription flags come from the asset itself
			// instead of the intent extras, so they change as the user swipes.
			if (showRecommendations) {
				inSvodPackage = asset.getIsSVOD();
				svodPackageRented = asset.getIsSVODRented();
			}
			
			Builders.IV.F<?> posterRequest = Ion.with(posterView);
			posterRequest.placeholder(R.drawable.ticket);
			posterRequest.load(posterImageUrl);
			Ion.with(backgroundImage).load(backgroundImageUrl);
			
			// An empty title falls back to the no-content text; the original-title line falls back
			// to the title.
			if (!title.equals("")) {
				titleView.setTypeface(AppState.getPrimaryFont());
				titleView.setText(title.toUpperCase(Locale.getDefault()));
			}
			else {
				titleView.setTypeface(AppState.getPrimaryFont());
				titleView.setText(Localizer.translate("common.no_content"));
			}
			
			if (!originalTitle.equals("")) {
				originalTitleView.setTypeface(AppState.getPrimaryFont());
				originalTitleView.setText(DisplayHelpers.formatDetailSpan(this, Localizer.translate("voddetails.orig_title"), originalTitle));
			}
			else {
				originalTitleView.setTypeface(AppState.getPrimaryFont());
				originalTitleView.setText(DisplayHelpers.formatDetailSpan(this, Localizer.translate("voddetails.orig_title"), title));
			}
			
			// Subscription assets always show play; other assets show it only when rented and a
			// playable file name exists, otherwise the not-rented message replaces it.
			if (inSvodPackage) {
				rentedIconView.setVisibility(View.GONE);
				tvodMessageView.setVisibility(View.GONE);
				playWrapper.setVisibility(View.VISIBLE);
			}
			else {
				if (rented) {
					rentedIconView.setVisibility(View.VISIBLE);
					rentedIconView.setImageResource(R.drawable.ikona_kupljen);
					
					if (!getPlayableFileName(asset).isEmpty()) {
						tvodMessageView.setVisibility(View.GONE);
						playWrapper.setVisibility(View.VISIBLE);
					}
					else {
						tvodMessageView.setVisibility(View.VISIBLE);
						playWrapper.setVisibility(View.GONE);
					}
				}
				else {
					rentedIconView.setVisibility(View.GONE);
					tvodMessageView.setVisibility(View.VISIBLE);
					playWrapper.setVisibility(View.GONE);
				}
			}
			
			if (!genre.equals("")) {
				genreView.setTypeface(AppState.getPrimaryFont());
				genreView.setText(DisplayHelpers.formatDetailSpan(this, Localizer.translate("voddetails.genre"), genre));
				genreView.setVisibility(View.VISIBLE);
			}
			else {
				genreView.setVisibility(View.GONE);
			}
				
			// For example, 162000 frames give 6480 seconds, and formatMinutes shows "108". A zero
			// or negative duration leaves whatever text the view already had.
			if (duration > 0) {
				durationView.setTypeface(AppState.getPrimaryFont());
				// durations are given in frames at 25 frames per second
				int duration_seconds = duration / 25;
				durationView.setText(DisplayHelpers.formatDetailSpan(this, Localizer.translate("voddetails.duration"), formatMinutes(duration_seconds)));
			}
			
			if (!year.equals("")) {
				yearView.setText(DisplayHelpers.formatDetailSpan(this, Localizer.translate("voddetails.production_year"), year));
				yearView.setVisibility(View.VISIBLE);
			}
			else {
				yearView.setVisibility(View.GONE);
			}
			
			if (!contentRating.equals("")) {	
				contentRatingLabel.setText(Localizer.translate("voddetails.content_rating"));
				
				contentRatingValue.setText(contentRating);
				contentRatingValue.setBackgroundDrawable(getResources().getDrawable((R.drawable.content_rating_bg)));
				contentRatingLayout.setVisibility(View.VISIBLE);
			}
			else {
				contentRatingLayout.setVisibility(View.GONE);
			}
			
			if (!actors.equals("")) {
				actorsView.setText(DisplayHelpers.formatDetailSpan(this, Localizer.translate("voddetails.actors"), actors));
				actorsView.setVisibility(View.VISIBLE);
			}
			else {
				actorsView.setVisibility(View.GONE);
			}
			
			if (!directors.equals("")) {
				directorsView.setText(DisplayHelpers.formatDetailSpan(this, Localizer.translate("voddetails.directors"), directors));
				directorsView.setVisibility(View.VISIBLE);
			}
			else {
				directorsView.setVisibility(View.GONE);
			}
			
			if (!description.equals("")) {
				descriptionView.setTypeface(AppState.getPrimaryFont());
				descriptionView.setText(description);
				descriptionView.setVisibility(View.VISIBLE);
			}
			else {
				descriptionView.setVisibility(View.GONE);
			}
			
			playWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AssetPlayerItem item = PlayerItemFactory.fromAsset(currentAsset);
					appVariables.setCurrentPlayerItem(item);

					// A positive bookmark opens PlayOptionsFragment to choose between resuming and
					// restarting; its callbacks end in checkAndPlay. Otherwise rights are checked
					// and play starts directly.
					if (currentAsset.getBookmark() > 0) {
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						PlayOptionsFragment popup = new PlayOptionsFragment();
						popup.setListener(AssetDetails.this);
						transaction.add(R.id.wrappedAssetDetails, popup, "playOptionsPopup");
						transaction.addToBackStack("playOptionsPopup");
						transaction.commit();
					}
					else {
						checkAndPlay(currentAsset);
					}
				}
			});
			
			if (trailerUrl != null && !trailerUrl.isEmpty()) {
				trailerWrapper.setVisibility(View.VISIBLE);
			} else {
				trailerWrapper.setVisibility(View.GONE);
			}

			trailerWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playAsset(currentAsset);
				}
			});
			
			// The wishlist button is hidden when the asset's rating name resolves to a content
			// rating with value 19; an unknown rating keeps it visible.
			cContentRating assetRating = AppState.getInstance().findContentRatingByName(currentAsset.getContentRating());
			
			if (assetRating != null && assetRating.getValue() == 19) {
				wishlistWrapper.setVisibility(View.GONE);
			}
			else {
				wishlistWrapper.setVisibility(View.VISIBLE);
			}
			
			if (watchLater) {
				wishlistButtonText
						.setText(Localizer
								.translate("voddetails.button.wishlist.remove"));
			} else {
				wishlistButtonText
						.setText(Localizer
								.translate("voddetails.button.wishlist.add"));
			}
			
			wishlistWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle uses referenceId, kept in step with currentAsset on swipes; the
					// dialog cannot be cancelled and is closed by wishlistToggleSuccess or
					// wishlistToggleError.
					AsyncTask<Object, Void, Void> asyncWishlistAsset = new WishlistAsset();
					asyncWishlistAsset.execute(appVariables, AssetDetails.this, referenceId);
					progressDialog = ProgressDialog.show(AssetDetails.this,
							Localizer.translate("login.prcessingDialog.title"),
							Localizer.translate("login.prcessingDialog.message"), true);
					progressDialog.setCancelable(false);
				}
			});
			
			if (!currentAsset.getRTCriticsRating().isEmpty()) {
				// The rating text becomes a drawable name by lowercasing and turning spaces into
				// underscores, for example "Fresh Pick" becomes "fresh_pick"; getIdentifier
				// returns 0 when no such drawable exists.
				String rtMeterImageName = currentAsset.getRTCriticsRating().toLowerCase(Locale.getDefault()).replaceAll(" ", "_");
				int rtMeterImageResourceId = this.getResources().getIdentifier(rtMeterImageName, "drawable", this.getPackageName());
				
				rtMeterImage.setImageResource(rtMeterImageResourceId);
			}
			
			// Scores above zero show as a percentage, for example 87 becomes "87%"; zero or below
			// shows the no-content text.
			if (currentAsset.getRTCriticsScore() > 0) {
				rtMeterValue.setText(String.format(Locale.getDefault(), "%s%%", Integer.toString(currentAsset.getRTCriticsScore())));
			}
			else {
				rtMeterValue.setText(Localizer.translate("common.no_content"));
			}			
			
			if (!currentAsset.getRTAudienceRating().isEmpty()) {
				String rtAudienceImageName = currentAsset.getRTAudienceRating().toLowerCase(Locale.getDefault()).replaceAll(" ", "_");
				int rtAudienceImageResourceId = this.getResources().getIdentifier(rtAudienceImageName, "drawable", this.getPackageName());
				
				rtAudienceImage.setImageResource(rtAudienceImageResourceId);
			}
			
			if (currentAsset.getRTAudienceScore() > 0) {
				rtAudienceValue.setText(String.format(Locale.getDefault(), "%s%%", Integer.toString(currentAsset.getRTAudienceScore())));
			}
			else {
				rtAudienceValue.setText(Localizer.translate("common.no_content"));
			}
			
			// The whole block is hidden only when both scores are negative; a score of 0 keeps it
			// visible with the no-content text.
			if (currentAsset.getRTCriticsScore() < 0 && currentAsset.getRTAudienceScore() < 0) {
				rtWrapper.setVisibility(View.GONE);
				rtDivider.setVisibility(View.GONE);
			}
			else {
				rtWrapper.setVisibility(View.VISIBLE);
				rtDivider.setVisibility(View.VISIBLE);
			}
			
			buttonsScroll.scrollTo(0, 0);
			detailsScroll.scrollTo(0, 0);
			
			// With a single entry both indexes become 0, so the current asset is fetched again as
			// both neighbours.
			if (assetsInPackage != null && !assetsInPackage.isEmpty())
				prefetchAdjacentAssets(); 
			
			// Focus moves to the first visible button only on a fresh load, not after a swipe.
			if (AppState.getInstance().getContentFlag() == 19 && !assetSwitched) {				
				findViewById(getFocusedViewId()).requestFocus();
			}
			
			assetSwitched = false;
		}
	}
	
	/**
	 * Integer division drops leftover seconds, so 119 seconds gives "1".
	 */
	private static String formatMinutes(int seconds) {
		return Integer.toString(seconds / 60);
	}
}
