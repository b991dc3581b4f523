/*
 * Decides whether a PIN prompt is needed for a rating value, a rating name or a channel, and if so
 * adds this fragment as an overlay in the given container on the back stack. Before adding it,
 * each static helper sets the listener, rating value and strategy directly on the instance. It
 * then runs checkPin on a PIN remembered in AppState and skips the prompt when that PIN was
 * entered recently enough and still grants rights. On screen, Next or Enter runs checkPin, removes
 * the fragment and reports the outcome to the listener. checkPin routes by listener type and
 * strategy to one of three validators.
 */
package com.tv.za.van.vip;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AppState;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cContentRating;
import com.valbenor.databaseClasses.cProfile;
import com.tv.za.van.customClasses.EnteredPin;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Overlay fragment that asks for a profile PIN before protected content or settings can be accessed.
 */
public class PinControlFragment extends Fragment{

	private AppGlobalVariables appGlobals = null;
	
	private LinearLayout dialogLayout = null;
	private TextView enterPinLabel = null;
	private EditText pinEditText = null;
	private Button nextButton = null;
	private TextView pinMessage = null;
	private PinResultListener resultListener = null;
	/**
	 * Caller's payload taken from the arguments, handed back unchanged to the listener.
	 */
	private HashMap<String, Object> userData = null;
	/**
	 * Rating of the content being unlocked. It is -1 when the arguments lack it, 0 means no rating
	 * restriction, and 19 or more takes the adult branch of the content-rating check.
	 */
	private int contentRatingValue;
	/**
	 * 0 is the default. For a non-Settings listener, 2 selects the blocked-channel rules; for a
	 * Settings listener, any non-zero value lets only the current profile's PIN grant rights.
	 */
	private int strategy = 0;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// saving reference for main APP
		this.appGlobals = (AppGlobalVariables) this.getActivity().getApplication();
				
		View view = inflater.inflate(R.layout.pin_control_overlay, container, false);
		
		Bundle args = getArguments();
		if(args != null){
			if(args.containsKey(this.getString(R.string.pinPopupUserData))){
				this.userData = (HashMap<String, Object>) args.getSerializable(this.getString(R.string.pinPopupUserData));
			}
			
			// Overwrites the value the static helpers set directly; both hold the same number when
			// the fragment came from one of them.
			this.contentRatingValue = args.getInt("contentRatingValue", -1);
			
			if(args.containsKey("strategy")) {
				this.strategy = args.getInt("strategy", 0);
			}
		}
		
