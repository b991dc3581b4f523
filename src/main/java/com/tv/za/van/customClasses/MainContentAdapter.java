/*
 * Feeds the horizontal list on the Home activity with one cell per item, choosing among five
 * layouts by the item's content type: next programme (0), video store (1), recordings (2),
 * recommendations (3) and my content (4). A one-shot layout listener derives two cell widths from
 * the list's measured height, and getView inflates the item's layout, sizes it with one of them
 * and binds the item's data. Recommendation cells for assets seed a placeholder list and start one
 * background details lookup per asset. Each result arrives in GetAssetResultOK, replaces its
 * placeholder and rebinds, so package names, rating and poster show up then.
 */
package com.tv.za.van.customClasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.AppState;
import app.ui.EpgEntry;
import app.ui.Localizer;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.async.AssetGetAssetDetails;
import com.tv.za.van.async.IAssetGetAssetDetails;
import com.tv.za.van.vip.AppGlobalVariables;
import com.tv.za.van.vip.Home;

import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the asset-details callback interface so that the background lookups started by
 * prepareRecommendedAssetList report back to this adapter.
 */
public class MainContentAdapter extends ArrayAdapter<cMainContent> implements IAssetGetAssetDetails {

	/**
	 * Cell width as a multiple of the list height. With a 200 px list, large cells (types 0 and 3)
	 * get round(200 × 1.905) = 381 px and small cells (types 1, 2 and 4) get round(200 × 0.604) =
	 * 121 px.
	 */
	private static final float CHILD_RATIO_LARGE = 1.905F;
	private static final float CHILD_RATIO_SMALL = 0.604F;

	/**
	 * The adapter's own list. getCount, getItem, getItemViewType and getView all read this field
	 * rather than ArrayAdapter's storage.
	 */
	private ArrayList<cMainContent> items;
	private Typeface font = null;
	private Typeface fontBold = null;
	/**
	 * The hosting activity, obtained by casting the constructor's context. It is used to inflate
	 * layouts, find the list view and reach the application object.
	 */
	private Home mHome = null;
	ProgressDialog mDialog = null;

	/**
	 * Set only by the layout listener and 0 until the list is first laid out. parentHeight is
	 * passed as the target height for poster loads in types 0 and 3.
	 */
	private int parentHeight = 0;
	private int childWidthLarge = 0;
	private int childWidthSmall = 0;

	/**
	 * screenDensity and screenLayout are read once in the constructor and handed to the video
	 * store poster loader.
	 */
	int screenDensity;

	private int screenLayout ;
	private int screenWidth;
	private int screenHeight;
	
	private float density;
	/**
	 * Application object, handed to the image loaders and to each asset-details task.
	 */
	private AppGlobalVariables global;

	/**
	 * allRecommendations holds the recommendation list of the last bound type-3 item that has a
	 * current entry. allRecommendedAssets holds one cAsset per entryId 1 recommendation. It is
	 * filled only while empty, so it reflects the first such list seen. Both stay null until a
	 * recommendations cell is bound.
	 */
	private ArrayList<EpgEntry> allRecommendations = null;
	private ArrayList<cAsset> allRecommendedAssets = null;

	/**
	 * While true, getView skips poster and icon loads for types 0 and 1 and for asset entries of
	 * type 3, but text is still bound. Programme entries of type 3 load their images regardless.
	 */
	public Boolean flingMain = false;
	
