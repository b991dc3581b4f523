/*
 * Fetches one channel's programme guide for a given date from a SOAP service on a background
 * thread and reports the outcome to a listener. doInBackground reads its inputs from the params
 * array and builds the request from them, the signed-in customer's credentials and the device id.
 * It then calls the service and turns each returned row into a cEmission. Any exception is stored
 * rather than thrown. onPostExecute, which AsyncTask runs on the UI thread afterwards, then picks
 * exactly one callback: error, no results, or the list together with the channel id it was
 * requested for.
 */
package com.tv.za.van.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import app.iconify.DisplayHelpers;
import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.vip.AppGlobalVariables;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetEPG extends AsyncTask<Object, Void, Void>
{
	/**
	 * Built only after the service replies, so it stays null if the call fails earlier. If a later
	 * row fails it may hold a partial list, which onPostExecute ignores because it checks ex
	 * first.
	 */
	private ArrayList<cEmission> emissions;
	/**
	 * Holds any failure from the argument casts, the network call, the response casts or the
	 * parsing; its presence alone selects the error callback.
	 */
	private Exception ex = null;
	/**
	 * Kept so the success callback can tell the listener which channel the list belongs to.
	 */
	private String channelReferenceId;
	/**
	 * Assigned from params[1] in the background step; onPostExecute relies on it having been set
	 * there.
	 */
	private IGetEPG caller = null;
	AppGlobalVariables global = null;
	
	/**
	 * Params are expected in this order: global settings, listener, date (sent as its toString
	 * text), channel reference id. The suppressed lint check concerns the SimpleDateFormat built
	 * without an explicit locale.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected Void doInBackground(Object... params) 
	{
		try 
		{
			global = (AppGlobalVariables)params[0];
	        caller = (IGetEPG)params[1];
	        String date = params[2].toString();
	        channelReferenceId = params[3].toString();

	        // Credentials and ids come from the shared customer singleton, so they reflect whoever
	        // is signed in at the moment the task runs.
	        String clientReferenceId = cCustomer.getInstance().getReferenceID();
	        String username = cCustomer.getInstance().getUsername();
	        String password = cCustomer.getInstance().getPassword();
	        String operatorReferenceId = cCustomer.getInstance().getOperatorReferenceID();
	        String deviceId = AppState.getDeviceId();
	        
	        SoapObject request = new SoapObject(global.namespace, "EPGGetByChannelReferenceIDForDate");
	        request.addProperty("channelReferenceID", channelReferenceId);
	        request.addProperty("customerReferenceID", clientReferenceId);
	        request.addProperty("date", date);
	        
	        request.addProperty("deviceType", global.getCurrentStreamUrl());
	        request.addProperty("deviceSerial", deviceId);
	        request.addProperty("operatorReferenceID", operatorReferenceId);
	        request.addProperty("username", username);
	        request.addProperty("password", password);
	        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        // Selects ksoap2's .NET-compatible serialization of the request body.
	        soapEnvelope.dotNet = true;
	        soapEnvelope.setOutputSoapObject(request);

	        HTTPTCustomHeader androidHttpTransport;
	        // The endpoint URL comes from AppState, while the SOAP action is built from
	        // global.serviceUrl plus the method name; the two are configured separately.
	        androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
	        androidHttpTransport.call(global.serviceUrl + "EPGGetByChannelReferenceIDForDate", soapEnvelope);
	        
	        Vector<?> vector = (Vector<?>) soapEnvelope.getResponse(); 
			SoapObject resultSoap = VectorToSoapObject.GetSoapObject(vector);  
			// Created before the null check, so a null result yields an empty list and, later, the
			// no-results callback.
			emissions = new ArrayList<cEmission>();
			cEmission emission;
            // Service timestamps put a 'T' between date and time, and each one is rewritten with a
            // space to fit this pattern. Parsing uses the device's default time zone, and parse
            // does not reject trailing text after the seconds.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (resultSoap != null)
			{
				for (int i = 0; i < resultSoap.getPropertyCount(); i++)
		        {
					emission = new cEmission();
					// Each child of the result is cast to an object describing one programme; any
					// other kind of child throws and the whole list is abandoned.
					SoapObject result = (SoapObject)resultSoap.getProperty(i);
					
	            	// ReferenceID, TimeStart and TimeEnd are read without a presence check. A
	            	// missing or null one throws and fails the whole request rather than skipping
	            	// the row.
	            	emission.setReferenceID(result.getProperty("ReferenceID").toString());
		            emission.setTimeStart(df.parse(result.getProperty("TimeStart").toString().replace('T', ' ')));
		            emission.setTimeEnd(df.parse(result.getProperty("TimeEnd").toString().replace('T', ' ')));
		            if (result.hasProperty("FileName") && result.getProperty("FileName") != null)
		            	emission.setFileName(result.getProperty("FileName").toString());
		            if (result.hasProperty("Title") && result.getProperty("Title") != null)
		            	emission.setTitle(result.getProperty("Title").toString());
		            if (result.hasProperty("DescriptionShort") && result.getProperty("DescriptionShort") != null)
		            	emission.setDescriptionShort(result.getProperty("DescriptionShort").toString());
		            if (result.hasProperty("DescriptionLong") && result.getProperty("DescriptionLong") != null)
		            	emission.setDescriptionLong(result.getProperty("DescriptionLong").toString());
		            if (result.hasProperty("ChannelName"))
		            	emission.setChannelName(result.getProperty("ChannelName").toString());
		            if (result.hasProperty("ContentRating") && result.getProperty("ContentRating") != null)
		            	emission.setContentRating(result.getProperty("ContentRating").toString());
		            if (result.hasProperty("Category") && result.getProperty("Category") != null)
		            	emission.setCategory(result.getProperty("Category").toString());
		            // Integer fields go through parseInt, so an empty or non-numeric value also
		            // fails the whole request, not just this row.
		            if (result.hasProperty("NPVRIndicator"))
		            	emission.setNPVRIndicator(Integer.parseInt(result.getProperty("NPVRIndicator").toString()));
		            if (result.hasProperty("Duration"))
		            	emission.setDuration(Integer.parseInt(result.getProperty("Duration").toString()));
	            	
	            	if (result.hasProperty("ImagePath") && result.getProperty("ImagePath") != null)
		            	emission.setImagePath(result.getProperty("ImagePath").toString());
	            	// parseBoolean yields true only for the text true in any letter case; any
	            	// other text becomes false.
	            	if (result.hasProperty("Lpvr") && result.getProperty("Lpvr") != null)
		            	emission.setLpvr(Boolean.parseBoolean(result.getProperty("Lpvr").toString()));
	            	if (result.hasProperty("HistoricEPG") && result.getProperty("HistoricEPG") != null)
		            	emission.setHistoricEPG(Boolean.parseBoolean(result.getProperty("HistoricEPG").toString()));
	            	if (result.hasProperty("Npvr") && result.getProperty("Npvr") != null)
		            	emission.setNpvr(Boolean.parseBoolean(result.getProperty("Npvr").toString()));
	            	if (result.hasProperty("PauseLiveTV") && result.getProperty("PauseLiveTV") != null)
		            	emission.setPauseLiveTV(Boolean.parseBoolean(result.getProperty("PauseLiveTV").toString()));
	            	if (result.hasProperty("StartOver") && result.getProperty("StartOver") != null)
		            	emission.setStartOver(Boolean.parseBoolean(result.getProperty("StartOver").toString()));
	            	if (result.hasProperty("HistoricEPGHours") && result.getProperty("HistoricEPGHours") != null)
		            	emission.setHistoricEPGHours(Integer.parseInt(result.getProperty("HistoricEPGHours").toString()));
	            	if (result.hasProperty("ChannelReferenceID") && result.getProperty("ChannelReferenceID") != null)
		            	emission.setChannelReferenceID(result.getProperty("ChannelReferenceID").toString());
	            	if (result.hasProperty("AdultContent") && result.getProperty("AdultContent") != null)
		            	emission.setAdultContent(Boolean.parseBoolean(result.getProperty("AdultContent").toString()));
	            	if (result.hasProperty("EnabledStreaming") && result.getProperty("EnabledStreaming") != null)
		            	emission.setEnabledStreaming(Boolean.parseBoolean(result.getProperty("EnabledStreaming").toString()));
	            	
	            	// Price is parsed as a double; non-numeric text throws and ends in the error
	            	// callback.
	            	if (result.hasProperty("Price") && result.getProperty("Price") != null)
	            		emission.setPrice(Double.parseDouble(result.getProperty("Price").toString()));
	            	if (result.hasProperty("IsBought") && result.getProperty("IsBought") != null)
	            		emission.setIsBought(Boolean.parseBoolean(result.getProperty("IsBought").toString()));
	            	if (result.hasProperty("IsPPVEvent") && result.getProperty("IsPPVEvent") != null)
	            		emission.setIsPPVEvent(Boolean.parseBoolean(result.getProperty("IsPPVEvent").toString()));
	            	if (result.hasProperty("Liked") && result.getProperty("Liked") != null)
	            		emission.setLiked(Boolean.parseBoolean(result.getProperty("Liked").toString()));
	            	if (result.hasProperty("IsRecommended") && result.getProperty("IsRecommended") != null)
	            		emission.setIsRecommended(Boolean.parseBoolean(result.getProperty("IsRecommended").toString()));
	            	// Credits is a nested structure handed to DisplayHelpers for parsing from this
	            	// row.
	            	if (result.hasProperty("Credits") && result.getProperty("Credits") != null)
	            		emission.setCredits(DisplayHelpers.parseCreditArraySoap(result, "Credits"));
	            	
	            	emissions.add(emission);
		        }
			}
		} 
		catch (Exception e) 
		{
			ex = e;
		}			
		return null;
	}
	
	@Override
	protected void onPostExecute(Void response)
	{
		// An error wins even if some emissions were already collected before the failure.
		if (ex != null)
		{
			caller.showEPGError();
		}
		else 
		{
			// An empty result, including a null service result, goes to the no-results callback.
			if (emissions == null || emissions.size() == 0)
			{
				caller.showEPGNoResults();
			}
			else 
			{
				caller.GetEPGOK(emissions, channelReferenceId);
			}
			
		}
    }
}
