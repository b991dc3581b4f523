/*
 * Collects a new four-character PIN twice for the profile passed in, checks it, and then either
 * hands the profile back to the profile editor or saves it through an asynchronous create/update
 * task. The "cameFrom" extra picks both the label texts and, on save, the path: origin 2 forwards
 * to the editor without a save task, and any other value runs the task. The task reports through
 * the three profileCreateUpdate callbacks, which dismiss the progress dialog and either show an
 * error or return the profile with a result code. A self-reposting clock task keeps the header
 * time current until onPause or onDestroy clears the handler.
 */
package com.tv.za.van.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;
import app.recycler.ImeEnterKeyListener;
import app.iconify.DisplayHelpers;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cProfile;
import com.tv.za.van.async.IProfileCreateUpdate;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.async.ProfileCreateUpdate;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;

public class SettingsPin extends BaseActivity implements IProfileCreateUpdate, ISearchByQueryAutoComplete {
    private TextView messageText = null;
    private TextView newPinLabel = null;
    private EditText pinInput = null;
    private TextView repeatPinLabel = null;
    private EditText pinCheckInput = null;
    private TextView footerText = null;
    private Button saveButton = null;
    
	private Header header = null;
	private ImageView homeButton = null;
	private ImageView searchButton = null;
	private SearchBar searchBar = null;
	private Handler handler = null;
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Read from the "UserProfile" extra; the new PIN is written into it before it is forwarded or
	 * returned.
	 */
	private cProfile profile = null;
	