	/**
	 * The context must be the Home activity, and its layout must hold an HListView with id
	 * lvMainContent. Otherwise the casts here fail.
	 */
	public MainContentAdapter(Context context, int textViewResourceId, ArrayList<cMainContent> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mHome = (Home) context;
		global = (AppGlobalVariables)mHome.getApplication();

		// Screen layout, density and size are captured once at construction.
		screenLayout = context.getResources().getConfiguration().screenLayout;
		screenDensity = context.getResources().getDisplayMetrics().densityDpi;

		screenHeight = AppState.getScreenHeight();
		density = AppState.getScaledDensity();
		screenWidth = AppState.getScreenWidth();

		// child widths follow the measured height of the list
		final HListView parent = (HListView)this.mHome.findViewById(R.id.lvMainContent);
		// The listener removes itself on its first call, so both child widths are fixed from the
		// first measured height of the list. Until that layout pass runs, childWidthLarge and
		// childWidthSmall stay 0, so the cells bound before then are bound again.
		parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
				parent.removeOnLayoutChangeListener(this);
				// b - t is the list's laid-out height in pixels. The field of the same name is set
				// from this local.
				int parentHeight = b - t;
				MainContentAdapter.this.parentHeight = parentHeight;
				MainContentAdapter.this.childWidthLarge = Math.round(parentHeight * CHILD_RATIO_LARGE);
				MainContentAdapter.this.childWidthSmall = Math.round(parentHeight * CHILD_RATIO_SMALL);
				notifyDataSetChanged();
			}
		});

		int nCround = 3;

		screenHeight = (screenWidth > screenHeight) ? screenWidth : screenHeight;
		if (screenHeight > 480)
			nCround = 4;

		if (((context.getResources().getConfiguration().screenLayout ) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			if (screenWidth < 1000) {
				nCround = 3;
			}
		}

		// font is used for most texts, and fontBold for channel names in recordings and for row
		// titles in my content.
		font = AppState.getPrimaryFont();
		fontBold = AppState.getSecondaryFont();

		int tvWidth = DisplayHelpers.mapTypeToHeight(screenLayout, mHome);
		int tb = DisplayHelpers.getHeaderHeight(screenLayout, mHome);
		tb = (int)(tb * density + 0.5);

		screenHeight -= tb;
		screenHeight -= tvWidth * 3;
		screenHeight /= nCround;
	}
	
	/**
	 * Returns the item's content type, or -1 for a null item. getView branches on this value both
	 * when building and when binding.
	 */
	@Override
	public int getItemViewType(int position) {

		int retVal = -1;

		cMainContent i = items.get(position);
		if (i != null) {
			retVal = i.getContentType();
		}
		return retVal;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new view on every call. convertView is used only for a type outside 0 to 4, so
		// each known type inflates its layout, collects its child views into a fresh holder and
		// applies fonts before the binding half runs.
		View v = null;
		
		LayoutInflater vi;
		vi = (LayoutInflater) this.mHome.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		MainContentCellHolder cellHolder = new MainContentCellHolder();

		// Video store cell at small width. The translated label set here is replaced by the item's
		// title in the binding step whenever the item is non-null.
		if (this.getItemViewType(position) == 1)
		{
			v = vi.inflate(R.layout.home_item_videostore, null);

			cellHolder.wrappedRowContentVideostore = (LinearLayout)v.findViewById(R.id.wrappedRowContentVideostore);
			LayoutParams wrappedRowContentVideostoreLayoutParams = new LinearLayout.LayoutParams(childWidthSmall, LayoutParams.MATCH_PARENT);
			cellHolder.wrappedRowContentVideostore.setLayoutParams(wrappedRowContentVideostoreLayoutParams);

			cellHolder.mainContentRow = (LinearLayout)v.findViewById(R.id.mainContentRow);

			cellHolder.imgIcon = (ImageView)v.findViewById(R.id.imgRowScreen);
			cellHolder.txtTitle = (TextView)v.findViewById(R.id.txtRowScreenTitle);
			cellHolder.txtTitle.setTypeface(font);
			cellHolder.txtTitle.setText(Localizer.translate("home.main.next_epg"));
			cellHolder.imgAssetPoster = (ImageView)v.findViewById(R.id.imgAssetPoster);
		}
		else if (this.getItemViewType(position) == 2)
		{
			// Recordings cell at small width. It holds a title, an empty-state frame and three
			// fixed rows named recorded, recording and to-be-recorded. These rows simply show the
			// first, second and third list entries, whatever their status.
			v = vi.inflate(R.layout.home_item_recordings, null);

			cellHolder.wrappedRowContent = (LinearLayout)v.findViewById(R.id.wrappedRowContent);
			LayoutParams wrappedRowContentLayoutParams = new LinearLayout.LayoutParams(childWidthSmall, LayoutParams.MATCH_PARENT);
			cellHolder.wrappedRowContent.setLayoutParams(wrappedRowContentLayoutParams);

			cellHolder.imgIcon = (ImageView)v.findViewById(R.id.imgRowMainContentRecordings);

			cellHolder.wrappedRecordings = (LinearLayout)v.findViewById(R.id.wrappedRecordings);
			cellHolder.txtTitle = (TextView)v.findViewById(R.id.txtRowMainContentRecordingsTitle);

			cellHolder.blockRecordings = (FrameLayout)v.findViewById(R.id.blockRecordings);
			cellHolder.txtNoRecordings = (TextView)v.findViewById(R.id.txtNoRecordings);

			//row recorded event
			cellHolder.blockRecorded = (LinearLayout)v.findViewById(R.id.blockRecorded);
			cellHolder.iconMainContentRecordingsRecorded = (ImageView)v.findViewById(R.id.iconMainContentRecordingsRecorded);
			cellHolder.txtRowMainContentTitleRecorded = (TextView)v.findViewById(R.id.txtRowMainContentTitleRecorded);
			cellHolder.txtRowMainContentDateRecorded = (TextView)v.findViewById(R.id.txtRowMainContentDateRecorded);
			cellHolder.txtRowMainContentChannelNameRecorded = (TextView)v.findViewById(R.id.txtRowMainContentChannelNameRecorded);

			//row recording event
			cellHolder.blockRecording = (LinearLayout)v.findViewById(R.id.blockRecording);
			cellHolder.iconMainContentRecordingsRecording = (ImageView)v.findViewById(R.id.iconMainContentRecordingsRecording);
			cellHolder.txtRowMainContentTitleRecording = (TextView)v.findViewById(R.id.txtRowMainContentTitleRecording);
			cellHolder.txtRowMainContentDateRecording = (TextView)v.findViewById(R.id.txtRowMainContentDateRecording);
			cellHolder.txtRowMainContentChannelNameRecording = (TextView)v.findViewById(R.id.txtRowMainContentChannelNameRecording);

			//row to be recorded event
			cellHolder.blockToBeRecorded = (LinearLayout)v.findViewById(R.id.blockToBeRecorded);
			cellHolder.iconMainContentRecordingsToBeRecorded = (ImageView)v.findViewById(R.id.iconMainContentRecordingsToBeRecorded);
			cellHolder.txtRowMainContentTitleToBeRecorded = (TextView)v.findViewById(R.id.txtRowMainContentTitleToBeRecorded);
			cellHolder.txtRowMainContentDateToBeRecorded = (TextView)v.findViewById(R.id.txtRowMainContentDateToBeRecorded);
			cellHolder.txtRowMainContentChannelNameToBeRecorded = (TextView)v.findViewById(R.id.txtRowMainContentChannelNameToBeRecorded);

			//font setups
			cellHolder.txtRowMainContentChannelNameRecorded.setTypeface(fontBold);
			cellHolder.txtRowMainContentChannelNameRecording.setTypeface(fontBold);
			cellHolder.txtTitle.setTypeface(font);
			cellHolder.txtNoRecordings.setTypeface(font);
			cellHolder.txtRowMainContentTitleRecorded.setTypeface(font);
			cellHolder.txtRowMainContentDateRecorded.setTypeface(font);
			cellHolder.txtRowMainContentTitleRecording.setTypeface(font);
			cellHolder.txtRowMainContentDateRecording.setTypeface(font);
			cellHolder.txtRowMainContentTitleToBeRecorded.setTypeface(font);
			cellHolder.txtRowMainContentDateToBeRecorded.setTypeface(font);
			cellHolder.txtRowMainContentChannelNameToBeRecorded.setTypeface(fontBold);
		}
		else if (this.getItemViewType(position) == 3)
		{
			// Recommendations cell at large width, built on a RelativeLayout with RelativeLayout
			// params. txtTitle and txtRowScreenTitleNeuroEngine are looked up by the same id and
			// so point to one view.
			v = vi.inflate(R.layout.home_item_recommended, null);
			//neuroengine recommendations
			cellHolder.wrappedRowContentNeuroEngine = (RelativeLayout)v.findViewById(R.id.wrappedRowContentNeuroEngine);
			RelativeLayout.LayoutParams wrappedRowContentNeuroEngineLayoutParams = new RelativeLayout.LayoutParams(childWidthLarge, LayoutParams.MATCH_PARENT);
			cellHolder.wrappedRowContentNeuroEngine.setLayoutParams(wrappedRowContentNeuroEngineLayoutParams);
			cellHolder.txtTitle = (TextView)v.findViewById(R.id.txtRowScreenTitleNeuroEngine);
			cellHolder.imgAssetPosterNeuroEngine = (ImageView)v.findViewById(R.id.imgAssetPosterNeuroEngine);
			cellHolder.txtTitleNeuroEngine = (TextView)v.findViewById(R.id.txtTitleNeuroEngine);
			cellHolder.txtTitleNeuroEngine.setTypeface(font);
			cellHolder.imgChannelIconNeuroEngine = (ImageView)v.findViewById(R.id.imgChannelIconNeuroEngine);
			cellHolder.imgPosterIconNeuroEngine = (ImageView)v.findViewById(R.id.imgPosterIconNeuroEngine);
			cellHolder.txtNeuroEngineTimeStartEnd = (TextView)v.findViewById(R.id.txtNeuroEngineTimeStartEnd);
			cellHolder.txtRowScreenTitleNeuroEngine = (TextView)v.findViewById(R.id.txtRowScreenTitleNeuroEngine);
			
			cellHolder.txtRowScreenTitleNeuroEngine.setTypeface(font);
			cellHolder.txtNeuroEngineTimeStartEnd.setTypeface(font);
		}
		else if (this.getItemViewType(position) == 4)
		{
			// My content cell at small width. It holds a title, a progress bar, an empty-state
			// text and three fixed rows, with bold row titles and regular dates and channel names.
			v = vi.inflate(R.layout.home_item_my_content, null);

			//my content
			cellHolder.wrappedRowContentMyContent = (LinearLayout)v.findViewById(R.id.wrappedRowContentMyContent);
			LayoutParams wrappedRowContentMyContentLayoutParams = new LinearLayout.LayoutParams(childWidthSmall, LayoutParams.MATCH_PARENT);
			cellHolder.wrappedRowContentMyContent.setLayoutParams(wrappedRowContentMyContentLayoutParams);
			cellHolder.txtRowMainContentTitleMyContent = (TextView)v.findViewById(R.id.txtRowMainContentTitleMyContent);
			cellHolder.txtRowMainContentMyContentTitle = (TextView)v.findViewById(R.id.txtRowMainContentMyContentTitle);
			cellHolder.txtRowMainContentMyContentTitle.setTypeface(font);

			// my content frame setups
			cellHolder.blockMyContentFrame = (FrameLayout)v.findViewById(R.id.blockMyContentFrame);
			cellHolder.txtNoMyContent = (TextView)v.findViewById(R.id.txtNoMyContent);

			//row my content event
			cellHolder.blockMyContent = (LinearLayout)v.findViewById(R.id.blockMyContent);
			cellHolder.wrappedMyContent = (LinearLayout)v.findViewById(R.id.wrappedMyContent);
			cellHolder.iconMainContentMyContent = (ImageView)v.findViewById(R.id.iconMainContentMyContent);
			cellHolder.progressBar = (ProgressBar)v.findViewById(R.id.activityIndicator);
			cellHolder.txtRowMainContentDateMyContent = (TextView)v.findViewById(R.id.txtRowMainContentDateMyContent);
			cellHolder.txtRowMainContentChannelNameMyContent = (TextView)v.findViewById(R.id.txtRowMainContentChannelNameMyContent);

			//second row my content
			cellHolder.blockMyContentSecondRow = (LinearLayout)v.findViewById(R.id.blockMyContentSecondRow);
			cellHolder.iconMainContentMyContentSecondRow = (ImageView)v.findViewById(R.id.iconMainContentMyContentSecondRow);
			cellHolder.txtRowMainContentTitleMyContentSecondRow = (TextView)v.findViewById(R.id.txtRowMainContentTitleMyContentSecondRow);
			cellHolder.txtRowMainContentDateMyContentSecondRow = (TextView)v.findViewById(R.id.txtRowMainContentDateMyContentSecondRow);
			cellHolder.txtRowMainContentChannelNameMyContentSecondRow = (TextView)v.findViewById(R.id.txtRowMainContentChannelNameMyContentSecondRow);

			//third row my content
			cellHolder.blockMyContentThirdRow = (LinearLayout)v.findViewById(R.id.blockMyContentThirdRow);
			cellHolder.iconMainContentMyContentThirdRow = (ImageView)v.findViewById(R.id.iconMainContentMyContentThirdRow);
			cellHolder.txtRowMainContentTitleThirdRow = (TextView)v.findViewById(R.id.txtRowMainContentTitleThirdRow);
			cellHolder.txtRowMainContentDateThirdRow = (TextView)v.findViewById(R.id.txtRowMainContentDateThirdRow);
			cellHolder.txtRowMainContentChannelNameMyContentThirdRow = (TextView)v.findViewById(R.id.txtRowMainContentChannelNameMyContentThirdRow);

			//font setups
			cellHolder.txtNoMyContent.setTypeface(font);
			cellHolder.txtRowMainContentTitleMyContent.setTypeface(fontBold);
			cellHolder.txtRowMainContentDateMyContent.setTypeface(font);
			cellHolder.txtRowMainContentChannelNameMyContent.setTypeface(font);
			cellHolder.txtRowMainContentTitleMyContentSecondRow.setTypeface(fontBold);
			cellHolder.txtRowMainContentDateMyContentSecondRow.setTypeface(font);
			cellHolder.txtRowMainContentChannelNameMyContentSecondRow.setTypeface(font);
			cellHolder.txtRowMainContentTitleThirdRow.setTypeface(fontBold);
			cellHolder.txtRowMainContentDateThirdRow.setTypeface(font);
			cellHolder.txtRowMainContentChannelNameMyContentThirdRow.setTypeface(font);
		}
		else if (this.getItemViewType(position) == 0)
		{
			// Next-programme cell at large width, with a poster, channel icon, title and time
			// line.
			v = vi.inflate(R.layout.home_item_epgnext, null);

			cellHolder.wrappedRowContentEpgNext = (RelativeLayout)v.findViewById(R.id.wrappedRowContentEpgNext);
			LayoutParams wrappedRowContentEpgNextLayoutParams = new LinearLayout.LayoutParams(childWidthLarge, LayoutParams.MATCH_PARENT);
			cellHolder.wrappedRowContentEpgNext.setLayoutParams(wrappedRowContentEpgNextLayoutParams);
			cellHolder.txtTitle = (TextView)v.findViewById(R.id.txtRowScreenTitleEpg);
			cellHolder.imgAssetPosterEpgNext = (ImageView)v.findViewById(R.id.imgAssetPosterEpgNext);
			cellHolder.imgChannelIconEpgNext = (ImageView)v.findViewById(R.id.imgChannelIconEpgNext);
			cellHolder.txtRowScreenAssetTitleEpgNext = (TextView)v.findViewById(R.id.txtRowScreenAssetTitleEpgNext);
			cellHolder.txtRowScreenAssetTitleEpgNext.setTypeface(font);
			cellHolder.txtEpgTimeStartEndNextEpg = (TextView)v.findViewById(R.id.txtEpgTimeStartEndNextEpg);
			cellHolder.txtEpgTimeStartEndNextEpg.setTypeface(font);
		}
		else
		{
			// Any other type, including -1 for a null item, gets no layout of its own. The view
			// passed in is returned with an empty holder as its tag, and no binding branch below
			// matches it.
			v = convertView;
		}

		if (cellHolder.txtTitle != null)
			cellHolder.txtTitle.setTypeface(font);

		v.setTag(cellHolder);
		cMainContent singleMainContent = items.get(position);

		if (singleMainContent != null)
		{
			if (cellHolder.txtTitle != null)
			{
				cellHolder.txtTitle.setText(singleMainContent.getTitle());
			}

			// Only the poster depends on the item here, since the title was already set above. The
			// poster loads only when a recommended SVOD asset exists and no fling is in progress.
			if (this.getItemViewType(position) == 1) // VIDEOSTORE
			{
				if (singleMainContent.getCurrentAssetRecommendedSvod() != null)
				{
					if (flingMain==false)
						DisplayHelpers.loadAssetPoster(singleMainContent.getCurrentAssetRecommendedSvod(), cellHolder.imgAssetPoster, R.drawable.ticket, screenLayout, screenDensity);
				}
			}
			else if (this.getItemViewType(position) == 2) // RECORDINGS
			{
				// For a non-empty list, the empty-state text is cleared and the rows block is
				// shown. Rows beyond the list size are hidden, so two items hide only the third
				// row. Items past the third are looped over but never shown, because only indices
				// 0 to 2 bind a row.
				if (singleMainContent.getMyRecordingsItems() != null && singleMainContent.getMyRecordingsItems().size() > 0)
				{
					cellHolder.txtNoRecordings.setText("");
					cellHolder.wrappedRecordings.setVisibility(View.VISIBLE);

					// special cases
					if (singleMainContent.getMyRecordingsItems().size() == 1)
					{
						cellHolder.blockRecording.setVisibility(View.INVISIBLE);
						cellHolder.blockToBeRecorded.setVisibility(View.INVISIBLE);
					}
					else if (singleMainContent.getMyRecordingsItems().size() == 2)
					{
						cellHolder.blockToBeRecorded.setVisibility(View.INVISIBLE);
					}

					// generic cases, 3 rows - at least one
					for (int i = 0; i < singleMainContent.getMyRecordingsItems().size(); i++)
					{
						// Start time formatted as day and month with a trailing dot, a comma, then
						// 24-hour hours and minutes.
						String dateTextList = DisplayHelpers.formatDate(singleMainContent.getMyRecordingsItems().get(i).getTimeStart(), "dd.MM., HH:mm");

						// The channel name goes to the Title view and the title to the
						// ChannelName view.
						String channelName = singleMainContent.getMyRecordingsItems().get(i).getChannelName();
						String title = singleMainContent.getMyRecordingsItems().get(i).getTitle();

						//first row
						if (i == 0)
						{
							// Status is judged against the account's shifted time. An item that
							// ended before now gets the done icon. One that started before now and
							// ends after it gets the ongoing icon, and one that starts after now
							// gets the scheduled icon. For example, a programme from 20:00 to
							// 21:00 at 20:30 is ongoing. If start or end equals now exactly, no
							// branch matches and the icon keeps its layout background.
							Date actualTime = AccountStatus.getInstance().getShiftedTime();

							cellHolder.txtRowMainContentDateRecorded.setText(dateTextList);
							cellHolder.txtRowMainContentTitleRecorded.setText(channelName);
							cellHolder.txtRowMainContentChannelNameRecorded.setText(title);

							//program is done
							if (singleMainContent.getMyRecordingsItems().get(i).getTimeEnd().before(actualTime))
							{
								cellHolder.iconMainContentRecordingsRecorded.setBackgroundResource(R.drawable.icon_rec_done);
							}
							//program is ongoing
							else if (singleMainContent.getMyRecordingsItems().get(i).getTimeEnd().after(actualTime) 
									&& singleMainContent.getMyRecordingsItems().get(i).getTimeStart().before(actualTime))
							{
								cellHolder.iconMainContentRecordingsRecorded.setBackgroundResource(R.drawable.icon_rec_ongoing);
							}
							//program is scheduled
							else if (singleMainContent.getMyRecordingsItems().get(i).getTimeStart().after(actualTime))
							{
								cellHolder.iconMainContentRecordingsRecorded.setBackgroundResource(R.drawable.icon_rec_schedule);
							}
							cellHolder.blockRecorded.setVisibility(View.VISIBLE);
						}

						// 2. row 
						if (i == 1)
						{
							// The second item gets the same status rule and binding as the first,
							// in the second row's views.
							Date actualTime = AccountStatus.getInstance().getShiftedTime();

							cellHolder.txtRowMainContentDateRecording.setText(dateTextList);
							cellHolder.txtRowMainContentTitleRecording.setText(channelName);
							cellHolder.txtRowMainContentChannelNameRecording.setText(title);

							//program is done
							if (singleMainContent.getMyRecordingsItems().get(i).getTimeEnd().before(actualTime))
							{
								cellHolder.iconMainContentRecordingsRecording.setBackgroundResource(R.drawable.icon_rec_done);
							}
							//program is ongoing
							else if (singleMainContent.getMyRecordingsItems().get(i).getTimeEnd().after(actualTime) 
									&& singleMainContent.getMyRecordingsItems().get(i).getTimeStart().before(actualTime))
							{
								cellHolder.iconMainContentRecordingsRecording.setBackgroundResource(R.drawable.icon_rec_ongoing);
							}
							//program is scheduled
							else if (singleMainContent.getMyRecordingsItems().get(i).getTimeStart().after(actualTime))
							{
								cellHolder.iconMainContentRecordingsRecording.setBackgroundResource(R.drawable.icon_rec_schedule);
							}
							cellHolder.blockRecording.setVisibility(View.VISIBLE);
						}

						// 3. row
						if (i == 2)
						{
							// The third item gets the same status rule and binding, in the third
							// row's views.
							Date actualTime = AccountStatus.getInstance().getShiftedTime();

							cellHolder.txtRowMainContentDateToBeRecorded.setText(dateTextList);
							cellHolder.txtRowMainContentTitleToBeRecorded.setText(channelName);
							cellHolder.txtRowMainContentChannelNameToBeRecorded.setText(title);

							//program is done
							if (singleMainContent.getMyRecordingsItems().get(i).getTimeEnd().before(actualTime))
							{
								cellHolder.iconMainContentRecordingsToBeRecorded.setBackgroundResource(R.drawable.icon_rec_done);
							}
							//program is ongoing
							else if (singleMainContent.getMyRecordingsItems().get(i).getTimeEnd().after(actualTime) 
									&& singleMainContent.getMyRecordingsItems().get(i).getTimeStart().before(actualTime))
							{
								cellHolder.iconMainContentRecordingsToBeRecorded.setBackgroundResource(R.drawable.icon_rec_ongoing);
							}
							//program is scheduled
							else if (singleMainContent.getMyRecordingsItems().get(i).getTimeStart().after(actualTime))
							{
								cellHolder.iconMainContentRecordingsToBeRecorded.setBackgroundResource(R.drawable.icon_rec_schedule);
							}
							cellHolder.blockToBeRecorded.setVisibility(View.VISIBLE);
						}
					}

				}
				else
				{
					// A null list fails both checks and leaves the layout defaults in place. Only
					// an empty list shows the translated message and hides the rows.
					if (singleMainContent.getMyRecordingsItems() != null && singleMainContent.getMyRecordingsItems().size() == 0)
					{
						cellHolder.txtNoRecordings.setText(Localizer.translate("home.main.info.no_my_recordings"));
						cellHolder.wrappedRecordings.setVisibility(View.INVISIBLE);
					}
				}
			}
			else if (this.getItemViewType(position) == 3) // NEURO ENGINE RECOMMENDATIONS
			{
				// Binds only when the item has a current entry. The item's recommendation list is
				// stored adapter-wide, and the placeholder asset list is seeded from it before the
				// reference-ID lookups below.
				if (singleMainContent.getCurrentNeuroEngineRecommendationsItemData() != null)
				{
					this.allRecommendations = singleMainContent.getMyRecommendations();

					if (this.allRecommendations != null)
						prepareRecommendedAssetList();

					EpgEntry epg = singleMainContent.getCurrentNeuroEngineRecommendationsItemData();
					// This cell reads the EpgEntry fields as follows: description is the poster
					// thumbnail, imageUrl the shown title, title the channel icon URL, genre the
					// asset reference ID, and externalId the id handed to the fallback image
					// loader.
					String thumb = epg.description;

					cellHolder.txtTitleNeuroEngine.setText(epg.imageUrl.toUpperCase(Locale.getDefault()));

					// 0: programme from the EPG
					if (epg.entryId == 0)
					{
						// If start or end is missing, the time line is empty. Otherwise it reads
						// weekday, the date as dd.MM.yyyy. with its trailing dot, a slash, then
						// start and end times joined by a dash.
						if (epg.startTime == null || epg.endTime == null)
						{
							cellHolder.txtNeuroEngineTimeStartEnd.setText("");
						}
						else
						{
							String dayOfWeek = DisplayHelpers.getLocalizedWeekday(epg.startTime);
							String dateText = DisplayHelpers.formatDate(epg.startTime, "dd.MM.yyyy.");

							String timeStartText = DisplayHelpers.formatTime(epg.startTime);
							String timeEndText = DisplayHelpers.formatTime(epg.endTime);
							cellHolder.txtNeuroEngineTimeStartEnd.setText(dayOfWeek + " " + dateText + " / " + timeStartText + " - " + timeEndText);
						}

						// Programme entries show the channel icon and hide the small poster icon.
						// The poster goes through the fallback loader sized to the large cell
						// width and the list height.
						cellHolder.imgPosterIconNeuroEngine.setVisibility(View.INVISIBLE);
						cellHolder.imgChannelIconNeuroEngine.setVisibility(View.VISIBLE);
						DisplayHelpers.loadImageWithFallback(this.global, singleMainContent.getCurrentNeuroEngineRecommendationsItemData().externalId, thumb, 
								cellHolder.imgAssetPosterNeuroEngine, this.childWidthLarge, this.parentHeight);
						Ion.with(cellHolder.imgChannelIconNeuroEngine).load(epg.title);
					}
					// 1: asset
					else if (epg.entryId == 1)
					{
						// Asset entries hide both icons, and the time line lists the asset's
						// package names joined by " / ", so packages A and B give "A / B". No
						// match, no package names or any failure in the lookup gives an empty
						// line.
						cellHolder.imgChannelIconNeuroEngine.setVisibility(View.INVISIBLE);
						cellHolder.imgPosterIconNeuroEngine.setVisibility(View.INVISIBLE);
						ArrayList<String> assetPckgs = this.getAssetPackages(epg.genre);

						String fullPackageText = "";
						for (String assetsPckg : assetPckgs)
						{
							if (fullPackageText.length() != 0)
								fullPackageText += " / ";

							fullPackageText += assetsPckg;
						}

						cellHolder.txtNeuroEngineTimeStartEnd.setText(fullPackageText);

						if (flingMain == false)
						{
							// TODO: RECOMMENDED_POSTER
							if (!AppState.getInstance().isRatingAllowed(this.getAssetContentRating(epg.genre)))
								cellHolder.imgAssetPosterNeuroEngine.setImageResource(R.drawable.epg_thumb_default);
							else
							{
								String thumbLandscapeNeuro = thumb;
								// When thumb is empty, the landscape poster of the matching
								// recommended asset is used. This may be "" if its details are not
								// loaded yet.
								if (!StringUtils.isNotEmpty(thumb))
									thumbLandscapeNeuro = this.getAssetPosterLandscape(epg.genre);

								// The chosen image is turned into a transcoded URL sized to the
								// large cell width and the list height. Ion then loads it, showing
								// the default thumbnail until it arrives.
								String finalThumbLandscapeNeuro = DisplayHelpers.buildTranscodedImageUrl(this.global, thumbLandscapeNeuro, this.childWidthLarge, this.parentHeight);

								Builders.IV.F<?> newPoster = Ion.with(cellHolder.imgAssetPosterNeuroEngine);
								newPoster.placeholder(R.drawable.epg_thumb_default);
								newPoster.load(finalThumbLandscapeNeuro);
							}
						}
					}
				}
			}
			else if (this.getItemViewType(position) == 4) // MY CONTENT (NPVR)
			{
				// The progress bar is hidden on every bind, whatever the data.
				cellHolder.txtRowMainContentMyContentTitle.setText(singleMainContent.getTitle());
				cellHolder.progressBar.setVisibility(View.INVISIBLE);

				if (singleMainContent.getMyContentData() != null && singleMainContent.getMyContentData().size() > 0)
				{
					cellHolder.txtNoMyContent.setVisibility(View.INVISIBLE);
					cellHolder.wrappedMyContent.setVisibility(View.VISIBLE);

					// Same row pattern as recordings: rows beyond the list size are hidden and
					// only the first three items are shown. The size checks sit inside the loop
					// but give the same result on every pass.
					for (int i = 0; i < singleMainContent.getMyContentData().size(); i++)
					{
						// special cases
						if (singleMainContent.getMyContentData().size() == 1)
						{
							cellHolder.blockMyContentSecondRow.setVisibility(View.INVISIBLE);
							cellHolder.blockMyContentThirdRow.setVisibility(View.INVISIBLE);
						}
						else if (singleMainContent.getMyContentData().size() == 2)
						{
							cellHolder.blockMyContentThirdRow.setVisibility(View.INVISIBLE);
						}

						// FIRST ROW
						if (i == 0)
						{
							cellHolder.iconMainContentMyContent.setImageDrawable(singleMainContent.getMyContentData().get(i).icon);
							cellHolder.iconMainContentMyContent.setVisibility(View.VISIBLE);
							cellHolder.txtRowMainContentTitleMyContent.setText(singleMainContent.getMyContentData().get(i).title);

							// Kind 1 items show only icon and title, with date and channel removed
							// from the layout. Other kinds cap the title at one line and show time
							// text and channel name.
							if (1 == singleMainContent.getMyContentData().get(i).kind)
							{
								cellHolder.txtRowMainContentDateMyContent.setVisibility(View.GONE);
								cellHolder.txtRowMainContentChannelNameMyContent.setVisibility(View.GONE);
							}
							else
							{
								cellHolder.txtRowMainContentTitleMyContent.setMaxLines(1);
								cellHolder.txtRowMainContentDateMyContent.setVisibility(View.VISIBLE);
								cellHolder.txtRowMainContentDateMyContent.setText(singleMainContent.getMyContentData().get(i).timeText);

								cellHolder.txtRowMainContentChannelNameMyContent.setVisibility(View.VISIBLE);
								cellHolder.txtRowMainContentChannelNameMyContent.setText(singleMainContent.getMyContentData().get(i).channelName);
							}
							cellHolder.blockMyContent.setVisibility(View.VISIBLE);
						}

						// SECOND ROW
						if (i == 1)
						{
							cellHolder.iconMainContentMyContentSecondRow.setImageDrawable(singleMainContent.getMyContentData().get(i).icon);
							cellHolder.iconMainContentMyContentSecondRow.setVisibility(View.VISIBLE);
							cellHolder.txtRowMainContentTitleMyContentSecondRow.setText(singleMainContent.getMyContentData().get(i).title);

							if (1 == singleMainContent.getMyContentData().get(i).kind)
							{
								cellHolder.txtRowMainContentDateMyContentSecondRow.setVisibility(View.GONE);
								cellHolder.txtRowMainContentChannelNameMyContentSecondRow.setVisibility(View.GONE);
							}
							else
							{
								cellHolder.txtRowMainContentTitleMyContentSecondRow.setMaxLines(1);
								cellHolder.txtRowMainContentDateMyContentSecondRow.setVisibility(View.VISIBLE);
								cellHolder.txtRowMainContentDateMyContentSecondRow.setText(singleMainContent.getMyContentData().get(i).timeText);

								cellHolder.txtRowMainContentChannelNameMyContentSecondRow.setVisibility(View.VISIBLE);
								cellHolder.txtRowMainContentChannelNameMyContentSecondRow.setText(singleMainContent.getMyContentData().get(i).channelName);
							}
							cellHolder.blockMyContentSecondRow.setVisibility(View.VISIBLE);
						}

						// THIRD ROW
						if (i == 2)
						{
							cellHolder.iconMainContentMyContentThirdRow.setImageDrawable(singleMainContent.getMyContentData().get(i).icon);
							cellHolder.iconMainContentMyContentThirdRow.setVisibility(View.VISIBLE);
							cellHolder.txtRowMainContentTitleThirdRow.setText(singleMainContent.getMyContentData().get(i).title);

							if (1 == singleMainContent.getMyContentData().get(i).kind)
							{
								cellHolder.txtRowMainContentDateThirdRow.setVisibility(View.GONE);
								cellHolder.txtRowMainContentChannelNameMyContentThirdRow.setVisibility(View.GONE);
							}
							else
							{
								cellHolder.txtRowMainContentTitleThirdRow.setMaxLines(1);
								cellHolder.txtRowMainContentDateThirdRow.setVisibility(View.VISIBLE);
								cellHolder.txtRowMainContentDateThirdRow.setText(singleMainContent.getMyContentData().get(i).timeText);

								cellHolder.txtRowMainContentChannelNameMyContentThirdRow.setVisibility(View.VISIBLE);
								cellHolder.txtRowMainContentChannelNameMyContentThirdRow.setText(singleMainContent.getMyContentData().get(i).channelName);
							}
							cellHolder.blockMyContentThirdRow.setVisibility(View.VISIBLE);
						}
					}
				}
				else
				{
					// Null and empty data both show the translated no-content message and hide the
					// rows.
					cellHolder.txtNoMyContent.setText(Localizer.translate("home.main.info.no_my_content"));
					cellHolder.txtNoMyContent.setVisibility(View.VISIBLE);
					cellHolder.wrappedMyContent.setVisibility(View.INVISIBLE);
				}
			}
			else if (this.getItemViewType(position) == 0)
			{
				// Without a next programme, the cell keeps its layout defaults. Poster and channel
				// icon load only when flingMain is false, while title and time line are always
				// set.
				if (singleMainContent.getNextEpg() != null)
				{
					if(flingMain == false)
					{
						String channelIconUrl = "";
										
						if (singleMainContent.getNextEpg().getChannelIcon() != null)
						{
							channelIconUrl = singleMainContent.getNextEpg().getChannelIcon();
						}

						DisplayHelpers.loadEmissionImage(this.global, singleMainContent.getNextEpg(), cellHolder.imgAssetPosterEpgNext, this.childWidthLarge, this.parentHeight);
						Ion.with(cellHolder.imgChannelIconEpgNext).load(channelIconUrl);
					}
					// The title is upper-cased with the default locale, and the time line follows
					// the same format as the programme entries of type 3.
					cellHolder.txtRowScreenAssetTitleEpgNext.setText(singleMainContent.getNextEpg().getTitle().toUpperCase(Locale.getDefault()));

					String nextDayText = DisplayHelpers.getLocalizedWeekday(singleMainContent.getNextEpg().getTimeStart());
					String dateText = DisplayHelpers.formatDate(singleMainContent.getNextEpg().getTimeStart(), "dd.MM.yyyy.");

					String timeStartText = DisplayHelpers.formatTime(singleMainContent.getNextEpg().getTimeStart());
					String timeEndText = DisplayHelpers.formatTime(singleMainContent.getNextEpg().getTimeEnd());

					cellHolder.txtEpgTimeStartEndNextEpg.setText(nextDayText + " " + dateText + " / " + timeStartText + " - " + timeEndText);
				}
			}
		}

		return v;
	}

	/**
	 * Linear search for the first asset with this reference ID and a non-empty landscape poster,
	 * returning an empty string when none matches. It expects allRecommendedAssets to exist, which
	 * holds once prepareRecommendedAssetList has run.
	 */
	private String getAssetPosterLandscape(String assetReferenceID)
	{
		String retVal = "";
		
		String debugText = "getAssetPosterLandscape: " + assetReferenceID;
		
		for (int i = 0; i < this.allRecommendedAssets.size(); i++)
		{
			cAsset singleAsset = this.allRecommendedAssets.get(i);
			if (singleAsset.getReferenceID().equals(assetReferenceID) 
					&& !singleAsset.getPosterLandscape().equals(""))
			{
				retVal = singleAsset.getPosterLandscape();
				break;
			}
		}

		return retVal;
	}

	/**
	 * Returns the package names of the first asset whose reference ID matches, and stops at that
	 * match even if its names are empty. No match, empty names or any exception during the search,
	 * such as an asset list not yet built, gives a new empty list.
	 */
	private ArrayList<String> getAssetPackages(String assetReferenceID)
	{
		String debugText = "getAssetPackages: " + assetReferenceID;

		try
		{
			for (int i = 0; i < this.allRecommendedAssets.size(); i++)
			{
				cAsset singleAsset = this.allRecommendedAssets.get(i);
				if (singleAsset.getReferenceID().equals(assetReferenceID))
				{
					if (!singleAsset.getAssetPackageNames().isEmpty())
						return singleAsset.getAssetPackageNames();
					else
						break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return new ArrayList<String>();
	}

	/**
	 * Content rating of the first asset with this reference ID. A null asset list or no match
	 * returns an empty string. The first match is returned even while it is still a placeholder.
	 */
	private String getAssetContentRating(String assetReferenceID)
	{
		if (this.allRecommendedAssets != null)
		{
			for (int i = 0; i < this.allRecommendedAssets.size(); i++)
			{
				cAsset singleAsset = this.allRecommendedAssets.get(i);
				if (singleAsset.getReferenceID().equals(assetReferenceID))
				{
					return singleAsset.getContentRating();
				}
			}
		}

		return "";
	}

	/**
	 * Reads a static int field named variableName from class c by reflection. Any exception, such
	 * as a missing field or a non-int type, is printed and -1 is returned. For a static field,
	 * Field.getInt ignores its object argument, so passing the Field itself still reads the
	 * class's value.
	 */
	public static int getResId(String variableName, Context context, Class<?> c) {

		try {
			Field idField = c.getDeclaredField(variableName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Each entryId 1 recommendation gets a placeholder cAsset that carries only its reference ID.
	 * This placeholder is swapped for the full asset when GetAssetResultOK arrives. Until then,
	 * lookups see a placeholder without details.
	 */
	private void prepareRecommendedAssetList()
	{
		// Seeded only while empty, so later calls with a new recommendation list neither add
		// entries nor start new lookups. Each lookup gets global, this adapter as callback, the
		// reference ID and tag 0. It runs on AsyncTask's shared thread pool, so results may arrive
		// in any order.
		if (allRecommendedAssets == null)
			this.allRecommendedAssets = new ArrayList<cAsset>();

		if (this.allRecommendedAssets.isEmpty())
		{
			for (int i = 0; i < this.allRecommendations.size(); i++)
			{
				if (this.allRecommendations.get(i).entryId == 1)
				{
					cAsset a = new cAsset();
					a.setReferenceID(this.allRecommendations.get(i).genre);
					this.allRecommendedAssets.add(a);

					// start async task
					AssetGetAssetDetails assetDetails = new AssetGetAssetDetails();

					assetDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, global, this, a.getReferenceID(), 0);
				}
			}
		}
	}

	/**
	 * Counts this.items, so a list passed to setItems is what the list view counts.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public cMainContent getItem(int position) {
		return items.get(position);
	}

	/**
	 * Only this.items is replaced, and it is what getCount, getItem and getView read.
	 * notifyDataSetChanged then rebinds every visible cell from the new list.
	 */
	public void setItems(ArrayList<cMainContent> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void GetAssetResultOK(cAsset asset, int tag)
	{
		// Every entry with a matching reference ID is replaced, so duplicate IDs all receive the
		// same asset. A result with no match is ignored. Cells already on screen are bound again.
		for (int i = 0; i < this.allRecommendedAssets.size(); i++)
		{
			if (this.allRecommendedAssets.get(i).getReferenceID().equals(asset.getReferenceID()))
			{
				this.allRecommendedAssets.set(i, asset);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Lookup errors and empty results are ignored. The placeholder stays in the list, and lookups
	 * by its reference ID keep finding an asset without details.
	 */
	@Override
	public void showAssetError(int tag) {

	}

	@Override
	public void showAssetNoResults(int tag) {

	}
}
