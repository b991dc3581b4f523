/*
 * Retrieves the signed-in customer's messages from the SOAP service on a background thread and
 * passes them to a listener. doInBackground builds the request from the customer singleton and the
 * device id, maps each returned object to a cMessage, and records any exception. onPostExecute
 * then picks the error, no-results or success callback on the UI thread.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cMessage;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.vip.AppGlobalVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetMessages extends AsyncTask<Object, Void, Void>
{
	/**
	 * Created before the null-result check, so an empty reply gives an empty list; it stays null
	 * only when a failure happens before that point.
	 */
	private ArrayList<cMessage> messages;
	private Exception ex = null;
	private IGetMessages caller = null;
	AppGlobalVariables global = null;
	
	@Override
	protected Void doInBackground(Object... params) 
	{	
		try 
		{
			// Params order: global settings, then the listener.
			global = (AppGlobalVariables)params[0];
	        caller = (IGetMessages)params[1];

	        String referenceId = cCustomer.getInstance().getReferenceID();
	        String username = cCustomer.getInstance().getUsername();
	        String password = cCustomer.getInstance().getPassword();
	        String operatorReferenceId = cCustomer.getInstance().getOperatorReferenceID();
	        String deviceId = AppState.getDeviceId();
	        
	        SoapObject request = new SoapObject(global.namespace, "CustomerGetMessages");
	        request.addProperty("deviceSerial", deviceId);
	        request.addProperty("deviceType", global.getCurrentStreamUrl());
	        request.addProperty("customerReferenceID", referenceId);
	        request.addProperty("operatorReferenceID", operatorReferenceId);
	        request.addProperty("username", username);
	        request.addProperty("password", password);
	        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        soapEnvelope.dotNet = true;
	        soapEnvelope.setOutputSoapObject(request);

	        HTTPTCustomHeader androidHttpTransport;
	        androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
	        androidHttpTransport.call(global.serviceUrl + "CustomerGetMessages", soapEnvelope);
	        
	        Vector<?> vector = (Vector<?>) soapEnvelope.getResponse(); 
			SoapObject resultSoap = VectorToSoapObject.GetSoapObject(vector);  
			
			// Created before the null check, so a null result returns early with an empty list and
			// leads to the no-results callback.
			messages = new ArrayList<cMessage>();
			if (resultSoap == null)
			{
				return null;
			}
			
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < resultSoap.getPropertyCount(); i++)
	        {
				SoapObject result = (SoapObject)resultSoap.getProperty(i);
				cMessage message = new cMessage();
				// Every field is optional here: absent or null properties leave the message's own
				// defaults, unlike the guide requests, which require some fields.
				if (result.hasProperty("ReferenceID") && result.getProperty("ReferenceID") != null)
				{
					message.setReferenceID(result.getProperty("ReferenceID").toString());
				}
				
				if (result.hasProperty("Title") && result.getProperty("Title") != null)
				{
					message.setTitle(result.getProperty("Title").toString());	        	            		
				}
				if (result.hasProperty("Content") && result.getProperty("Content") != null)
				{
					message.setContent(result.getProperty("Content").toString());
				}
				if (result.hasProperty("TimeCreated") && result.getProperty("TimeCreated") != null)
				{
					// TimeCreated uses the service's 'T' separator, which is replaced by a space
					// to fit the pattern; a value that still does not match throws and fails the
					// whole list.
					message.setTimeCreated(df.parse(result.getProperty("TimeCreated").toString().replace('T', ' ')));	        	            		
				}
				if (result.hasProperty("Read") && result.getProperty("Read") != null)
				{
					// Only the text true, in any letter case, marks the message as read.
					message.setMessageRead(Boolean.parseBoolean(result.getProperty("Read").toString()));
				}
				// Index i always equals the current list size here, since exactly one message is
				// added per pass. The insert therefore behaves as an append and keeps the
				// service's order.
				messages.add(i, message);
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
		// An error wins over any partially built list.
		if (ex != null)
		{
			caller.showMessagesError();
		}
		else 
		{
			if (messages == null || messages.size() == 0)
			{
				caller.showMessagesNoResults();
			}
			else 
			{
				caller.GetMessagesOK(messages);
			}
		}
    }
}
