/*
 * Supplies the rows of the live TV channel list, one per cChannel, and wires each row back to
 * LiveTvFragment. getView builds a row once, caches its child views in a ChannelCellHolder tag,
 * and on every bind fills it with the channel's number, name, current programme title and times, a
 * progress bar, PPV or NPVR icons, a programme image and a logo. When AppState's content flag is
 * 19 it also lays a strip of focusable selector views over the row whose clicks and key presses
 * call back into the fragment. The shared selectorOnKeyListener turns D-pad up and down into list
 * scrolling and OK presses into onSelectorAction calls. The image size fields and the cached
 * ListView are set on first use and then shared by every later row.
 */
package com.tv.za.van.customClasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.AppState;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import com.koushikdutta.async.future.FutureCallback;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.vip.AppGlobalVariables;
import com.tv.za.van.vip.LiveTvFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter over the channel list that draws each channel's current programme and, in the selector
 * mode, routes row actions to LiveTvFragment.
 */
public class LiveTVChannelCellAdapter extends ArrayAdapter<cChannel> {
    private LiveTvFragment mLiveTVfragment;
    /**
     * Holds the same list object given to super, so getView reads the channels the ArrayAdapter
     * itself manages.
     */
    private ArrayList<cChannel> items;
    private AppGlobalVariables mGlobal;
    /**
     * Looked up on the first key event from the fragment's view and kept for all later ones.
     */
    private ListView tvChannelList;
    /**
     * True unless the current profile allows adult content; it decides whether adult channels show
     * the default thumbnail instead of their image.
     */
    private Boolean mHideAdultContent;
    /**
     * Row resource id handed to DisplayHelpers.getViewById whenever a new row is needed.
     */
    private int mXmlResourceId = -1;

    /**
     * Programme image size, read from the first row that loads a programme image and reused for
     * every later load.
     */
    private int programImageWidth =0,programImageHeight = 0;
    /**
     * Public flag set from outside; while true, rows clear the programme image instead of loading
     * one.
     */
    public Boolean isFling = false;


