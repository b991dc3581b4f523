/*
 * Fetches a fixed JSON weather feed off the UI thread and pulls temperature, city, description and
 * icon from its current_observation object. doInBackground stores the caller and any exception in
 * fields and returns a four-slot array that onPostExecute hands to IWeatherService on the UI
 * thread. An exception sends the error callback instead, and the partly filled array is then
 * dropped.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.Localizer;

import com.tv.za.van.customClasses.JSONParser;
import com.tv.za.van.vip.AppGlobalVariables;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async Class for getting weather JSON results
 *
 */
public class WeatherService extends AsyncTask<Object, Void, String[]> {
	// JSON Node names
	private static final String TAG_OBSERVATIONTYPE = "current_observation";
	/**
	 * observation_location is nested inside current_observation, while temp_c, weather and icon
	 * sit directly in current_observation.
	 */
	private static final String TAG_OBSERVATIONLOCATION = "observation_location";
	private static final String TAG_CITY = "city";
	private static final String TAG_ICON = "icon";
	private static final String TAG_TEMP = "temp_c";
	private static final String TAG_WEATHER = "weather";
	
	
	/**
	 * Static, so every instance reads the same feed address.
	 */
	private static String urlJSON = "http://weather.service.example/Amsterdam.json";

	//class variables
	private Exception exception;
	AppGlobalVariables global;
	
	private IWeatherService caller;
	  
	
	@Override
	protected String[] doInBackground(Object... args) {
        global = (AppGlobalVariables)args[0];
		
		
        caller = (IWeatherService)args[1];
        // Slots hold temperature, city, description and icon, in that order; a slot stays null
        // when its value is empty.
        String [] weatherResult = new String[4];
        
 		try {
			// Create an new JSON Parser instance
			JSONParser jParser = new JSONParser();
			
			// get JSONObject from URL
			JSONObject json = jParser.getJSONFromUrl(urlJSON);
			
			// get current_observation JSONObject
			JSONObject currentObsJSON = json.getJSONObject(TAG_OBSERVATIONTYPE);
			
			// get location JSONObject
			JSONObject locationJSON = currentObsJSON.getJSONObject(TAG_OBSERVATIONLOCATION);
			
			// get city
			String city = locationJSON.getString(TAG_CITY);
			
			// get temp
			String temp = currentObsJSON.getString(TAG_TEMP);
			
			// get weather
			String weather = currentObsJSON.getString(TAG_WEATHER);
			
			// get icon
			String icon = currentObsJSON.getString(TAG_ICON);
			
			// put the info in the array
			if(temp != null && !temp.isEmpty()) weatherResult[0] = temp + "C";
			// A temperature of "12" becomes "12C" in slot 0.
			if(city!=null & !city.isEmpty()) weatherResult[1] = city;
			if(weather != null && !weather.isEmpty()) weatherResult[2] = weather;
			// A non-empty icon replaces the feed's description with a localized one, so icon
			// "rain" looks up the key "weather.description.rain".
			if(icon != null && !icon.isEmpty()) {
				weatherResult[3] = icon;
				weatherResult[2] = Localizer.translate("weather.description."+icon);
			} else {
				// An empty icon stores "unknown", leaving the feed's own description in slot 2.
				weatherResult[3] = "unknown";
			}
			
			
		} catch (JSONException e) {
			exception = e;
		} catch (Exception e) {
			exception = e;
		}
		return weatherResult;
	}

	@Override
	protected void onPostExecute(String[] result) {
 		if (exception != null) {
			caller.showWeatherServiceError();
			return;
		}
		if(result == null || result.length == 0){
			caller.showWeatherServiceNoResults();
		}

		caller.weatherServiceResultOK(result);
	}
	
}