	/**
	 * Stays -1 when the extra is absent. Values 0 and 1 switch to update wording, and 2 forwards
	 * to the profile editor on save.
	 */
	private int origin = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.settings_pin_edit);
      // The extra must be present, because the profile's name is read for the title a few lines
      // below.
      profile = (cProfile) getIntent().getSerializableExtra("UserProfile");
      origin = getIntent().getIntExtra("cameFrom", -1);
	     header = (Header) findViewById(R.id.header);
		header.initHeader();
		
		searchBar = (SearchBar) findViewById(R.id.searchbar);
		searchBar.initSearchBar();

		
	     Button back = (Button) findViewById(R.id.btnBack);
	     TextView titleText = (TextView) findViewById(R.id.txtVideostore);
	     back.setText(Localizer.translate("profile_list.breadcrumb"));
	     titleText.setText(profile.getName());
	     back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
	     homeButton = (ImageView)findViewById(R.id.btnHome);
	     homeButton.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(SettingsPin.this, Home.class);
					startActivity(intent);
					
				}
			});
	     
			searchButton = (ImageView) findViewById(R.id.btnSearch);
			searchButton.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					searchBar.toggleSearchBar();
					
				}
			});
	     messageText = (TextView) findViewById(R.id.txtMessage);
	     newPinLabel = (TextView) findViewById(R.id.txtNewPIN);
	     pinInput = (EditText) findViewById(R.id.editTextPIN);
	     repeatPinLabel = (TextView) findViewById(R.id.txtRepeatPIN);
	     pinCheckInput = (EditText) findViewById(R.id.editTextPINCheck);
	     footerText = (TextView) findViewById(R.id.txtFooter);
	     saveButton = (Button) findViewById(R.id.btnNext);
	     
	     messageText.setTypeface(AppState.getPrimaryFont());
	     newPinLabel.setTypeface(AppState.getPrimaryFont());
	     pinInput.setTypeface(AppState.getPrimaryFont());
	     repeatPinLabel.setTypeface(AppState.getPrimaryFont());
	     pinCheckInput.setTypeface(AppState.getPrimaryFont());
	     footerText.setTypeface(AppState.getPrimaryFont());
	     saveButton.setTypeface(AppState.getPrimaryFont());
	     
	     messageText.setText(Localizer.translate("pin.create.description"));
	     newPinLabel.setText(Localizer.translate("pin.create.label.enter_pin"));
	     repeatPinLabel.setText(Localizer.translate("pin.create.label.repeat_pin"));
	     footerText.setText(Localizer.translate("pin.create.label.info"));
	     saveButton.setText(Localizer.translate("pin.create.button.save"));
	     // Cases 0 and 1 set identical update texts; -1, 2 and any other value keep the create
	     // texts set just above.
	     switch(origin) {
			 case 0:
			 {
				 messageText.setText(Localizer.translate("pin.update.description"));
				 newPinLabel.setText(Localizer.translate("pin.update.label.enter_pin"));
				 repeatPinLabel.setText(Localizer.translate("pin.update.label.repeat_pin"));
				 footerText.setText(Localizer.translate("pin.update.label.info"));
				 saveButton.setText(Localizer.translate("profile_list.button.save"));
				 break;
			 }
			 case 1:
			 {
				 messageText.setText(Localizer.translate("pin.update.description"));
				 newPinLabel.setText(Localizer.translate("pin.update.label.enter_pin"));
				 repeatPinLabel.setText(Localizer.translate("pin.update.label.repeat_pin"));
				 footerText.setText(Localizer.translate("pin.update.label.info"));
				 saveButton.setText(Localizer.translate("profile_list.button.save"));
				 break;
			 }
		 }
	     
	     saveButton.setOnClickListener(new OnClickListener()
	     {
	    	@Override
	    	public void onClick(View v) 
	    	{
	    		// Only the first field is trimmed. The confirmation is compared as typed, so
	    		// "1234" against "1234 " counts as a mismatch.
	    		String pin = pinInput.getText().toString().trim();
	    		String pinCheck = pinCheckInput.getText().toString();
	    		// The checks run in order: blank, then length, then match. Each one shows its own
	    		// dialog and stops the save.
	    		if (org.apache.commons.lang3.StringUtils.isBlank(pin))
	    		{
	    			new AlertDialog.Builder(SettingsPin.this)
	    					.setTitle(Localizer.translate("pin.error.empty.title"))
	    					.setMessage(Localizer.translate("pin.error.empty.message"))
	    					.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.dismiss();
	    						}
	    					}).show();
	    			return;
	    		}
	    		
	    		// The trimmed PIN must be exactly 4 characters; for example, "123" or "12345" is
	    		// rejected.
	    		if (4 != pin.trim().length())
	    		{
	    			new AlertDialog.Builder(SettingsPin.this)
	    					.setTitle(Localizer.translate("pin.error.wrong_format.title"))
	    					.setMessage(Localizer.translate("pin.error.wrong_format.message"))
	    					.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.dismiss();
	    						}
	    					}).show();
	    			return;
	    		}
	    		
	    		if (!pin.equals(pinCheck))
	    		{
	    			new AlertDialog.Builder(SettingsPin.this)
	    					.setTitle(Localizer.translate("pin.error.different_pins.title"))
	    					.setMessage(Localizer.translate("pin.error.different_pins.message"))
	    					.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which) 
	    						{
	    							dialog.dismiss();
	    						}
	    					}).show();
	    			
	    			return;
	    		}
	    		
	    		profile.setPIN(pin);

				// Origin 2 sends the profile with its new PIN on to the editor and closes this
				// screen without saving.
				if (2 == origin)
				{
					Intent intent = new Intent(SettingsPin.this, SettingsProfileEdit.class);
					intent.putExtra("UserProfile", profile);
					startActivity(intent);
					finish();
				}
				else
				{
				    	//show progress dialog
				    	progressDialog = ProgressDialog.show( SettingsPin.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
						progressDialog.show();
						
						profile.setPIN(pin);
				    	
				    	AsyncTask<Object, Void, String> updateProfileTask = new ProfileCreateUpdate();
				    	
						// All arguments travel as one positional Object array: appVariables and
						// this listener first, then the profile fields. Their order here is what
						// the task receives.
						updateProfileTask.execute(
								appVariables,
								SettingsPin.this, 
								profile.getMasterProfile(),
								profile.getReferenceID(),
								profile.getName(),
								profile.getPIN(),
								profile.getContentRatingReferenceID(),
								profile.getViewPinContent(),
								profile.getViewAdultContent(),
								profile.getPurchasingAllowed(),
								profile.getBlockedChannelsAllowed(),
								profile.getChangesAllowed());
				}

				
	    		
	    	}
	     });
	     
	     // Created before the first clock run so that onResume's handler check passes.
	     handler = new Handler();
			
			if(header != null)
			{
				Runnable clockUpdate = new PinClockTask();
				clockUpdate.run();
			}
			
			// When the content flag is 19, the first field takes focus and both fields get the
			// Enter-key listener.
			if(AppState.getInstance().getContentFlag() == 19)
			{
				pinInput.requestFocus();
				
				pinInput.setOnKeyListener(new ImeEnterKeyListener(this));
				pinCheckInput.setOnKeyListener(new ImeEnterKeyListener(this));
			}
	     
		DisplayHelpers.adjustLayoutScale(this);
        
  }
  
  /**
   * Each run refreshes the header time and reposts itself one second later on a new handler stored
   * in the field, so removing callbacks on the field stops the loop.
   */
  class PinClockTask implements Runnable
	{
		@Override
		public void run() 
		{
			header.setCurrentDateTimeAccordingToServerTime();
			handler = new Handler();
			handler.postDelayed(this, 1000);
		}
		
	}
  
	@Override
	public void onDestroy()
	{
		try
		{
			super.onDestroy();
			// Stops any pending clock tick so it does not keep running after the screen is
			// destroyed.
			if (handler != null) handler.removeCallbacksAndMessages(null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			if (progressDialog != null) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// Nulling the dialog makes a task callback that arrives later skip its dismiss
				// call.
				progressDialog = null;
			}
			if (handler != null) handler.removeCallbacksAndMessages(null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void onResume() 
	{
		super.onResume();
		// onPause stops the clock; it starts again here, with any pending tick dropped first
		if(header != null && handler != null)
		{
			// On the first resume after onCreate, this also drops the tick that onCreate
			// scheduled, so only one clock loop runs.
			handler.removeCallbacksAndMessages(null);
			new PinClockTask().run();
		}
		if(searchBar != null)
		{
			searchBar = new SearchBar(this);
			searchBar = (SearchBar) findViewById(R.id.searchbar);
		}
	}

	@Override
	public void profileCreateUpdateError() {
		// the dialog is cleared in onPause
		if (progressDialog != null)
			progressDialog.dismiss();
		showSaveError();
	}

	@Override
	public void profileCreateUpdateNoResult() {
		if (progressDialog != null)
			progressDialog.dismiss();
		showSaveError();
	}

	@Override
	public void profileCreateUpdateSuccess(String result) {
		if (progressDialog != null)
			progressDialog.dismiss();
		
		// A result of "-1" shows the duplicate-PIN dialog, and OK closes the screen without
		// setting a result.
		if (result.equals("-1"))
		{
			 new AlertDialog.Builder(SettingsPin.this)
												.setTitle(Localizer.translate("first_access.master_pin.duplicate_pins.title"))
												.setMessage(Localizer.translate("first_access.master_pin.duplicate_pins.message"))
												.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														finish();
													}
												}).show();
		}
		else 
		{
			// The same trimmed PIN that was sent is stored.
			profile.setPIN(pinInput.getText().toString().trim());
			// The caller gets the result code R.id.userSettingEdit and reads the updated profile
			// from the "UserProfile" extra.
			Intent returnIntent = new Intent();
			
			returnIntent.putExtra("UserProfile", profile);
			setResult(R.id.userSettingEdit, returnIntent);     
			finish();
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
	public void searchByQueryAutoCompleteOK(ArrayList<String> suggestions)
	{
		searchBar.updateSuggestions(suggestions);
	}
	
	/**
	 * Shared by the error and no-result callbacks; the screen stays open so the user can try
	 * again.
	 */
	private void showSaveError() 
	{
		 new AlertDialog.Builder(SettingsPin.this)
									.setTitle(Localizer.translate("profile_details.error.save.title"))
									.setMessage(Localizer.translate("profile_details.error.save.message"))
									.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
	}

}
