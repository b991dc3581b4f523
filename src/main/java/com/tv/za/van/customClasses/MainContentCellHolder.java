/*
 * Holds direct references to the widgets of one main-content row, so that a caller can fill them
 * without repeated view lookups. The class has only public fields and no methods, and every field
 * starts as null and stays null until a caller assigns it. The fields fall into blocks: a generic
 * asset row with labels and values, a recordings area split into recorded, recording and
 * to-be-recorded entries, a three-row my-content area, a current and a next EPG entry, a
 * video-store wrapper, and a block with its own poster, title, time and channel icon.
 */
package com.tv.za.van.customClasses;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The fields are public and mutable, so any code holding an instance may replace a reference, and
 * nothing here ties a field to a particular layout id.
 */
public class MainContentCellHolder {

	public ImageView imgIcon						= null;
	public TextView txtTitle						= null;
	public TextView txtRowScreenAssetTitle			= null;
	public TextView txtRowScreenAssetTitleOriginal	= null;
	public TextView txtGenre						= null;
	public TextView txtDuration						= null;
	public TextView txtDurationValue				= null;
	public TextView txtProductionYear				= null;
	public TextView txtProductionYearValue			= null;
	public TextView txtGenreValue					= null;
	public TextView txtDirector						= null;
	public TextView txtDirectorValue				= null;
	public TextView txtActors						= null;
	public TextView txtActorsValue					= null;
	
	/**
	 * Container for the whole recordings area. It is a FrameLayout, while each of the three status
	 * entries below is a LinearLayout with its own icon, title, date and channel-name text.
	 */
	public FrameLayout blockRecordings				= null;
	public TextView txtNoRecordings					= null;
	
	// Recorded
	public LinearLayout blockRecorded						= null;
	public ImageView iconMainContentRecordingsRecorded		= null;
	public TextView txtRowMainContentTitleRecorded			= null;
	public TextView txtRowMainContentDateRecorded			= null;
	public TextView txtRowMainContentChannelNameRecorded	= null;
	
	// Recording
	public LinearLayout blockRecording						= null;
	public ImageView iconMainContentRecordingsRecording		= null;
	public TextView txtRowMainContentTitleRecording			= null;
	public TextView txtRowMainContentDateRecording			= null;
	public TextView txtRowMainContentChannelNameRecording	= null;
	
	// To be recorded
	public LinearLayout blockToBeRecorded						= null;
	public ImageView iconMainContentRecordingsToBeRecorded		= null;
	public TextView txtRowMainContentTitleToBeRecorded			= null;
	public TextView txtRowMainContentDateToBeRecorded			= null;
	public TextView txtRowMainContentChannelNameToBeRecorded	= null;
	
	public LinearLayout mainContentRow = null;
	public LinearLayout wrappedRowContent = null;
	public LinearLayout wrappedRowContentVideostore = null;
	public LinearLayout wrappedRowContentEpg = null;
	public LinearLayout wrappedRowContentMyContent = null;
	public TextView txtEpgTimeStartEnd = null;
	public RelativeLayout rlWrappedEpgTime = null;
	public ImageView imgChannelIcon = null;
	public TextView txtDescription = null;
	public TextView txtMore = null;
	
	/**
	 * The my-content fields come in three parallel rows. The first row's title, date, channel and
	 * icon have no row suffix, and the second and third rows use SecondRow and ThirdRow names. The
	 * second and third rows also have their own LinearLayout block fields.
	 */
	public TextView txtRowMainContentTitleMyContent = null;
	public TextView txtRowMainContentMyContentTitle = null;
	public TextView txtNoMyContent = null;
	public TextView txtRowMainContentDateMyContent = null;
	public TextView txtRowMainContentChannelNameMyContent = null;
	public TextView txtRowMainContentTitleMyContentSecondRow = null;
	public TextView txtRowMainContentDateMyContentSecondRow = null;
	public TextView txtRowMainContentChannelNameMyContentSecondRow = null;
	public LinearLayout blockMyContentThirdRow = null;
	public TextView txtRowMainContentTitleThirdRow = null;
	public TextView txtRowMainContentDateThirdRow = null;
	public TextView txtRowMainContentChannelNameMyContentThirdRow = null;
	public LinearLayout blockMyContentSecondRow = null;
	
	public ImageView iconMainContentMyContent = null;
	public ImageView iconMainContentMyContentSecondRow = null;
	public FrameLayout blockMyContentFrame = null;
	public LinearLayout blockMyContent = null;
	public ImageView iconMainContentMyContentThirdRow = null;
	public ProgressBar progressBar = null;

	public ImageView imgAssetPosterEpg = null;
	
	/**
	 * The fields ending in EpgNext or NextEpg mirror the current EPG entry's poster, title,
	 * description, more text, time and channel icon for a following entry. Their wrapper is a
	 * RelativeLayout, unlike the LinearLayout wrappedRowContentEpg.
	 */
	public ImageView imgAssetPosterEpgNext = null;
	public TextView txtRowScreenAssetTitleEpgNext = null;
	public TextView txtDescriptionEpgNext = null;
	public TextView txtMoreNextEpg = null;
	public TextView txtEpgTimeStartEndNextEpg = null;
	public ImageView imgChannelIconEpgNext = null;
	public RelativeLayout wrappedRowContentEpgNext = null;
	
	public ImageView imgAssetPoster = null;

	public LinearLayout wrappedRecordings = null;
	
	public LinearLayout wrappedMyContent = null;
	
	/**
	 * The last block groups its own wrapper, poster, title, time, channel icon and poster icon,
	 * plus a LinearLayout around its channel icon.
	 */
	public RelativeLayout wrappedRowContentNeuroEngine 	= null;
	public ImageView 	imgAssetPosterNeuroEngine 		= null;
	public TextView 	txtTitleNeuroEngine 			= null;
	
	public ImageView 	imgAssetRecommendedNeuroEngine 	= null;
	public TextView 	txtNeuroEngineTimeStartEnd 		= null;
	public ImageView 	imgChannelIconNeuroEngine 		= null;
	public ImageView 	imgPosterIconNeuroEngine 		= null;
	public TextView 	txtRowScreenTitleNeuroEngine 	= null;
	public LinearLayout wrappedNeuroEngineChannelIconNeuroEngine 	= null;
}
