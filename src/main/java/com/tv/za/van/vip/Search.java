/*
 * Shows search results in two horizontal lists, each adapter built over the same ArrayList the
 * activity later fills, so the result callback only appends and notifies. In the shown code the
 * search task starts only from onCreate, and only when the intent carries non-blank criteria. The
 * task reports back through one of three ISearchAssetsOrEpg callbacks, and each of them first
 * dismisses the progress dialog. A tap either opens the detail screen at once or, when a PIN is
 * required, puts the item in a map under "asset" or "epg" and waits for onPinVerified or
 * onPinResult. The suggestion callbacks only pass their outcome on to the search bar.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cEmission;
import com.valbenor.databaseClasses.cSearchResult;
import com.tv.za.van.async.ISearchAssetsOrEpg;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.async.SearchAssetsOrEpg;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.MyContentVideostoreAdapter;
import com.tv.za.van.customClasses.PPVCellAdapter;
import com.tv.za.van.customClasses.SearchBar;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Search results. The "searchCriteria" extra (absent when opened from the first-access screens)
 * runs SearchAssetsOrEpg; the assets and the programmes found fill the two lists of the
 * my_content layout. An asset opens AssetDetails behind the rating PIN, a programme opens
 * RecordingsDetails with the caller "search" behind the channel PIN.
 */
