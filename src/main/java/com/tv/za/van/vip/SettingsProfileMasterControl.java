/*
 * Lets the user edit a master profile's parental settings and save them through
 * ProfileCreateUpdate. The settings are a content rating picked from a pop-up list, plus the
 * purchase and blocked-channel checkboxes. The profile arrives as the "UserProfile" extra.
 * refreshContent fills the texts from Localizer, resolves the profile's rating in the global
 * AppState rating list into selectedRatingId, and wires the save button and the list. Picking a
 * row changes selectedRatingId, which both the adapter highlight and the save request read. On
 * save success the edited profile goes back to the caller and the activity finishes, while a
 * ClockTicker refreshes the header clock every second whenever the activity is resumed.
 */
package com.tv.za.van.vip;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cContentRating;
import com.valbenor.databaseClasses.cProfile;
import com.tv.za.van.async.IContentRatingsGet;
import com.tv.za.van.async.IProfileCreateUpdate;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.async.ProfileCreateUpdate;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;
import java.util.List;

public class SettingsProfileMasterControl extends BaseActivity implements ISearchByQueryAutoComplete, IProfileCreateUpdate, IContentRatingsGet
{       
    private Header header = null;

	private ImageView homeButton = null;
	
	private ImageView searchButton = null;

	private SearchBar searchBar = null;
    
    /**
     * Shared by ClockTicker and the lifecycle methods; calling removeCallbacksAndMessages(null) on
     * whatever handler this field holds is what stops the clock loop.
     */
    private Handler handler = null;
    
    private TextView ratingText = null;	
    private TextView messageText = null;
	private LinearLayout ratingBox = null;	
	private TextView ratingValue = null;	
	private CheckBox shopCheckBox = null;	
	private TextView shopText = null;
	private CheckBox watchCheckBox = null;	
	private TextView watchText = null;
	private Button changePinButton = null;
	private TextView footerText = null;	
	private Button nextButton = null;	
	
	// the list
 	private LinearLayout listFrame = null;
 	private ListView listView = null;  
 	/**
 	 * Reference id of the chosen rating. refreshContent sets it from the profile and list clicks
 	 * change it; the adapter highlight, onPressedRatingBox and the save request all read it.
 	 */
 	private String selectedRatingId = null;
	
    private ProgressDialog progressDialog = null;
    
    // the profile to set new content ratings to
	private cProfile profile = null; 
	
    // updates the header clock every second
    class ClockTicker implements Runnable
	{
	    /**
	     * Each tick refreshes the clock, then posts itself again after 1000 ms on a fresh Handler
	     * stored in the field. The field therefore always holds the handler with the pending tick,
	     * so onPause and onDestroy can cancel the loop through it.
	     */
	    public void run()
	    {	    	
    		header.setCurrentDateTimeAccordingToServerTime();    		
    		handler = new Handler();
    		handler.postDelayed(this, 1000);
	    }
	}

