/*
 * Hosts one EpgDetailsFragment for the emission passed in the "cEmission" extra and reports back
 * whether it is recorded. onCreate derives the recorded and can-record flags from the NPVR
 * indicator and prepares a result intent. It then gives the fragment the emission, its channel
 * and, depending on the "callerActivity" extra, an emission list taken once from AppState. The
 * fragment reports changes through onEmissionUpdated, which rebuilds and sets the result, and
 * onBackPressed writes the current flags before finishing. Results for request code 2 and search
 * suggestions are passed on to the fragment found by the tag "epgDetails".
 */
package com.tv.za.van.vip;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import app.ui.AppState;
import app.ui.BaseActivity;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.async.ISearchByQueryAutoComplete;

import java.util.ArrayList;
import java.util.List;

public class RecordingsDetails extends BaseActivity  implements ISearchByQueryAutoComplete, EpgDetailsFragment.EmissionUpdateListener {
	
	private cEmission emission					= null;
	/**
	 * Flags sent back to the caller; set in onCreate and again on every emission update.
	 */
	private boolean emissionRecorded			= false;
	private boolean emissionCanRecord			= false;
	private String callerActivity = "";
    /**
     * Result returned to the caller; replaced on each emission update.
     */
    private Intent resultIntent 				= null;
	
	ProgressDialog progressDialog	= null;		

	@Override
    public void onCreate( Bundle savedInstance ) {   
	    
	    super.onCreate( savedInstance );
	    
		setContentView( R.layout.recording_details );
		
		emission = new cEmission();
		emission = (cEmission) this.getIntent().getSerializableExtra("cEmission");
		
		// NPVR indicator 2 means recorded, and 0 means not recorded but recordable; any other
		// value clears both flags.
		if ( emission.getNPVRIndicator() == 2 ){
			emissionRecorded	= true;
			emissionCanRecord	= false;
		}else if ( emission.getNPVRIndicator() == 0 ){
			emissionRecorded	= false;
			emissionCanRecord	= true;
		}else{
			emissionRecorded = false;
			emissionCanRecord = false;
		}
		
	    // Prepared up front so that a back press without any update still returns the initial
	    // flags.
	    this.resultIntent	= new Intent();
		this.resultIntent.putExtra("emissionRecorded", emissionRecorded);
		this.resultIntent.putExtra("emissionCanRecord", emissionCanRecord);
			
		
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			// callerActivity stays empty without extras and is null when the key is missing, which
			// the branches below allow for.
			callerActivity = extras.getString("callerActivity");
		}
		    
		// A details fragment restored by the framework is kept; it gets its emission and channel
		// again, as its fields are not saved.
		EpgDetailsFragment restored = (EpgDetailsFragment) getFragmentManager().findFragmentByTag("epgDetails");
		if (restored != null) {
			restored.setEmission(emission);
			restored.setChannel(appVariables.findChannelByReferenceId(emission.getChannelReferenceID()));
			return;
		}
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		Bundle args = new Bundle();
		args.putString("channelReferenceID", emission.getChannelReferenceID());
		args.putString("epgReferenceId", emission.getReferenceID());
		
		EpgDetailsFragment fragment = new EpgDetailsFragment();
		
		// Each caller stores its list under an attribute named after it, and the list is read and
		// then removed, so it is handed over only once. An unknown or missing caller is taken as
		// Recordings and gets "RecordingsContent".
		if (callerActivity != null && callerActivity.equals("recommendTvShow")) {
		      args.putString("callerActivity", "recommendTvShow");
		      fragment.setEmissionList((List) AppState.getInstance().getAttribute("recommendTvShow"));
		      AppState.getInstance().removeAttribute("recommendTvShow");
		} else if (callerActivity != null && callerActivity.equals("recommendations")) {
			args.putString("callerActivity", "recommendations");
			fragment.setEmissionList((List) AppState.getInstance().getAttribute("recommendations"));
			AppState.getInstance().removeAttribute("recommendations");
		} else if (callerActivity != null && callerActivity.equals("myContent")) {
			args.putString("callerActivity", "myContent");
			fragment.setEmissionList((List) AppState.getInstance().getAttribute("myContent"));
			AppState.getInstance().removeAttribute("myContent");
		} else if (callerActivity != null && callerActivity.equals("search")) {
			args.putString("callerActivity", "search");		 
			fragment.setEmissionList((List) AppState.getInstance().getAttribute("search"));
			AppState.getInstance().removeAttribute("search");		      
		} else if (callerActivity != null && callerActivity.equals("EpgGrid")) {
		      // The EPG grid hands over no list.
		      args.putString("callerActivity", "EpgGrid");
		} else {
			args.putString("callerActivity", Recordings.class.getSimpleName());
			fragment.setEmissionList((List) AppState.getInstance().getAttribute("RecordingsContent"));
			AppState.getInstance().removeAttribute("RecordingsContent");			
		}
			
