/*
 * Shows a confirmation screen for deleting one device, which arrives in the starting intent as a
 * serializable "cDevice" together with the "FreezePeriod" and "DeletesLeft" integers. onCreate
 * builds the header, search bar and navigation controls, then calls populateViews, which fills in
 * the device details and wires the delete button only while deletes remain. Pressing delete opens
 * a progress dialog and starts DeviceInstanceDelete, whose callbacks dismiss that dialog and then
 * either show an error alert or end the screen. Results go back as codes: 19826 when nothing
 * changed, and 19825 with the device after a successful delete. When the deleted serial equals
 * AppState's device id, the screen instead sends the user to Home marked as logged out.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cDevice;
import com.tv.za.van.async.DeviceInstanceDelete;
import com.tv.za.van.async.IDeviceInstanceDelete;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.text.MessageFormat;
import java.util.ArrayList;

public class DeviceManagementDeleteDevice extends BaseActivity implements ISearchByQueryAutoComplete, IDeviceInstanceDelete {
	
	private Header headerView = null;
	private Button backButton = null;
	private TextView videostoreText = null;
	private ImageView homeButton = null;
	private ImageView searchButton = null;
	private SearchBar searchBar = null;
	/**
	 * Assigned when a delete starts; all three delete callbacks dismiss it, so they rely on the
	 * delete having been started from this screen.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Read from the intent in onCreate before populateViews runs; the listeners and delete
	 * callbacks dereference it.
	 */
	private cDevice device = null;
	private ImageView deviceIcon = null;
	private TextView deviceTypeLabel = null;
	private TextView freezeLabel = null;
	private TextView monthlyDeletesLabel = null;
	private TextView areYouSureLabel = null;
	private Button saveButton = null;
	private TextView cancelButton = null;
	
	/*
	 * Pop up an alert telling that the device could not be deleted
	 * 
	 */
	private void showDeleteError() {
		
		// Shared by the error, no-result and false-success outcomes; OK only dismisses the alert,
		// so the screen stays open with its delete listener still attached.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Localizer.translate("deviceDetails.error.delete.title"));
		builder.setMessage(Localizer.translate("deviceDetails.error.delete.message"));
		builder.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		    }
		});
		builder.show();
	}
	
	/**
	 * Needs device and videostoreText already set, so onCreate calls it only after reading the
	 * intent and finding txtVideostore; the switch below writes the type name into both the detail
	 * label and videostoreText.
	 */
	private void populateViews() {
		
		/*
		 * Get view references
		 *  
		 */
		deviceIcon			= (ImageView)findViewById(R.id.deviceIcon);
		deviceTypeLabel		= (TextView)findViewById(R.id.deviceType);
		freezeLabel			= (TextView)findViewById(R.id.lblFreezee);
		monthlyDeletesLabel	= (TextView)findViewById(R.id.lblMonthlyDeletes);
		areYouSureLabel		= (TextView)findViewById(R.id.lblAreYouSure);
		cancelButton		= (TextView)findViewById(R.id.btnCancel);
		saveButton			= (Button)findViewById(R.id.btnSave);
		
		/*
		 * Set label typefaces  
		 *  
		 */
		deviceTypeLabel.setTypeface(AppState.getPrimaryFont());
		freezeLabel.setTypeface(AppState.getPrimaryFont());
		monthlyDeletesLabel.setTypeface(AppState.getPrimaryFont());
		areYouSureLabel.setTypeface(AppState.getPrimaryFont());
		cancelButton.setTypeface(AppState.getPrimaryFont());
		saveButton.setTypeface(AppState.getPrimaryFont());
		
		/*
		 * Set device icon  
		 *  
		 */
		switch(device.getType()) {
		
			// Only types 0 to 4 are handled; any other value leaves the icon and both type labels
			// untouched.
			case 0: // phone
				deviceIcon.setImageDrawable(appVariables.getResources().getDrawable(R.drawable.icon_mobile));
				deviceTypeLabel.setText(Localizer.translate("device.type.phone"));
				videostoreText.setText(Localizer.translate("device.type.phone"));
				break;
			
			case 1: // tablet
				deviceIcon.setImageDrawable(appVariables.getResources().getDrawable(R.drawable.icon_tablet));
				deviceTypeLabel.setText(Localizer.translate("device.type.tablet"));
				videostoreText.setText(Localizer.translate("device.type.tablet"));
				break;
			
			case 2: // computer
				deviceIcon.setImageDrawable(appVariables.getResources().getDrawable(R.drawable.icon_laptop));
				deviceTypeLabel.setText(Localizer.translate("device.type.computer"));
				videostoreText.setText(Localizer.translate("device.type.computer"));
				break;
			
			case 3: // set-top box
				deviceIcon.setImageDrawable(appVariables.getResources().getDrawable(R.drawable.icon_tvbox));
				deviceTypeLabel.setText(Localizer.translate("device.type.stb"));
				videostoreText.setText(Localizer.translate("device.type.stb"));
				break;
			
			case 4: // tv
				deviceIcon.setImageDrawable(appVariables.getResources().getDrawable(R.drawable.icon_tv));
				deviceTypeLabel.setText(Localizer.translate("device.type.tv"));
				videostoreText.setText(Localizer.translate("device.type.tv"));
				break;
		}
		
		// A missing FreezePeriod reads as -1, and 0 also counts as unset, so both hide the label;
		// a value of 5 keeps it visible and formats the pattern with "5".
		Intent intent = getIntent();
		
		/*
		 * Hide freeze period if not set
		 */
		if (intent.getIntExtra("FreezePeriod", -1) <= 0)
			freezeLabel.setVisibility(View.GONE);
		
		/*
		 * Freezee label
		 */
		String freezePeriodString = Integer.toString(intent.getIntExtra("FreezePeriod", -1));
		// The number is converted with Integer.toString first, so MessageFormat inserts it as
		// plain text; a raw int would be number-formatted, turning 1000 into "1,000" in locales
		// that group digits.
		String freezePeriodMessage = MessageFormat.format(Localizer.translate("deviceDetails.label.freeze"), freezePeriodString);
		freezeLabel.setText(freezePeriodMessage);
		
		/*
		 * Monthly deletes label
		 */
		int deletesLeft = intent.getIntExtra("DeletesLeft", -1);
		// A missing DeletesLeft (-1) or any other negative value is shown as 0, which also leaves
		// the delete button unwired further down.
		if (deletesLeft < 0)
			deletesLeft = 0;
		String deletesLeftString = Integer.toString(deletesLeft);
		String deletesLeftMessage = MessageFormat.format(Localizer.translate("deviceDetails.label.monthly_deletes"), deletesLeftString);
		// BufferType.SPANNABLE makes getText return a Spannable, which the cast below depends on.
		monthlyDeletesLabel.setText(deletesLeftMessage, TextView.BufferType.SPANNABLE);
		// indexOf finds the first place the count's text appears in the formatted message. For
		// example, with count 3 found at index 10, the brand colour covers indices 10 to 11; that
		// first occurrence is the one coloured.
		int start = deletesLeftMessage.indexOf(deletesLeftString);
		Spannable s = (Spannable)monthlyDeletesLabel.getText();
		s.setSpan(new ForegroundColorSpan(appVariables.getResources().getColor(R.color.brand_color)), start, start + deletesLeftString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		/*
		 * Are you sure text and buttons
		 */
		areYouSureLabel.setText(Localizer.translate("deviceDetails.label.are_you_sure"));
		cancelButton.setText(Localizer.translate("deviceDetails.button.cancel"));
		// Cancel returns the unchanged device with code 19826, the same code the back paths use,
		// which DeviceManagementEdit treats as a signal to stay open.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("ChangedDevice", device);
				setResult(19826, intent);
				finish();
			}
		});
		saveButton.setText(Localizer.translate("deviceDetails.button.delete"));
		
		// The delete listener is attached only when at least one delete remains; otherwise the
		// button and question are hidden and never wired.
		if (deletesLeft > 0)
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog = ProgressDialog.show(DeviceManagementDeleteDevice.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
					// The progress dialog is assigned before execute because every delete callback
					// dismisses it; the request carries the device's serial and type code.
					new DeviceInstanceDelete().execute(DeviceManagementDeleteDevice.this, appVariables, device.getSerial(), device.getDeviceType());
				}
			});
		else {
			// Hidden, not gone, so the views keep their space in the layout.
			saveButton.setVisibility(View.INVISIBLE);
			areYouSureLabel.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Sets 19826 with no data intent, unlike the back and cancel buttons, which attach
	 * ChangedDevice; DeviceManagementEdit does not read the data for this code.
	 */
	@Override
	public void onBackPressed() {
		
		setResult(19826);
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        /*
         * Get data object passed in
         * 
         */
        Bundle extras = getIntent().getExtras();
        // getExtras must be non-null and hold "cDevice"; DeviceManagementEdit starts this screen
        // that way.
        device = (cDevice)extras.getSerializable("cDevice");
        
        setContentView(R.layout.device_management_delete_device);

        headerView = (Header) findViewById(R.id.header);
        headerView.initHeader();
        
        /*
         * Setup searchbar
         * 
         */
        searchBar = (SearchBar)findViewById(R.id.searchbar);
        searchBar.initSearchBar();
        
        /*
         * Set up back button and info text views
         * 
         */
        backButton = (Button)findViewById(R.id.btnBack);
        backButton.setTypeface(AppState.getPrimaryFont());
        backButton.setText(Localizer.translate("deviceDetails.back"));
        // videostoreText has to be assigned here, before populateViews writes the device type into
        // it.
        videostoreText = (TextView)findViewById(R.id.txtVideostore);
        videostoreText.setTypeface(AppState.getPrimaryFont());
        
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				
				/*
	             * Create return intent
	             */
				Intent intent = getIntent();
				intent.putExtra("ChangedDevice", device);
				setResult(19826, intent);
				finish();
            }
        });
        
        /*
         * Set up bottom bar buttons
         * 
         */
        homeButton = (ImageView)findViewById(R.id.btnHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// Opens Home on top of this screen without finishing it, so this path sets no
				// result.
				Intent intent = new Intent(DeviceManagementDeleteDevice.this, Home.class);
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
        
        populateViews();
        
        /*
         * Adjust scale and show layout
         * 
         */
        DisplayHelpers.adjustLayoutScale(this);
    } 
    
	@Override
	protected void onResume() {
		
		super.onResume();

		if (searchBar != null) {
			searchBar = new SearchBar(this);
			searchBar = (SearchBar)findViewById(R.id.searchbar);
		}
		// Under content flag 19, initial focus goes to the cancel button rather than delete.
		if(AppState.getInstance().getContentFlag() == 19)
			cancelButton.requestFocus();
   	}
  
  	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> results) {
		// Autocomplete results for the search bar's query are fed back into the same search bar.
		searchBar.updateSuggestions(results);
	}

	@Override
	public void searchByQueryAutoCompleteError() {
	}
	
	@Override
	public void searchByQueryAutoCompleteNoResults() {
		searchBar.clearSuggestions();	
	}

	@Override
	public void serviceDeviceInstanceDeleteError() {
		
		// Error and no-result are handled the same way: close the progress dialog, then show the
		// delete error alert.
		progressDialog.dismiss();
		showDeleteError();
	}

	@Override
	public void serviceDeviceInstanceDeleteNoResult() {
		
		progressDialog.dismiss();
		showDeleteError();
	}

	@Override
	public void serviceDeviceInstanceDeleteOK(Boolean success) {
		
		progressDialog.dismiss();
		// A false success flag is treated like an error; true ends the screen in one of two ways,
		// depending on whether the deleted serial is AppState's own device id.
		if (success) {
			
			/*
			 * If device is the logged in device, go home as logged out.
			 */
			if (AppState.getDeviceId().equals(device.getSerial())) {
				
				/*
	    		 * Go back to home
	    		 * 
	    		 */
	    		Intent smseIntent = new Intent(this, Home.class);
	    		smseIntent.putExtra("userLoggedOut", true);
	    		// If Home is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the activities
	    		// above it, so the device screens are not left behind after the logout.
	    		smseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(smseIntent);
	    		finish();
			}
			
			else {
				
				/*
				 * return deleted device in intent
				 */
				Intent intent = getIntent();
				intent.putExtra("ChangedDevice", device);
				// 19825 marks a successful delete; DeviceManagementEdit passes any result other
				// than 19826 on to its own caller and closes.
				this.setResult(19825, intent);
				finish();		
			}
		} else
			showDeleteError();
	}
}