		// Tapping the area outside the dialog closes the prompt without notifying the listener.
		view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				InputMethodManager inputMethodManager = (InputMethodManager)appGlobals.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(pinEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// this is the way to "kill" the fragment
				PinControlFragment.this.getFragmentManager().popBackStack();
				FragmentManager fragmentManager = PinControlFragment.this.getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(PinControlFragment.this);
				fragmentTransaction.commit();
			}
		});
		
		this.dialogLayout = (LinearLayout) view.findViewById(R.id.dialogLayout);
		// Consumes taps inside the dialog so they do not reach the root view's close handler
		// above.
		this.dialogLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		
		this.enterPinLabel = (TextView) view.findViewById(R.id.txtEnterPin);
		this.pinEditText = (EditText) view.findViewById(R.id.etPIN);
		this.nextButton = (Button) view.findViewById(R.id.btnNext);

		this.pinMessage = (TextView) view.findViewById(R.id.txtPinDescription);

		this.enterPinLabel.setTypeface(AppState.getPrimaryFont());
        this.pinEditText.setTypeface(AppState.getPrimaryFont());
        this.nextButton.setTypeface(AppState.getPrimaryFont());
        this.pinMessage.setTypeface(AppState.getPrimaryFont());

		this.enterPinLabel.setText(Localizer.translate("pin.description"));
		this.nextButton.setText(Localizer.translate("pin.button.next"));
		this.pinMessage.setText(Localizer.translate("pin.message"));
		
		this.nextButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String pinEntered = pinEditText.getText().toString();
				// The PIN is checked before the fragment is removed, and the listener is called
				// only after the removal is committed.
				int res = checkPin(pinEntered);
				InputMethodManager inputMethodManager = (InputMethodManager)appGlobals.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(pinEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// this is the way to "kill" the fragment
				PinControlFragment.this.getFragmentManager().popBackStack();
				FragmentManager fragmentManager = PinControlFragment.this.getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(PinControlFragment.this);
				fragmentTransaction.commit();
				// Only a PIN with rights is remembered, stamped with the current time, so the
				// static helpers can skip the prompt for it within the remembered window.
				if(res == R.id.profilePinHasRigths) {
					resultListener.onPinVerified(userData);
					AppState.getInstance().setEnteredPin(new EnteredPin(pinEntered,new Date()));
				}
				else {
					resultListener.onPinResult(userData,res);
				}
			}
		});

        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on the first call so focus and the soft keyboard are requested once,
                // after the views have been laid out.
                view.removeOnLayoutChangeListener(this);
                pinEditText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)appGlobals.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        pinEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter on key down acts as Next; returning true consumes the event.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    nextButton.performClick();
                    return true;
                }
                return false;
            }
        });
		return view;
	}
	
	/**
	 * The current profile's PIN grants rights only if that profile may see blocked channels.
	 * Otherwise the first profile with this PIN decides: a master profile, or one without
	 * blocked-channel access, gets no rights, and a profile with that access must still pass the
	 * content-rating check.
	 */
	private int validatePinForBlockedChannels(String pin) {
		if(AppState.getInstance().getCurrentProfile().getPIN().equals(pin)) {
			if(AppState.getInstance().getCurrentProfile().getBlockedChannelsAllowed()) {
				return R.id.profilePinHasRigths;
			}
			return R.id.profilePinNoRigths;
		}
		Boolean profileFound = false;
		Boolean blockedAccess = false;
		for(cProfile profile: AppState.getInstance().getProfiles() ){
			if(profile.getPIN().equals(pin)) {
				profileFound = true;
				if(!profile.getMasterProfile() && profile.getBlockedChannelsAllowed ()) {
					blockedAccess = true;
				}
				break;
			}
		}
		if(!blockedAccess) {
			if(profileFound) {
				return R.id.profilePinNoRigths;
			}
			return R.id.profilePinNotFound;
		}
		return validatePinForContentRating(pin);
	}
	/**
	 * The current profile's PIN always grants rights. For another profile's PIN, only a non-master
	 * profile with changes disallowed is refused; master profiles and profiles that allow changes
	 * get rights, and an unknown PIN is not found.
	 */
	private int validatePinForChanges(String pin) {
		if(AppState.getInstance().getCurrentProfile().getPIN().equals(pin)) {
			return R.id.profilePinHasRigths;
		} else {
			for(cProfile profile: AppState.getInstance().getProfiles() ){
				if(pin.equals(profile.getPIN())) {
					if(!profile.getMasterProfile() && !profile.getChangesAllowed() ) {
						return R.id.profilePinNoRigths;
					} else {
						return R.id.profilePinHasRigths;
					}
				}
			}
			return R.id.profilePinNotFound;
		}
	}
	private int validatePinForContentRating(String pin){
		
		if(AppState.getInstance().getCurrentProfile().getPIN().equals(pin)) {
			return R.id.profilePinHasRigths;
		}
		
		cProfile profile = null;
		for(cProfile profileTmp: AppState.getInstance().getProfiles() ){
			if(pin.equals(profileTmp.getPIN())) {
				profile = profileTmp;
				break;
			}
		}
		// A value of 0 means no rating restriction, so rights are granted before the matched
		// profile is used.
		if(this.contentRatingValue == 0) {
			return R.id.profilePinHasRigths;
		}
		// If no profile matches, the null profile throws here, and that error is reported as "not
		// found". The PIN owner's own rating decides (only the current profile has its raw rating
		// attached, so it is looked up by name).
		try{
			cContentRating cr = AppState.getInstance().findContentRatingByName(profile.getContentRating());
			// Below 19, which includes the -1 default, a profile that guards rated content with
			// its PIN passes only if its own rating value is at least the content's. For example,
			// content rated 16 against a profile rated 13 gives no rights. A profile without that
			// setting always passes. From 19 up, only the adult-content flag counts.
			if(this.contentRatingValue < 19) {
				if(profile.getViewPinContent()) {
					if(contentRatingValue <= cr.getValue()) {
						return R.id.profilePinHasRigths;
					} else {
						return R.id.profilePinNoRigths;
					}
				} else {
					return R.id.profilePinHasRigths;
				}
			} else {
				if(profile.getViewAdultContent()) {
					return R.id.profilePinHasRigths;
				} else {
					return R.id.profilePinNoRigths;
				}
			}
		}catch (Exception e) {
			return R.id.profilePinNotFound;
		}
	}
	
	
	public void setResultListener(PinResultListener listener){
		this.resultListener = listener;
	}
	
	/**
	 * Resolves a rating name to its value; an unknown name shows no prompt and returns false.
	 */
	public static Boolean showPinForRating(String contentRatingName,Serializable userData,int containerId,FragmentManager fragmentManager,PinResultListener resultListener,AppGlobalVariables appGlobals){
		cContentRating cr = AppState.getInstance().findContentRatingByName(contentRatingName);
		if(cr == null) {
			return false;
		} else {
			return showPinForRatingValue(cr.getValue(), userData, containerId, fragmentManager, resultListener, appGlobals);
		}
	}
	
	/**
	 * Returns true only when the prompt was added. False means no prompt was shown, which covers a
	 * rating of 0, a current profile with the adult rating, a current rating at or above the
	 * requested one (e.g. profile 16 against content 13), a remembered PIN that is still accepted,
	 * and any exception along the way.
	 */
	public static Boolean showPinForRatingValue(int ratingValue,Serializable userData,int containerId,FragmentManager fragmentManager,PinResultListener resultListener,AppGlobalVariables appGlobals){

		try{
			cProfile currentProfile = AppState.getInstance().getCurrentProfile();
			if((ratingValue != 0) && (!currentProfile.isAdultContentRating())) {				
				if(currentProfile.getContentRatingRaw().getValue() >= ratingValue) {					
					return false;
				} else {
					Bundle args = new Bundle();
					args.putSerializable(appGlobals.getString(R.string.pinPopupUserData), userData);
					args.putInt("contentRatingValue", ratingValue);

					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					PinControlFragment pinControlFragment = new PinControlFragment();
					pinControlFragment.setArguments(args);
					pinControlFragment.setResultListener(resultListener);
					// Set directly as well, because checkPin below runs before onCreateView reads
					// the arguments.
					pinControlFragment.contentRatingValue = ratingValue;
					
					EnteredPin pinEntered = AppState.getInstance().getEnteredPin();
					if((pinEntered != null) && (pinEntered.getTimeEntered() != null)) {
						int validation = pinControlFragment.checkPin(pinEntered.getPin());
						long wasEntered = new Date().getTime();
						long wasEnteredBefore = pinEntered.getTimeEntered().getTime();
						// Counts whole minutes since the remembered PIN was entered, truncated, so
						// 119,999 ms counts as 1. The prompt is skipped only while this is
						// strictly below the pinRembemberedTime resource and the remembered PIN
						// grants rights for this content.
						if((((wasEntered - wasEnteredBefore) / 1000 / 60) < appGlobals.getResources().getInteger(R.integer.pinRembemberedTime)) && (R.id.profilePinHasRigths == validation)) {
							return false;
						}
					}
					
					// Added to the back stack so the popBackStack calls in the click handlers can
					// undo this addition.
					fragmentTransaction.add(containerId, pinControlFragment, "pinPopup");
					fragmentTransaction.addToBackStack("pinPopup");
					fragmentTransaction.commit();
					
					return true;
				}
			} else {
				return false;
			}
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}		
	
	/**
	 * A channel needs a PIN when it is in AppState's blocked list, or otherwise when its adult
	 * flag is not allowed for the current profile. Returns false for a null channel, for a channel
	 * that needs no PIN, and when a remembered PIN is accepted.
	 */
	public static Boolean showPinForChannel(cChannel channel,Serializable userData,int containerId,FragmentManager fragmentManager,PinResultListener resultListener,AppGlobalVariables appGlobals){
		if(channel != null) {
			Boolean showPin=false;
			Boolean isBlocked = AppState.getInstance().isChannelInList(channel);
			if(isBlocked)
			{
				showPin = true;
			}
			else
			{
				if(!AppState.getInstance().isAdultAccessAllowed(channel.getAdultContent()))
				{
					showPin= true;
				}
			}
			if(showPin)
			{
				Bundle args = new Bundle();
				PinControlFragment pinControlFragment = new PinControlFragment();
				args.putSerializable(appGlobals.getString(R.string.pinPopupUserData), userData);
				// Adult channels use 19 so validation takes the adult branch; all other channels
				// use 0, which the content-rating check treats as unrestricted.
				if((channel.getAdultContent() != null) && (channel.getAdultContent())) {
					args.putInt("contentRatingValue", 19);
				} else {
					args.putInt("contentRatingValue", 0);
				}
				// Blocked channels switch validation to the blocked-channel rules; the instance
				// field is set too so the remembered-PIN check below already uses them.
				if(isBlocked) {
					args.putInt("strategy", 2);
					pinControlFragment.setStrategy(2);
				}
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
				pinControlFragment.setArguments(args);
				pinControlFragment.setResultListener(resultListener);
				pinControlFragment.contentRatingValue = args.getInt("contentRatingValue");
				
				EnteredPin pinEntered = AppState.getInstance().getEnteredPin();
				if((pinEntered != null) && (pinEntered.getTimeEntered() != null)) {
					int validation = pinControlFragment.checkPin(pinEntered.getPin());
					long wasEntered = new Date().getTime();
					long wasEnteredBefore = pinEntered.getTimeEntered().getTime();
					if((((wasEntered - wasEnteredBefore) / 1000 / 60) < appGlobals.getResources().getInteger(R.integer.pinRembemberedTime))  && (R.id.profilePinHasRigths == validation)) {
						return false;
					}
				}
			
				fragmentTransaction.add(containerId, pinControlFragment, "pinPopup");
				fragmentTransaction.addToBackStack("pinPopup");
				fragmentTransaction.commit();
			}
			return showPin;
		} else {
			return false;
		}
	}		
	
	/**
	 * A Settings listener with strategy 0 uses the change-permission rules. With any other
	 * strategy, only the current profile's PIN grants rights, and another profile's PIN gets no
	 * rights. Any other listener uses the blocked-channel rules for strategy 2 and the
	 * content-rating rules otherwise. The listener and strategy must be set before this is called,
	 * as the static helpers do.
	 */
	public int checkPin(String pin) {
		if(this.resultListener instanceof Settings) {
			if(this.strategy == 0) {
				return validatePinForChanges(pin);
			} else {
				if(AppState.getInstance().getCurrentProfile().getPIN().equals(pin)) {
					return R.id.profilePinHasRigths;
				}
				for(cProfile profile: AppState.getInstance().getProfiles() ){
					if(profile.getPIN().equals(pin)) {
						return R.id.profilePinNoRigths;
					}
				}
				return R.id.profilePinNotFound;
			}
		} else {
			if(2 == strategy) {
				return validatePinForBlockedChannels(pin);
			} else {
				return validatePinForContentRating(pin);
			}
		}
		
	}
	
	public void setStrategy(int in) {
		this.strategy = in;
	}
	
	
	
	// This is the listener definition
	// this interface must be implemented by any class that 
	// wants to handle results of entering the PIN
	public interface PinResultListener {
		/**
		 * Called only when the entered PIN has rights, after the overlay has been removed.
		 */
		public void onPinVerified(HashMap<String, Object> userData);
		/**
		 * Called with profilePinNoRigths or profilePinNotFound for every other outcome.
		 */
		public void onPinResult(HashMap<String, Object> userData, int validation);
	}
}
