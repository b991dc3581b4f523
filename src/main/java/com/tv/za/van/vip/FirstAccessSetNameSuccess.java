/*
 * Confirms the device was named and, when next is tapped, makes sure AppState holds profiles
 * before moving on. If profiles are already cached it opens FirstAccessSet3g at once. Otherwise it
 * chains two requests, content ratings first and profiles second, each reporting through the
 * callback methods this activity implements. Every callback except contentRatingsGetSuccess
 * dismisses the progress dialog without a null check, so the click must show that dialog before
 * the first request starts.
 */
package com.tv.za.van.vip;

import android.app.ProgressDialog;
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
import com.valbenor.databaseClasses.cContentRating;
import com.valbenor.databaseClasses.cProfile;
import com.tv.za.van.async.ContentRatingsGet;
import com.tv.za.van.async.IContentRatingsGet;
import com.tv.za.van.async.IProfilesGet;
import com.tv.za.van.async.ProfilesGet;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown after naming the device; makes sure profiles are loaded, fetching content ratings and then
 * profiles if needed, before the mobile-data step (FirstAccessSet3g), which leads to the finished
 * screen.
 */
public class FirstAccessSetNameSuccess extends BaseActivity implements IContentRatingsGet, IProfilesGet {
	
	private TextView messageView = null;
	private Button nextButton = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	public void contentRatingsGetSuccess(ArrayList<cContentRating> contentRatings) {
		// Ratings are stored before profiles are requested, so AppState already holds both by the
		// time the profile callbacks run.
		AppState.getInstance().setContentRatings( (List) contentRatings );
		new ProfilesGet().execute( appVariables, this );
	}

	@Override
	public void profilesGetSuccess(ArrayList<cProfile> profiles) {
		progressDialog.dismiss();
		AppState.getInstance().setProfiles(profiles);
		Intent nextScreen = new Intent(FirstAccessSetNameSuccess.this, FirstAccessSet3g.class);
		startActivity(nextScreen);
		finish();
	}

	@Override
	public void profilesGetNoResults() {
		// With no profiles the flow goes to the master PIN screen instead.
		progressDialog.dismiss();
		Intent nextScreen = new Intent(FirstAccessSetNameSuccess.this, FirstAccessPin.class);
		startActivity(nextScreen);
		finish();
	}
	
	/**
	 * The no-results and error callbacks do not move the user on; they close the progress dialog,
	 * so that the next button can load again.
	 */
	@Override
	public void contentRatingsGetNoResults() {
		progressDialog.dismiss();
	}

	@Override
	public void contentRatingsGetError() {
		progressDialog.dismiss();
	}

	@Override
	public void profilesGetError() {
		progressDialog.dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.first_access_nameset_success);
	    
	    messageView = (TextView)findViewById(R.id.txtMessage);
	    nextButton = (Button)findViewById(R.id.btnNext);
	    
	    messageView.setTypeface(AppState.getPrimaryFont());
	    nextButton.setTypeface(AppState.getPrimaryFont());
	    
	    nextButton.setText(Localizer.translate("first_access.device_set.btn_next"));
	    messageView.setText(Localizer.translate("first_access.device_set.message"));
	    
	    nextButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	ArrayList<cProfile> profiles = AppState.getInstance().getProfiles();
	        	
	        	// A null list and an empty list both trigger the fetch, so an earlier empty result
	        	// leads to another round of requests on the next tap.
	        	if( profiles == null || profiles.isEmpty() ) {
	        		progressDialog = ProgressDialog.show( FirstAccessSetNameSuccess.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
	        	    progressDialog.show();
	        	    // The activity itself is passed as the callback target, which is how the
	        	    // results reach the methods above.
	        	    new ContentRatingsGet().execute(appVariables, FirstAccessSetNameSuccess.this);
	        	}
	        	else {
		        	Intent nextScreen = new Intent(FirstAccessSetNameSuccess.this, FirstAccessSet3g.class);
					startActivity(nextScreen);
					// Finishing keeps this screen out of the back stack on both paths.
					finish();
	        	}
	        }
	    });
	    
		DisplayHelpers.adjustLayoutScale(this);
	}
	
	/**
	 * Back is swallowed, so this screen is left only through the next button.
	 */
	@Override
	public void onBackPressed(){
		return;
	}
}