public class Search extends BaseActivity implements ISearchAssetsOrEpg, ISearchByQueryAutoComplete,
		PinControlFragment.PinResultListener {
	private Header header = null;
	private SearchBar searchBar = null;
	private Button backButton = null;
	private TextView assetsTitle = null;
	private TextView emissionsTitle = null;
	private HListView assetList = null;
	private HListView emissionList = null;
	/**
	 * These lists back the adapters built in onCreate: results are appended here and the adapters
	 * are only notified, so both fields must keep the same list instances.
	 */
	private ArrayList<cAsset> assets = new ArrayList<cAsset>();
	private ArrayList<cEmission> emissions = new ArrayList<cEmission>();
	private MyContentVideostoreAdapter assetAdapter = null;
	private PPVCellAdapter emissionAdapter = null;
	/**
	 * Set only while a search runs; dismissProgress clears it, so every result callback can call
	 * it even when no dialog was shown.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_content);

		// Header labels the back button and the title for this screen by its class.
		header = (Header) findViewById(R.id.header);
		header.initHeader();

		searchBar = (SearchBar) findViewById(R.id.searchbar);
		searchBar.initSearchBar();

		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Search.this.finish();
			}
		});

		findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Search.this, Home.class));
			}
		});

		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.toggleSearchBar();
			}
		});

		assetsTitle = (TextView) findViewById(R.id.txtTVOD);
		assetsTitle.setTypeface(AppState.getPrimaryFont());
		assetsTitle.setText(Localizer.translate("mycontent.videostore").toUpperCase(Locale.getDefault()));

		emissionsTitle = (TextView) findViewById(R.id.txtPPV);
		emissionsTitle.setTypeface(AppState.getPrimaryFont());
		emissionsTitle.setText(Localizer.translate("recomendations.epg_content").toUpperCase(Locale.getDefault()));

		ImageView emissionsIcon = (ImageView) findViewById(R.id.imgPPV);
		if (emissionsIcon != null)
			emissionsIcon.setImageDrawable(getResources().getDrawable(R.drawable.mycontent_epg_icon));

		// Both adapters are wired before the search starts at the end of onCreate, so a result
		// callback finds them set.
		assetList = (HListView) findViewById(R.id.lvTVOD);
		assetAdapter = new MyContentVideostoreAdapter(appVariables, R.layout.row_asset, assets);
		assetList.setAdapter(assetAdapter);
		assetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// HListView positions count header views, so the header count is subtracted to
				// index the asset list; with one header, position 3 maps to assets.get(2).
				cAsset asset = assets.get(position - assetList.getHeaderViewsCount());
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("asset", asset);
				// showPinForRating returns false when no PIN is needed, and then the asset opens
				// at once; otherwise the map comes back, under the "asset" key, through
				// onPinVerified or onPinResult.
				if (!PinControlFragment.showPinForRating(asset.getContentRating(), params, R.id.rootLayout, getFragmentManager(), Search.this, appVariables)) {
					openAssetDetails(asset);
				}
			}
		});

		emissionList = (HListView) findViewById(R.id.lvPPV);
		emissionAdapter = new PPVCellAdapter(appVariables, 0, emissions);
		emissionList.setAdapter(emissionAdapter);
		emissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same header offset applies as in the asset list.
				cEmission emission = emissions.get(position - emissionList.getHeaderViewsCount());
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("epg", emission);
				// The PIN check goes by the programme's channel, found by its reference id; the
				// map holds the programme under "epg", the key onPinVerified falls back to.
				if (!PinControlFragment.showPinForChannel(appVariables.findChannelByReferenceId(emission.getChannelReferenceID()), params, R.id.rootLayout, getFragmentManager(), Search.this, appVariables)) {
					openEmissionDetails(emission);
				}
			}
		});

		// Null, empty or blank criteria such as "  " skip the search; only non-blank criteria show
		// the progress dialog and start the task.
		String searchCriteria = getIntent().getStringExtra("searchCriteria");
		if (searchCriteria != null && !searchCriteria.trim().isEmpty()) {
			progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"),
					Localizer.translate("login.prcessingDialog.message"), true);
			new SearchAssetsOrEpg().execute(appVariables, this, searchCriteria);
		} else {
			// Nothing to search for yet: the empty message shows and the search bar opens.
			showEmpty();
			searchBar.toggleSearchBar();
		}

		DisplayHelpers.adjustLayoutScale(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (searchBar != null) {
			searchBar = new SearchBar(this);
			searchBar = (SearchBar) findViewById(R.id.searchbar);
		}
	}

	/**
	 * "asset" results are videostore assets, every other type is an EPG programme.
	 */
	@Override
	public void GetEpgOrAssetsResultOK(ArrayList<cSearchResult> results) {
		dismissProgress();
		// Results are appended without clearing the lists. The type test is case-sensitive, and a
		// null type also counts as a programme, so types "asset", "epg", "asset" give two assets
		// and one programme.
		for (cSearchResult result : results) {
			if ("asset".equals(result.getType()))
				assets.add(new cAsset(result));
			else
				emissions.add(new cEmission(result));
		}
		// Both adapters are notified even when only one list received items.
		assetAdapter.notifyDataSetChanged();
		emissionAdapter.notifyDataSetChanged();

		// An empty list is hidden with INVISIBLE, as in MyContent.
		if (assets.isEmpty())
			assetList.setVisibility(View.INVISIBLE);
		if (emissions.isEmpty())
			emissionList.setVisibility(View.INVISIBLE);
	}

	/**
	 * No results and a failure end the same way: the dialog is gone and the empty message shows.
	 */
	@Override
	public void showGetEpgOrAssetsNoResults() {
		dismissProgress();
		showEmpty();
	}

	@Override
	public void showGetEpgOrAssetstError() {
		dismissProgress();
		showEmpty();
	}

	/**
	 * The field is cleared after dismissing, so a second call finds null and does nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * The programmes' title is reused as the no-content message. Both lists go INVISIBLE and keep
	 * their space, while GONE removes the assets' title from the layout.
	 */
	private void showEmpty() {
		assetList.setVisibility(View.INVISIBLE);
		emissionList.setVisibility(View.INVISIBLE);
		assetsTitle.setVisibility(View.GONE);
		emissionsTitle.setText(Localizer.translate("common.no_content"));
	}

	/**
	 * AssetDetails gets the asset's reference id and the search breadcrumb text as its package
	 * name; request code 0 tells it apart from the programme screen's 1.
	 */
	private void openAssetDetails(cAsset asset) {
		Intent intent = new Intent(this, AssetDetails.class);
		intent.putExtra("assetReferenceId", asset.getReferenceID());
		intent.putExtra("packageName", Localizer.translate("searchresults.breadcrumb"));
		startActivityForResult(intent, 0);
	}

	/**
	 * RecordingsDetails takes the found programmes for swiping from AppState under "search".
	 */
	private void openEmissionDetails(cEmission emission) {
		// The whole result list is stored before starting, under the same "search" key that
		// RecordingsDetails receives as its caller.
		AppState.getInstance().setAttribute("search", emissions);
		Intent intent = new Intent(this, RecordingsDetails.class);
		intent.putExtra("cEmission", emission);
		intent.putExtra("callerActivity", "search");
		startActivityForResult(intent, 1);
	}

	@Override
	public void onPinVerified(HashMap<String, Object> parameters) {
		// The key set by the click handler chooses the screen: "asset" opens AssetDetails, and any
		// other map is read as holding a programme under "epg".
		if (parameters.containsKey("asset"))
			openAssetDetails((cAsset) parameters.get("asset"));
		else
			openEmissionDetails((cEmission) parameters.get("epg"));
	}

	@Override
	public void onPinResult(HashMap<String, Object> parameters, int code) {
		// The wrong-PIN texts are the default, and only the profilePinNoRigths code swaps in the
		// no-rights texts. The dialog cannot be cancelled, and its OK only closes it, so the item
		// is not opened.
		String title = Localizer.translate("pin.error.wrong_pin.title");
		String message = Localizer.translate("pin.error.wrong_pin.message");
		if (R.id.profilePinNoRigths == code) {
			title = Localizer.translate("pin.warning.no_rights.title");
			message = Localizer.translate("pin.warning.no_rights.message");
		}
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> results) {
		// Suggestions from the autocomplete task go straight to the search bar.
		searchBar.updateSuggestions(results);
	}

	@Override
	public void searchByQueryAutoCompleteNoResults() {
		// No suggestions clears the bar's list.
		searchBar.clearSuggestions();
	}

	/**
	 * An autocomplete failure leaves the current suggestions as they are.
	 */
	@Override
	public void searchByQueryAutoCompleteError() {
	}
}
