/*
 * Shows the details of one device passed as a serializable "cDevice" extra, lets the user rename
 * it, and opens the delete screen for it. onCreate builds the header, search bar and navigation
 * controls, then calls initViews. initViews fills the labels and decides whether save and delete
 * are shown, hidden or disabled, based on the device's type, numeric type code, serial and
 * reference ID and on the customer's demo flag. Saving starts SetDeviceName; its callbacks dismiss
 * the progress dialog and either show an error or return the renamed device with result 19824. The
 * delete screen is started for a result, and any result other than 19826 is passed straight
 * through to this screen's caller before the screen closes.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recycler.ImeEnterKeyListener;
import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cDevice;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.async.ISetDeviceName;
import com.tv.za.van.async.SetDeviceName;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;

public class DeviceManagementEdit extends BaseActivity implements ISearchByQueryAutoComplete, ISetDeviceName {
	
	private Header headerView = null;
	private Button backButton = null;
	private TextView videostoreText = null;
	private ImageView homeButton = null;
	private ImageView searchButton = null;
	private SearchBar searchBar = null; 
	/**
	 * Assigned on a save press; all three SetDeviceName callbacks dismiss it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Read from the intent in onCreate; initViews, the listeners and setDeviceNameOK all
	 * dereference it.
	 */
	private cDevice device = null;
	private ImageView deviceIcon = null;
	private TextView deviceTypeLabel = null;
	private TextView deviceNameLabel = null;
	private EditText nameEditText = null;
	private TextView serialLabel = null;
	private TextView serialValue = null;
	private TextView macLabel = null;
	private TextView macValue = null;
	private Button saveButton = null;
	private ImageButton deleteButton = null;
	
	/**
	 * This method finds, fills and configures every detail view. It reads
	 * backButton and videostoreText, so it must run after onCreate has assigned them.
	 */
	private void initViews() {
		
		/*
		 * Get view references
		 *  
		 */
		deviceIcon			= (ImageView)findViewById(R.id.deviceIcon);
		deviceTypeLabel		= (TextView)findViewById(R.id.deviceType);
		deviceNameLabel		= (TextView)findViewById(R.id.lblDeviceName);
		nameEditText		= (EditText)findViewById(R.id.txtNameTheDevice);
		serialLabel			= (TextView)findViewById(R.id.lblSerialNo);
		serialValue			= (TextView)findViewById(R.id.lblSerialNoValue);
		macLabel			= (TextView)findViewById(R.id.lblMacAddr);
		macValue			= (TextView)findViewById(R.id.lblMacAddrValue);
		
		/*
		 * Set label typefaces  
		 *  
		 */
		deviceTypeLabel.setTypeface(AppState.getPrimaryFont());
		deviceNameLabel.setTypeface(AppState.getPrimaryFont());
		nameEditText.setTypeface(AppState.getPrimaryFont());
		serialLabel.setTypeface(AppState.getPrimaryFont());
		serialValue.setTypeface(AppState.getPrimaryFont());
		macLabel.setTypeface(AppState.getPrimaryFont());
		macValue.setTypeface(AppState.getPrimaryFont());
		
		/*
		 * Set device icon  
		 *  
		 */
		switch(device.getType()) {
		
			// Types 0 to 4 pick the icon and type name; any other value leaves them untouched,
			// while the name field is filled below either way.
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
		
		/*
		 * Name / Serial / MacAddress values
		 */
		if (device.getName() != null)
			nameEditText.append(device.getName());
		// A null name leaves the field empty. macLabel receives the type caption, and macValue is
		// later given a type description, not an address.
		deviceNameLabel.setText(Localizer.translate("deviceDetails.label.name"));
		serialLabel.setText(Localizer.translate("deviceDetails.label.serial"));
		macLabel.setText(Localizer.translate("deviceDetails.label.type"));
		// A null or empty serial also removes save and delete near the end of this method.
		serialValue.setText(device.getSerial());

		// Pressing up from the name field moves focus to the back button, which onCreate has
		// already found.
		nameEditText.setNextFocusUpId(backButton.getId());
		// Under content flag 19 the field gets ImeEnterKeyListener, and onResume also puts focus
		// in it.
		if (AppState.getInstance().getContentFlag() == 19)
			nameEditText.setOnKeyListener(new ImeEnterKeyListener(this));
		
		/*
		 * Save button 
		 */
		saveButton = (Button)findViewById(R.id.btnSave);
		saveButton.setTypeface(AppState.getPrimaryFont());
		saveButton.setText(Localizer.translate("deviceDetails.button.save"));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed text is read at click time and sent with the serial and type code;
				// device takes the new name only once setDeviceNameOK reports success.
				progressDialog = ProgressDialog.show(DeviceManagementEdit.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
				new SetDeviceName().execute(DeviceManagementEdit.this, appVariables, nameEditText.getText().toString(), device.getSerial(), device.getDeviceType());
			}
		});
		
		/*
		 * Delete button 
		 */
		deleteButton = (ImageButton)findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Freeze period and remaining deletes come from this screen's own intent. If the
				// caller sent none, -1 reaches the delete screen, which then hides the freeze
				// label and shows 0 deletes with no delete button.
				Intent intent = getIntent();
				Intent deleteIntent = new Intent(DeviceManagementEdit.this, DeviceManagementDeleteDevice.class);
				deleteIntent.putExtra("cDevice", device);
				deleteIntent.putExtra("FreezePeriod", intent.getIntExtra("FreezePeriod", -1));
				deleteIntent.putExtra("DeletesLeft", intent.getIntExtra("DeletesLeft", -1));
				// Request code 0 is not checked in onActivityResult; only the result code matters.
				startActivityForResult(deleteIntent, 0);
			}
		});
		
		// A null or non-numeric code (such as the set-top box code "hd_stb_art") counts as -1.
		int iDeviceType = (device.getDeviceType() != null && device.getDeviceType().matches("[0-9]+")) ? Integer.parseInt(device.getDeviceType()) : -1;
		
		/*
		 * Set-top boxes are not editable
		 */
		if (device.getType() == 3 && (iDeviceType != 19)) { //device type 19 (Android set-top box) stays editable
			// A type-3 device with any code other than 19 becomes read-only: no save, no delete,
			// and a non-focusable field styled as plain white text.
			deleteButton.setVisibility(View.GONE);
			nameEditText.setFocusable(false);
			saveButton.setVisibility(View.GONE);
			nameEditText.setTextColor(Color.WHITE);
			nameEditText.setBackgroundColor(Color.TRANSPARENT);
			
			String sDeviceName = Localizer.translate("device.type.stb");
			
			int iDeviceTypeVal = iDeviceType;
			// Code 50 gets one fixed model name, and codes 13 to 17 share another through the
			// nested switch. Code 60, or any other code, keeps the translated set-top box name.
			// For example, 15 misses the outer cases, reaches the inner switch and takes the 13–17
			// name.
			switch (iDeviceTypeVal)
			{
				case 50: sDeviceName = "SceneGate Micro 8080" ; break;
				case 60: sDeviceName = Localizer.translate("device.type.stb") ; break;
				default:
					switch (iDeviceTypeVal)
					{
						case 13: /*fall through...*/
						case 14: /*fall through...*/
						case 15: /*fall through...*/
						case 16: /*fall through...*/
						case 17: sDeviceName = "Albis SceneGate 8100" ; break;
						default: break;
					}
			}
			// setText replaces the name appended earlier, so in this branch the field shows the
			// model or generic name instead of the stored name.
			nameEditText.setText(sDeviceName);
			// drop the left padding and size the field to its fixed name
			nameEditText.setPadding(0, nameEditText.getPaddingTop(), nameEditText.getPaddingRight(), nameEditText.getPaddingBottom());
			// The width becomes WRAP_CONTENT while the field's current height is kept.
			nameEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, nameEditText.getLayoutParams().height));
		}
		// Delete is disabled, though still visible, when the device's reference ID equals
		// appVariables' device reference ID; getReferenceID must be non-null here.
		if (device.getReferenceID().equals(appVariables.getDeviceReferenceID()))
			deleteButton.setEnabled(false);

		// Runs for every device and writes the type description into macValue. Codes 13–17, 50 and
		// 60 share the generic set-top box text, and -1 (an absent or non-numeric code) falls to
		// common.no_content.
		switch (iDeviceType) {
			
		case 2:
			macValue.setText(Localizer.translate("deviceDetails.type.phone.ios"));
			break;
		case 10:
			macValue.setText(Localizer.translate("deviceDetails.type.tablet.ios"));
			break;
		case 11:
			macValue.setText(Localizer.translate("deviceDetails.type.phone.android"));
			break;
		case 12:
			macValue.setText(Localizer.translate("deviceDetails.type.tablet.android"));
			break;
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			macValue.setText(Localizer.translate("deviceDetails.type.stb.stb"));
			break;
		case 19:
			macValue.setText(Localizer.translate("deviceDetails.type.stb.android"));
			break;
		case 6:
			macValue.setText(Localizer.translate("deviceDetails.type.computer.pc"));
			break;
		case 7:
			macValue.setText(Localizer.translate("deviceDetails.type.computer.mac"));
			break;
		case 8:
			macValue.setText(Localizer.translate("deviceDetails.type.tv.samsung"));
			break;
		case 18:
			macValue.setText(Localizer.translate("deviceDetails.type.tv.lg"));
			break;
		case 50:
		case 60:
			macValue.setText(Localizer.translate("deviceDetails.type.stb.stb"));
			break;
		default:
			macValue.setText(Localizer.translate("common.no_content"));
			break;
		}
		
		/*
		 * Cannot delete or edit devices without a serial number
		 */
		if ((device.getSerial() == null) || (device.getSerial().isEmpty())) {
			// Both requests send the serial, so without one, save and delete are removed as GONE.
			deleteButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		}
		
		
		/*
		 Demo customers may not rename or delete devices.
		 */
		if(cCustomer.getInstance().getDemo())
		{
			// Checked last, so it overrides the earlier rules: for a demo customer even buttons
			// set to GONE become INVISIBLE and keep their space, and the name field is disabled.
			nameEditText.setEnabled(false);
			saveButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * Show error dialog to handle save error and/or no results 
	 * 
	 */
	private void showSaveErrorDialog() {
		
		/*
		 * Show dialog for target
		 */					
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Used for error, no-result and false-success outcomes of a rename; dismissing it leaves
		// the screen and the typed name in place for another try.
		builder.setTitle(Localizer.translate("deviceDetails.error.save.title"));
		builder.setMessage(Localizer.translate("deviceDetails.error.save.message"));
		builder.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        });
		builder.show();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		/*
		 * If not the standard result code, re-set the data returned to make this transparent
		 */
		if (resultCode != 19826) {
			// 19826 means the delete screen closed without deleting, so this screen stays open.
			// Any other result, such as 19825 after a delete or the default RESULT_CANCELED, is
			// handed unchanged with its data to this screen's caller.
			setResult(resultCode, data);
			finish();
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        /*
         * Get selected device
         * 
         */
        Bundle extras = getIntent().getExtras();
        // getExtras must be non-null and hold "cDevice", since initViews dereferences device
        // throughout.
        device = (cDevice)extras.getSerializable("cDevice");
        
        setContentView(R.layout.device_management_edit);
        
        /*
         * Set up header
         * 
         */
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
        if (AppState.getInstance().getContentFlag() == 19)
        	backButton.append(" ");
        videostoreText = (TextView)findViewById(R.id.txtVideostore);
        videostoreText.setTypeface(AppState.getPrimaryFont());
        
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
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
				// Opens Home on top of this screen without finishing it.
				Intent intent = new Intent(DeviceManagementEdit.this, Home.class);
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
        
        initViews();
        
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
		// Under content flag 19, focus goes to the name field, matching the key listener initViews
		// attaches in that case.
		if(AppState.getInstance().getContentFlag() == 19)
			nameEditText.requestFocus();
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
	public void setDeviceNameError() {
		// Errors and empty responses both end in the save error dialog after the progress dialog
		// closes.
		progressDialog.dismiss();
		showSaveErrorDialog();
	}

	@Override
	public void setDeviceNameNoResults() {
		progressDialog.dismiss();
		showSaveErrorDialog();
	}

	@Override
	public void setDeviceNameOK(Boolean success) {
		
		progressDialog.dismiss();
		// A false success flag is handled like an error.
		if (success) {
			
			/*
			 * Update device object and return
			 */
			
			device.setName(nameEditText.getText().toString());
			Intent intent = getIntent();
			intent.putExtra("ChangedDevice", device);
			setResult(19824, intent);
			finish();		
		} else
			showSaveErrorDialog();

	}
}
