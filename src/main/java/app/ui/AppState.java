/*
 * Holds process-wide app state in one instance built by init: fonts, screen metrics, operator
 * codes, device id, service URL, profiles, content ratings, settings and a loose attribute map.
 * The static getters read that instance, so init must run before any of them. Rating checks
 * compare the current profile's rating with ratings whose value is 19, and setProfiles links the
 * profile to a rating from the list stored by setContentRatings, so ratings must be set first. A
 * background task asks the SOAP service for a device id when none is stored locally.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.iconify.DisplayHelpers;
import app.ui.list.ViewInflater;

import com.valbenor.databaseClasses.CategoryImage;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cContentRating;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cProfile;
import com.tv.za.van.customClasses.EnteredPin;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AppState {

	/**
	 * Null until init runs, so getInstance returns null and every static getter throws before
	 * then.
	 */
	private static AppState instance = null;
	private Context context;
	private String operatorCode;
	private String suboperatorCode;
	private String deviceId;
	private Typeface primaryFont, secondaryFont;
	private String serviceUrl;	
	/**
	 * Stay 0 until init copies them from the default display.
	 */
	private int screenWidth=0, screenHeight=0;
	private float scaledDensity = 1;
	private cProfile currentProfile;
	private List<cContentRating> contentRatings;
	private ArrayList<cProfile> profiles;
	private ArrayList<String> channelReferenceIds;
	/**
	 * Free-form key/value store used through getAttribute, setAttribute and removeAttribute.
	 */
	private HashMap<String, Object> attributes = new HashMap<String, Object>();
	private HashMap<String, String> settings;
	private ViewInflater apiClient;
	private EnteredPin enteredPin;
	/**
	 * Stays -1 until init sets it from the device class.
	 */
	private int contentFlag=-1;	
	private ArrayList<CategoryImage> categoryImages;	
	
	public static Typeface getSecondaryFont(){
		return instance.secondaryFont;
	}
	
	public static Context getContext(){
		return instance.context;
	}
	
	public static String getDeviceId(){
		return instance.deviceId;
	}

	public static AppState getInstance() {
		return instance;
	}

	public static Typeface getPrimaryFont() {
		return instance.primaryFont;
	}
	

	public static String getOperatorCode() {
		return instance.operatorCode;
	}

	public static float getScaledDensity() {
		return instance.scaledDensity;
	}
	
	public static int getScreenHeight() {
		return instance.screenHeight;
	}

	public static int getScreenWidth() {
		return instance.screenWidth;
	}

	public static String getServiceUrl() {
		return instance.serviceUrl;
	}	

	public static String getSuboperatorCode() {
		return instance.suboperatorCode;
	}

	private AppState() {
		
	}

	/**
	 * Takes the first profile flagged as master as the current profile and attaches the rating
	 * whose reference id matches the profile's; with no master profile the current profile stays
	 * null. A null profile list throws, and so does a null ratings list once a master profile is
	 * found.
	 */
	public void setProfiles(ArrayList<cProfile> profiles ) {
		this.profiles = profiles;
		this.currentProfile = null;
	    for( cProfile profile : profiles ) {
	    	if( profile.getMasterProfile() ) {
	    		this.currentProfile = profile;
	    		for( cContentRating rating : AppState.getInstance().getContentRatings() ) {
	    			if( rating.getReferenceID().equals(this.currentProfile.getContentRatingReferenceID()) ) {
	    				this.currentProfile.setContentRatingRaw(rating);
	    				break;
	    			}
	    		}
	    		break;
	    	}
	    }
	}
	
	public boolean isRatingAllowed(String ratingName) {
		cContentRating ratingToCheck = findContentRatingByName(ratingName);
		// A rating name not in the list is always allowed.
		if( ratingToCheck == null )
			return true;
		// Otherwise a rating of value 19 is allowed only when the profile's rating value is also
		// 19; e.g. a profile at 12 gives false for a rating at 19 and true for one at 16. A
		// current profile is needed here.
		return currentProfile.getContentRatingRaw().getValue() == 19 || ratingToCheck.getValue() != 19;  
	}
	
	public void removeAttribute(String key) {
		try {
			attributes.remove(key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public cProfile getCurrentProfile() {
		return currentProfile;
	}
	
	public HashMap<String, String> getSettings() {
		return this.settings;
	}

	public ArrayList<cProfile> getProfiles() {
		return this.profiles;
	}
	
	public List<cContentRating> getContentRatings() {
		return contentRatings;
	}

	public ArrayList<CategoryImage> getCategoryImages() {
		return categoryImages;
	}
	
	public ViewInflater getApiClient() {
		return this.apiClient;
	}
	
	/**
	 * Replaces any earlier instance, so state stored before a second call is lost.
	 */
	public static void init(Context context) {
		instance = new AppState();
		instance.context = context;

		Typeface font1=Typeface.createFromAsset(context.getAssets(),
				"fonts/TT0140L2.ttf");
		instance.primaryFont = Typeface.create(font1, Typeface.NORMAL);
		font1 = Typeface.createFromAsset(context.getAssets(),
				"fonts/TT0146L2.ttf");
		instance.secondaryFont = Typeface.create(font1, Typeface.NORMAL);
		instance.operatorCode = "bnet";
		instance.suboperatorCode = "vipnet";
		// Screen size and scaled density are read once here and not updated later.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		instance.screenWidth = metrics.widthPixels;
		instance.screenHeight = metrics.heightPixels;
		instance.scaledDensity = metrics.scaledDensity;
		instance.deviceId = DisplayHelpers.getOrCreateUuid(context);		
		// With no stored id the task fills deviceId in the background, so getDeviceId can return
		// null until it finishes.
		if( getDeviceId() == null )
			new FetchDeviceIdTask(context).execute();
	    // The system property "ott.endpoint" points runs and tests at another server.
	    instance.serviceUrl = System.getProperty("ott.endpoint", "https://ott.provider.example/dev/OTTService.svc");
	    instance.apiClient = new ViewInflater(context);
	    // Device class read once at init; getContentFlag returns it unchanged.
	    instance.contentFlag = AppGlobalVariables.getDeviceClass(context);
	}
	
	public EnteredPin getEnteredPin() {
		return enteredPin;
	}
	
	public void setCategoryImages(ArrayList<CategoryImage> categoryImages) {
		this.categoryImages = categoryImages;
	}
	
	public int getContentFlag() {
		return this.contentFlag;
	}

	public ArrayList<String> getChannelReferenceIds() {
		return channelReferenceIds;
	}
	
	/**
	 * False when no reference ids are set; otherwise a linear match on the channel's reference id.
	 */
	public Boolean isChannelInList(cChannel channel) {
		if( channelReferenceIds == null || channelReferenceIds.isEmpty() ) 
			return false;
		for( String name : this.channelReferenceIds ) {
			if(name.equals(channel.getReferenceID())) 
				return true;
		}
		return false;
	}

	public Object getAttribute(String key) {
		// Returns null both for a missing key and for a key stored with a null value.
		if (attributes.containsKey(key))
			return attributes.get(key);
		else
			return null;
	}

	public void setContentRatings(List<cContentRating> contentRatings) {
		this.contentRatings = contentRatings;
	}

	/**
	 * Creates the map on first use; later calls merge, and a key already present takes the new
	 * value.
	 */
	public void addSettings(HashMap<String, String> settings) {
		if( this.settings == null ) 
			this.settings = new HashMap<String, String>();
		this.settings.putAll(settings);
	}

	public void setChannelReferenceIds(ArrayList<String> channelReferenceIds) {
		this.channelReferenceIds = channelReferenceIds;
	}

	/**
	 * Returns the first rating whose name matches exactly, or null when ratings are unset or none
	 * matches.
	 */
	public cContentRating findContentRatingByName(String ratingName) {
		if( this.contentRatings != null )
			for( cContentRating rating : this.contentRatings ) 
				if( rating.getName().equals(ratingName) ) 
					return rating;
		return null;
	}

	/**
	 * Returns the first rating with value 19, or null; the ratings list must already be set, as it
	 * is iterated without a null check.
	 */
	public cContentRating findAdultRating() {
		for (cContentRating rating : this.contentRatings)
			if (rating.getValue() == (int) 19)
				return rating;
		return null;
	}

	public boolean isAdultAccessAllowed(Boolean isAdult) {
		// True when isAdult is null or false, or when the profile's rating value is 19; false only
		// for adult content on any other profile. A current profile is needed whenever isAdult is
		// not null.
		return (isAdult == null || currentProfile.getContentRatingRaw().getValue() == 19 || !isAdult.booleanValue()) ? true : false;
	}
	
	public Boolean isChannelBlocked(cChannel channel) {
		// A channel not marked adult, or a ratings list with no value-19 rating, is never blocked.
		cContentRating adultRating = channel.getAdultContent() ? findAdultRating() : null;
		if( adultRating == null  )
			return false;
		cContentRating ratingToCheck = getCurrentProfile().getContentRatingRaw();
		// Blocked when the profile's rating value is not 19 and not above the adult rating's
		// value; e.g. with an adult value of 19, a profile at 12 is blocked and one at 19 is not.
		return ratingToCheck.getValue() != 19 && ratingToCheck.getValue() <= adultRating.getValue() ? true : false;
	}
	
	public Boolean isChannelBlockedById(AppGlobalVariables appVariables, String channelId) {
		// A channel id not found by the application counts as not blocked.
		cChannel channel = appVariables.findChannelByReferenceId(channelId);
		if( channel == null )
			return false;
		return isChannelBlocked(channel);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void setEnteredPin(EnteredPin enteredPin) {
		this.enteredPin = enteredPin;
	}

	// Asks the service for a device identifier; falls back to a random UUID on failure.
	private static class FetchDeviceIdTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Supplies the SOAP namespace, stream URL and service URL used by the request.
		 */
		AppGlobalVariables appVariables;

		/**
		 * The context's application object must be an AppGlobalVariables, or the cast throws.
		 */
		private FetchDeviceIdTask(Context context) {
			appVariables = (AppGlobalVariables) context.getApplicationContext();
		}

		@Override
		protected Void doInBackground(Void... params) {	
			try {
		    	SoapObject request = new SoapObject(appVariables.namespace, "DeviceGetUniqueIdentifier");
		    	request.addProperty("operatorReferenceID", getOperatorCode());
		    	request.addProperty("suboperatorReferenceID", getSuboperatorCode());
		    	request.addProperty("languageReferenceID", cCustomer.getInstance().getLanguageExternalId());
		    	request.addProperty("deviceType",appVariables.getCurrentStreamUrl());
		    	request.addProperty("username", cCustomer.getInstance().getUsername() );
		    	request.addProperty("password", cCustomer.getInstance().getPassword() );
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// Turns off ksoap2's id and type adornments and enables its .NET encoding mode.
				envelope.setAddAdornments(false);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);		
				// The transport goes to getServiceUrl(), while the SOAP action is the
				// application's serviceUrl field followed by the method name.
				new HTTPTCustomHeader(getServiceUrl()).call(appVariables
						.serviceUrl
						+ "DeviceGetUniqueIdentifier", envelope);				
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				// Written from the background thread straight into the shared instance.
				instance.deviceId = response.toString();				
			} catch (Exception e) {
				instance.deviceId = UUID.randomUUID().toString();
				e.printStackTrace();		
			}
			// Runs after both paths, so either the service id or the random fallback is saved.
			DisplayHelpers.saveUuid(appVariables, instance.deviceId);
			return null;
		}
	}
}
