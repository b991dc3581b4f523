/*
 * Shows two horizontal lists, purchased video store assets and pay-per-view emissions (or
 * recommended EPG content when invokedRecommendations is set), both passed in as serializable
 * intent extras. Tapping an item shows a progress dialog and starts an async details request; its
 * callback dismisses the dialog, may ask for a PIN through PinControlFragment, and then opens the
 * matching details activity. The progressDialog field is shared between the click handlers and
 * those callbacks. Changes returned by a details activity come back through onActivityResult and
 * update the emission list in place before the adapter is refreshed.
 */
package com.tv.za.van.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.iconify.DisplayHelpers;
import app.recycler.SnapScroller;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.async.AssetGetAssetDetails;
import com.tv.za.van.async.GetEpgDetails;
import com.tv.za.van.async.IAssetGetAssetDetails;
import com.tv.za.van.async.IGetEpgDetails;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.ChannelCellHolder;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.MyContentVideostoreAdapter;
import com.tv.za.van.customClasses.PPVCellAdapter;
import com.tv.za.van.customClasses.SearchBar;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AbsHListView.OnScrollListener;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Class to show personal recordings and purchases
 */
public class MyContent extends BaseActivity implements ISearchByQueryAutoComplete, IGetEpgDetails,
		EpgDetailsFragment.EmissionUpdateListener, PinControlFragment.PinResultListener,
		IAssetGetAssetDetails {
	private Header header = null;
	private ImageView homeButton = null;
	private ImageView searchButton = null;
	private SearchBar searchBar = null;
	private Button backButton = null;
	private TextView videostoreTitle = null;
	private TextView tvodTitle = null;
	private TextView ppvTitle = null;
	/**
	 * Backing list of ppvAdapter, edited in place by updateEmission; onCreate replaces a missing
	 * extra with an empty list, so it is non-null afterwards.
	 */
	private ArrayList<cEmission> ppvEmissions = null;
	/**
	 * Backing list of videostoreAdapter; also read by openAssetDetails to build the reference list
	 * of the package.
	 */
	private ArrayList<cAsset> assetPurchases = null;
	private HListView tvodList = null;
	private HListView ppvList = null;
	private MyContentVideostoreAdapter videostoreAdapter = null;
	/**
	 * True only while a touch scroll or fling is under way, so the idle event snaps the list only
	 * after the user actually moved it.
	 */
	private boolean tvodScrolling = false;
	private boolean ppvScrolling = false;
	/**
	 * Chooses between the My Content texts and icon and the recommendations ones, and picks the
	 * caller key used by openEmissionDetails.
	 */
	private boolean invokedRecommendations = false;
	/**
	 * Created by an item click and dismissed by whichever details callback answers the request.
	 */
	ProgressDialog progressDialog = null;
	private PPVCellAdapter ppvAdapter = null;

	/**
	 * Assign an handler to display Details of the Selected Video Store element
	 */
	private void setupTvodItemClick()
	{
		tvodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				// The position counts header views too, so the header count is subtracted to index
				// the purchase list; with one header, position 1 maps to index 0.
				cAsset selectedAsset = assetPurchases.get(position-tvodList.getHeaderViewsCount());
				// Indeterminate dialog that stays up until GetAssetResultOK, showAssetError or
				// showAssetNoResults dismisses it.
				progressDialog = ProgressDialog.show(MyContent.this,
						Localizer.translate("login.prcessingDialog.title"),
						Localizer.translate("login.prcessingDialog.message") , true);
				new AssetGetAssetDetails().execute(appVariables, MyContent.this, selectedAsset.getReferenceID(), 0);
			}
		});
	}

	/**
	 * Set the OnScrollListener for the PPV (Pay Per View) list view
	 */
	private void setupPpvScrollListener()
	{
		ppvList.setOnScrollListener(new AbsHListView.OnScrollListener() {

			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				try {
					// IDLE snaps only if a TOUCH_SCROLL or FLING came first, so an idle event with
					// no prior movement leaves the position unchanged.
					switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_IDLE:
							if (ppvScrolling) {
								ppvScrolling = false;
								SnapScroller.snapToItem(view);
							}
							break;
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							ppvScrolling = true;
							break;
						case OnScrollListener.SCROLL_STATE_FLING:
							ppvScrolling = true;
							break;
					}
				} catch (Exception ex) {
					// Errors while snapping are only printed, so scrolling keeps working.
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Set the OnScrollListener for the TVOD list view
	 */
	private void setupTvodScrollListener()
	{
		tvodList.setOnScrollListener(new AbsHListView.OnScrollListener() {

			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				try {
					// Same snap rule as the PPV list, tracked with its own flag so the two lists
					// never affect each other.
					switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_IDLE:
							if (tvodScrolling) {
								tvodScrolling = false;
								SnapScroller.snapToItem(view);
							}
							break;
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							tvodScrolling = true;
							break;
						case OnScrollListener.SCROLL_STATE_FLING:
							tvodScrolling = true;
							break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Show a toast with a General Error Message
	 */
	private void showGeneralError()
	{
		// MessageFormat puts the literal "281" into the translated message's {0} placeholder.
		Toast.makeText(this,
                MessageFormat.format(Localizer.translate("error.general.message"), "281"),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void GetAssetResultOK(cAsset cAsset, int requestId)
	{
		try {
			// A failed dismiss is only printed, so the details flow below still runs.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The map carries the asset and its origin id so that onPinVerified can resume the same
		// action after a PIN is entered.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("asset", cAsset);
		params.put("cameFrom", R.id.myContentDisplayAsset);
		// When showPinForRating returns false the details open at once; otherwise opening is left
		// to onPinVerified, which reads the same map.
		if (!PinControlFragment.showPinForRating(cAsset.getContentRating(), params, R.id.rootLayout, getFragmentManager(), this, appVariables)) {
			openAssetDetails(cAsset);
		}
	}

	@Override
	public void showAssetError(int requestId)
	{
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		showGeneralError();
	}

	@Override
    public void showAssetNoResults(int requestId)
	{
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		showGeneralError();
	}

	@Override
	public void GetEPGDetailsOK(cEmission cEmission)
	{
		final cEmission emission = cEmission;

		// Unlike the asset callbacks, the EPG callbacks also clear the field after dismissing the
		// dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("epg", emission);
		params.put("cameFrom", R.id.myContentDisplayEPG);
		// The PIN check here depends on the emission's channel, looked up by its channel reference
		// id, rather than on a content rating.
		if (!PinControlFragment.showPinForChannel(appVariables.findChannelByReferenceId(emission.getChannelReferenceID()), params, R.id.rootLayout, getFragmentManager(), this, appVariables)) {
			openEmissionDetails(emission);
		}
	}

	@Override
    public void showEPGDetailsError()
	{
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        showGeneralError();
	}

	@Override
    public void showEPGDetailsNoResults()
	{
        // With no results the dialog is closed but, unlike the error case, no message is shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The request code is not checked, so any returned intent with a "changedObject" extra is
		// cast to cEmission and merged into the PPV list.
		if (data != null)
		{
			Serializable serializableChanged = data.getSerializableExtra("changedObject");
			if (serializableChanged != null)
			{
				cEmission changedEmission = (cEmission) serializableChanged;
				updateEmission(changedEmission);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// Unchecked casts of the serialized lists; a missing extra yields null, which is replaced
		// just below.
		ppvEmissions = (ArrayList<cEmission>)extras.getSerializable("PPVEmissions");
		assetPurchases = (ArrayList<cAsset>)extras.getSerializable("AssetPurchases");
		invokedRecommendations = extras.getBoolean("invokedRecommendations", false);
		
		// Empty defaults keep the adapters and the later isEmpty checks free of null handling.
		if (ppvEmissions == null) ppvEmissions = new ArrayList<cEmission>();
		if (assetPurchases == null) assetPurchases = new ArrayList<cAsset>();
		
		setContentView(R.layout.my_content);

		header = (Header) findViewById(R.id.header);
		header.initHeader();

		searchBar = (SearchBar) findViewById(R.id.searchbar);
		searchBar.initSearchBar();

		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setTypeface(AppState.getPrimaryFont());
		backButton.setText(Localizer.translate("mycontent.breadcrumb.home"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
				MyContent.this.finish();
			}
		});

		homeButton = (ImageView) findViewById(R.id.btnHome);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MyContent.this, Home.class);
				MyContent.this.startActivity(myIntent);
			}
		});

		searchButton = (ImageView) findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.toggleSearchBar();
			}
		});
		//a touch on the breadcrumb area of the header closes the screen
		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch at or left of the back button's right edge and within the header height
				// closes the screen; for a button at x=20 with width 100, any x up to 120 counts.
				// Returning false lets the touch reach other handlers.
				if (event.getX() <= (backButton.getX() + backButton.getWidth()) && event.getY() <= header.getHeight()) {
					MyContent.this.finish();
				}
				return false;
			}
		});

		videostoreTitle = (TextView) findViewById(R.id.txtVideostore);
		videostoreTitle.setTypeface(AppState.getPrimaryFont());
		if (!invokedRecommendations)
			videostoreTitle.setText(Localizer.translate("mycontent.breadcrumb.mycontent"));
		else
			videostoreTitle.setText(Localizer.translate("home.menu.recomendations"));
		
		tvodTitle = (TextView) findViewById(R.id.txtTVOD);
		tvodTitle.setTypeface(AppState.getPrimaryFont());
		tvodTitle.setText(Localizer.translate("mycontent.videostore").toUpperCase(Locale.getDefault()));
		
		ppvTitle = (TextView) findViewById(R.id.txtPPV);
		ppvTitle.setTypeface(AppState.getPrimaryFont());
		if (!invokedRecommendations)
			ppvTitle.setText(Localizer.translate("mycontent.PPV").toUpperCase(Locale.getDefault()));
		else
			ppvTitle.setText(Localizer.translate("recomendations.epg_content").toUpperCase(Locale.getDefault()));

		this.tvodList = (HListView) findViewById(R.id.lvTVOD);
		// The adapter wraps the same list object, so edits to assetPurchases show after
		// notifyDataSetChanged.
		videostoreAdapter = new MyContentVideostoreAdapter(this.appVariables, R.layout.row_asset, this.assetPurchases);
		tvodList.setAdapter(videostoreAdapter);

		setupTvodItemClick();
		setupTvodScrollListener();

		this.ppvList = (HListView) findViewById(R.id.lvPPV);      
		ppvAdapter = new PPVCellAdapter(appVariables, 0, ppvEmissions);
		this.ppvList.setAdapter(ppvAdapter);      

		setupPpvScrollListener();
		setupPpvItemClick();

		//Set Icon
		ImageView imgView = (ImageView)findViewById(R.id.imgPPV);
		if (invokedRecommendations)
		{
			if (imgView != null)
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.mycontent_epg_icon));
		}
		else
		{
			if (imgView != null)
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.mycontent_ppv_icon));
		}
		
		
		//focus navigation for the lists when the content flag is 19
		if(AppState.getInstance().getContentFlag() == 19)
		{
			tvodList.setDrawSelectorOnTop(true);
			tvodList.setSelector(R.drawable.selector_border);
			// Left and right focus moves stay inside the list and up goes to the back button; the
			// PPV list gets no up target.
			tvodList.setNextFocusLeftId(tvodList.getId());
			tvodList.setNextFocusRightId(tvodList.getId());
			tvodList.setNextFocusUpId(backButton.getId());

			ppvList.setDrawSelectorOnTop(true);
			ppvList.setSelector(R.drawable.selector_border);
			ppvList.setNextFocusLeftId(ppvList.getId());
			ppvList.setNextFocusRightId(ppvList.getId());		
		}

		// INVISIBLE keeps the empty list's space in the layout instead of collapsing it.
		if (assetPurchases.isEmpty()) {
			tvodList.setVisibility(View.INVISIBLE);
		}

		if (ppvEmissions.isEmpty()) {
			ppvList.setVisibility(View.INVISIBLE);
		}

		DisplayHelpers.adjustLayoutScale(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		//focus navigation for the lists when the content flag is 19
		if(AppState.getInstance().getContentFlag() == 19)
		{
			// Focus goes to the first non-empty list; if both are empty, each header button points
			// down at itself so focus cannot drop into the hidden lists.
			if (!assetPurchases.isEmpty())
			{
				tvodList.setSelectionAfterHeaderView();
				tvodList.requestFocus();
			} 
			else if (!ppvEmissions.isEmpty())
			{
				ppvList.setSelectionAfterHeaderView();
				ppvList.requestFocus();
			}
			else
			{
				backButton.setNextFocusDownId(backButton.getId());
				searchButton.setNextFocusDownId(searchButton.getId());
				homeButton.setNextFocusDownId(homeButton.getId());
			}
		}
		
		if (searchBar != null) {
			searchBar = new SearchBar(this);
			searchBar = (SearchBar) findViewById(R.id.searchbar);
		}
	}

	private void setupPpvItemClick() 
	{
		ppvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) 
			{
				// The emission comes from the row's tag holder rather than the position, so header
				// views need no offset here.
				final cEmission emission = ((com.tv.za.van.customClasses.ChannelCellHolder) view.getTag()).emissionData;
				progressDialog = ProgressDialog.show(MyContent.this,
						Localizer.translate("login.prcessingDialog.title"),
						Localizer.translate("login.prcessingDialog.message") , true);
				// The details request needs both the emission reference id and its channel
				// reference id.
				new GetEpgDetails().execute(getApplication(), MyContent.this, emission.getReferenceID(), emission.getChannelReferenceID());
			}
		});
	}

	@Override
	public void searchByQueryAutoCompleteNoResults() 
	{
		this.searchBar.clearSuggestions();
	}

	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> results)
	{
		searchBar.updateSuggestions(results);
	}

	/**
	 * An autocomplete error leaves the current suggestions as they are.
	 */
	@Override
	public void searchByQueryAutoCompleteError() 
	{
	}

	/**
	 * Open the Recording Details activity for the selected emission
	 * @param emission
	 */
	private void openEmissionDetails(cEmission emission)
	{
		Intent intent = new Intent(this, RecordingsDetails.class);
    	Bundle bundle = new Bundle();
    	String caller;
    	// The same key goes into the bundle and into AppState with the full emission list, so the
    	// details screen can fetch the list under the name it is given.
    	caller = invokedRecommendations?"recommendations":"myContent";
    	bundle.putString("callerActivity", caller);
    	AppState.getInstance().setAttribute(caller, ppvEmissions);
    	intent.putExtra("cEmission", emission);
    	intent.putExtras(bundle);
    	// Request code 1 for emissions and 0 for assets; onActivityResult handles both the same
    	// way.
    	startActivityForResult(intent, 1);
	}

	/**
	 * Find the changed emission in the emissions list and update its recording indicator
	 * @param changedEmission
	 */
	private void updateEmission(cEmission changedEmission)
	{
		// Matches by reference id and updates only the first match; the adapter is refreshed even
		// when nothing matched.
		for (cEmission e : ppvEmissions)
			if (e.getReferenceID().equals(changedEmission.getReferenceID()))
			{
				e.setNPVRIndicator(changedEmission.getNPVRIndicator());
				break;
			}
		ppvAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Open the proper activity to show Details of the Selected Asset
	 * Asset Details Activity
	 * @param selectedAsset
	 */
	private void openAssetDetails(cAsset selectedAsset)
	{
        // Reference ids of all purchases in list order, passed as the package contents so the
        // details screen knows the other assets.
        ArrayList<String> references = new ArrayList<String>();
        if (assetPurchases != null)
        	for (cAsset a: assetPurchases)
        		references.add(a.getReferenceID());

    	Intent intent = new Intent(this, AssetDetails.class);
    	intent.putExtra("scrubbingDisabled", false);
        intent.putExtra("assetReferenceId", selectedAsset.getReferenceID());
        intent.putExtra("assetName", selectedAsset.getTitle());
        // The package name is the current screen title, so it follows the My Content or
        // recommendations choice made in onCreate.
        intent.putExtra("packageName", videostoreTitle.getText());
        intent.putExtra("invokedFromVideostore", false);
        intent.putExtra("recommendations", true);
        intent.putExtra("asset", selectedAsset);
        intent.putExtra("assetsInPackage", references);
    	startActivityForResult(intent, 0);
	}
	
	@Override
	public void onPinVerified(HashMap<String, Object> parameters) {
		// The cameFrom id stored by the details callbacks decides which screen opens; any other id
		// does nothing.
		switch ((Integer) parameters.get("cameFrom")) {
			case R.id.myContentDisplayAsset:
				openAssetDetails((cAsset) parameters.get("asset"));
				if (videostoreAdapter != null) {
					videostoreAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.myContentDisplayEPG:
				openEmissionDetails((cEmission) parameters.get("epg"));
				if (ppvAdapter != null) {
					ppvAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	public void onPinResult(HashMap<String, Object> parameters, int code) {
		String title = Localizer.translate("pin.error.wrong_pin.title");
		String message = Localizer.translate("pin.error.wrong_pin.message");
		// The wrong-PIN texts are the default and are replaced only for the no-rights result code.
		if (R.id.profilePinNoRigths == code) {
			title = Localizer.translate("pin.warning.no_rights.title");
			message = Localizer.translate("pin.warning.no_rights.message");
		}

		// The dialog cannot be cancelled, so the OK button is the only way to close it.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Left empty; in the code shown, emission changes reach this screen only through
	 * onActivityResult.
	 */
	@Override
	public void onEmissionUpdated(cChannel channel, cEmission emission) {

	}

}
