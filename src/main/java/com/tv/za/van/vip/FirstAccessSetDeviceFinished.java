/*
 * Closing screen of first access: it shows a translated done message on the reused demo-account
 * layout and, on proceed, opens Home in a fresh task, while the back key is ignored.
 */
package com.tv.za.van.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;

public class FirstAccessSetDeviceFinished extends BaseActivity {
	
	TextView messageView = null;
	Button proceedButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_account_activated);
		
		messageView = (TextView)findViewById(R.id.txtDemoPeriod);
		proceedButton = (Button)findViewById(R.id.btnProceed);
		
		messageView.setTypeface(AppState.getPrimaryFont());
		proceedButton.setTypeface(AppState.getPrimaryFont());

		messageView.setText(Localizer.translate("first_access.done.message"));
		proceedButton.setText(Localizer.translate("first_access.done.btn_next"));
		
		proceedButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent nextScreen = new Intent(FirstAccessSetDeviceFinished.this, Home.class);
	        	// NEW_TASK together with CLEAR_TASK empties the current task before Home starts,
	        	// so back from Home cannot return to any setup screen.
	        	nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Home receives skipCheckByIdentifier as true, keyed by the text of that string
				// resource.
				nextScreen.putExtra(getString(R.string.skipCheckByIdentifier), true);

	        	startActivity(nextScreen);
	        	finish();
	        }
	    });
		
		DisplayHelpers.adjustLayoutScale(this);
	}
	
	@Override
	public void onBackPressed(){
		return;
	}
}