    /**
     * Keeps the fragment for callbacks and the application context cast to AppGlobalVariables,
     * which is used to resolve view ids stored as integer resources.
     */
    public LiveTVChannelCellAdapter(Context context, int textViewResourceId, ArrayList<cChannel> objects,LiveTvFragment liveTvFragment) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.mXmlResourceId = textViewResourceId;
        mGlobal = (AppGlobalVariables) context.getApplicationContext();
        mLiveTVfragment = liveTvFragment;
        mHideAdultContent = true;
        // If the profile lookup throws for any reason, adult content stays hidden, which is the
        // default set just above.
        try {
            if (AppState.getInstance().getCurrentProfile().isAdultContentRating())
                mHideAdultContent = false;
        } catch (Exception e) {}
    }

    /**
     * Unboxes the Boolean, so a null value throws a NullPointerException here.
     */
    private int convertBooleanToInt(Boolean b) {
        return b ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View v;
        final ChannelCellHolder holder;

        if (convertView == null) {

            // Child views are found through ids kept as integer resources, resolved by
            // mGlobal.getIntegerResource; only the two progress images use plain R.id values.
            v = DisplayHelpers.getViewById(mXmlResourceId);

            holder = new ChannelCellHolder();
            holder.txtChannelName = (TextView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellTxtChannelNameId));
            holder.txtChannelName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            holder.txtEmissionTitle = (TextView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellProgramTitleId));
            holder.txtEmissionTitle.setGravity(Gravity.LEFT);
            holder.imgCurrentProgram = (ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellImageBackgroundId));
            holder.imgNpvrEnabled = (ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellImgNpvrId));
            holder.imgNpvrEnabledRedDot = (ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellImgNpvrRedDotId));
            holder.imgProgressIndicatorLeft  = (ImageView) v.findViewById(R.id.progressIndicatorBaseId);
            holder.imgProgressIndicatorPassed = (ImageView) v.findViewById(R.id.progressIndicatorFillId);
            holder.txtTime = (TextView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellTxtTimeStartId));
            holder.imgLogo = (ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellImgChannelLogo));
            holder.btnRightImage = (Button) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellBtnRightImage));
            holder.btnRightImage.setHighlightColor(Color.TRANSPARENT);
            holder.imgCellChannelBg = ((ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellImageBackground)));
            holder.imgCellChannelBg.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imgEpgFieldOverlay = ((ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellEpgFieldOverlay)));
            holder.imgEpgFieldOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imgRightArrowGradient = ((ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellRightArrowGradient)));
            holder.imgRightArrowGradient.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imgCellActiveChInfoBg = ((ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellActiveChInfoBg)));
            holder.imgCellActiveChInfoBg.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imgGreyLine = ((ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellGreyLine)));
            holder.imgGreyLine.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.txtChannelNumber = (TextView) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellChannelNumber));

            //make uppercase
            holder.txtEmissionTitle.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            holder.txtChannelName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


            holder.imgCurrentProgram.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imgCurrentProgram.setBackgroundColor(Color.BLACK);
            // Starting colour for the progress fill; the NPVR and EPG checks in getView may switch
            // it to the active colour.
            holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_inactive_color);



            //get size tags from cell and apply them as its layout params
            holder.cellLayout = (RelativeLayout) v.findViewById(mGlobal.getIntegerResource(R.integer.channelCellId));
            // The cell must carry both size tags as Integer values; a missing tag makes this
            // unboxing cast fail.
            int relativeLayoutWidth = (int)holder.cellLayout.getTag(R.id.relativeLayoutWidth);
            int relativeLayoutHeight = (int)holder.cellLayout.getTag(R.id.relativeLayoutHeight);
            holder.cellLayout.setLayoutParams(new AbsListView.LayoutParams(relativeLayoutWidth, relativeLayoutHeight));

            //set fonts
            Typeface tv = AppState.getPrimaryFont();
            holder.txtChannelName.setTypeface(tv);
            holder.txtTime.setTypeface(tv);
            holder.txtEmissionTitle.setTypeface(tv);
            holder.txtChannelNumber.setTypeface(tv);

            // Stores the holder so a recycled row can skip the findViewById calls.
            v.setTag(holder);
            // Keeps the right button from taking focus or clicks, leaving them to the row and its
            // selectors.
            holder.btnRightImage.setFocusable(false);
            holder.btnRightImage.setFocusableInTouchMode(false);
            holder.btnRightImage.setClickable(false);
        } else {
            // Recycled row: reuse the holder that was stored when the view was first built.
            holder = (ChannelCellHolder) convertView.getTag();
            v = convertView;
        }

        final cChannel clickedChannel = items.get(position);
        holder.channelData = clickedChannel;
        // The row number is the position plus one, padded to two digits: position 0 shows "01",
        // and position 99 shows "100".
        holder.txtChannelNumber.setText(String.format("%02d", position+1));

        //if cell displays content for activite channel show that image
        if(mLiveTVfragment.getCurrentChannel().getReferenceID().equals(holder.channelData.getReferenceID())) {
            holder.imgCellActiveChInfoBg.setVisibility(View.VISIBLE);
            holder.imgCellChannelBg.setVisibility(View.INVISIBLE);

            //overlay selector for epg field
            holder.imgEpgFieldOverlay.setImageResource(R.drawable.epg_active_thumb_overlay);
        } else {
            holder.imgCellActiveChInfoBg.setVisibility(View.INVISIBLE);
            holder.imgCellChannelBg.setVisibility(View.VISIBLE);

            holder.imgEpgFieldOverlay.setImageResource(R.drawable.epg_thumb_overlay);
        }


        //set right image button
        holder.imgLogo.setFocusable(false);
        holder.imgLogo.setFocusableInTouchMode(false);
        holder.btnRightImage.setTag(R.id.itemChannelBtnRightImageId, position);

        // Every time check in this row uses AccountStatus's shifted time, read here once as
        // milliseconds and once as a Date.
        long timeShiftedOffset = AccountStatus.getInstance().getShiftedTime().getTime();
        Date currentTime = AccountStatus.getInstance().getShiftedTime();
        if (clickedChannel != null) {
            //show start & end time if channel has epg programs
            try {
                String startTime = DisplayHelpers.formatTime(clickedChannel.getCurrentProgrammeStartTime());
                String endTime = DisplayHelpers.formatTime(clickedChannel.getCurrentProgrammeStopTime());
                // A formatted time of "00:00" is treated as "no programme time", so the time text
                // is cleared; for example 20:00 and 21:30 give "20:00-21:30".
                if (holder.txtTime != null && !startTime.equals("00:00") && !endTime.equals("00:00")) {
                    holder.txtTime.setText(startTime + "-" + endTime);
                } else {
                    holder.txtTime.setText("");
                }
            } catch (Exception e) {
                // If formatting throws, the exception is printed and the time text keeps whatever
                // the recycled row showed before.
                e.printStackTrace();
            }


            //progress bar stuff
            long totalDuration = clickedChannel.getCurrentProgrammeStartTime() != null ? Math.abs(clickedChannel.getCurrentProgrammeStopTime().getTime() -
                    clickedChannel.getCurrentProgrammeStartTime().getTime()) / 1000 / 60 : 0;
            // With no stop time, or once the stop time has passed, the weights keep these
            // defaults, so the base image fills the whole bar and the fill gets none.
            double currentPassedDuration = 0, remainingDuration = 1;

            //calculate progress values
            if (clickedChannel.getCurrentProgrammeStopTime() != null && currentTime.getTime() <= clickedChannel.getCurrentProgrammeStopTime().getTime()) {
                //selected event is not finished
                long currentRemainingDuration = Math.abs(timeShiftedOffset - clickedChannel.getCurrentProgrammeStopTime().getTime()) / 1000 / 60;
                currentPassedDuration = (double) currentRemainingDuration / (double) totalDuration;
                remainingDuration = 1 - currentPassedDuration;
            }

            // Both images share their LinearLayout by weight, so the bar is split in the ratio of
            // the two values; weights of 0.75 and 0.25 give the fill one quarter of the bar.
            LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) remainingDuration);
            LinearLayout.LayoutParams passed = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) currentPassedDuration);

            holder.imgProgressIndicatorLeft.setLayoutParams(left);
            holder.imgProgressIndicatorPassed.setLayoutParams(passed);

        }

        // PPV takes precedence over NPVR: a PPV channel shows only the bought or not-bought icon
        // and skips the recording checks.
        if (clickedChannel.getIsPPVChannel()) {
            if(clickedChannel.getCurrentProgammeIsBought()){
                holder.imgNpvrEnabled.setImageResource(R.drawable.ikona_ppv_kupljen); //display bought
            }else {
                holder.imgNpvrEnabled.setImageResource(R.drawable.ikona_ppv); //display not bought
            }
            holder.imgNpvrEnabled.setVisibility(View.VISIBLE);
        } else if (clickedChannel.getNPVR()) {
            //check current PROGRAMME
            holder.imgNpvrEnabledRedDot.setVisibility(View.VISIBLE);
            holder.imgNpvrEnabled.setVisibility(View.VISIBLE);
            // Unboxes the current programme's NPVR flag, so a null flag throws here; 0 hides the
            // icon and 1 picks one by time and indicator.
            int npvrIconType = convertBooleanToInt(clickedChannel.getCurrentProgrammeNpvr());
           
             switch (npvrIconType) {
                case 0:
                    holder.imgNpvrEnabled.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    // With indicator 2 the icon follows the shifted time: before the start shows
                    // the scheduled icon, between start and stop the ongoing icon, after the stop
                    // the done icon; any other indicator shows the possible icon.
                    if (currentTime.getTime() < clickedChannel.getCurrentProgrammeStartTime().getTime() && clickedChannel.getCurrentProgrammeNpvrIndicator() == 2) {
                        //recording is set
                        holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_schedule);
                    } else if (currentTime.getTime() >= clickedChannel.getCurrentProgrammeStartTime().getTime() && currentTime.getTime() < clickedChannel.getCurrentProgrammeStopTime().getTime()
                            && clickedChannel.getCurrentProgrammeNpvrIndicator() == 2) {
                        //recording is in progress
                        holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_ongoing);
                    } else if (currentTime.getTime() > clickedChannel.getCurrentProgrammeStopTime().getTime() && clickedChannel.getCurrentProgrammeNpvrIndicator() == 2) {
                        //recording has been done
                        holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_done);
                        // The EPG loop below runs after this and sets the fill colour again
                        // whenever it finds an emission airing now.
                        holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_active_color);
                    } else {
                        //recording not yet done
                        holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_possible);
                    }
                    break;
            }
        } else {
            //no npvr indicator
            holder.imgNpvrEnabledRedDot.setVisibility(View.INVISIBLE);
            holder.imgNpvrEnabled.setVisibility(View.INVISIBLE);
        }

        // Takes the first EPG entry whose start is strictly before and whose end is strictly after
        // the shifted time; its start-over flag decides the fill colour.
        for (cEmission emission : clickedChannel.getEpgList()) {
            if (emission.getTimeStart().before(currentTime) && emission.getTimeEnd().after(currentTime)) {
                if (emission.getStartOver()) {
                    holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_active_color);
                } else {
                    holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_inactive_color);
                }
                break;
            }
        }

        if (holder.txtChannelName != null) {
            holder.txtChannelName.setText(clickedChannel.getName());
            // Channel names may wrap to two lines and are cut with an ellipsis after that;
            // programme titles stay on one line.
            holder.txtChannelName.setSingleLine(false);
            holder.txtChannelName.setLines(2);
            holder.txtChannelName.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (holder.txtEmissionTitle != null) {
            holder.txtEmissionTitle.setText(clickedChannel.getCurrentProgramme());
            holder.txtEmissionTitle.setSingleLine(true);
            holder.txtEmissionTitle.setEllipsize(TextUtils.TruncateAt.END);

        }
        //set current program image
        if (isFling) {
            holder.imgCurrentProgram.setImageBitmap(null);
        } else if (clickedChannel.getAdultContent() && mHideAdultContent) {
            holder.imgCurrentProgram.setVisibility(View.VISIBLE);
            holder.imgCurrentProgram.setImageResource(R.drawable.epg_thumb_default);
        } else {
            String channelImage = clickedChannel.getCurrentProgrammeImagePath();
            // Without a programme image path, Ion loads the category image for the programme's
            // category, showing the default thumbnail until it arrives.
            if (channelImage == null || channelImage.isEmpty()) {
                holder.imgCurrentProgram.setVisibility(View.VISIBLE);
                Builders.IV.F<?> thumbnailRequest = Ion
                        .with(holder.imgCurrentProgram);
                thumbnailRequest.placeholder(R.drawable.epg_thumb_default);
                thumbnailRequest
                        .load(DisplayHelpers.findCategoryImagePath(clickedChannel.getCurrentProgrammeCategoryReferenceID()));
            } else {
                // Reads the size from the image view's layout params only while either cached
                // value is still 0, so the first row's size is used for all later loads.
                if (programImageWidth == 0 || programImageHeight == 0){
                    programImageWidth = holder.imgCurrentProgram.getLayoutParams().width;
                    programImageHeight = holder.imgCurrentProgram.getLayoutParams().height;
                }
                DisplayHelpers.loadChannelImage(mGlobal, clickedChannel, holder.imgCurrentProgram,programImageWidth,programImageHeight);
                holder.imgCurrentProgram.setVisibility(View.VISIBLE);
            }
        }

        //set channel image
        final ImageView localIV = holder.imgLogo;
        // The logo is loaded through Ion; the callback hides the logo when the load fails and
        // shows it once it succeeds.
        if(localIV!=null) {
            Ion.with(localIV)
                    .load(clickedChannel.getIcon())
                    .setCallback(new FutureCallback<ImageView>() {
                        @Override
                        public void onCompleted(Exception e, ImageView result) {
                            if (e != null) {
                                localIV.setVisibility(View.INVISIBLE);
                            } else {
                                localIV.setVisibility(View.VISIBLE);

                            }
                        }
                    });

        }

        // hides channel npvr if no epg is available
        if(clickedChannel.getCurrentProgramme()==null || clickedChannel.getCurrentProgramme().isEmpty()){
            holder.imgNpvrEnabled.setVisibility(View.INVISIBLE);
        }


        /*
        * Setup channel selector panel
        */
        holder.btnRightImage.setVisibility(View.VISIBLE);
        // The selector panel is built only when the content flag is 19; otherwise the row has no
        // focusable parts of its own.
        if(AppState.getInstance().getContentFlag()==19){


            // The strip's children are sized by weight against a sum of 100; the selector weights
            // differ for small screens.
            LinearLayout selectorWrapLayout = new LinearLayout(v.getContext());
            selectorWrapLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            selectorWrapLayout.setOrientation(LinearLayout.HORIZONTAL);
            selectorWrapLayout.setWeightSum(100);
            selectorWrapLayout.setId(R.id.liveTVListSelector_layout);


            // Each selector has a stable id, so focus can be chained between them and the OK key
            // handler can tell which one was pressed.
            View channelSelector = new View(v.getContext());
            if(mLiveTVfragment.isSmallScreen()){
                channelSelector.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,32));
            }else{
                channelSelector.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,28));
            }
            channelSelector.setBackgroundResource(R.drawable.selector_border);
            channelSelector.setFocusable(true);
            // Selectors take focus from the D-pad but not from touch, so a tap runs the click
            // listener directly.
            channelSelector.setFocusableInTouchMode(false);
            channelSelector.setId(R.id.liveTVListSelector_channel);
            channelSelector.setOnKeyListener(selectorOnKeyListener);
            channelSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click listener captures this bind's channel and position, which is why
                    // a fresh panel is built on every bind.
                    mLiveTVfragment.changeChannelChecked(clickedChannel,position);
                }
            });


            View epgSelector = new View(v.getContext());
            if(mLiveTVfragment.isSmallScreen()){
                epgSelector.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,49));
            }else{
                epgSelector.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,42.5f));
            }
            epgSelector.setBackgroundResource(R.drawable.selector_border);
            epgSelector.setFocusable(true);
            epgSelector.setFocusableInTouchMode(false);
            epgSelector.setId(R.id.liveTVListSelector_epg);
            epgSelector.setOnKeyListener(selectorOnKeyListener);
            epgSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLiveTVfragment.openEpgForChannel(clickedChannel, position, view);
                }
            });

            View arrowSelector = new View(v.getContext());
            if(mLiveTVfragment.isSmallScreen()){
                arrowSelector.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,18));
            }else{
                arrowSelector.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,13.5f));
            }
            arrowSelector.setBackgroundResource(R.drawable.selector_border);
            arrowSelector.setFocusable(true);
            arrowSelector.setFocusableInTouchMode(false);
            arrowSelector.setId(R.id.liveTVListSelector_arrow);
            arrowSelector.setOnKeyListener(selectorOnKeyListener);
            arrowSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLiveTVfragment.selectChannel(position);
                }
            });

            // Unfocusable spacers that pad the strip: one before the channel selector and one
            // after the arrow.
            View emptyView = new View(v.getContext());
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,15));

            View emptyView2 = new View(v.getContext());
            emptyView2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,10.5f));

            if(AppState.getInstance().getContentFlag()==19) {
                channelSelector.setBackgroundResource(R.drawable.selector_border);
                epgSelector.setBackgroundResource(R.drawable.selector_border);
                arrowSelector.setBackgroundResource(R.drawable.selector_border);
            }else {
                channelSelector.setBackgroundResource(R.color.transparent);
                epgSelector.setBackgroundResource(R.color.transparent);
                arrowSelector.setBackgroundResource(R.color.transparent);
            }
            if(AppState.getInstance().getContentFlag()==19) {
                selectorWrapLayout.addView(emptyView2);
            }
            selectorWrapLayout.addView(channelSelector);
            selectorWrapLayout.addView(epgSelector);
            selectorWrapLayout.addView(arrowSelector);
            selectorWrapLayout.addView(emptyView);


            // Focus moves left and right along channel, epg and arrow; right from the arrow points
            // back to itself, so focus stays in the row.
            channelSelector.setNextFocusRightId(epgSelector.getId());
            epgSelector.setNextFocusRightId(arrowSelector.getId());
            epgSelector.setNextFocusLeftId(channelSelector.getId());
            arrowSelector.setNextFocusLeftId(epgSelector.getId());
            arrowSelector.setNextFocusRightId(arrowSelector.getId());

            // Only the first row sends up focus to the header's back button, whose id is read from
            // an integer resource.
            if (position == 0) {
                Integer focusIdGo2Up = getContext().getResources().getInteger(R.integer.liveTVHeaderBtnBack);
                channelSelector.setNextFocusUpId(focusIdGo2Up);
                epgSelector.setNextFocusUpId(focusIdGo2Up);
                arrowSelector.setNextFocusUpId(focusIdGo2Up);
            }
            // A recycled row still holds the panel of its last bind, so that one is replaced.
            holder.cellLayout.removeView(holder.cellLayout.findViewById(R.id.liveTVListSelector_layout));
            holder.cellLayout.addView(selectorWrapLayout);
        }

        return v;
    }

    /**
     * One listener is shared by the selectors of every row; it acts only on key-down events and
     * returns false for all others.
     */
    private View.OnKeyListener selectorOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (tvChannelList == null) {
                // The list is found once through the fragment's view and an id read from an
                // integer resource, so the fragment's view must exist at the first key press.
                tvChannelList = (ListView) mLiveTVfragment.getView().findViewById(getContext().getResources().getInteger(R.integer.liveTvList));
            }
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        mLiveTVfragment.scheduleHideHints();
                        // At the top row it returns false so normal focus search runs and can
                        // follow the first row's up focus to the header.
                        if (tvChannelList.getSelectedItemPosition() == 0) {
                            return false;
                        }
                        // Scrolls one row up from the list's selected position and consumes the
                        // key so focus search does not also act on it.
                        tvChannelList.smoothScrollToPosition(tvChannelList.getSelectedItemPosition() - 1);
                        return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        mLiveTVfragment.scheduleHideHints();
                        // Scrolls one row down from the selected position and consumes the key.
                        tvChannelList.smoothScrollToPosition(tvChannelList.getSelectedItemPosition() + 1);
                        return true;

                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    //on ok press pass the focused selector to the fragment
                    switch (view.getId()) {
                        case R.id.liveTVListSelector_channel:
                            mLiveTVfragment.onSelectorAction(R.id.liveTVListSelector_channel);
                            return true;
                        case R.id.liveTVListSelector_epg:
                            mLiveTVfragment.onSelectorAction(R.id.liveTVListSelector_epg);
                            return true;
                        case R.id.liveTVListSelector_arrow:
                            mLiveTVfragment.onSelectorAction(R.id.liveTVListSelector_arrow);
                            return true;
                    }
                }
            }
            return false;
        }
    };
}
