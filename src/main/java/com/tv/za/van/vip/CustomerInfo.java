/*
 * Shows the signed-in customer's account details from the cCustomer singleton and keeps the header
 * clock ticking while the screen is visible. The details are username, email, channel count,
 * recording hours, IP address, app version and, for demo accounts, a trial countdown. onCreate
 * inflates the layout, sets up the header and search bar, creates the handler, then fills every
 * label once through initViews; nothing refreshes them later. onResume starts a self-reposting
 * clock runnable on that handler, and onPause and onDestroy cancel it, so the handler must exist
 * before the first onResume. Search autocomplete results arrive through the
 * ISearchByQueryAutoComplete callbacks and are passed on to the search bar.
 */
package com.tv.za.van.vip;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.text.MessageFormat;
import java.util.ArrayList;

public class CustomerInfo extends BaseActivity implements
		ISearchByQueryAutoComplete {
	
	private Header header = null;
	private SearchBar searchBar = null;
	private ImageView homeButton = null;
	private ImageView searchButton = null;
	
	
	private TextView usernameLabel = null;
	private TextView usernameText = null;
	private TextView emailLabel = null;
	private TextView emailText = null;
	private TextView channelsLabel = null;
	private TextView channelsText = null;
	private TextView npvrHoursLabel = null;
	private TextView npvrHoursText = null;
	private TextView npvrLeftLabel = null;
	private TextView npvrLeftText = null;
	private TextView ipLabel = null;
	private TextView ipText = null;
	private TextView versionLabel = null;
	private TextView versionText = null;
	private TextView demoLabel = null;
	private TextView demoText = null;
	
	/**
	 * Created in onCreate and replaced on every ClockRefresher run; onPause and onDestroy clear
	 * callbacks on whichever instance it holds, which is the one the pending clock update was
	 * posted to.
	 */
	private Handler handler = null;
	
	/**
	 * Looks up each label/value pair, applies the primary font, and fills the text from Localizer
	 * keys and cCustomer. Everything sits in one try, so the first failing step, such as the
	 * package lookup or a missing view, prints its trace and leaves every later view as the layout
	 * defined it.
	 */
	private void initViews() {
		try {
			usernameLabel = (TextView)this.findViewById(R.id.txtLabelUsername);
			usernameText = (TextView)this.findViewById(R.id.txtUsername);
			emailLabel = (TextView)this.findViewById(R.id.txtLabelEname);
			emailText = (TextView)this.findViewById(R.id.txtEname);
			channelsLabel = (TextView)this.findViewById(R.id.txtLabelNbrOfChannels);
			channelsText = (TextView)this.findViewById(R.id.txtNbrOfChannels);
			npvrHoursLabel = (TextView)this.findViewById(R.id.txtLabelNbrOfHoursInRecordings);
			npvrHoursText = (TextView)this.findViewById(R.id.txtNbrOfHoursInRecordings);
			npvrLeftLabel = (TextView)this.findViewById(R.id.txtLabelNbrOfHoursInRecordingsLeft);
			npvrLeftText = (TextView)this.findViewById(R.id.txtNbrOfHoursInRecordingsLeft);
			ipLabel = (TextView)this.findViewById(R.id.txtLabelIpAddress);
			ipText = (TextView)this.findViewById(R.id.txtIpAddress);
			versionLabel = (TextView)this.findViewById(R.id.txtLabelVersion);
			versionText = (TextView)this.findViewById(R.id.txtVersion);
			demoLabel = (TextView)this.findViewById(R.id.txtLabelDemoStartEnd);
			demoText = (TextView)this.findViewById(R.id.txtDemoStartEnd);
			
			Typeface font = AppState.getPrimaryFont();

			usernameLabel.setTypeface(font);
			usernameText.setTypeface(font);
			emailLabel.setTypeface(font);
			emailText.setTypeface(font);
			channelsLabel.setTypeface(font);
			channelsText.setTypeface(font);
			npvrHoursLabel.setTypeface(font);
			npvrHoursText.setTypeface(font);
			npvrLeftLabel.setTypeface(font);
			npvrLeftText.setTypeface(font);
			ipLabel.setTypeface(font);
			ipText.setTypeface(font);
			versionLabel.setTypeface(font);
			versionText.setTypeface(font);
			demoLabel.setTypeface(font);
			demoText.setTypeface(font);

			// Text labels
			usernameLabel.setText(Localizer.translate("info.username"));
			// Demo account handling
			if (cCustomer.getInstance().getDemo() == true) {
			  // For demo accounts the literal text demo replaces the stored username.
			  usernameText.setText("demo");
			} else {
			  usernameText.setText(cCustomer.getInstance().getUsername());
			}
			emailLabel.setText(Localizer.translate("info.email"));
			String email = cCustomer.getInstance().getEmail();
			// Null and empty email both fall back to the translated no-content text.
			if ((email == null) || (email.isEmpty())) {
				emailText.setText(Localizer.translate("common.no_content"));			
			} else {
				emailText.setText(cCustomer.getInstance().getEmail());
			}
			channelsLabel.setText(Localizer.translate("info.channels_count"));
			channelsText.setText(Integer.toString(cCustomer.getInstance().getNumberOfChannelsAvailable()));
			npvrHoursLabel.setText(Localizer.translate("info.npvr_total_hours"));
			// A space is appended to the translated pattern before MessageFormat puts the hour
			// count, as a string, into its first placeholder; with 40 hours and a pattern like
			// "{0} h" the text becomes "40 h ".
			String totalHours = Localizer.translate("info.npvr_total_hours.text")+" ";
			totalHours = MessageFormat.format(totalHours, Integer.toString(cCustomer.getInstance().getNpvrHours()));
			npvrHoursText.setText(totalHours);
			npvrLeftLabel.setText(Localizer.translate("info.npvr_remaining_hours"));
			npvrLeftText.setText(cCustomer.getInstance().getNpvrLeft());
			ipLabel.setText(Localizer.translate("info.ip_address"));
			ipText.setText(cCustomer.getInstance().getIpAddress());
			versionLabel.setText(Localizer.translate("info.app_version"));
			// The version shown is the installed package's versionName; if the lookup throws, the
			// catch below ends initViews, so the demo block is left as the layout defined it.
			PackageInfo pInfo = getPackageManager().getPackageInfo(appVariables.getPackageName(), 0);
			versionText.setText(pInfo.versionName);

			
			LinearLayout demoBlock = (LinearLayout) findViewById(R.id.llDemoBlock);
			View strikeThrough = (View) findViewById(R.id.vHorizontalLineDemo);
			// Only demo accounts keep the trial block; for all others both the block and its
			// separator view are removed from layout with GONE.
			if (cCustomer.getInstance().getDemo() == true) {
			 long now = AccountStatus.getInstance().getShiftedTime().getTime();
			 // Whole days left, by integer division of the millisecond gap between trial end and
			 // server-shifted now. With 36 hours left, 129600000 / 86400000 gives 1. With 12 hours
			 // past the end, -43200000 / 86400000 gives 0, because Java truncates toward zero.
			 long days = (cCustomer.getInstance().getTrialEnd().getTime() - now) / (1000 * 60 * 60 * 24);
			 
			 demoLabel.setText(Localizer.translate("info.trial_expiration"));
			 String demoExpiration = Localizer.translate("info.trial_expiration.text");
			 // The pattern gets the day count as placeholder {0} and the trial end, formatted with
			 // dd.MM.yyy, as {1}.
			 demoExpiration = MessageFormat.format(demoExpiration, Long.toString(days), DisplayHelpers.formatDate(cCustomer.getInstance().getTrialEnd(), "dd.MM.yyy"));
			 demoText.setText(demoExpiration);
			} else {			  
			  demoBlock.setVisibility(View.GONE);
			  strikeThrough.setVisibility(View.GONE);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById call below, or they return null.
		this.setContentView(R.layout.customer_info);

		header = (Header)findViewById(R.id.header);
		header.initHeader();
	
		searchBar = (SearchBar)findViewById(R.id.searchbar);
		searchBar.initSearchBar();

		// Created before initViews and before onResume starts the clock, so onPause and onDestroy
		// find a handler to clear.
		handler = new Handler();
		initViews();

		// back button on click behavior
		final Button backButton = (Button)findViewById(R.id.btnBack);
		backButton.setText(Localizer.translate("device.back"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public
			void onClick(View v) {
				finish();
			}
		});

		
		homeButton = (ImageView)findViewById(R.id.btnHome);
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerInfo.this, Home.class);
				startActivity(intent);
			}
		});
		
		searchButton = (ImageView)findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.toggleSearchBar();
			}
		});
		
		
		// A touch at or left of the back button's right edge and within the header's height also
		// closes the screen, which enlarges the back target to the whole top-left corner.
		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
	    		float x = event.getX();
	    		float y = event.getY();
			    	if (x <= backButton.getX()+backButton.getWidth() && y<= header.getHeight()) {
			    		finish();
				    }
				// Returning false leaves the touch unconsumed so child views still receive it.
				return false;
			}
	    });
		
		DisplayHelpers.adjustLayoutScale(this);
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending clock post so the runnable stops reposting itself after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Stops the clock while hidden; onResume starts it again.
		handler.removeCallbacksAndMessages(null);
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs the refresher at once; each run updates the header time and posts itself again
		// after 6000 ms until onPause or onDestroy clears the handler.
		if (header != null) {
			Runnable updateClockAction = new ClockRefresher();
			updateClockAction.run();
		}
		
		if (searchBar != null) {
			searchBar = new SearchBar(this);
		    searchBar = (SearchBar)findViewById(R.id.searchbar);
		}
		
	}
	
	
	@Override
	public void searchByQueryAutoCompleteError() {
	}


	@Override
	public void searchByQueryAutoCompleteNoResults() {
		searchBar.clearSuggestions();
	}


	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> suggestions) {
		searchBar.updateSuggestions(suggestions);
	}


	/**
	 * Self-rescheduling clock tick; it reads header and stores into handler, both fields of the
	 * enclosing activity.
	 */
	class ClockRefresher implements Runnable {

		@Override
		public void run() {
			header.setCurrentDateTimeAccordingToServerTime();

			// A fresh handler is stored on each run, so the field always names the handler that
			// holds the next pending post.
			handler = new Handler();
			handler.postDelayed(this, 6000L);
		}
	}

	
}