	/**
	 * Autocomplete results go straight into the search bar suggestions; an empty result clears
	 * them, and an error leaves them as they were.
	 */
	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> listResults)
	{
		searchBar.updateSuggestions(listResults);		
	}

	@Override
	public void searchByQueryAutoCompleteError()
	{
			
	}

	@Override
	public void searchByQueryAutoCompleteNoResults()
	{
		searchBar.clearSuggestions();		
	}	
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // get the current profile
        profile = (cProfile) ((Intent) getIntent()).getSerializableExtra("UserProfile");
        
        // set the content layout
        setContentView(R.layout.settings_master_profile_options);
        
        header = (Header)findViewById(R.id.header);
		header.initHeader();			
		
		// init the search bar
		searchBar = (SearchBar) findViewById(R.id.searchbar);
		searchBar.initSearchBar();			
		
        // controls    
        Button backButton = (Button)findViewById(R.id.btnBack);
        TextView breadCrumb = (TextView)findViewById(R.id.txtVideostore);
        
        // set the values
        backButton.setText(Localizer.translate("profile_list.breadcrumb"));
        // Requires the "UserProfile" extra; without it profile is null and this call throws before
        // the screen is set up.
        breadCrumb.setText(profile.getName());
        
        // bind events to the controls
        backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				finish();
			}
		});
        
        // bind events
		homeButton = (ImageView)findViewById(R.id.btnHome);
		homeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				startActivity(new Intent(SettingsProfileMasterControl.this, Home.class));
			}
		});	
		
		// bind events
		searchButton = (ImageView)findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				searchBar.toggleSearchBar();		
			}
		});		
		
        // components	
	    messageText = (TextView)findViewById(R.id.txtMessage);
	    ratingText = (TextView)findViewById(R.id.txtRatingText);
		ratingBox = (LinearLayout)findViewById(R.id.ratingBox);		
		ratingValue = (TextView)findViewById(R.id.txtRatingValue);
		shopCheckBox = (CheckBox)findViewById(R.id.checkBoxShop);
		shopText = (TextView)findViewById(R.id.txtChkboxShop);
	    watchCheckBox = (CheckBox)findViewById(R.id.checkBoxWatch);
	    watchText = (TextView)findViewById(R.id.txtChkboxWatch);
	    changePinButton = (Button)findViewById(R.id.btnEditPin);
	    footerText = (TextView)findViewById(R.id.txtFooter);
	    nextButton = (Button)findViewById(R.id.btnNext);	 
	    
	    listView = (ListView)findViewById(R.id.listView);
	    listFrame = (LinearLayout)findViewById(R.id.listFrame);	 		
	    // The rating list starts hidden and only appears through onPressedRatingBox.
	    listFrame.setVisibility(View.GONE);	
	    
		// D-pad down from the back button lands on the rating box.
		backButton.setNextFocusDownId(R.id.ratingBox);
		
		// The checkboxes start from the stored profile flags; their states are only read again
		// when saving or after a successful save.
		shopCheckBox.setChecked(profile.getPurchasingAllowed());
		watchCheckBox.setChecked(profile.getBlockedChannelsAllowed());
			                
        // set the content
        refreshContent(); 
        
	    // update the header clock
        handler = new Handler();
    			
		// The first tick runs synchronously here and schedules all later ones.
		if(this.header != null)
		{ ClockTicker clockTicker = new ClockTicker(); clockTicker.run(); }      
	
		// adjust the layout scale
		DisplayHelpers.adjustLayoutScale(this);
    }

  	@Override
    public void onDestroy()
    {
    	try
    	{
        	super.onDestroy();        	
    	
        	// Dropping queued ticks keeps ClockTicker from touching the header after the activity
        	// is gone.
        	if(handler != null)
        		{ handler.removeCallbacksAndMessages(null); }
    	}
    	catch(Exception ex)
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
        	// close any popups
        	if(progressDialog != null)
        	{
        		if(progressDialog.isShowing())
        			progressDialog.dismiss();
        		
        		// Cleared so the next save creates a new dialog instead of reusing a dismissed
        		// one.
        		progressDialog = null;
        	}
        	
    		if(handler != null)
    			handler.removeCallbacksAndMessages(null);	    
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
	
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// onPause stops the clock; it starts again here, with any pending tick dropped first
    	if(header != null && handler != null)
    	{
    		handler.removeCallbacksAndMessages(null);
    		new ClockTicker().run();
    	}
    	
    	if(searchBar != null)
    	{
    		// recreate the search bar instance
    		searchBar = new SearchBar(this);
    		searchBar = (SearchBar)findViewById(R.id.searchbar);  	    	
    	}    	
    	
    	// make sure the rating box has focus for this content flag
    	if(AppState.getInstance().getContentFlag() == 19)
    	{
    		// Posting runs the focus request after the current UI-thread work, once resume has
    		// finished.
    		ratingBox.post(new Runnable() { public void run() 
    		{
    			ratingBox.requestFocus();
	    	}});		    	
    	}    	
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// If data is null the exception is swallowed and the current profile stays; if the
			// extra is absent, profile becomes null. Request and result codes are not checked.
			profile = (cProfile)data.getSerializableExtra("UserProfile");
		}
		catch(Exception ex)
		{			
		}
	}
	
    public void onBtnChangePinClicked(View view)
    {
        // Opens SettingsPin with the current profile and cameFrom 1; the returned profile replaces
        // this one in onActivityResult.
        Intent intentPinDialogPage = new Intent(SettingsProfileMasterControl.this, SettingsPin.class);
        intentPinDialogPage.putExtra("UserProfile", profile);
        intentPinDialogPage.putExtra("cameFrom", 1);   
        startActivityForResult(intentPinDialogPage, 0);
    }


    public void onPressedListFrame(View v)
    {
        // hide the content rating list view
        listFrame.setVisibility(View.INVISIBLE);
    }
	
    public void onPressedRatingBox(View v)
    {
        // make sure the right item is selected
        BaseAdapter ra = (BaseAdapter)listView.getAdapter();
        // The adapter colours rows by comparing against selectedRatingId, so a redraw moves the
        // highlight to the latest choice.
        ra.notifyDataSetChanged();

        // show the content rating list view
        listFrame.setVisibility(View.VISIBLE);
        ratingBox.clearFocus();

        // set focus to the content rating list view

        listView.requestFocus();
        listView.requestFocusFromTouch();

        // find the selected rating so we can set the selection
        int selectedIndex = -1;
        
        try
        {
	        // Linear search by reference id. Example: ratings with ids A, B, C and
	        // selectedRatingId B give selectedIndex 1. A null id or list throws and is caught,
	        // leaving -1, so no selection is set.
	        for (int i=0; i < AppState.getInstance().getContentRatings().size(); i++)
	        {
	                cContentRating rating = AppState.getInstance().getContentRatings().get(i);
	            
	                // compare the reference id to select the right one
	                if (selectedRatingId.equals(rating.getReferenceID()))
	                {
	                    selectedIndex = i;
	                    break;
	                }
	            
	        }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }

        if (selectedIndex > -1)
        	{ 
        		listView.setSelection(selectedIndex);         		
        	}
        
        // Fades the list in from transparent over 300 ms; the item click path fades it back out.
        ObjectAnimator anim = ObjectAnimator.ofFloat(listFrame, "alpha",0f,1f);
        anim.setDuration(300);
        anim.start();
    }    

    /**
     * Only after the server accepts the update are the checkbox values copied into the local
     * profile. That profile is returned with R.id.userSettingEdit as the result code.
     */
    public void profileCreateUpdateSuccess(String referenceID)
    {   	
    	if(progressDialog != null)
    		progressDialog.dismiss();
    	
    	// update the profile with the new values
		profile.setPurchasingAllowed(shopCheckBox.isChecked());
		profile.setBlockedChannelsAllowed(watchCheckBox.isChecked());
		
		// build the intent
		Intent intent = new Intent();		
		intent.putExtra("UserProfile", profile);
		
		// set our result
		setResult(R.id.userSettingEdit, intent);
				
    	// return back
    	finish();    	
    }
    
    /**
     * Failure or no result only closes the progress dialog, leaving the screen and the user's
     * edits in place for another try.
     */
    public void profileCreateUpdateError()
    {
    	if(progressDialog != null)
    		progressDialog.dismiss();    	
    }
    
    public void profileCreateUpdateNoResult()
    {
    	if(progressDialog != null)
    		progressDialog.dismiss();    	
    }
    
    /**
     * The new ratings are stored globally before refreshContent so that both the rating lookup and
     * the new adapter use them. progressDialog is dismissed without a null check in these three
     * callbacks, so it must exist when they arrive.
     */
    public void contentRatingsGetSuccess(ArrayList<cContentRating> ratings)
    {    	
    	// save it in the app state
    	AppState.getInstance().setContentRatings(ratings);

    	// refresh the content
        refreshContent(); 
        
       	progressDialog.dismiss(); 	
    }    

    public void contentRatingsGetNoResults()
    {
    	// refresh the content with the current content ratings
        refreshContent(); 
        
       	progressDialog.dismiss();   	
    }

    public void contentRatingsGetError()
    {
    	// refresh the content with the current content ratings
        refreshContent(); 
        
       	progressDialog.dismiss();   	
    }

    /**
     * Rebuilds the fonts, texts, save listener and list adapter from the current profile and
     * AppState ratings. Each call replaces the previous listener and adapter, so it can run again
     * after the ratings change.
     */
    private void refreshContent()
    {
       	// set the localized headers and buttons
    	messageText.setTypeface(AppState.getPrimaryFont());
        ratingText.setTypeface(AppState.getPrimaryFont());
        ratingValue.setTypeface(AppState.getPrimaryFont());
        shopText.setTypeface(AppState.getPrimaryFont());
        watchText.setTypeface(AppState.getPrimaryFont());
        changePinButton.setTypeface(AppState.getPrimaryFont());
        footerText.setTypeface(AppState.getPrimaryFont());
        nextButton.setTypeface(AppState.getPrimaryFont());
        
        messageText.setText(Localizer.translate("profile_details.master.parental.description"));
        ratingText.setText(Localizer.translate("profile_details.label.parental_level"));
        
        // get the current user rating from the global content ratings list               
        
        // set the default to the first one
        cContentRating currentUserRating = AppState.getInstance().getContentRatings().get(0);
        
        // find the profile's rating
        for(cContentRating rating : AppState.getInstance().getContentRatings())
        {
        	// When no rating matches the profile's id, the first rating from the default above
        	// stays. Example: a profile holding id X with ratings [A, B] shows A. An empty rating
        	// list makes the earlier get(0) throw.
        	if(rating.getReferenceID().equals(profile.getContentRatingReferenceID()))
    		{
        		// set our current profile's rating
        		currentUserRating = rating;			 
    			break;
    		}
        }    
    	
    	// The localization key is built from the lowercased rating name. For example, a rating
    	// named Teen looks up profile_details.master.parental.content_rating_teen_description.
    	ratingValue.setText((Localizer.translate("profile_details.master.parental.content_rating_" + currentUserRating.getName().toLowerCase() + "_description")));
       	// This id drives the list highlight and the save request until the user picks another row.
       	selectedRatingId = currentUserRating.getReferenceID();
        
    	shopText.setText(Localizer.translate("profile_details.label.enable_purchase"));        
        watchText.setText(Localizer.translate("profile_details.label.enable_block"));        
        changePinButton.setText(Localizer.translate("profile_details.button.change_pin"));
        footerText.setText(Localizer.translate("profile_details.label.info"));        
        nextButton.setText(Localizer.translate("profile_details.button.save"));        
        
        // build our save button click event handler
        nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{     				
				// show the progress bar
				progressDialog = ProgressDialog.show(SettingsProfileMasterControl.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
		    	progressDialog.show();		
				
				// Sends the whole profile, with only the rating and the two checkbox values taken
				// from the screen; the other fields pass through unchanged. The outcome comes back
				// through the profileCreateUpdate callbacks on this activity.
				new ProfileCreateUpdate().execute(appVariables, 
						  						  SettingsProfileMasterControl.this,
						  						  profile.getMasterProfile(),
						  						  profile.getReferenceID(),
						  						  profile.getName(),
						  						  profile.getPIN(),
						  						  selectedRatingId,
						  						  profile.getViewPinContent(),
						  						  profile.getViewAdultContent(),
						  						  shopCheckBox.isChecked(),
												  watchCheckBox.isChecked(),  						  
												  profile.getChangesAllowed());
			}
		});        
                               
        // get the content rating items
		RatingAdapter adapter = new RatingAdapter(appVariables, 0, 0, AppState.getInstance().getContentRatings());		    	
		listView.setAdapter(adapter);	
		listView.setItemsCanFocus(true);
		// A transparent selector drawn on top hides the default highlight, so only the adapter's
		// text colour marks the chosen row.
		listView.setSelector(R.drawable.transparent_button);
		listView.setDrawSelectorOnTop(true); 		
		
		// bind the on item listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		  {
			  // set the current selected item
			  cContentRating selectedRating = (cContentRating)parent.getItemAtPosition(position);			  		 
			  // The chosen id is updated first so both the adapter highlight and a later save see
			  // it.
			  selectedRatingId = selectedRating.getReferenceID();
			  
		      // set the selected value
			  ratingValue.setText((Localizer.translate("profile_details.master.parental.content_rating_" + selectedRating.getName().toLowerCase() + "_description")));
		      
		      // hide the list
			  ObjectAnimator anim = ObjectAnimator.ofFloat(listFrame, "alpha",1f,0f);
		      anim.setDuration(300);
		      anim.start();		      
		      // Both end and cancel set the frame to GONE, but only end returns focus to the
		      // rating box. Each callback removes all listeners so this one-shot listener does not
		      // stay on the animator.
		      anim.addListener(new ObjectAnimator.AnimatorListener()
			{	
				@Override
				public void onAnimationStart(Animator animation)
				{
					animation.removeAllListeners();					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation)
				{
					animation.removeAllListeners();					
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
					animation.removeAllListeners();
				    listFrame.setVisibility(View.GONE);	
				    ratingBox.requestFocus(); // set focus back to the rating box
				}
				
				@Override
				public void onAnimationCancel(Animator animation)
				{
					animation.removeAllListeners();			    
				    listFrame.setVisibility(View.GONE);	
				}
			});
			  
		  }
		});                
    }

	/**
	 * Renders each rating as its localized description, in the brand colour when its id equals the
	 * activity's selectedRatingId and in white otherwise. getView is overridden without calling
	 * super, so the 0 resource ids passed in are not used for rows.
	 */
	private class RatingAdapter extends ArrayAdapter<cContentRating>
	{
		Context context;
		List<cContentRating> ratings;
		
		RatingAdapter(Context context, int resource, int textViewResourceId, List<cContentRating> ratings)
		{
			super(context, resource, textViewResourceId, ratings);	    
			
			this.context = context;
			this.ratings = ratings;
		}
 
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View result = null;
			
			LayoutInflater inflater = LayoutInflater.from(context);
			
			// A recycled row is reused; a new one is inflated only when none is supplied.
			if (convertView == null)
				{ result = inflater.inflate(R.layout.rating_row, null); }
			else
				{ result = convertView; }
			
			TextView textView = (TextView)result.findViewById(R.id.textView);
			textView.setTypeface(AppState.getPrimaryFont());
			textView.setText(Localizer.translate("profile_details.master.parental.content_rating_" + ratings.get(position).getName().toLowerCase() + "_description"));
			
			// highlight the current selected item
			if(this.ratings.get(position).getReferenceID().equals(selectedRatingId))			
				{ textView.setTextColor(getResources().getColor(R.color.brand_color)); }
			else
				{ textView.setTextColor(Color.WHITE); }
			
			return result;
		}
		
  }	 	
}
