/*
 * Shows the first-access master profile settings: a parental content rating and two checkboxes,
 * then creates the master profile and moves on to FirstAccessSet3g. Content ratings come from
 * AppState. When none are cached they are fetched first and populateViews runs in the success
 * callback; otherwise it runs straight from onCreate. populateViews makes the first rating the
 * default and wires the Next button and the rating list, a fading overlay that onPressedRatingBox
 * opens and choosing a rating closes.
 */
package com.tv.za.van.vip;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cContentRating;
import com.tv.za.van.async.ContentRatingsGet;
import com.tv.za.van.async.IContentRatingsGet;
import com.tv.za.van.async.IProfileCreateUpdate;
import com.tv.za.van.async.ProfileCreateUpdate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class FirstAccesMasterControl extends BaseActivity implements IProfileCreateUpdate, IContentRatingsGet {

	private TextView messageText = null;
	private TextView ratingTitleText = null;
	private TextView ratingValueText = null;
	private CheckBox shopCheckBox = null;
	private TextView shopLabel = null;
	private CheckBox watchCheckBox = null;
	private TextView watchLabel = null;
	private TextView nextButton = null;

	/**
	 * PIN read from the intent under the key held in the R.string.PIN resource and passed
	 * unchanged to ProfileCreateUpdate.
	 */
	private String pin = null;
	private LinearLayout ratingBox = null;
	private ListView ratingListView = null;
	/**
	 * Reference ID of the chosen rating. populateViews sets it to the first rating and the list
	 * updates it; Next sends it and RatingAdapter highlights it.
	 */
	private String selectedRatingId = null;
	private ProgressDialog progressDialog = null;

	@Override
	public void contentRatingsGetError() {
		// Ratings are only fetched here when none are cached, and populateViews needs the first one:
		// as in Home, the general error (101) closes the step; the next start sends a customer
		// without profiles back to the PIN step.
		progressDialog.dismiss();
		Toast.makeText(getBaseContext(), MessageFormat.format(Localizer.translate("error.general.message"), "101"), Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void contentRatingsGetNoResults() {
		contentRatingsGetError();
	}

	@Override
	public void contentRatingsGetSuccess(ArrayList<cContentRating> jsonResult) {
		// Ratings are cached in AppState before populateViews runs, because it reads them from
		// there.
		AppState.getInstance().setContentRatings(jsonResult);
		populateViews();
		progressDialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.pin = getIntent().getStringExtra(getResources().getString(R.string.PIN));
		setContentView(R.layout.master_profile_options);

		messageText = (TextView)findViewById(R.id.txtMessage);
		ratingTitleText = (TextView)findViewById(R.id.txtRatingText);
		ratingBox = (LinearLayout)findViewById(R.id.ratingBox);
		ratingValueText = (TextView)findViewById(R.id.txtRatingValue);
		shopCheckBox = (CheckBox)findViewById(R.id.checkBoxShop);
		shopLabel = (TextView)findViewById(R.id.txtChkboxShop);
		watchCheckBox = (CheckBox)findViewById(R.id.checkBoxWatch);
		watchLabel = (TextView)findViewById(R.id.txtChkboxWatch);
		nextButton = (TextView)findViewById(R.id.txtNext);

		ratingListView = (ListView) findViewById(R.id.listView);
		// From here ratingBox refers to the list overlay frame, not the view found above; it
		// starts GONE and is what the fade animations show and hide.
		ratingBox = (LinearLayout) findViewById(R.id.listFrame);
		ratingBox.setVisibility(View.GONE);

		// A null list and an empty list both count as no cached ratings.
		if (null == AppState.getInstance().getContentRatings() || (null != AppState.getInstance().getContentRatings() && AppState.getInstance().getContentRatings().isEmpty())) {

			progressDialog = ProgressDialog.show(FirstAccesMasterControl.this, Localizer.translate("login.prcessingDialog.title"),
					Localizer.translate("login.prcessingDialog.message"), true);
			progressDialog.show();

			ContentRatingsGet asyncTask = new ContentRatingsGet();
			asyncTask.execute(appVariables, this);
		} else {
			populateViews();
		}
		DisplayHelpers.adjustLayoutScale(this);
	}

	/**
	 * Back does nothing on this step.
	 */
	@Override
	public void onBackPressed() {
	}

	public void onPressedListFrame(View view) {
	}

	public void onPressedRatingBox(View view) {
		((BaseAdapter)ratingListView.getAdapter()).notifyDataSetChanged();
		ratingBox.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator.ofFloat(ratingBox, "alpha", 0f, 1f);
		anim.setDuration(300);
		anim.start();
	}

	@Override
	public void profileCreateUpdateError() {
		// Error and no-result replies only close the dialog, leaving the screen open so Next can
		// be pressed again.
		progressDialog.dismiss();
	}

	@Override
	public void profileCreateUpdateNoResult() {
		progressDialog.dismiss();
	}

	@Override
	public void profileCreateUpdateSuccess(String profileId) {
		progressDialog.dismiss();
		Intent intent = new Intent(FirstAccesMasterControl.this, FirstAccessSet3g.class);
		FirstAccesMasterControl.this.startActivity(intent);
		// finish removes this step from the back stack, so going back from the next screen does
		// not return here.
		finish();
	}

	private void populateViews() {

		messageText.setText(Localizer.translate("profile_details.master.parental.description"));
		ratingTitleText.setText(Localizer.translate("first_access.master_settings.parental_level"));

		// The first rating is the default, so at least one cached rating is needed here.
		cContentRating firstRating = AppState.getInstance().getContentRatings().get(0);

		// The description key is built from the lowercased rating name: a rating named Ab reads
		// profile_details.master.parental.content_rating_ab_description.
		ratingValueText.setText(Localizer.translate("profile_details.master.parental.content_rating_" + firstRating.getName().toLowerCase() + "_description"));
		selectedRatingId = firstRating.getReferenceID();
		shopLabel.setText(Localizer.translate("first_access.master_settings.enable_purchase"));
		watchLabel.setText(Localizer.translate("first_access.master_settings.enable_block"));
		nextButton.setText(Localizer.translate("first_access.master_settings.next"));


		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progressDialog = ProgressDialog.show(FirstAccesMasterControl.this, Localizer.translate("login.prcessingDialog.title"),
						Localizer.translate("login.prcessingDialog.message"), true);
				progressDialog.show();

				ProfileCreateUpdate updateProfile = new ProfileCreateUpdate();
				// Sends the master profile reference ID from string resources, the localized
				// master profile name, the PIN, the selected rating and the two checkbox states;
				// the other boolean flags are passed as they stand.
				updateProfile.execute(appVariables, FirstAccesMasterControl.this, true, appVariables.getString(R.string.MasterProfileReferenceID),
						Localizer.translate("first_access.master_settings.master_profile_name"), pin, selectedRatingId, true, true,
						shopCheckBox.isChecked(), watchCheckBox.isChecked(), true);
			}
		});

		// The adapter is given the AppState list itself, in its cached order.
		ratingListView.setAdapter(new RatingAdapter(appVariables, 0, 0, AppState.getInstance().getContentRatings()));
		ratingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				cContentRating rating = (cContentRating)adapterView.getItemAtPosition(i);
				selectedRatingId = rating.getReferenceID();
				ratingValueText.setText(Localizer.translate("profile_details.master.parental.content_rating_" + rating.getName().toLowerCase() + "_description"));
				// Choosing a rating updates the selection and its text at once, then fades the
				// overlay out over 300 ms. The listener sets the overlay to GONE when the fade
				// ends or is cancelled, so the hidden frame no longer takes touches.
				ObjectAnimator anim = ObjectAnimator.ofFloat(ratingBox, "alpha", 1f, 0f);
				anim.setDuration(300);
				anim.start();
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
						animator.removeAllListeners();
					}
					@Override
					public void onAnimationEnd(Animator animator) {
						animator.removeAllListeners();
						ratingBox.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationCancel(Animator animator) {
						animator.removeAllListeners();
						ratingBox.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animator animator) {
						animator.removeAllListeners();
					}
				});
			}
		});
	}

	private class RatingAdapter extends ArrayAdapter<cContentRating> {

		Context context;
		List<cContentRating> ratings;

		public RatingAdapter(Context context, int resource, int textViewResourceId, List<cContentRating> objects) {
			super(context, resource, textViewResourceId, objects);
			this.context = context;
			this.ratings = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(context);
				convertView = li.inflate(R.layout.rating_row, null);
			}

			TextView textView = (TextView)convertView.findViewById(R.id.textView);
			textView.setText(Localizer.translate("profile_details.master.parental.content_rating_" + ratings.get(position).getName().toLowerCase() + "_description"));

			// Reference IDs are compared with equals, so only the row whose ID exactly matches
			// selectedRatingId gets the brand colour.
			if (ratings.get(position).getReferenceID().equals(selectedRatingId))
				textView.setTextColor(getResources().getColor(R.color.brand_color));
			else
				textView.setTextColor(Color.WHITE);

			return (convertView);
		}
	}
}
