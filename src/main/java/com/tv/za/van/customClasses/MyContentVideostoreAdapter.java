/*
 * List adapter that renders each asset in a cell with an upper-cased title, a poster image and a
 * rented marker. getView inflates asset_cell only when no recycled view is offered, then looks up
 * each widget on every call, so every bind rewrites the title, poster and icon state. getCount and
 * getItem read the items field, so setItems swaps what the adapter shows and triggers a redraw.
 */
package com.tv.za.van.customClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cAsset;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;
import java.util.Locale;

public class MyContentVideostoreAdapter extends ArrayAdapter<cAsset> {

	private ArrayList<cAsset> items;
	private AppGlobalVariables mGlobal;

	public MyContentVideostoreAdapter(Context context, int textViewResourceId, ArrayList<cAsset> items) {

		super(context, textViewResourceId, items);
		this.items = items;
		// The context must be an AppGlobalVariables instance; any other context makes this cast
		// throw ClassCastException.
		mGlobal = (AppGlobalVariables) context;
	}
	
	private String getImageFileName(String fileName,ImageView imageView)
	{
		return DisplayHelpers.buildTranscodedImageUrl(mGlobal, fileName, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mGlobal.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.asset_cell, null);
		}

		cAsset asset = items.get(position);

		if (asset != null)
		{
			TextView txtPosterTitle = (TextView) v.findViewById(R.id.txtPosterTitle);
			txtPosterTitle.setTypeface(AppState.getPrimaryFont());
			// Cleared first so that a recycled cell never keeps the previous asset's title when
			// the checks below reject this one.
			txtPosterTitle.setText("");
			if (txtPosterTitle != null && asset.getTitle() != null && !asset.getTitle().isEmpty()) 
			{
				// Titles under seven characters are always shown, upper-cased. Longer titles are
				// shown only if they do not begin with "anyType", so "anyTypeX" leaves the text
				// empty while "Matrix" becomes "MATRIX".
				if (asset.getTitle().length() < 7)
				{
					txtPosterTitle.setText(asset.getTitle().toUpperCase(Locale.getDefault()));
				}
				else if (asset.getTitle().length() >= 7 && asset.getTitle().substring(0, 7).compareTo("anyType") != 0)
				{
					txtPosterTitle.setText(asset.getTitle().toUpperCase(Locale.getDefault()));
				}
			}

			ImageView imgPoster = (ImageView) v.findViewById(R.id.imgPoster);

			// && binds before ||, so the poster loads when the view exists and the rating is
			// allowed, or whenever the PIN check passes, whatever the rating.
			if (imgPoster != null && AppState.getInstance().isRatingAllowed(asset.getContentRating()) || DisplayHelpers.isPinValid(mGlobal))
			{
				if (asset.getPosterPortrait() != null && !asset.getPosterPortrait().isEmpty() && !asset.getPosterPortrait().startsWith("anyType"))
				{
					// The image URL is sized from the poster view's layout-param width and height.
					final String transcodePath = getImageFileName(asset.getPosterPortrait(), imgPoster);
					Builders.IV.F<?> ib = Ion.with(imgPoster);
					
					ib.error(R.drawable.ticket);

					ib.placeholder(R.drawable.ticket);

					ib.load(transcodePath);
				}
				else
				{
					imgPoster.setImageResource(R.drawable.ticket);
				}
			}
			else
			{
				imgPoster.setImageResource(R.drawable.ticket);
			}

			ImageView imgRentedIcon = (ImageView) v.findViewById(R.id.imgRentedIcon);
			if (asset.getRented() != null && asset.getRented())
			{
				imgRentedIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the icon's space, so the cell layout does not
				// shift between rented and other assets.
				imgRentedIcon.setVisibility(View.INVISIBLE);
			}
		}

		return v;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public cAsset getItem(int position) {
		return items.get(position);
	}

	public void setItems(ArrayList<cAsset> items) {
		// getCount and getItem are overridden to read this field, so after the swap they follow
		// the new list rather than the one passed to the superclass constructor.
		this.items = items;
		notifyDataSetChanged();
	}
}
