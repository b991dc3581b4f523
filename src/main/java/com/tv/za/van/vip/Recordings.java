/*
 * Lists emissions fetched by GetRecordings in a grid and opens a details screen for a tapped one.
 * onCreate starts the load behind a progress dialog. GetRecordingsOK fills RecordingsAdapter,
 * which draws each row with date, channel, time range, a status icon judged against the account's
 * shifted time, and a two-part progress bar. A tap fetches EPG details through GetEpgDetails, and
 * GetEPGDetailsOK may go through a channel PIN check before starting RecordingsDetails with
 * request code 99. Before starting it, the list is stored under the "RecordingsContent" app-state
 * attribute. When that screen reports the emission as not recorded, onActivityResult removes it
 * from the list and rebuilds the adapter.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.AppState;
import app.ui.BaseListActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.async.GetEpgDetails;
import com.tv.za.van.async.GetRecordings;
import com.tv.za.van.async.IGetEpgDetails;
import com.tv.za.van.async.IGetRecordings;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Recordings extends BaseListActivity implements ISearchByQueryAutoComplete, 
IGetRecordings, IGetEpgDetails, PinControlFragment.PinResultListener {
	
	private RecordingsAdapter adapter 		= null;
	/**
	 * The list behind the grid: replaced by the list GetRecordingsOK receives, and shortened by
	 * onActivityResult.
	 */
	private ArrayList<cEmission> emissions 	= null;	
	
	private GridView gridView 				= null;
	private Button backButton 				= null;
	private Header header					= null;
	private SearchBar searchBar				= null;
	/**
	 * Emission whose details were last opened; onActivityResult matches its reference ID to find
	 * the item to remove.
	 */
	private cEmission selectedEmission		= null; 
	
	/**
	 * One dialog is shared by the initial load and every details lookup. While it shows, grid taps
	 * are ignored, and onPause clears it so the callbacks' null checks skip it.
	 */
	private ProgressDialog progressDialog	= null;

	/**
	 * Caches a row's child views on the row through setTag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		ImageView progressLeft;
		ImageView progressPassed;
		ImageView statusIcon;
		ImageView icon;
		TextView title;
		TextView dateText;
		TextView timeStartText;
	}

	/**
	 * Binds each cEmission to a row_recordings view, reusing the convertView the grid supplies
	 * when there is one.
	 */
	private class RecordingsAdapter extends ArrayAdapter<cEmission> {

		public RecordingsAdapter(Context context, int layoutResourceId, ArrayList<cEmission> programs) {
			super(context, layoutResourceId, programs );
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			
			View rowView 	= convertView;
			ViewHolder holder = null;
			
			// Only a fresh row is inflated and given its holder and fonts; a recycled row brings
			// its holder in its tag.
			if ( rowView == null ){
				LayoutInflater mInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				rowView 	= mInflater.inflate(R.layout.row_recordings, null );

				holder 				= new ViewHolder();
				holder.progressLeft	= (ImageView) rowView.findViewById( R.id.imgProgressIndicatorLeft );
				holder.progressPassed = (ImageView) rowView.findViewById( R.id.imgProgressIndicatorPassed );
				holder.statusIcon	= (ImageView) rowView.findViewById( R.id.imgRecordings );
				holder.title 		= (TextView) rowView.findViewById( R.id.txtTitleRecordings );
				holder.dateText 	= (TextView) rowView.findViewById( R.id.txtDate );
				holder.timeStartText= (TextView) rowView.findViewById( R.id.txtTimeStart );
				holder.icon 		= (ImageView) rowView.findViewById( R.id.imgIconRecordings);

				FrameLayout rl = (FrameLayout) rowView.findViewById( R.id.llRowRecordings );

				rowView.setTag( holder );

				holder.title.setTypeface( AppState.getPrimaryFont() );
				holder.dateText.setTypeface( AppState.getPrimaryFont() );
				holder.timeStartText.setTypeface( AppState.getPrimaryFont() );

				
			}else{
				holder = (ViewHolder) rowView.getTag();
			}

			cEmission em = getItem( position );
			// Shifted account time in milliseconds, used below as the moment the remaining time is
			// measured from.
			long value = AccountStatus.getInstance().getShiftedTime().getTime();

			
			String startDate 	= "";
			String startTime 	= "";
			String endTime		= "";
			
			// Date and times stay empty strings when the start or end is null, so the texts below
			// fall back instead of failing.
			if ( em.getTimeStart() != null ){
				startDate 		= DisplayHelpers.formatDate( em.getTimeStart(), "dd.MM." );
				startTime		= DisplayHelpers.formatTime( em.getTimeStart() );
			}
			
			if ( em.getTimeEnd() != null ){
				endTime			= DisplayHelpers.formatTime( em.getTimeEnd() );
			}
			
			// Cleared first because a recycled row would otherwise keep the previous item's date
			// and time when this item has no channel name or no start time.
			holder.dateText.setText( "" );
			holder.timeStartText.setText( "" );
			
			if ( em.getTitle() != null ){
				holder.title.setText( em.getTitle().toUpperCase(Locale.getDefault()) );
			}
			
			if ( em.getChannelName() != null ){
				// Joins the start date (pattern dd.MM.) and the upper-cased channel name with "
				// /"; with a null start the text begins with the bare separator.
				holder.dateText.setText( String.format( "%s /%s", startDate, em.getChannelName().toUpperCase(Locale.getDefault()) ) );
			}
			
			// Start and end are joined with a hyphen; a null end leaves a trailing hyphen, and a
			// null start leaves the field empty.
			if ( !startTime.isEmpty() ){
				holder.timeStartText.setText( String.format( "%s-%s", startTime, endTime ) );
			}			
			
			// Shifted time again, this time as a Date for the before/after comparisons below.
			Date now	= AccountStatus.getInstance().getShiftedTime();

			//emission status icons
			if ((em.getTimeEnd() != null) && (em.getTimeEnd().before(now))) {
				holder.statusIcon.setBackgroundResource(R.drawable.icon_rec_done);				
			} else if (((em.getTimeEnd() != null) && (em.getTimeEnd().after(now)))
					&& ((em.getTimeStart() != null) && (em.getTimeStart().before(now)))) {
					// Ongoing needs both times known, with start before now and end after now; an
					// end or start exactly equal to now matches none of the three branches.
					holder.statusIcon.setBackgroundResource(R.drawable.icon_rec_ongoing);
			} else if ((em.getTimeStart() != null) && em.getTimeStart().after(now)) {
				holder.statusIcon.setBackgroundResource(R.drawable.icon_rec_schedule);
			}

			// For a channel the app state reports as blocked, the default EPG thumbnail is shown
			// instead of loading the emission image.
			if ( AppState.getInstance().isChannelBlockedById( appVariables, em.getChannelReferenceID() ) ){

				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageDrawable( appVariables.getResources().getDrawable( R.drawable.epg_thumb_default ) );
				
			}else{

				// The image loader gets the icon's layout width and height as its target size.
				ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
				DisplayHelpers.loadEmissionImage( appVariables, em, holder.icon, lp.width, lp.height );
				
			}
			
			// Duration in whole seconds: Math.abs makes the order of start and end irrelevant, and
			// a missing time gives 0. A 90-minute emission gives 5400 seconds, so minutes is 90.
			long diff		= (em.getTimeEnd() != null && em.getTimeStart() != null)
					? Math.abs(em.getTimeEnd().getTime() - em.getTimeStart().getTime())/1000 : 0;
			long minutes 	= diff / 60;      // 60sec in one minute
			
			// Defaults used when a time is missing or the emission has already ended: the left
			// part takes the whole bar.
			double durationLeft		= 1.0d;
			double durationPassed	= 0.0d;
			
			// Applies only up to the end time. durationPassed becomes the minutes from now to the
			// end divided by the total minutes, so with 90 minutes in all and 30 still to go it is
			// 30/90 ≈ 0.33 and durationLeft ≈ 0.67.
			if (em.getTimeEnd() != null && em.getTimeStart() != null && (now.getTime() <= em.getTimeEnd().getTime())) {
							    
			    long timeDif = Math.abs(value - em.getTimeEnd().getTime());     
			    long elapsedMinutes = (timeDif/1000)/60;
			    
			    durationPassed = Double.valueOf(elapsedMinutes).doubleValue()/minutes;
			    durationLeft = 1 - durationPassed;
			}
			
			// Both parts fill the bar and divide it by these values used as layout weights.
			LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)durationLeft);
			LinearLayout.LayoutParams lpPassed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)durationPassed);

			holder.progressLeft.setLayoutParams(lpLeft);
			holder.progressPassed.setLayoutParams(lpPassed);
			
			// Because && binds tighter than ||, a start-over flag or a non-empty start-over file
			// name alone colors the passed part. Otherwise it needs an end time in the past plus
			// NPVR indicator 2 or the historic EPG flag.
			if ((em.getTimeEnd() != null)&& (em.getNPVRIndicator() == 2 || em.getHistoricEPG()) && (em.getTimeEnd().before(now))
					|| (em.getStartOver() || (em.getFileNameStartOver() != null && !em.getFileNameStartOver().isEmpty()))) {
				holder.progressPassed.setBackgroundResource(R.color.progress_bar_active_color);
			}		
			
			return rowView;
		}

	}

	/**
	 * Autocomplete results go straight to the search bar; no results clears its suggestions, and
	 * errors are ignored.
	 */
	@Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> suggestions)
    {      
	    searchBar.updateSuggestions(suggestions);
    }

	@Override
    public void searchByQueryAutoCompleteNoResults()
    {
	    searchBar.clearSuggestions();
    } 

	@Override
    public void searchByQueryAutoCompleteError()
    {
    }	
	
	/**
	 * Keeps the received list as emissions, adds its items to the adapter and only then attaches
	 * the adapter to the grid; exceptions are printed, not rethrown.
	 */
	@Override
    public void GetRecordingsOK(ArrayList<cEmission> emissions) {		
		
		this.emissions 	= emissions;
		
	    try{
            adapter.addAll(this.emissions);
            adapter.notifyDataSetChanged();

            gridView.setAdapter( adapter );
            gridView.setFocusableInTouchMode(false);
            gridView.setSelector(R.color.transparent);
            
            // When the app state's content flag is 19, the grid takes focus with a bordered
            // selector drawn on top and selects the first item; otherwise the transparent selector
            // set above stays.
            if ( AppState.getInstance().getContentFlag() == 19 ){
            	gridView.setFocusable( true );
            	gridView.setSelector(R.drawable.selector_border);
            	gridView.setDrawSelectorOnTop(true);
            	gridView.setSelection( 0 );
        		gridView.requestFocus();
            }
            
            if ( progressDialog != null && progressDialog.isShowing() ){
            	progressDialog.dismiss();
            } 

		}catch( Exception e ){
			e.printStackTrace();
		}	    
    }
	
	/**
	 * Error and empty results only close the progress dialog; the grid keeps whatever it showed.
	 */
	@Override
    public void showRecordingsError() {
	    if ( progressDialog != null && progressDialog.isShowing() ){
        	progressDialog.dismiss();
        } 
    }
    
    @Override
    public void showRecordingsNoResults() {
	    if ( progressDialog != null && progressDialog.isShowing() ){
        	progressDialog.dismiss();
        } 
    }
    
    /**
     * Closes the dialog, then asks PinControlFragment whether the emission's channel needs a PIN;
     * the emission travels under the key "epg" so onPinVerified can read it back.
     */
    @Override
    public void GetEPGDetailsOK( cEmission emission ) {
    	
	    if ( progressDialog != null && progressDialog.isShowing() ){
        	progressDialog.dismiss();
        } 
	    
	    // Check if channel requires PIN
    	HashMap<String, Object> parameters = new HashMap<String, Object>();
    	parameters.put( "epg", emission );
	    
	    // A false return means no PIN prompt was shown, so details open at once; otherwise opening
	    // waits for onPinVerified.
	    if( !PinControlFragment.showPinForChannel( appVariables.findChannelByReferenceId( emission.getChannelReferenceID() ), 
	    		parameters, R.id.frameRecordings, getFragmentManager(), this, appVariables ) ){ 
	    	
	    	 selectedEmission	= emission;
		    // RecordingsDetails reads and then removes this attribute to get the list for its
		    // fragment.
		    AppState.getInstance().setAttribute("RecordingsContent", emissions);	    
		    
		    Intent showDetail = new Intent( this, RecordingsDetails.class );
			showDetail.putExtra("cEmission", emission );
			// Request code 99 is the one onActivityResult checks for.
			startActivityForResult( showDetail, 99 );	    
	    }	
    }
    
    @Override
    public void showEPGDetailsError() {
	    if ( progressDialog != null && progressDialog.isShowing() ){
        	progressDialog.dismiss();
        } 
    }
    
    @Override
    public void showEPGDetailsNoResults() {
	    if ( progressDialog != null && progressDialog.isShowing() ){
        	progressDialog.dismiss();
        } 
    }
    
    /**
     * Acts only on code 99 with RESULT_OK; RecordingsDetails sets RESULT_OK on back press and on
     * each emission update.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try{    		

    	    if ( requestCode==99 && resultCode == RESULT_OK ){

    	    	if ( progressDialog != null && progressDialog.isShowing() ){
    	        	progressDialog.dismiss();
    	        } 

    		    // A missing extra counts as recorded, so the list changes only when the details
    		    // screen explicitly reports false; a null data intent ends in the catch below.
    		    Boolean emissionRecorded = data.getBooleanExtra("emissionRecorded", true);

    		    if (emissionRecorded == false ) {
    		      
    		    	int index 	= -1;
    		    	
    		      // Matches on referenceID against selectedEmission, which was set just before
    		      // details were opened. index stays -1 when nothing matches.
    		      for (int i = 0; i < emissions.size(); i++) {
    		    	cEmission emission = emissions.get(i);
    		        if ((emission.getReferenceID() != null)&& (emission.getReferenceID().equals(selectedEmission.getReferenceID()))) {
    		          index = i;
    		          System.out.println("Found it!");
    		          
    		          break;
    		        }
    		      }
    		      
    		      // After the removal the adapter is cleared and refilled from emissions item by
    		      // item, then the grid redraws its views.
    		      if ( index != -1 ){
    		    	  
    		    	  emissions.remove(index);
    		    	  adapter.clear();
    		    	  adapter.notifyDataSetChanged();
                      
                      if( emissions != null && emissions.size() > 0 ) {                        
                          for( int j = 0; j < emissions.size(); j++ ) {
                              adapter.add( emissions.get(j) );
                          }
                      }

                      adapter.notifyDataSetChanged();
                      gridView.invalidateViews();
    		      }
    		      

    		    }

    	    }
    	    
    	}catch( Exception e ){
    		e.printStackTrace();
    	}
	
	}

    /**
     * Called when PIN validation succeeds
     */
	@Override
    public void onPinVerified( HashMap<String,Object> parameters ) {
		
		// Reads back the emission GetEPGDetailsOK stored under "epg" and opens details exactly as
		// the no-PIN path does, with the same attribute and request code.
		selectedEmission	= (cEmission) parameters.get( "epg" );
		AppState.getInstance().setAttribute("RecordingsContent", emissions);
		
		Intent showDetail = new Intent( this, RecordingsDetails.class );
		showDetail.putExtra("cEmission", selectedEmission );
		startActivityForResult( showDetail, 99 );
    	
    }
    
    /**
     * Shows no rights or wrong pin error
     */
	@Override
    public void onPinResult( HashMap<String,Object> parameters, int message_id ) {
    	
		// The wrong-PIN texts are the default; only the no-rights message ID switches to the
		// no-rights texts.
		String title		= Localizer.translate( "pin.error.wrong_pin.title" );
		String message		= Localizer.translate( "pin.error.wrong_pin.message" );
		
		if( R.id.profilePinNoRigths == message_id ) {
			title			= Localizer.translate( "pin.warning.no_rights.title" );
			message			= Localizer.translate( "pin.warning.no_rights.message" );
		}
    	
        // Not cancelable, so only the OK button closes the dialog.
        new AlertDialog.Builder( this ).setTitle( title )
            .setMessage( message )
            .setCancelable( false )
            .setPositiveButton( Localizer.translate( "common.button.ok" ), new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which ) {
                    dialog.dismiss();
                }
            }).show();
    	
    }

	@Override
    public void onCreate( Bundle savedInstance ) {
        
	    super.onCreate( savedInstance );
        
        // Inflate the layout
        setContentView( R.layout.recordings );

        // Retrieve the gridView
        gridView = ( GridView ) findViewById( R.id.gvRecordings );
    
        // Populate GridView
		emissions = new ArrayList<cEmission>();		
		// The adapter starts over an empty list; rows appear once GetRecordingsOK adds the loaded
		// items.
		adapter = new RecordingsAdapter( this, R.layout.row_recordings, emissions );		
		
		// Shown before the load starts; each of the three GetRecordings callbacks closes it.
		progressDialog = ProgressDialog.show( this, Localizer.translate( "login.prcessingDialog.title"),
        		Localizer.translate( "login.prcessingDialog.message" ), true );
        
        // Runs on the thread-pool executor with this activity as the callback target.
        new GetRecordings().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, appVariables, this );
        
        // Get header
		header = (Header) this.findViewById( R.id.header );
        header.initHeader();
        
        // Get searchbar
		searchBar = (SearchBar) this.findViewById( R.id.searchbar );
		searchBar.initSearchBar();

        // Get the back button
        backButton = ( Button ) findViewById( R.id.btnBack );

        backButton.setOnClickListener( new View.OnClickListener() {         
            @Override
            public void onClick( View v ){
                finish();
            }
        });
        
		ImageView btnHome = (ImageView) findViewById( R.id.btnHome );
		btnHome.setOnClickListener( new View.OnClickListener() {
		
	        @Override
	        public void onClick( View v ) {

				Intent myIntent = new Intent( Recordings.this, Home.class);
				startActivity( myIntent );	        	
	        }
		});
        
		ImageView btnSearch = (ImageView) findViewById( R.id.btnSearch );
		btnSearch.setOnClickListener( new View.OnClickListener() {
		
	        @Override
	        public void onClick( View v )
	        {
	        	searchBar.toggleSearchBar();
	        }
		});
		
        // A touch anywhere in the content at or left of the back button's right edge and within
        // the header's height finishes the activity; returning false leaves the event unconsumed.
        findViewById(android.R.id.content).setOnTouchListener( new View.OnTouchListener(){

			@Override
            public boolean onTouch( View v, MotionEvent event )
            {
				float x = event.getX();
				float y	= Float.valueOf(event.getY());
				
				if ( x <= Float.valueOf(backButton.getX())+backButton.getWidth() ){
					
					if ( y <= Float.valueOf( header.getHeight() )){
						finish();
					}
				}
				
	            return false;
            }
        });
           
        gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
	        public void onItemClick( AdapterView<?> parent, View v, int position, long id ) {
	        	
	        	cEmission emission = (cEmission) parent.getItemAtPosition( position );
	        	
	        	// Taps are ignored while the dialog is showing, so only one details lookup runs at
	        	// a time.
	        	if ( progressDialog != null && progressDialog.isShowing() ){
	        		return;
	        	}
	        	
		        progressDialog = ProgressDialog.show(Recordings.this, Localizer.translate( "login.prcessingDialog.title"), 
		         		Localizer.translate( "login.prcessingDialog.message" ), true );
		     
		        // The lookup gets the emission's reference ID and channel reference ID; its result
		        // arrives in GetEPGDetailsOK or one of the error callbacks.
		        new GetEpgDetails().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, appVariables, Recordings.this, 
		         		emission.getReferenceID(), emission.getChannelReferenceID() );
	         }
        });
        
        DisplayHelpers.adjustLayoutScale( this );              
    }
	
	@Override
    public void onPause(){	    
	    super.onPause();
    	
    	// Nulling the dialog after dismissing it keeps later callbacks away from it, since each
    	// checks for null first.
    	if ( progressDialog != null && progressDialog.isShowing() ){
        	progressDialog.dismiss();
        	progressDialog = null;
    	}
    	
    }	
	
	@Override
    public void onResume() {
	    super.onResume();

	    // Only after onCreate has bound a search bar; the field is then read again from the
	    // layout.
	    if ( searchBar != null ){

	    	// (re)set GUI element in required variables
			searchBar = new SearchBar( this );
			searchBar = (SearchBar) this.findViewById( R.id.searchbar );
	    }
    }	
	
}
