/*
 * Binds a list of cEmission entries to cells of a horizontal AbsHListView, one cell per entry,
 * reusing each cell's views through a holder stored in its tag. For every bind, getView compares
 * the entry's start and end with the account's shifted clock. From that it picks the time text,
 * overlay, badge icon, thumbnail and the weights of a two-part progress bar.
 * getHistoricEpgHoursDate gives the earliest start an ended entry may have and still count as
 * inside its channel's look-back window. The context must be an AppGlobalVariables, and setChannel
 * must be called before any cell is drawn, because the thumbnail step reads mChannel.
 */
package com.tv.za.van.customClasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.AppState;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.vip.AppGlobalVariables;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EpgChannelCellAdapter extends ArrayAdapter<cEmission> {

    /**
     * The list actually shown; getCount and getItem read this field rather than ArrayAdapter's own
     * copy, so a list swapped in by setItems takes effect.
     */
    private ArrayList<cEmission> items;
    /**
     * The constructor's context cast to the application globals; it throws ClassCastException if
     * another context type is passed.
     */
    private AppGlobalVariables mGlobal;
    private int mXmlResourceId;
    private cChannel mChannel;
    /**
     * Starts true and is cleared only when the current profile allows adult content, so any
     * failure reading the profile keeps adult thumbnails hidden.
     */
    private  Boolean mHideAdultContent = true;

    public EpgChannelCellAdapter(Context context, int textViewResourceId, ArrayList<cEmission> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        mGlobal = (AppGlobalVariables)context;
        mXmlResourceId = textViewResourceId;
        try
        {
            // Any exception from the profile lookup is caught and printed, leaving
            // mHideAdultContent at true.
            if (AppState.getInstance().getCurrentProfile().isAdultContentRating()
                    )
                mHideAdultContent = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns currentDate moved back by the channel's historic EPG hours, for example 20:00 with
     * 24 hours gives 20:00 the day before. When the channel is not found or its hours are zero or
     * less, it returns currentDate unchanged, so the window is empty.
     */
    private Date getHistoricEpgHoursDate(Date currentDate, cEmission emission) {
        // proveri vreme
        Date historicEpgHoursDate = currentDate;
        // proveri da li pravilo utice na ovaj kanal
        // dohvati channel
        cChannel ch = mGlobal.findChannelById(emission.getChannelReferenceID());
        // The channel is looked up per emission by its reference id, not taken from mChannel.
        if (ch != null && ch.getHistoricEPGHours() > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            cal.add(Calendar.HOUR_OF_DAY, - ch.getHistoricEPGHours());
            historicEpgHoursDate = cal.getTime();
        }
        return historicEpgHoursDate;
    }


    public ArrayList<cEmission> getItems() {
        return items;
    }

    public cChannel getChannel() {
        return mChannel;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public cEmission getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the backing list and asks the list view to redraw with it.
     */
    public void setItems(ArrayList<cEmission> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Must be set before getView runs, since the adult-content check dereferences mChannel.
     */
    public void setChannel(cChannel channel){mChannel = channel;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position past the end of the current list gets no view.
        if(position >= items.size()){
            return null;
        }

        View v = convertView;
        ChannelCellHolder holder;

        // No view to recycle: build one from the layout resource given to the constructor and
        // cache its child views in a new holder. Most child ids come from integer resources; the
        // two progress images use fixed R.id values.
        if (v == null) {
            v = DisplayHelpers.getViewById(mXmlResourceId);

            holder = new ChannelCellHolder();

            holder.txtEmissionTitle = ((TextView) v.findViewById( mGlobal.getIntegerResource(R.integer.channelCellProgramTitleId)));

            holder.imgCurrentProgram = ((ImageView)v.findViewById( mGlobal.getIntegerResource(R.integer.channelCellImageBackgroundId)));

            holder.imgProgressIndicatorLeft = ((ImageView)v.findViewById(R.id.progressIndicatorBaseId));

            holder.imgProgressIndicatorPassed = ((ImageView)v.findViewById(R.id.progressIndicatorFillId));

            holder.txtTime = ((TextView)v.findViewById( mGlobal.getIntegerResource(R.integer.channelCellTxtTimeStartId)));

            holder.imgNpvrEnabled = ((ImageView)v.findViewById( mGlobal.getIntegerResource(R.integer.channelCellImgNpvrId)));

            holder.cellLayout = ((RelativeLayout)v.findViewById( mGlobal.getIntegerResource(R.integer.channelCellId)));

            // The cell layout must carry Integer width and height tags; unboxing a missing tag
            // throws NullPointerException.
            int width = (Integer) holder.cellLayout.getTag(R.id.relativeLayoutWidth);

            int height = (Integer) holder.cellLayout.getTag(R.id.relativeLayoutHeight);

            holder.cellLayout.setLayoutParams(new AbsHListView.LayoutParams(width, height));

            holder.imgEpgFieldOverlay = (ImageView) v.findViewById(mGlobal.getIntegerResource(R.integer
                    .channelCellEpgFieldOverlay));

            holder.imgEpgFieldOverlay.setScaleType(ImageView.ScaleType.FIT_XY);

            // The badge starts hidden; later steps show it only for PPV or nPVR entries.
            holder.imgNpvrEnabled.setVisibility(View.INVISIBLE);

            Typeface tf = AppState.getPrimaryFont();

            holder.txtEmissionTitle.setTypeface(tf);

            holder.txtTime.setTypeface(tf);

            holder.imgCurrentProgram.setScaleType(ImageView.ScaleType.CENTER_CROP);

            holder.txtEmissionTitle.setTextColor(Color.WHITE);

            holder.txtTime.setTextColor(Color.WHITE);

            v.setTag(holder);
        }else{
            // A recycled view keeps whatever the previous entry set, so each state below is
            // reassigned on every bind.
            holder = (ChannelCellHolder) v.getTag();
        }

        // Resets the progress fill to the inactive colour first, so later rules only need to
        // switch it on.
        holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_inactive_color);

        cEmission o = items.get(position);

        holder.emissionData = o;

        // The shifted account time is used for every comparison here; the millisecond value is
        // used only in the live progress calculation.
        long currentTime = AccountStatus.getInstance().getShiftedTime().getTime();

        Date now = AccountStatus.getInstance().getShiftedTime();

        Date LastUTCNow = now;

        // Computed for every entry but used only for historic EPG and nPVR cases when the entry
        // has already ended.
        Date historicEpgHoursDate = getHistoricEpgHoursDate(LastUTCNow, o);

        if (o != null) {

            String strTimeStart = DisplayHelpers.formatTime(o.getTimeStart());

            String strTimeEnd = DisplayHelpers.formatTime(o.getTimeEnd());

            // Shows "start-end" only when both formatted times are non-empty; otherwise the time
            // text is cleared.
            if (holder.txtTime != null && (strTimeStart.isEmpty() == false) && (strTimeEnd.isEmpty() == false)){

                holder.txtTime.setText(strTimeStart + "-" + strTimeEnd);

            }else {

                holder.txtTime.setText("");
            }

            // The upper-case filters apply to text set from now on, so the title set below is
            // shown in capitals.
            holder.txtEmissionTitle.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

            holder.txtTime.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

            if (o.getHistoricEPG()) {
                // An ended historic entry counts as available only if it started inside the
                // look-back window. With now at 20:00 and 24 hours, an entry from 19:00 to 19:30
                // the day before starts before 20:00 that day and stays inactive.
                if ((LastUTCNow.getTime() > o.getTimeEnd().getTime())
                    && (o.getTimeStart().getTime() >= historicEpgHoursDate.getTime())
                    && o.getTimeEnd().before(LastUTCNow))
                {
                    holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_active_color);
                }
            }
            // if program is live
            if (o.getTimeStart().before(LastUTCNow) && o.getTimeEnd().after(LastUTCNow)) {

                // The highlighted overlay is used only when this entry's channel is the channel
                // currently selected globally.
                if (mGlobal.indexOfChannel(o.getChannelReferenceID()) == mGlobal
                        .getChannelIndex()){

                    holder.imgEpgFieldOverlay.setImageResource(R.drawable.epg_active_thumb_overlay);
                }

                if(o.getStartOver()){

                    holder.imgProgressIndicatorPassed.setBackgroundResource(R
                            .color.progress_bar_active_color);
                }

            }else{

                holder.imgEpgFieldOverlay.setImageResource(R.drawable.epg_thumb_overlay);
            }

            // is Ppv
            if (o.getIsPPVEvent()){
                if  (o.getIsBought()){
                    holder.imgNpvrEnabled.setImageResource(R.drawable.ikona_ppv_kupljen);
                } else {
                    holder.imgNpvrEnabled.setImageResource(R.drawable.ikona_ppv);
                }

                holder.imgNpvrEnabled.setVisibility(View.VISIBLE);
            }
            else if (o.getNpvr()) {
                holder.imgNpvrEnabled.setVisibility(View.VISIBLE);

                // Indicators 0 and 1 behave the same: an entry that is upcoming or still running
                // shows rec-possible, and an ended one shows it only if historic and inside the
                // window, otherwise the badge is hidden.
                switch (o.getNPVRIndicator()) {
                    case 0:
                        if (LastUTCNow.getTime()  > o.getTimeEnd().getTime()) {
                            if (o.getHistoricEPG() && (o.getTimeStart().getTime() >= historicEpgHoursDate.getTime())) {
                                holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_possible);
                            } else {
                                holder.imgNpvrEnabled.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_possible);
                        }
                        break;
                    case 1:
                        if (LastUTCNow.getTime()  > o.getTimeEnd().getTime()) {
                            if (o.getHistoricEPG() && (o.getTimeStart().getTime() >= historicEpgHoursDate.getTime())) {
                                holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_possible);
                            } else {
                                holder.imgNpvrEnabled.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_possible);
                        }
                        break;
                    case 2:
                        // Indicator 2 follows the clock: scheduled before the start, ongoing from
                        // the start until the end, and done after the end, which also lights the
                        // progress fill.
                        if (LastUTCNow.getTime() < o.getTimeStart().getTime()) {
                            holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_schedule);
                        } else if((LastUTCNow.getTime() >= o.getTimeStart().getTime()) && LastUTCNow.getTime() < o.getTimeEnd().getTime())
                        {
                            if(LastUTCNow.getTime() >= o.getTimeStart().getTime() && LastUTCNow.getTime() < o.getTimeEnd().getTime()  ) {
                                holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_ongoing);
                            }
                        }
                        else if(LastUTCNow.getTime() > o.getTimeEnd().getTime() ){
                            holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_done);

                            holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_active_color);
                        }
                        break;
                }
            }
            else {
                holder.imgNpvrEnabled.setVisibility(View.INVISIBLE);
            }

            if (holder.txtEmissionTitle != null){
                holder.txtEmissionTitle.setText(o.getTitle());

                holder.txtEmissionTitle.setSingleLine(true);

                holder.txtEmissionTitle.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (holder.imgCurrentProgram != null){

                // An adult channel shown to a profile without adult rating always gets the default
                // thumbnail, whatever image path the entry has.
                if (mChannel.getAdultContent() && mHideAdultContent)
                {
                    holder.imgCurrentProgram.setVisibility(View.VISIBLE);
                    holder.imgCurrentProgram.setImageDrawable(mGlobal.getResources().getDrawable(R.drawable.epg_thumb_default));
                }

               else {

                    String imagePath = o.getImagePath();

                    // A path counts as usable when it is non-null, non-empty and does not begin
                    // with the seven characters "anyType". Shorter paths are accepted without the
                    // prefix test.
                    if (imagePath != null && imagePath.isEmpty() == false && (imagePath.toString().length() < 7 || imagePath.toString().length() >= 7 && imagePath.toString().substring(0, 7).compareTo("anyType") != 0)) {

                        // The emission image is requested at the image view's layout width and
                        // height.
                        DisplayHelpers.loadEmissionImage(mGlobal, o, holder.imgCurrentProgram, (int) holder
                                .imgCurrentProgram.getLayoutParams().width, (int) holder.imgCurrentProgram.getLayoutParams().height);

                        holder.imgCurrentProgram.setVisibility(View.VISIBLE);

            } else {

                holder.imgCurrentProgram.setVisibility(View.VISIBLE);

                // Without a usable path, Ion loads the image for the entry's category, with the
                // default thumbnail as placeholder.
                Builders.IV.F<?> builder = Ion.with(holder.imgCurrentProgram);

                        builder.placeholder(R.drawable.epg_thumb_default);

                        builder.load
                                (DisplayHelpers.findCategoryImagePath(o.getCategoryReferenceID()));

                    }
                }
            }

            // Ended entry: the base image takes all the weight (1) and the fill image none (0).
            if(o.getTimeEnd().getTime() < LastUTCNow.getTime()){

                LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);

                LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0);

                holder.imgProgressIndicatorLeft.setLayoutParams(lpLeft);

                holder.imgProgressIndicatorPassed.setLayoutParams(lpRight);
            }
            else if(o.getTimeStart().getTime() < LastUTCNow.getTime()){

                // The outer test above already handles entries that have ended, so the else branch
                // here is reached only when now equals the end time exactly.
                if(LastUTCNow.getTime() < o.getTimeEnd().getTime()) {

                    long totalProgramTime = Math.abs((o.getTimeEnd().getTime()) - (o.getTimeStart().getTime()));

                    long totalProgramTimeInMinutes = totalProgramTime / 1000 / 60;

                    // The difference from now to the end is taken. For 20:00 to 21:00 at 20:15
                    // this gives 45 of 60 minutes, so passedPersentage is 0.75. The fill image
                    // then gets weight 0.75 and the base image 0.25.
                    long currentPassedProgramTime = Math.abs(currentTime - (o.getTimeEnd().getTime()));

                    long currentPassedProgramTimeInMinutes = currentPassedProgramTime / 1000 / 60;

                    // Both durations are truncated to whole minutes before dividing.
                    double passedPersentage = currentPassedProgramTimeInMinutes / (double) totalProgramTimeInMinutes;

                    double percentageLeft = 1 - passedPersentage;

                    LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (float) percentageLeft);

                    LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (float) passedPersentage);

                    holder.imgProgressIndicatorLeft.setLayoutParams(lpLeft);

                    holder.imgProgressIndicatorPassed.setLayoutParams(lpRight);

                }
                else {
                    // Here the weights are swapped: the base image gets 0 and the fill image 1.
                    LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);

                    LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0);

                    holder.imgProgressIndicatorLeft.setLayoutParams(lpRight);

                    holder.imgProgressIndicatorPassed.setLayoutParams(lpLeft);
                }
            }
            else{
                // Entry not yet started: the base image gets weight 0 and the fill image 1, the
                // same split as at the exact end time.
                LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);

                LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0);

                holder.imgProgressIndicatorLeft.setLayoutParams(lpRight);
                holder.imgProgressIndicatorPassed.setLayoutParams(lpLeft);
            }
        }
        // Returns the new or recycled view, now filled for this position.
        return v;
    }
}
