/*
 * Binds each programme emission to a cell showing its time range, its date with the channel name,
 * its title, a thumbnail, a recording or pay-per-view status icon and a two-part progress bar.
 * getView inflates ppv_cell only for new views and caches their widgets in a ChannelCellHolder
 * stored as the view tag. Recycled views therefore skip the lookups, but every piece of state must
 * be reset on each bind. Every past, airing or upcoming decision compares against AccountStatus's
 * shifted time. setItems swaps the list read by getCount, getItem and getView and triggers a
 * redraw.
 */
package com.tv.za.van.customClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.AppState;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.vip.AppGlobalVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PPVCellAdapter extends ArrayAdapter<cEmission> {

	private ArrayList<cEmission> items;
	private AppGlobalVariables mGlobal;

	public PPVCellAdapter(Context context, int textViewResourceId, ArrayList<cEmission> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mGlobal = (AppGlobalVariables) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Returns null for a position past the end of items.
		if (position >= items.size())
		{
			return null;
		}

		View v = convertView;
		ChannelCellHolder holder;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mGlobal.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.ppv_cell, null);

			holder = new ChannelCellHolder();
			holder.txtEmissionTitle = (TextView) v.findViewById(R.id.programTitle);
			holder.imgCurrentProgram = (ImageView) v.findViewById(R.id.epgImage);
			holder.imgProgressIndicatorLeft = (ImageView) v.findViewById(R.id.progressBase);
			holder.imgProgressIndicatorPassed = (ImageView) v.findViewById(R.id.progressFill);
			holder.txtTime = (TextView) v.findViewById(R.id.timeStart);
			holder.imgNpvrEnabled = (ImageView) v.findViewById(R.id.recordingStatus);
			// Hidden by default on new views; later binding shows it only for nPVR or pay-per-view
			// emissions.
			holder.imgNpvrEnabled.setVisibility(View.INVISIBLE);
			holder.txtChannelName = (TextView) v.findViewById(R.id.dateChannel);

			Typeface typeFace = AppState.getPrimaryFont();
			holder.txtEmissionTitle.setTypeface(typeFace);
			holder.txtTime.setTypeface(typeFace);
			holder.txtChannelName.setTypeface(typeFace);

			v.setTag(holder);
		} else {
			holder = (ChannelCellHolder) v.getTag();
		}

		// Reset to the inactive colour before binding, because a recycled view may still carry the
		// active colour set for an earlier finished emission.
		holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_inactive_color);
		cEmission emission = items.get(position);

		holder.emissionData = emission;

		// The shifted time is read twice, once as milliseconds and once as a Date, and the
		// progress computation below uses both.
		long timeNow = AccountStatus.getInstance().getShiftedTime().getTime();
		Date dateNow = AccountStatus.getInstance().getShiftedTime();

		if (emission != null) {
			String timeStart = DisplayHelpers.formatTime(emission.getTimeStart());
			String timeEnd = DisplayHelpers.formatTime(emission.getTimeEnd());

			// A start or end that formats to "00:00" blanks the whole time text. So 20:00 to 00:00
			// shows nothing, while 20:00 to 21:30 shows "20:00-21:30".
			if (holder.txtTime != null && ( ! timeStart.equals("00:00") && ! timeEnd.equals("00:00")) ) {
				holder.txtTime.setText(timeStart + "-" + timeEnd);
			} else {
				holder.txtTime.setText("");
			}

			// The date has only day and month, each followed by a dot, giving for example "07.03.
			// / News" when a channel name exists.
			String timeChannel = new SimpleDateFormat("dd.MM.").format(emission.getTimeStart());
			String channelName = emission.getChannelName();

			if (channelName != null) {
				timeChannel += " / " + channelName;
			}

			holder.txtChannelName.setText(timeChannel);
			holder.txtEmissionTitle.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
			holder.txtTime.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
			if (emission.getHistoricEPG() )
			{
				if (dateNow.getTime() > emission.getTimeEnd().getTime())
				{
					holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_active_color);
				}
				else
				{
					holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_inactive_color);
				}
			}
			// Indicators 0 and 1 both show the record-possible icon. Indicator 2 picks by time:
			// scheduled before the start, ongoing during the show, and done after the end, which
			// also turns the progress fill active. Other values keep the icon visible with
			// whatever image it last had.
			if (emission.getNpvr()) {
				holder.imgNpvrEnabled.setVisibility(View.VISIBLE);
				int npvrIndicator = emission.getNPVRIndicator();

				switch (npvrIndicator) {
					case 0: {
						holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_possible);
						break;
					}
					case 1: {
						holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_possible);
						break;
					}
					case 2: {
						if (dateNow.getTime() < emission.getTimeStart().getTime()) {
							holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_schedule);
						} else if (dateNow.getTime() >= emission.getTimeStart().getTime() && dateNow.getTime() < emission.getTimeEnd().getTime()) {
							holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_ongoing);
						} else if (dateNow.getTime() > emission.getTimeEnd().getTime()) {
							holder.imgNpvrEnabled.setImageResource(R.drawable.icon_rec_done);
							holder.imgProgressIndicatorPassed.setBackgroundResource(R.color.progress_bar_active_color);
						}
						break;
					}
				}
			} else {
				holder.imgNpvrEnabled.setVisibility(View.INVISIBLE);
			}
			// Runs after the nPVR branch, so for a pay-per-view emission the bought or not-bought
			// icon replaces any recording icon and is forced visible.
			if (emission.getIsPPVEvent()) {
				if (emission.getIsBought()) {
					holder.imgNpvrEnabled.setImageResource(R.drawable.ikona_ppv_kupljen);
				} else {
					holder.imgNpvrEnabled.setImageResource(R.drawable.ikona_ppv);
				}
				holder.imgNpvrEnabled.setVisibility(View.VISIBLE);
			}

			if (holder.txtEmissionTitle != null) {
				holder.txtEmissionTitle.setText(emission.getTitle());
			}
			
			holder.imgCurrentProgram.setVisibility(View.VISIBLE);
			
			// When adult access is refused for this emission, its own image is not requested and a
			// category image is loaded instead.
			if ( ! AppState.getInstance().isAdultAccessAllowed(emission.getAdultContent()))
			{
				final Builders.IV.F<?> ib = Ion.with(holder.imgCurrentProgram);

				ib.placeholder(R.drawable.epg_thumb_default);

				ib.load(DisplayHelpers.findCategoryImagePath(emission.getCategoryReferenceID()));
			}
			else
			{
				ViewGroup.LayoutParams currentProgramLayoutParams = holder.imgCurrentProgram.getLayoutParams();
				
				final String transcodePath = DisplayHelpers.buildImageUrlForView(getContext(), emission.getImagePath(), currentProgramLayoutParams);
				final Builders.IV.F<?> ib = Ion.with(holder.imgCurrentProgram);
				
				ib.placeholder(R.drawable.epg_thumb_default);
				
				ib.load(transcodePath);
			}

			// Initialize Progress bar
			if (emission.getTimeEnd().getTime() < dateNow.getTime()) {
				// A finished emission gives the passed part all of the weight: left 0, passed 100.
				LinearLayout.LayoutParams llLeftWeight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
				LinearLayout.LayoutParams llRightWeight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100f);
				holder.imgProgressIndicatorLeft.setLayoutParams(llLeftWeight);
				holder.imgProgressIndicatorPassed.setLayoutParams(llRightWeight);
			} else {

				if (emission.getTimeStart().getTime() < dateNow.getTime() && dateNow.getTime() < emission.getTimeEnd().getTime()) {
					// For an airing emission, the duration and the remaining time are taken in
					// whole minutes. The left part gets remaining/duration*100 and the passed part
					// gets the rest, so a 60-minute show with 15 minutes left gives weights 25 and
					// 75.
					long elapseTime = Math.abs(emission.getTimeEnd().getTime() - emission.getTimeStart().getTime()) / 1000 / 60;
					long leftTime = Math.abs(timeNow - emission.getTimeEnd().getTime()) / 1000 / 60;

					double progressWeightCoeff = leftTime / (double) elapseTime;
					progressWeightCoeff *= 100;

					LinearLayout.LayoutParams llLeftWeight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float) progressWeightCoeff);
					LinearLayout.LayoutParams llRightWeight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float) (100 - progressWeightCoeff));

					holder.imgProgressIndicatorLeft.setLayoutParams(llLeftWeight);
					holder.imgProgressIndicatorPassed.setLayoutParams(llRightWeight);
				} else {
					// For an emission that has not started, the left part takes all of the weight
					// and nothing shows as passed.
					LinearLayout.LayoutParams llLeftWeight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100f);
					LinearLayout.LayoutParams llRightWeight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0f);

					holder.imgProgressIndicatorLeft.setLayoutParams(llLeftWeight);
					holder.imgProgressIndicatorPassed.setLayoutParams(llRightWeight);
				}
			}
		}

		return v;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public cEmission getItem(int position) {
		return items.get(position);
	}

	public void setItems(ArrayList<cEmission> items) {
		// getCount and getItem read this field, so they follow the new list rather than the one
		// given to the superclass constructor.
		this.items = items;
		notifyDataSetChanged();
	}
}
