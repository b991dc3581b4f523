/*
 * Shows videostore items in a paged grid, fetched over SOAP, and lets the user move into packages
 * and back out, or open a detail screen for a single vod item. openPackage and goBack set
 * currentPackageId, the breadcrumb names and the SVOD and scrubbing flags, then start
 * LoadChildrenTask, or LoadWatchLaterTask for the "wishlist" tile. Each task's background step
 * replaces the items field; its onPostExecute copies those items into the adapter through
 * showItems and dismisses the shared progressDialog. PagingScrollListener raises pageNumber and
 * runs LoadChildrenTask again to append the next page. Package ids for going back live in
 * appVariables' history, while packageStack holds only display names.
 */
package com.tv.za.van.vip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseListActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cVideoStoreItem;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AssetPackages extends BaseListActivity implements ISearchByQueryAutoComplete, PinControlFragment.PinResultListener  {
	/**
	 * External ids of the "vod" items in the current package, filled by showItems, cleared on each
	 * package change and passed to the detail screen.
	 */
	private ArrayList<String> assetsInPackage;
	/**
	 * Display names of opened packages, one per level and truncated as in openPackage; the last
	 * entry is the title and the one before it is the back button label.
	 */
	private ArrayList<String> packageStack;
	/**
	 * Latest page fetched by a load task; the tasks assign a new list here on a background thread
	 * and showItems copies it into the adapter.
	 */
	private ArrayList<cVideoStoreItem> items;
	private AssetAdapter adapter;
	private Button backButton;
	private GridView gridView;
	private int columnCount;
	private TextView titleView;
	/**
	 * Null before the first load, "" at the root once LoadChildrenTask has run, "wishlist" for the
	 * watch later list, otherwise a package's external id.
	 */
	private String currentPackageId = null;
	/**
	 * 1-based page sent by LoadChildrenTask; openPackage and goBack reset it to 1 and the scroll
	 * listener increments it.
	 */
	private int pageNumber = 1;
	/**
	 * Set by the scroll listener when it starts a next-page load and cleared when a load succeeds,
	 * so scrolling starts at most one extra page at a time.
	 */
	private boolean loadingPage = false;
	/**
	 * Item count the server reports for the current package; the scroll listener stops paging once
	 * the grid reaches it.
	 */
	private int totalItems = 0;
	/**
	 * Grid scroll position saved in onPause and restored in onResume.
	 */
	private int firstVisiblePosition = 0;
	private OrientationReceiver orientationReceiver = null;
	private Boolean receiverRegistered = false;
	private boolean recommendations;
	/**
	 * Set when an SVOD package is opened and kept for its child packages, so cells inside it show
	 * the package's rent state.
	 */
	private Boolean inSvodPackage = false;
	private Boolean svodPackageRented = false;
	private String svodPackageReference = null;
	private Boolean svodPending = false;
	/**
	 * Copied from the opened item's scrubbingDisabled value when that package is the one
	 * LoadChildrenTask recorded in scrubbingReference; passed to the detail screen.
	 */
	private Boolean scrubbingDisabled = false;
	private Boolean scrubbingPending = false;
	private String scrubbingReference = null;
	private Boolean scrubbingFound = false;
	
	private Header header = null;
	private SearchBar searchBar = null;
	private Handler handler = null;
	private ImageView homeButton = null;
	private ImageView searchButton = null;

	/**
	 * Whether the wishlist tile has been put first in the current package's list; keeps later
	 * pages from adding it again, and makes paging count one extra cell.
	 */
	private boolean wishlistAdded = false;
	
	ProgressDialog progressDialog = null;

	/**
	 * Poster size worked out once from the grid column width by the first getView; reused for
	 * every cell and for the transcoded image URL.
	 */
	private ViewGroup.LayoutParams posterLayoutParams = null;

	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> result) {
		searchBar.updateSuggestions(result);
	}
	
	@Override
	public void searchByQueryAutoCompleteNoResults() {
		searchBar.clearSuggestions();
	}
	
	@Override
	public void searchByQueryAutoCompleteError() {

	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Any result but RESULT_OK for request 111 closes this screen.
			if(requestCode==111){
			    if(resultCode != RESULT_OK){
			        finish();
			    }
			}

                // Request 2 is the detail screen from openAssetDetails; on RESULT_OK while the
                // wishlist is open the list is fetched again, and LoadWatchLaterTask clears the
                // adapter first, so entries do not repeat.
                if(requestCode==2) {
                        if(resultCode==RESULT_OK) {
                                if(currentPackageId.equals("wishlist")) {
                        		progressDialog = ProgressDialog.show(AssetPackages.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);			
                                        new LoadWatchLaterTask().execute((Void)null);
                                }
                        }
                }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle data) {
		super.onCreate(data);
		handler = new Handler();
		
		this.setContentView(R.layout.asset);
		
		// The adapter keeps this first items list as its backing store; the tasks later assign new
		// lists to the field and showItems copies from them into the adapter.
		packageStack = new ArrayList<String>();
		assetsInPackage = new ArrayList<String>();
		orientationReceiver = new OrientationReceiver();
		items = new ArrayList<cVideoStoreItem>();

		adapter = new AssetAdapter(this, R.layout.asset_cell, items);
		gridView = (GridView) findViewById(R.id.gvVOD_xlarge);
		
        // Covers the first load; the task's onPostExecute or onPause dismisses it.
        progressDialog = ProgressDialog.show(AssetPackages.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);			

		header = (Header) findViewById(R.id.header);
		header.initHeader();
		
		backButton = ((Button) findViewById(R.id.btnBack));
		titleView = (TextView) findViewById(R.id.txtVideostore);

		// This is the first load. currentPackageId is still null here, so the root of the
		// videostore is requested. It starts once the back button is found, whose text the task
		// reads.
		new LoadChildrenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		
		// goBack either starts a load that dismisses this dialog or leaves the screen, in which
		// case onPause dismisses it.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View sender) {
                progressDialog = ProgressDialog.show(AssetPackages.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);			
				goBack();
			}
		});
		
		homeButton = (ImageView) findViewById(R.id.btnHome);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View sender) {
				startActivity(new Intent(AssetPackages.this, Home.class));
			}			
		});
		
		searchButton = (ImageView) findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View sender) {
				searchBar.toggleSearchBar();
			}
		});
		
		searchBar = (SearchBar) findViewById(R.id.searchbar);
		searchBar.initSearchBar();
		
		// A touch in the header area up to the back button's right edge acts as a back button click
		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View view, MotionEvent event) {
					// Returning false lets the touch carry on to the views underneath after the
					// back click.
					if(event.getX()<=(((backButton.getX())+backButton.getWidth())) && event.getY() <= header.getHeight()) {
							backButton.performClick();
					}
	        	return false;
	        }
		}); 

		DisplayHelpers.adjustLayoutScale(this);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending ClockTicker posts so the clock stops updating once the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        // Clears the videostore-active flag on appVariables before the default back handling
	        // runs.
	        appVariables.setVideostoreActive(false);
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Saved here and restored in onResume, so the grid returns to the same row.
		if (gridView!= null) 
			firstVisiblePosition = gridView.getFirstVisiblePosition();
		//disconnect broadcast
        if(receiverRegistered){
            // The flag keeps register and unregister paired, since unregistering a receiver that
            // is not registered throws IllegalArgumentException.
            unregisterReceiver(orientationReceiver);  
            receiverRegistered = false;
        }
        
        // Stops the self-reposting ClockTicker while paused; onResume starts a new one.
        handler.removeCallbacksAndMessages(null);
        
        // Dismissed so no dialog stays attached to the window of a paused activity.
        if (progressDialog != null) {
        	if (progressDialog.isShowing()) {
        		progressDialog.dismiss();
        	}	
        	progressDialog = null;
	    }
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
       	//active broadcast
        if(!receiverRegistered){
            // Listens for the app's orientation broadcast, which OrientationReceiver answers by
            // setting the column count.
            registerReceiver(orientationReceiver, new IntentFilter("com.tv.za.van.aviion.CHECK_ORIENTATION"));
            receiverRegistered = true;
        }
		if (gridView != null) {
			// The adapter and paging listener are attached again on every resume, together with
			// the saved scroll position.
			gridView.setAdapter(adapter);
			gridView.setOnScrollListener(new PagingScrollListener());
			if(firstVisiblePosition!=0) {
				gridView.setSelection(firstVisiblePosition);
			}
		}
		
		// With content flag 19 a visible selector drawn on top marks the focused cell; otherwise
		// the selector is transparent.
		if (AppState.getInstance().getContentFlag() == 19) {
        	gridView.setSelector(R.drawable.selector_videostore);
        	gridView.setDrawSelectorOnTop(true);
        }
        else {
        	gridView.setSelector(R.color.transparent);
        }
		
		// Forwards grid item clicks to the click listener each cell gets in getView, so both
		// routes run the same open logic.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		                v.performClick();
		        }
		});
		
		if(firstVisiblePosition!=0) {
			getListView().setSelection(firstVisiblePosition);
		}
		
		// ClockTicker updates the header clock now and then reposts itself every second.
		if (header != null)
			new ClockTicker().run();
		
		if (searchBar != null) {
			searchBar = new SearchBar(this);
			searchBar = (SearchBar) findViewById(R.id.searchbar);
		}
	}

	/**
	 * Pops the package id pushed by the last openPackage; an empty history gives null, which
	 * goBack treats as the root.
	 */
	private String readPackageId() {
		String id = null;
		try {
			id = appVariables.popHistory();
		}
		catch (final EmptyStackException e) {
			
		}
		return id;
	}

	/**
	 * With no package open, back leaves the screen. Otherwise the previous package id is restored
	 * and its first page is loaded.
	 */
	private void goBack() {
		if (!packageStack.isEmpty()) {
			pageNumber = 1;
			currentPackageId = readPackageId();
			
			// svodPending is true only while the SVOD package itself is shown, so leaving it
			// clears all SVOD state.
			if (svodPending)
				resetSvodState();
			
			if (scrubbingPending) {
				scrubbingDisabled = false;
				scrubbingReference = null;
				scrubbingFound = false;
			}
			
			// Returning to the SVOD package from a child re-arms svodPending. For example, root,
			// SVOD package A, then child B: B clears svodPending, back to A sets it again, and
			// back to root resets it.
			if (svodPackageReference != null) {
				if (currentPackageId == null) {
					resetSvodState();
				}
				else if (svodPackageReference.compareTo(currentPackageId) == 0) {
					svodPending = true;
				}
			}
			
			if (scrubbingReference != null) {
				if (currentPackageId == null) {
					scrubbingFound = false;
					scrubbingReference = null;
				}
				else if (scrubbingReference.compareTo(currentPackageId) == 0) {
					scrubbingPending = true;
				}
			}
			
			
			if (!packageStack.isEmpty()) {
				packageStack.remove(packageStack.size() - 1);
			
				// Example: stack [Movies, Action, Comedy], after removing Comedy, gives back label
				// "Movies" and title "Action". One entry left gives the videostore label, and none
				// gives the home label.
				if (packageStack.size() >= 2) {
					backButton.setText(packageStack.get(packageStack.size()-2));
	
					titleView.setText(packageStack.get(packageStack.size()-1));
				}
				else if (packageStack.size() >= 1) {
					backButton.setText(Localizer.translate("home.menu.videostore"));
					titleView.setText(packageStack.get(packageStack.size()-1));				
				}
				else {
					backButton.setText(Localizer.translate("home.breadcrumb.home"));
					titleView.setText(Localizer.translate("home.menu.videostore"));
				}
			}
			else {
				backButton.setText(Localizer.translate("home.breadcrumb.home"));
				titleView.setText(Localizer.translate("home.menu.videostore"));			
			}
			
			// Both lists are cleared first, because LoadChildrenTask appends its page to what the
			// adapter holds.
			adapter.clear();
			assetsInPackage.clear();
			
			new LoadChildrenTask().execute((Void) null);
		}
		else {
			onBackPressed();
		}
	}

	/**
	 * Clears all SVOD state together, so a later non-SVOD package shows no package rent state.
	 */
	private void resetSvodState() {
		inSvodPackage = false;
		svodPackageRented = false;
		svodPackageReference = null;
		svodPending = false;
	}

	/**
	 * Builds the wishlist tile. Its icon "anyType{}" makes getView show the wishlist poster
	 * drawable, and its empty type sends a click through openPackage, which loads the watch later
	 * list for the "wishlist" id.
	 */
	private cVideoStoreItem createWishlistItem() {
		cVideoStoreItem item = new cVideoStoreItem();
		
		item.setExternalID("wishlist");
		item.setName(Localizer.translate("videostore.package.wishlist.title"));
		item.setIcon("anyType{}");

		item.setType("");
		
		return item;
	}

	/**
	 * Opens the detail screen with request code 2, which onActivityResult handles; the dialog is
	 * dismissed first because this screen stays behind it.
	 */
	private void openAssetDetails(String packageReference, String assetName) {
		if(progressDialog!=null) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}	
		Bundle data = new Bundle();
		data.putStringArrayList("packages", packageStack);
		
		final Intent detailIntent = new Intent(this, AssetDetails.class);
		detailIntent.putExtra("scrubbingDisabled", scrubbingDisabled);
		detailIntent.putExtra("assetReferenceId", packageReference);
		detailIntent.putExtra("isInSvodPackage", inSvodPackage);
		detailIntent.putExtra("isSvodPackageRented", svodPackageRented);
		detailIntent.putExtra("assetName", assetName);
		// At the root there is no package name, so the localized videostore title is sent instead.
		if (packageStack.isEmpty())

			detailIntent.putExtra("packageName", Localizer.translate("videostore.breadcrumb.videostore"));
		else
			detailIntent.putExtra("packageName", packageStack.get(packageStack.size()-1));
		if(recommendations) {
			detailIntent.putExtra("recommendations", true);
		}
		detailIntent.putExtra("invokedFromVideostore", true);
		detailIntent.putStringArrayListExtra("packages", packageStack);
		detailIntent.putStringArrayListExtra("assetsInPackage", assetsInPackage);
		
		this.startActivityForResult(detailIntent, 2);
	}

	/**
	 * Moves into a package. The id being left (null at the root) goes onto the history for goBack,
	 * the flags for the new package are set, and its first page loads.
	 */
	private void openPackage(String packageReference, String packageType, Boolean isPackageRented, String packageName, Boolean arg_scrubbingDisabled) {
		wishlistAdded = false;
		pageNumber = 1;

		appVariables.pushHistory(currentPackageId);
		
		// Entering an SVOD package records it and marks it pending. Any other type clears
		// svodPending but leaves inSvodPackage, so children of an SVOD package keep its rent
		// state.
		if (packageType.compareTo("SVOD") == 0) {
			inSvodPackage = true;
			svodPackageReference = packageReference;
			if (isPackageRented) 
				svodPackageRented = true;
			
			svodPending = true;
		}
		else {
			svodPending = false;
		}
		
		// Scrubbing settings apply only when the opened package is the one LoadChildrenTask last
		// saw with a scrubbingDisabled value.
		if (scrubbingFound && scrubbingReference.compareTo(packageReference) == 0) {
			scrubbingDisabled = arg_scrubbingDisabled;
			scrubbingPending = true;
		}
		else {
			scrubbingPending = false;
		}
		
		currentPackageId = packageReference;	
		// The current title becomes the back label before the title changes.
		backButton.setText(titleView.getText());
		
		// Names of 16 or more characters keep their first 16 plus "...", e.g. "International
		// Drama" becomes "International Dr...".
		if(packageName.length() >= 16) {
			packageName = packageName.substring(0,16) + "...";
		}		
		titleView.setText(packageName);
		packageStack.add(packageName);
		
		adapter.clear();
		assetsInPackage.clear();
		
		// The "wishlist" id loads the watch later list; every other package loads its children
		// page by page.
		recommendations = packageReference.equals("wishlist") ? true : false;
		if (recommendations) {
			new LoadWatchLaterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
		else {
			new LoadChildrenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	/**
	 * Grid adapter that builds each poster cell and sets its click behaviour from the item type.
	 */
	private class AssetAdapter extends ArrayAdapter<cVideoStoreItem> {
		private ArrayList<cVideoStoreItem> items;
		
		public AssetAdapter(Context context, int textViewResourceId, ArrayList<cVideoStoreItem> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			
			// get current rating 
			AppState.getInstance().getCurrentProfile().getContentRatingRaw().getValue();
		}

		
		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused; each field below is set again so no state from the
			// previous item stays.
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.asset_cell, null);
			}
			final cVideoStoreItem item = items.get(position);
			if (item != null) {
				final TextView posterTitle = ((TextView) v.findViewById(R.id.txtPosterTitle));
				posterTitle.setTypeface(AppState.getSecondaryFont());
				posterTitle.setText("");
				
				final ImageView imgRentedIcon = ((ImageView) v.findViewById(R.id.imgRentedIcon));
				final ImageView imageView = ((ImageView) v.findViewById(R.id.imgPoster));
				
				// The first call sizes the poster to the column. Example: column 200, padding 8 on
				// each side, gives width 184; an original 150x225 image then gets height round(225
				// * 184 / 150) = 276.
				if (posterLayoutParams == null) {
					final int columnWidth;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						columnWidth = gridView.getColumnWidth();
					}
					else {
						// Before JELLY_BEAN the width is read from GridView's private mColumnWidth
						// field by reflection; if that fails it stays 0 and no size is computed.
						Integer tempColumnWidth = 0;
						try {
							Field mColumnWidth = GridView.class.getDeclaredField("mColumnWidth");
							mColumnWidth.setAccessible(true);
							tempColumnWidth = (Integer) mColumnWidth.get(gridView);
							mColumnWidth.setAccessible(false);
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						columnWidth = tempColumnWidth;
					}
					
					if (columnWidth != 0) {
						float origImageWidth = getResources().getDimension(R.dimen.imgPoster_width);
						int origImageHeight = Math.round(getResources().getDimension(R.dimen.imgPoster_height));
						int paddingCorrection = Math.round(2 * getResources().getDimension(R.dimen.asset_cell_padding));
						
						int adjImageWidth = columnWidth - paddingCorrection;
						int adjImageHeight = Math.round(origImageHeight * (adjImageWidth / origImageWidth));
						
						posterLayoutParams = imageView.getLayoutParams();
						posterLayoutParams.width = adjImageWidth;
						posterLayoutParams.height = adjImageHeight;
					}
				}
				else {
					imageView.setLayoutParams(posterLayoutParams);
				}
				
				// The image URL asks for a transcoded image at the computed poster size.
				if (item.getIcon() != null && !item.getIcon().isEmpty()) {					
					String imageUrl = DisplayHelpers.buildTranscodedImageUrl(appVariables, item.getIcon(), posterLayoutParams.width, posterLayoutParams.height);

					// The poster shows only if the item's rating is allowed or a valid PIN is
					// held; otherwise the ticket image is shown.
					if (AppState.getInstance().isRatingAllowed(item.getContentRating()) || DisplayHelpers.isPinValid(appVariables)) {
						if (imageView != null) {								
							// Icon values starting with "anyType", such as the wishlist tile's
							// "anyType{}", hold no image URL, so a bundled drawable is shown.
							if (item.getIcon().length() >= 7 && (item.getIcon().toString().length() < 7 || item.getIcon().toString().substring(0, 7).compareTo("anyType") == 0)) {
								if (item.getExternalID().equals("wishlist")) {
									imageView.setImageResource(R.drawable.wish_lista_poster);
								}
								else {
									imageView.setImageResource(R.drawable.ticket);
								}										
							}
							else {										
								// Load the poster with the ticket image as placeholder and error image
								Builders.IV.F<?> imageRequest = Ion.with(imageView);
								imageRequest.error(R.drawable.ticket);
								imageRequest.placeholder(R.drawable.ticket);
								imageRequest.load(imageUrl);
							}																				
						}
					} else {
						imageView.setImageResource(R.drawable.ticket);
					}						
				} 
				
				// Names starting with "anyType" are skipped, and other names are uppercased in the
				// default locale.
				if (posterTitle != null && item.getName() != null && !item.getName().isEmpty()) {
					if (item.getName().length() < 7 || (item.getName().length() >= 7 && item.getName().substring(0, 7).compareTo("anyType") != 0)) {
						posterTitle.setText(item.getName().toUpperCase(Locale.getDefault()));
					}
				}
				
				// Inside an SVOD package, child packages show the package's rent state, and single
				// vod items hide their own.
				if (item.getType().equals("SVOD")) {
					if (item.getRented() == true) {
						imgRentedIcon.setVisibility(View.VISIBLE);
						imgRentedIcon.setImageResource(R.drawable.ikona_kupljen);
					} else {
						imgRentedIcon.setVisibility(View.VISIBLE);
						imgRentedIcon.setImageResource(R.drawable.ikona_nekupljen);
					}
				} else if (item.getType().equals("vodPackage")) {
					if (inSvodPackage) {
						if (svodPackageRented) {
							imgRentedIcon.setVisibility(View.VISIBLE);
							imgRentedIcon.setImageResource(R.drawable.ikona_kupljen);
						} else {
							imgRentedIcon.setVisibility(View.VISIBLE);
							imgRentedIcon.setImageResource(R.drawable.ikona_nekupljen);
						}
					} else {
						imgRentedIcon.setVisibility(View.INVISIBLE);
					}
				} else if (item.getType().equals("vod")) {
					if (inSvodPackage) {
						imgRentedIcon.setVisibility(View.INVISIBLE);
					}
					else {
						if (item.getRented() == true) {
							imgRentedIcon.setVisibility(View.VISIBLE);
							imgRentedIcon.setImageResource(R.drawable.ikona_kupljen);
						}
						else {
							imgRentedIcon.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					if (item.getExternalID().equals("wishlist")) {
						imgRentedIcon.setVisibility(View.INVISIBLE);
					}
				}
				
				/* For Videostore */
	        	if (item.getType().compareTo("vod") == 0) {
	        		v.setOnClickListener(new View.OnClickListener() {
	        			@Override
						public void onClick(View view) {	
	        				HashMap<String, Object> bundle = new HashMap<String, Object>();	        				
	        				bundle.put("vod", item);		// Params required for passing e.g. holding vod model or any other.
	        				
	        				String contentRating = item.getContentRating();
	        				// showPinForRating returns false when no PIN is needed; otherwise the
	        				// answer comes back through onPinVerified or onPinResult with this
	        				// bundle.
	        				if(!PinControlFragment.showPinForRating(contentRating, bundle, R.id.llAssetMainWrapper, 
	        						getFragmentManager(), AssetPackages.this, appVariables)) {
	        					// PIN not required - open regular flow
	        					openAssetDetails(item.getExternalID(), item.getName());
	        				}
	        			}
	        		});
	        	}
	        	else {
	        		v.setOnClickListener(new View.OnClickListener() {
						@Override
	        			public void onClick(View view) {	        				
	        				progressDialog = ProgressDialog.show(AssetPackages.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);			
			
	        				openPackage(item.getExternalID(), item.getType(), item.getRented(), item.getName(), item.getScrubbingDisabled());
	        			}
        			});
	        	}
			}
			return v;
		}
	}

	/**
	 * Fetches the customer's watch later list in one SOAP call; every property of the response
	 * becomes an item, and their count becomes totalItems.
	 */
	private class LoadWatchLaterTask extends AsyncTask<Void, Void, Void> {
		private Exception error = null;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String deviceId = AppState.getDeviceId();
				String languageId = cCustomer.getInstance().getLanguageExternalId();
				String operatorId = cCustomer.getInstance().getOperatorReferenceID();
				String supportOperatorId = AppState.getSuboperatorCode();
				String username = cCustomer.getInstance().getUsername();
				String password = cCustomer.getInstance().getPassword();
					
	            final SoapObject request = new SoapObject(appVariables.namespace, "CustomerWatchLaterAssetGet");
	            request.addProperty("deviceSerial", deviceId);
	            request.addProperty("languageReferenceID", languageId);
	            request.addProperty("operatorReferenceID", operatorId);
	            request.addProperty("suboperatorReferenceID", supportOperatorId);
	            request.addProperty("username", username);
	            request.addProperty("password", password);
	            
	            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	            // dotNet makes ksoap2 serialize the request in the form .NET SOAP services expect.
	            envelope.dotNet = true;
	            envelope.setOutputSoapObject(request);
	            new HTTPTCustomHeader(AppState.getServiceUrl()).call(appVariables.serviceUrl + "CustomerWatchLaterAssetGet", envelope);

                final SoapObject result = (SoapObject)envelope.getResponse();
                                
                items = new ArrayList<cVideoStoreItem>();
                if (result != null) {
	                totalItems = result.getPropertyCount();
	                for (int i = 0; i < result.getPropertyCount(); i++) {
	                	final SoapObject tmp = (SoapObject)result.getProperty(i);
	                	final cVideoStoreItem item = new cVideoStoreItem(tmp);
	                	items.add(item);
	                }
                }
			}
			catch (final Exception e) {
				// Errors are kept and handled in onPostExecute, because the UI may only be touched
				// on the main thread.
				error = e;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On success the adapter is cleared before showing, so a reload replaces the list. On
			// failure the toast and finish happen only while the progress dialog is still showing.
			if (error == null) {
				if(progressDialog!=null) {
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				loadingPage = false;
				adapter.clear();
				showItems();
			} else {
				if(progressDialog!=null) {
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
						String errorCode = "301";
						String message = MessageFormat.format(Localizer.translate("error.general.message"), errorCode);
						Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
						finish();	
					}		
				}
			}
		}
	}
	
	
	/**
	 * Fetches one page of the current package's children, pageNumber of size defaultPageSize; on
	 * success the page is appended to the grid, and on failure a 301 error toast is shown and the
	 * screen closes.
	 */
	private class LoadChildrenTask extends AsyncTask<Void, Void, Void> {
		private Exception error = null;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				cCustomer.getInstance().getReferenceID();
				String operatorId = cCustomer.getInstance().getOperatorReferenceID();
				String deviceId = AppState.getDeviceId();
				String username = cCustomer.getInstance().getUsername();
		                String password = cCustomer.getInstance().getPassword();
		                String languageId = cCustomer.getInstance().getLanguageExternalId();

            	// The root is requested with an empty id, so after the first root load
            	// currentPackageId is "" rather than null.
            	if (currentPackageId == null)
            		currentPackageId = "";

	        	final SoapObject request = new SoapObject(appVariables.namespace, "VideostoreItemGetChildrenV200WithoutOutputParams");
	        	request.addProperty("deviceSerial", deviceId);
	            request.addProperty("operatorReferenceID", operatorId);
	            request.addProperty("languageReferenceID", languageId);
	            request.addProperty("assetPackageReferenceID", currentPackageId);
	            request.addProperty("itemsPerPage",  appVariables.defaultPageSize);
	            request.addProperty("pageNumber", pageNumber);
	            request.addProperty("suboperatorReferenceID", AppState.getSuboperatorCode());
	            request.addProperty("username", username);
	            request.addProperty("password", password);
	    	           	
	            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	            
	            envelope.dotNet = true;
	            envelope.setOutputSoapObject(request);
	            new HTTPTCustomHeader(AppState.getServiceUrl()).call(appVariables.serviceUrl + "VideostoreItemGetChildrenV200WithoutOutputParams", envelope);

                final SoapObject result = (SoapObject)envelope.getResponse();
                
                items = new ArrayList<cVideoStoreItem>();
                // The wishlist tile goes first only at the root, known by the back button's home
                // label, and only once per package so later pages do not repeat it.
                if (backButton.getText().equals(Localizer.translate("videostore.breadcrumb.home")) && !wishlistAdded) {
	                items.add(createWishlistItem());
	                wishlistAdded = true;
                }
                if (result != null) {
	                // NumberOfItems defaults to 0 if missing, which stops all further paging.
	                totalItems = DisplayHelpers.parseIntSoap(result, "NumberOfItems", 0);
	                final SoapObject tmp = (SoapObject)result.getProperty("VideostoreItemList");
	                for (int i = 0; i < tmp.getPropertyCount(); i++) {
	                	final SoapObject assetInfo = (SoapObject)tmp.getProperty(i);
	                	final cVideoStoreItem item = new cVideoStoreItem(assetInfo);
	                	// Any item with a scrubbingDisabled value is recorded for openPackage; if
	                	// several have one, the last wins.
	                	if (item.getScrubbingDisabled() != null) {
	                		scrubbingFound = true;
	                		scrubbingReference = item.getExternalID();
	                	}
	                	items.add(item);
	                }
                }
			}
			catch (final Exception e) {
				error = e;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Success appends without clearing, which lets paged loads add to the grid.
			if (error == null) {
				if(progressDialog!=null) {
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				loadingPage = false;
				showItems();
			} else {
				if(progressDialog!=null) {
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
					}		
				}
				String errorCode = "301";
				String message = MessageFormat.format(Localizer.translate("error.general.message"), errorCode);
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
				finish();	
			}
		}
	}

	/**
	 * Answers the app's orientation broadcast by setting the grid to six columns in either
	 * orientation.
	 */
	protected class OrientationReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context arg0, Intent arg1) {
                if (arg1.getAction().equals("com.tv.za.van.aviion.CHECK_ORIENTATION")) {
                       if (gridView != null) {
                               if (getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            		gridView.setNumColumns(6);
                            		columnCount = 6;
                                } else{
                                	gridView.setNumColumns(6);
                                	columnCount = 6;
                                }
                       }       
                }
        }
        
	}


	
	/**
	 * Appends the fetched items to the adapter and records vod ids for the detail screen; with
	 * content flag 19 the first cell is selected and focused. Exceptions are printed and dropped.
	 */
	private void showItems() {
		try {
			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					adapter.add(items.get(i));
					if (items.get(i).getType().equals("vod")) {
						assetsInPackage.add(items.get(i).getExternalID());
					}
				}
			}
			
			adapter.notifyDataSetChanged();
	
			if (AppState.getInstance().getContentFlag() == 19) {
				gridView.setSelection(0);
				gridView.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private class PagingScrollListener implements AbsListView.OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int itemCount = adapter.getCount();
			
			int lastInScreen =  firstVisibleItem + visibleItemCount;
			// More items are fetched once the last visible cell reaches the loaded count and the
			// server reports more. For example, with 18 loaded, first visible 12 and 6 visible, 18
			// >= 18, so with totalItems 40 page 2 is requested. At the root the wishlist tile is
			// one cell more than the server counts.
			boolean canGetMore = (lastInScreen >= itemCount && (itemCount != 0) && lastInScreen < totalItems + (wishlistAdded ? 1 : 0));
			
			// loadingPage blocks new requests until the current one succeeds; this load runs on
			// AsyncTask's default serial executor.
			if (canGetMore && !loadingPage ) {
				loadingPage = true;
				pageNumber++;
				
				new LoadChildrenTask().execute((Void) null);
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Updates the header clock, then reposts itself after 1000 ms. Each run makes a new Handler
	 * and stores it in the field, so onPause and onDestroy cancel the latest one.
	 */
	class ClockTicker implements Runnable {
		public void run() {
			header.setCurrentDateTimeAccordingToServerTime();			
			
			handler = new Handler();
			handler.postDelayed(this, 1000);
		}
	}

	/**
	 * Called once the PIN is accepted; "vod" is the item the cell's click listener put into the
	 * bundle, and its details open as a click without a PIN would.
	 */
	@Override
	public void onPinVerified(HashMap<String, Object> pinParamBundle) {
		// get and access extras
		cVideoStoreItem item = (cVideoStoreItem) pinParamBundle.get("vod");		
		openAssetDetails(item.getExternalID(), item.getName());
	}
	
	/**
	 * Shows a non-cancelable alert with only an OK button: a no-rights message when the result is
	 * profilePinNoRigths, and a wrong-PIN message otherwise.
	 */
	@Override
	public void onPinResult(HashMap<String, Object> pinParamBundle, int pinResult) {			
		String title = Localizer.translate("pin.error.wrong_pin.title");
		String message = Localizer.translate("pin.error.wrong_pin.message");
		
		if (R.id.profilePinNoRigths == pinResult) {
			title = Localizer.translate("pin.warning.no_rights.title");
			message = Localizer.translate("pin.warning.no_rights.message");
		}
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		}).show();
	}
}
