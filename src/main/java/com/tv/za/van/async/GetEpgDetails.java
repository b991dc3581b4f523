/*
 * Fetches the full details of a single guide entry, identified by its reference id and channel,
 * from the SOAP service on a background thread. The result is handed to a listener as one
 * cEmission. The path matches the channel guide request: build the request from arguments, the
 * signed-in customer and the device id, call the service, map the reply's fields, and store any
 * exception for onPostExecute. Unlike the list request, the reply is read as one object and more
 * fields are mandatory, so a missing title or description fails the whole call. onPostExecute runs
 * on the UI thread and calls exactly one of the error, no-results or success callbacks.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.iconify.DisplayHelpers;
import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.vip.AppGlobalVariables;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetEpgDetails extends AsyncTask<Object, Void, Void>
{
	/**
	 * Set by any failure inside the try block; onPostExecute checks it before looking at the
	 * result.
	 */
	private Exception ex;
	/**
	 * Stays null when the service returns nothing or the call fails; assigned only after every
	 * field has been mapped.
	 */
	private cEmission searchResult;
	private IGetEpgDetails caller;
	AppGlobalVariables global;
	
	@Override
	protected Void doInBackground(Object... params) 
	{
		// Params order: global settings, listener, entry reference id, channel reference id. These
		// casts run before the try block, so an exception from them is not stored in ex.
		global = (AppGlobalVariables)params[0];
        caller = (IGetEpgDetails)params[1];
        String referenceId = (String)params[2];
        String channelReference = (String)params[3];
        
        String customerReferenceID = cCustomer.getInstance().getReferenceID();
        String operatorReferenceID = cCustomer.getInstance().getOperatorReferenceID();
        String username = cCustomer.getInstance().getUsername();
        String password = cCustomer.getInstance().getPassword();
        String deviceSerial = AppState.getDeviceId();
        
        try 
		{
        	SoapObject request = new SoapObject(global.namespace, "EPGGetDetails");
            request.addProperty("channelReferenceID", channelReference);
            request.addProperty("customerReferenceID", customerReferenceID);
            request.addProperty("deviceType", global.getCurrentStreamUrl());
            request.addProperty("epgReferenceID", referenceId);
            request.addProperty("deviceSerial", deviceSerial);
            request.addProperty("operatorReferenceID", operatorReferenceID);
            request.addProperty("username", username);
            request.addProperty("password", password);
            
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            HTTPTCustomHeader androidHttpTransport;
            androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
            
            // The endpoint URL comes from AppState, while the SOAP action is global.serviceUrl
            // plus the method name.
            androidHttpTransport.call(global.serviceUrl + "EPGGetDetails", soapEnvelope);
            
            Vector<?> vector = (Vector<?>) soapEnvelope.getResponse(); 
    		SoapObject resultSoap = VectorToSoapObject.GetSoapObject(vector);  
    		
            // Timestamps are handled as in the list request: the 'T' separator is replaced with a
            // space before parsing in the default time zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        	// Created up front but published through searchResult only at the end, so a failure
        	// midway never reaches the listener as a partial result.
        	cEmission emission = new cEmission();
			if (resultSoap != null)
			{
				// These fields are read without a presence check. If one is absent or null, the
				// lookup or toString throws and the whole request ends in the error callback.
				emission.setReferenceID(resultSoap.getProperty("ReferenceID").toString());
	            emission.setTitle(resultSoap.getProperty("Title").toString());
	            emission.setTimeStart(df.parse(resultSoap.getProperty("TimeStart").toString().replace('T', ' ')));
	            emission.setTimeEnd(df.parse(resultSoap.getProperty("TimeEnd").toString().replace('T', ' ')));
	            emission.setDescriptionShort(resultSoap.getProperty("DescriptionShort").toString());
	            // FileName falls back to an empty string when absent instead of failing.
	            emission.setFileName(resultSoap.getPropertySafelyAsString("FileName", ""));
	            if (resultSoap.hasProperty("NPVRIndicator"))
	            	emission.setNPVRIndicator(Integer.parseInt(resultSoap.getProperty("NPVRIndicator").toString()));
	            emission.setChannelName(resultSoap.getProperty("ChannelName").toString());
	            emission.setDescriptionLong(resultSoap.getProperty("DescriptionLong").toString());
	            // Duration must be numeric text; otherwise parseInt throws and the request fails.
	            emission.setDuration(Integer.parseInt(resultSoap.getProperty("Duration").toString()));
	            
	            if (resultSoap.hasProperty("ImagePath") && resultSoap.getProperty("ImagePath")!= null)
	            	emission.setImagePath(resultSoap.getProperty("ImagePath").toString());
	            // parseBoolean gives true only for the text true in any letter case; anything else
	            // stores false.
	            if (resultSoap.hasProperty("Lpvr") && resultSoap.getProperty("Lpvr")!= null)
	            	emission.setLpvr(Boolean.parseBoolean(resultSoap.getProperty("Lpvr").toString()));
	            if (resultSoap.hasProperty("HistoricEPG") && resultSoap.getProperty("HistoricEPG")!= null)
	            	emission.setHistoricEPG(Boolean.parseBoolean(resultSoap.getProperty("HistoricEPG").toString()));
	            if (resultSoap.hasProperty("Npvr") && resultSoap.getProperty("Npvr")!= null)
	            	emission.setNpvr(Boolean.parseBoolean(resultSoap.getProperty("Npvr").toString()));
	             
	            // Assigned again through DisplayHelpers with a default of 0, so this value
	            // replaces whatever the presence-checked assignment above stored.
	            emission.setNPVRIndicator(DisplayHelpers.parseIntSoap(resultSoap, "NPVRIndicator", 0));
	            if (resultSoap.hasProperty("PauseLiveTV") && resultSoap.getProperty("PauseLiveTV")!= null)
	            	emission.setPauseLiveTV(Boolean.parseBoolean(resultSoap.getProperty("PauseLiveTV").toString()));
	            if (resultSoap.hasProperty("StartOver") && resultSoap.getProperty("StartOver")!= null)
	            	emission.setStartOver(Boolean.parseBoolean(resultSoap.getProperty("StartOver").toString()));
	            if (resultSoap.hasProperty("HistoricEPGHours") && resultSoap.getProperty("HistoricEPGHours")!= null)
	            	emission.setHistoricEPGHours(Integer.parseInt(resultSoap.getProperty("HistoricEPGHours").toString()));
	            if (resultSoap.hasProperty("ChannelReferenceID") && resultSoap.getProperty("ChannelReferenceID")!= null)
	            	emission.setChannelReferenceID(resultSoap.getProperty("ChannelReferenceID").toString());
	            if (resultSoap.hasProperty("AdultContent") && resultSoap.getProperty("AdultContent")!= null)
	            	emission.setAdultContent(Boolean.parseBoolean(resultSoap.getProperty("AdultContent").toString()));
	            if (resultSoap.hasProperty("EnabledStreaming") && resultSoap.getProperty("EnabledStreaming")!= null)
	            	emission.setEnabledStreaming(Boolean.parseBoolean(resultSoap.getProperty("EnabledStreaming").toString()));
	            
	            if (resultSoap.hasProperty("Price") && resultSoap.getProperty("Price")!= null)
	            	emission.setPrice(Double.parseDouble(resultSoap.getProperty("Price").toString()));
	            if (resultSoap.hasProperty("IsBought") && resultSoap.getProperty("IsBought")!= null)
	            	emission.setIsBought(Boolean.parseBoolean(resultSoap.getProperty("IsBought").toString()));
	            if (resultSoap.hasProperty("IsPPVEvent") && resultSoap.getProperty("IsPPVEvent")!= null)
	            	emission.setIsPPVEvent(Boolean.parseBoolean(resultSoap.getProperty("IsPPVEvent").toString()));
	            if (resultSoap.hasProperty("Liked") && resultSoap.getProperty("Liked")!= null)
	            	emission.setLiked(Boolean.parseBoolean(resultSoap.getProperty("Liked").toString()));
	            if (resultSoap.hasProperty("Category") && resultSoap.getProperty("Category")!= null)
	            	emission.setCategory(resultSoap.getProperty("Category").toString());
	            if (resultSoap.hasProperty("IsRecommended") && resultSoap.getProperty("IsRecommended")!= null)
	            	emission.setIsRecommended(Boolean.parseBoolean(resultSoap.getProperty("IsRecommended").toString()));
	            // Bookmark defaults to 0 when absent. The empty check covers a property that is
	            // present but empty, which parseInt would reject. For example, an empty string
	            // stores 0, while the text 120 stores 120.
	            String bookmark = resultSoap.getPropertySafelyAsString("Bookmark", "0");
	            if (bookmark.isEmpty())
	            	emission.setBookmark(0);
	            else
	            	emission.setBookmark(Integer.parseInt(bookmark));

	            emission.setFileNameStartOver(resultSoap.getPropertySafelyAsString("FileNameStartOver"));
	            // CategoryReferenceID falls back to an empty string through DisplayHelpers.
	            emission.setCategoryReferenceID(DisplayHelpers.parseStringSoap(resultSoap, "CategoryReferenceID", ""));
	            
	        	// Credits is a nested structure parsed by DisplayHelpers and attached only when
	        	// present and non-null.
	        	if (resultSoap.hasProperty("Credits") && resultSoap.getProperty("Credits") != null)
	        	{
	        		emission.setCredits(DisplayHelpers.parseCreditArraySoap(resultSoap, "Credits"));
	        	}
	            
	        	// OriginalTitle and ChannelIcon are set only when present and non-null, leaving
	        	// the emission's own values otherwise.
	        	if (resultSoap.hasProperty("OriginalTitle") && resultSoap.getProperty("OriginalTitle") != null)
	        	{
	        		emission.setOriginalTitle(DisplayHelpers.parseStringSoap(resultSoap, "OriginalTitle", ""));
	        	}
	        	if (resultSoap.hasProperty("ChannelIcon") && resultSoap.getProperty("ChannelIcon") != null)
	        	{
	        		emission.setChannelIcon(DisplayHelpers.parseStringSoap(resultSoap, "ChannelIcon", ""));
	        	}
	            
	        	searchResult = emission;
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
		// Error takes precedence. A null searchResult without an error means the service returned
		// no object.
		if (ex != null)
		{
			caller.showEPGDetailsError();
		}
		else 
		{
			if (searchResult == null)
			{
				caller.showEPGDetailsNoResults();
			}
			else 
			{
				caller.GetEPGDetailsOK(searchResult);
			}
			
		}
    }
}
