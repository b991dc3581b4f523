/*
 * Shows a horizontally scrolling menu of five settings entries and routes each choice to its
 * screen: some open directly, one goes through an asynchronous customer lookup, and two sit behind
 * a PIN check. onCreate wires the views in initViews, builds the entry list, binds it to the
 * adapter, and after the first layout decides whether the arrow bar is needed. A clock task
 * started in onResume refreshes the header every second through the handler field until onPause
 * clears it. The PIN popup and the customer lookup report back through the listener methods, which
 * open the target screen or show a dialog.
 */
package com.tv.za.van.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;
import app.iconify.DisplayHelpers;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.async.GetCustomerInfo;
import com.tv.za.van.async.IGetCustomerInfo;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.EnteredPin;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;
import com.tv.za.van.customClasses.SettingsAdapter;
import com.tv.za.van.customClasses.cScreens;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Settings extends BaseActivity implements ISearchByQueryAutoComplete, PinControlFragment.PinResultListener, IGetCustomerInfo {

	
	private Header header = null;
	/**
	 * Always points at the handler made by the latest clock tick, which is the one holding the
	 * pending tick, so clearing it in onPause stops the loop.
	 */
	private Handler handler = null;
	private Button backButton = null;
	private HListView screenList = null;
	private SettingsAdapter adapter = null;
	/**
	 * Entries appear in insertion order, and that order is what the click switch's cases 0 to 4
	 * rely on.
	 */
	private ArrayList<cScreens> screens = null;
	private ImageView prevButton = null;
	private ImageView nextButton = null;
	private ImageView homeButton = null;
	private ImageView searchButton = null;
	private SearchBar searchBar = null;

	private RelativeLayout buttonsLayout = null;
	/**
	 * Shown only while the customer lookup runs; each of the three lookup callbacks dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		initViews();
		// Two spacer views are used as header and footer. Their width equals the prev arrow, so
		// the first and last entries can scroll clear of the arrow buttons. Header and footer are
		// not selectable.
		View v1 = new View(this);
		v1.setFocusable(false);
		v1.setFocusableInTouchMode(false);
		v1.setLayoutParams(new AbsHListView.LayoutParams(prevButton.getLayoutParams().width, AbsHListView.LayoutParams.MATCH_PARENT));
		screenList.addHeaderView(v1, null, false);
		View v2 = new View(this);
		v2.setFocusable(false);
		v2.setFocusableInTouchMode(false);
		v2.setLayoutParams(new AbsHListView.LayoutParams(prevButton.getLayoutParams().width, AbsHListView.LayoutParams.MATCH_PARENT));
		screenList.addFooterView(v2, null, false);

		screenList.setAdapter(adapter);
		// Must be created before buildScreens(), which appends to it. The adapter built next wraps
		// this same list.
		screens = new ArrayList<cScreens>();
		buildScreens();
		
		
		adapter = new SettingsAdapter(appVariables, R.layout.row_settings, screens);
		screenList.setAdapter(adapter);
		screenList.setScrollingCacheEnabled(false);
		
		screenList.setOverscrollFooter(null);
		screenList.setOverscrollHeader(null);
		screenList.setDrawSelectorOnTop(true);
		screenList.setOverScrollMode(HListView.OVER_SCROLL_NEVER);
		
		// The drawn selector border and the left-key handling are set only when the content flag
		// is 19; otherwise neither is installed.
		if(AppState.getInstance().getContentFlag() == 19)
		{
			screenList.setSelector(R.drawable.selector_border);
			screenList.setOnKeyListener(new OnKeyListener() 
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN) 
					{
						if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 
						{
							screenList.setSelectionFromLeft(
									screenList.getSelectedItemPosition() - 1, 
									prevButton.getLayoutParams().width +
									DisplayHelpers.mapTypeToHeight(
											getResources().getConfiguration().screenLayout,
											Settings.this));
							return true;
						}
					}
					// Every other key, including right and key-up events, is left to the list's
					// default handling.
					return false;
				}
			});
		}
		
		buttonsLayout = (RelativeLayout) findViewById(R.id.btnsLayout);
		// Hides the arrow bar when the last entry is visible and its right edge fits inside the
		// list, so that nothing remains to scroll to; otherwise it keeps the bar shown.
		Runnable setBtnsState = new Runnable() 
		{
			@Override
			public void run() 
			{
				
				int lastItemPosition = screenList.getLastVisiblePosition();
				//if we have reach the last element
				if (lastItemPosition == screenList.getCount() -1 &&
						//and this element is completely vissible
						screenList.getChildAt(lastItemPosition).getRight() <= screenList.getWidth()) 
				{
					//hide nav bar
					buttonsLayout.setVisibility(View.GONE);
				}
				else
				{
					//show nav bar
					buttonsLayout.setVisibility(View.VISIBLE);
				}
				
			}
		};
		// Posted rather than run at once so the check runs once the list has been laid out and its
		// children's positions are known.
		screenList.post(setBtnsState);
		
		DisplayHelpers.adjustLayoutScale(this);
	}
	
	public void onResume() 
	{
		super.onResume();
		// Each resume runs the clock task once, and the task then re-posts itself every second.
		// onPause removes the pending callback, so only one loop runs at a time.
		if(header != null)
		{
			Runnable clockUpdate = new ScreenClockTask();
			// Run directly once so the header shows the time at once; the task then schedules its
			// own next tick.
			clockUpdate.run();
		}
		
		if(searchBar != null)
		{
			searchBar = new SearchBar(this);
			searchBar = (SearchBar) findViewById(R.id.searchbar);
		}
		
		// Position 0 is the header spacer, so index 1 selects the first real entry.
		if(AppState.getInstance().getContentFlag() == 19)
		{
			screenList.setSelectionInt(1);
			screenList.requestFocus();
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Each run refreshes the header time and then posts itself one second later on a fresh
	 * handler, which it stores in the field.
	 */
	class ScreenClockTask implements Runnable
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
	 * Only closes the progress dialog; no message is shown and the menu stays open.
	 */
	@Override
	public void showGetCustomerInfoError() {
		if (progressDialog != null)
			progressDialog.dismiss();

	}
	@Override
	public void showGetCustomerInfoOK(cCustomer result) {
		if(progressDialog != null)
			progressDialog.dismiss();
		
		Intent intent = new Intent(Settings.this, CustomerInfo.class);
		startActivity(intent);

	}
	@Override
	public void showGetCustomerInfroNoResults() {
		if(progressDialog != null)
			progressDialog.dismiss();

	}
	
	/**
	 * Appends the five entries as title, drawable path and description, with titles uppercased in
	 * the device locale. An exception stops the sequence and is only printed, leaving any entries
	 * added before it in the list.
	 */
	private void buildScreens() 
	{
		try
		{
			cScreens screen = new cScreens(		
					Localizer.translate("settings.menu.device_managment").toUpperCase(Locale.getDefault()), 
					"drawable/device_management",
					Localizer.translate("settings.menu.description.device_managment"));
			screens.add(screen);
			
			screen = new cScreens(		
					Localizer.translate("settings.menu.info").toUpperCase(Locale.getDefault()), 
					"drawable/settings_info",
					Localizer.translate("settings.menu.description.info"));
			screens.add(screen);
			
			screen = new cScreens(		
					Localizer.translate("settings.menu.profiles").toUpperCase(Locale.getDefault()), 
					"drawable/settings_profiles",
					Localizer.translate("settings.menu.description.profiles"));
			screens.add(screen);
			
			screen = new cScreens(		
					Localizer.translate("settings.menu.channel_blocking").toUpperCase(Locale.getDefault()), 
					"drawable/settings_blocked_content",
					Localizer.translate("settings.menu.description.channel_blocking"));
			screens.add(screen);
			
			screen = new cScreens(		
					Localizer.translate("settings.menu.security_settings").toUpperCase(Locale.getDefault()), 
					"drawable/settings_security",
					Localizer.translate("settings.menu.description.security_settings"));
			screens.add(screen);
			
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Must run before the rest of onCreate, which reads prevButton's width and uses screenList.
	 */
	private void initViews() {
		header = (Header)findViewById(R.id.header);
		header.initHeader();
		searchBar = (SearchBar) findViewById(R.id.searchbar);
		searchBar.initSearchBar();
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		homeButton = (ImageView) findViewById(R.id.btnHome);
		homeButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(Settings.this, Home.class));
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
		
		screenList = (HListView) findViewById(R.id.lvScreens);
		screenList.setOverScrollMode(HListView.OVER_SCROLL_NEVER);
		
		screenList.setFooterDividersEnabled(false);
		// All three colours are 0, which is fully transparent ARGB, so the divider only adds
		// spacing.
		GradientDrawable transparentDivider = new GradientDrawable(Orientation.RIGHT_LEFT,new int[] {0,0,0});
		screenList.setDivider(transparentDivider);
		
		int screenSize = getResources().getConfiguration().screenLayout;
		// The divider width comes from the screen-size class and is also the extra offset that the
		// left-key handler adds.
		screenList.setDividerWidth(DisplayHelpers.mapTypeToHeight(screenSize, this));
		screenList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any exception in the handler is printed and the click is ignored.
				try {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					PinControlFragment pinPopup = new PinControlFragment();
					pinPopup.setResultListener(Settings.this);
					// The target intent is stored under "intent" so that the PIN popup can hand it
					// back to onPinVerified after a correct PIN.
					HashMap<String, Object> profileData = new HashMap<String, Object>(); 
					
					Bundle bundle = new Bundle();
					// The switch uses the item id, not the position, because the header spacer
					// shifts positions by one. Cases 0 to 4 follow the insertion order in
					// buildScreens().
					switch((int) id) {
					case 0:
						Intent intent = new Intent(Settings.this, DeviceManagement.class);
						startActivity(intent);
						break;
					case 1:
						// Shows an indeterminate progress dialog and runs the lookup on the thread
						// pool, with this activity as its listener.
						progressDialog = ProgressDialog.show( Settings.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
						GetCustomerInfo task = new GetCustomerInfo();
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, Settings.this);
						
						break;
					case 2:
						profileData.put("intent", new Intent(Settings.this, SettingsUserProfiles.class));
						bundle.putSerializable(appVariables.getString(R.string.pinPopupUserData), profileData);
						bundle.putInt("strategy", 0);
						pinPopup.setArguments(bundle);
						pinPopup.setStrategy(0);
						// Stays at Long.MAX_VALUE when no PIN or entry time is stored, which fails
						// the time test below and forces the popup.
						EnteredPin enteredPin = AppState.getInstance().getEnteredPin();
						Date current = new Date();
						long diffInMinutes = Long.MAX_VALUE;
						if (enteredPin != null && enteredPin.getTimeEntered() != null)
						{
							// Integer division rounds down; for example, a PIN entered 150 seconds
							// ago gives 2 minutes.
							long diffInSec = (current.getTime() - enteredPin.getTimeEntered().getTime()) / 1000;
							diffInMinutes = diffInSec / 60;
						}
						// The stored PIN is reused only when it was entered fewer than
						// pinRembemberedTime minutes ago and checkPin still reports full rights;
						// otherwise the popup is shown.
						if (enteredPin != null && diffInMinutes < getResources().getInteger(R.integer.pinRembemberedTime) && R.id.profilePinHasRigths == pinPopup.checkPin(enteredPin.getPin()))
						{
							Intent profileIntent = new Intent(Settings.this, SettingsUserProfiles.class);
							startActivity(profileIntent);
						}
						else
						{
							// The popup is added over settingsRoot and put on the back stack, so
							// Back removes it and returns to the menu.
							fragmentTransaction.add(R.id.settingsRoot, pinPopup, "pinPopup");
			        		fragmentTransaction.addToBackStack("pinPopup");
			        		fragmentTransaction.commit();
						}
						
						break;
					// Same flow as case 2, but with strategy 1 and the blocked-channels screen as
					// target.
					case 3:
						profileData.put("intent", new Intent(Settings.this, BlockedChannels.class));
						bundle.putSerializable(appVariables.getString(R.string.pinPopupUserData), profileData);
						bundle.putInt("strategy", 1);
						pinPopup.setArguments(bundle);
						pinPopup.setStrategy(1);
						
						enteredPin = AppState.getInstance().getEnteredPin();
						current = new Date();
						diffInMinutes = Long.MAX_VALUE;
						if (enteredPin != null && enteredPin.getTimeEntered() != null)
						{
							long diffInSec = (current.getTime() - enteredPin.getTimeEntered().getTime()) / 1000;
							diffInMinutes = diffInSec / 60;
						}
						if (enteredPin != null && diffInMinutes < getResources().getInteger(R.integer.pinRembemberedTime) && R.id.profilePinHasRigths == pinPopup.checkPin(enteredPin.getPin()))
						{
							Intent profileIntent = new Intent(Settings.this, BlockedChannels.class);
							startActivity(profileIntent);
						}
						else
						{
							fragmentTransaction.add(R.id.settingsRoot, pinPopup, "pinPopup");
			        		fragmentTransaction.addToBackStack("pinPopup");
			        		fragmentTransaction.commit();
						}
						break;
					case 4:
						intent = new Intent(Settings.this, SecuritySettings.class);
						startActivity(intent);
						break;
						
					default:
						break;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		prevButton = (ImageView) findViewById(R.id.imagePrevUp);
		nextButton = (ImageView) findViewById(R.id.imageNextUp);
		
        prevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls 100 px left, and the next button's handler scrolls the same amount
				// right.
				screenList.smoothScrollBy(-100, 0, true);

			}
		});

        nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenList.smoothScrollBy(100, 0, true);
			}
		});
        // Centres both arrows vertically on the list after each layout. For example, with the list
        // at window y 200, height 300 and a 60 px drawable, y = 200 + (300 - 60) / 2 = 320.
        screenList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				
				int prevDrawableSize = prevButton.getDrawable().getIntrinsicHeight();
				
				int[] loc = new int[2];
				
				v.getLocationInWindow(loc);
				prevButton.setY(loc[1] + (bottom -  prevDrawableSize) / 2);
				nextButton.setY(loc[1] + (bottom -  prevDrawableSize) / 2);
				// These last two setY calls decide the final position, using the list's own window
				// location and height.
				screenList.getLocationInWindow(loc);
				prevButton.setY(loc[1] + (screenList.getHeight() -  prevDrawableSize) / 2);
				nextButton.setY(loc[1] + (screenList.getHeight() -  prevDrawableSize) / 2);
			}
		});
        
        // Both arrows start visible; the posted check in onCreate may later hide their whole
        // layout.
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPinVerified(HashMap<String, Object> data) {
		Intent intent = (Intent) data.get("intent");
		startActivity(intent);
		
	}

	@Override
	public void onPinResult(HashMap<String, Object> data, int result) 
	{
		String pinResultTitle = Localizer.translate("pin.error.wrong_pin.title");
		String pinResultText = Localizer.translate("pin.error.wrong_pin.message");
		if (R.id.profilePinNoRigths == result)
		{
			pinResultTitle = Localizer.translate("settings.pin.warning.title");
			pinResultText = Localizer.translate("settings.pin.warning.message");
		}
    	new AlertDialog.Builder(Settings.this)
		.setTitle(pinResultTitle)
		.setMessage(pinResultText)
		.setCancelable(false)
		.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) 
	    	{
	    		dialog.dismiss();
	    	}
	    }).show();
    	
	}
	
}