	    fragment.setEmission( emission );
	    fragment.setChannel( appVariables.findChannelByReferenceId( emission.getChannelReferenceID() ) );        	    
		fragment.setArguments(args);		
		// The tag "epgDetails" is what the restore check, onActivityResult and the search
		// callbacks use to find this fragment.
		fragmentTransaction.add(R.id.rootDetails, fragment, "epgDetails");
		fragmentTransaction.commit();
		
	}
	
	/**
	 * Forwards results of request code 2 to the details fragment
	 */
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ){
	    super.onActivityResult( requestCode, resultCode, data );
	    
	    if( requestCode == 2 ) {
	    	Fragment fgm	= getFragmentManager().findFragmentByTag( "epgDetails" );
	    	
	    	if( fgm != null ) {
	    		fgm.onActivityResult(requestCode, resultCode, data);
	    	}
	    }	    
	}
	
	/**
	 * Configures result to return to calling list
	 * with information that can be used to update recording status
	 */
	@Override
    public void onEmissionUpdated(cChannel selected_channel, cEmission epg ) {

		emission = epg;
		
		// Indicator 0 reports not recorded but recordable, while any other value, unlike in
		// onCreate, reports recorded. Both results carry the updated emission as "changedObject"
		// and are set at once.
		if ( emission.getNPVRIndicator() == 0 ){
			this.resultIntent = new Intent();					
			emissionRecorded				= false;
			emissionCanRecord				= true;			
			this.resultIntent.putExtra("emissionRecorded", false);
			this.resultIntent.putExtra("emissionCanRecord", true);
			this.resultIntent.putExtra("changedObject", emission );
			setResult(RESULT_OK, resultIntent );
		}else{
			this.resultIntent = new Intent();
			emissionRecorded				= true;
			emissionCanRecord				= false;			
			this.resultIntent.putExtra("emissionRecorded", true);			
			this.resultIntent.putExtra("changedObject", emission );
			setResult( RESULT_OK, resultIntent );
		}
	}	
	
	@Override
    public void onBackPressed() {
		
		// The flags go into the same intent object given to setResult, before super.onBackPressed
		// finishes the activity.
		setResult( RESULT_OK, resultIntent );
		resultIntent.putExtra("emissionRecorded", emissionRecorded);
		resultIntent.putExtra("emissionCanRecord", emissionCanRecord);
		super.onBackPressed();
	}
	
	@Override
    public void onPause(){	    
	    super.onPause();
    	
    	if ( progressDialog != null ){
    		if ( progressDialog.isShowing() ) {
        		progressDialog.dismiss();
        	}    	
        	progressDialog = null;
    	}    	
    }
    
	@Override
    public void searchByQueryAutoCompleteOK( ArrayList<String> suggestions)
    {      
		// A missing fragment or search bar throws inside the try and is only printed; the same
		// holds for the no-results callback.
		try{
	    	EpgDetailsFragment fgm	= (EpgDetailsFragment) getFragmentManager().findFragmentByTag( "epgDetails" );
	
	    	fgm.getSearchBar().updateSuggestions( suggestions );
		}catch( Exception e ){
			e.printStackTrace();
		}
    }

	@Override
    public void searchByQueryAutoCompleteNoResults()
    {
		try{			
			EpgDetailsFragment fgm	= (EpgDetailsFragment) getFragmentManager().findFragmentByTag( "epgDetails" );
			fgm.getSearchBar().clearSuggestions();
		}catch( Exception e ){
			e.printStackTrace();
		}
    } 

	@Override
    public void searchByQueryAutoCompleteError()
    {
    }	

}
