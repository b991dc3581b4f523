/*
 * Collects a master PIN typed twice during first access and passes it to the next setup screen
 * only after three checks in order: not empty, exactly four characters after trimming, and equal
 * to the repeated entry. Each failed check shows its own translated alert and leaves both inputs
 * as they are. The back key is ignored, so the only way forward is a valid PIN.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;

import org.apache.commons.lang3.StringUtils;

public class FirstAccessPin extends BaseActivity {
	
	TextView messageView = null;
	TextView labelView = null;
	TextView nextView = null;
	TextView repeatLabelView = null;
	
	EditText pinInput = null;
	EditText repeatPinInput = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.first_access_pin);
	    
	    messageView = (TextView)findViewById(R.id.txtMessage);
	    labelView = (TextView)findViewById(R.id.txtLabel);
	    nextView = (TextView)findViewById(R.id.txtNext);
	    
	    pinInput = (EditText)findViewById(R.id.txtPIN);
		
		repeatLabelView = (TextView)findViewById(R.id.txtLabelSecond);
		repeatPinInput = (EditText)findViewById(R.id.txtPINSecond);
	    
	    messageView.setTypeface(AppState.getPrimaryFont());
		labelView.setTypeface(AppState.getPrimaryFont());
		nextView.setTypeface(AppState.getPrimaryFont());
		pinInput.setTypeface(AppState.getPrimaryFont());
		repeatLabelView.setTypeface(AppState.getPrimaryFont());
		repeatPinInput.setTypeface(AppState.getPrimaryFont());
	    
	    messageView.setText(Localizer.translate("first_access.master_pin.description"));
	    labelView.setText(Localizer.translate("first_access.master_pin.enter_pin"));
		repeatLabelView.setText(Localizer.translate("first_access.master_pin.repeat_pin"));
	    nextView.setText(Localizer.translate("first_access.master_pin.next"));
	    
	    nextView.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Both entries are read exactly as typed at the moment of the tap; nothing here
	        	// trims or changes them.
	        	String firstPin = pinInput.getText().toString();
				String secondPin = repeatPinInput.getText().toString();
	        	
	        	if(StringUtils.isEmpty(firstPin)){
	        		new AlertDialog.Builder(FirstAccessPin.this)
		    		.setTitle(Localizer.translate("first_access.master_pin.empty_error.title"))
		            .setMessage(Localizer.translate("first_access.master_pin.empty_error.message"))
		            .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss(); 
		                }            
		            })
		            .show();
	        	} else if (4 != firstPin.trim().length()) {
					// Reached when the trimmed length is not four. Only this check trims, so "
					// 1234" passes with length 4, and the equality test and the value passed on
					// still use the untrimmed text.
					new AlertDialog.Builder(FirstAccessPin.this)
							.setTitle(Localizer.translate("first_access.master_pin.wrong_pin.title"))
							.setMessage(Localizer.translate("first_access.master_pin.wrong_pin.message"))
							.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.show();
				} else if(!firstPin.equals(secondPin)){
					new AlertDialog.Builder(FirstAccessPin.this)
							.setTitle(Localizer.translate("first_access.master_pin.different_pins.title"))
							.setMessage(Localizer.translate("first_access.master_pin.different_pins.message"))
							.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.show();
				} else {
					Intent nextScreen = new Intent(FirstAccessPin.this, FirstAccesMasterControl.class);
					// The PIN travels as an intent extra whose key is the text of the PIN string
					// resource, so the receiving screen must read it with that same key.
					nextScreen.putExtra(getResources().getString(R.string.PIN), firstPin);
					startActivity(nextScreen);
					// Finishing removes this screen from the back stack, so leaving the next
					// screen does not show PIN entry again.
					finish();
				}
	        }
	    });
	    
		DisplayHelpers.adjustLayoutScale(this);
	}
	
	/**
	 * Empty override that swallows the back key, so PIN setup cannot be left before it is
	 * completed.
	 */
	@Override
	public void onBackPressed(){
		return;
	}
}
