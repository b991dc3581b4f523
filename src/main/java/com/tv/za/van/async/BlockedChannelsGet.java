/*
 * Retrieves the blocked channel reference IDs for the current customer from the SOAP service and
 * hands them to an IBlockedChannelsGet callback. doInBackground gathers device, operator and
 * customer details and calls BlockedChannelsGet. It copies each child of the response into
 * blockedChannelReferenceIDs and captures any exception in ex. onPostExecute, on the UI thread,
 * then calls the error, no-results or success callback according to that state.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class BlockedChannelsGet extends AsyncTask<Object, Void, Void>
{
    private Exception ex = null;
    private IBlockedChannelsGet caller = null;
    AppGlobalVariables global = null;

    /**
     * Starts as an empty list so onPostExecute can test it even when the request fails before the
     * list is rebuilt.
     */
    private ArrayList<String> blockedChannelReferenceIDs = new ArrayList<>();
    
    @Override
    protected Void doInBackground(Object... args) 
    {
        try
        {
        	// Here the argument casts sit inside the try, so a wrong type or too few arguments end
        	// up in ex.
        	this.global = (AppGlobalVariables)args[0];
            this.caller = (IBlockedChannelsGet)args[1];
            
    		String deviceSerial = AppState.getDeviceId();
    		// deviceType is sent with the value of the global's current stream URL.
    		String deviceType = this.global.getCurrentStreamUrl();
    		String operatorReferenceID = AppState.getOperatorCode();
    		String suboperatorReferenceID = AppState.getSuboperatorCode();
    		String customerReferenceID = cCustomer.getInstance().getReferenceID();
    		String username = cCustomer.getInstance().getUsername();
    		String password = cCustomer.getInstance().getPassword();

        	SoapObject rpc = new SoapObject(this.global.namespace, "BlockedChannelsGet");
        	rpc.addProperty("deviceSerial", deviceSerial);
        	rpc.addProperty("deviceType", deviceType);
        	rpc.addProperty("operatorReferenceID", operatorReferenceID);
        	rpc.addProperty("suboperatorReferenceID", suboperatorReferenceID);
        	rpc.addProperty("customerReferenceID", customerReferenceID);
        	rpc.addProperty("username", username);
        	rpc.addProperty("password", password);

        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	// Makes ksoap2 encode this SOAP 1.1 request in the .NET style.
        	envelope.dotNet = true;
        	envelope.setOutputSoapObject(rpc);

            HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
            androidHttpTransport.call(this.global.serviceUrl + "BlockedChannelsGet", envelope);

            // If the service returns no body, this is null and getPropertyCount below throws; the
            // exception is caught and reported through the error callback.
            SoapObject j = (SoapObject) envelope.getResponse();
            
            // The list is replaced before it is filled, so the result holds only IDs from this
            // response.
            this.blockedChannelReferenceIDs = new ArrayList<>();
            
            int propertyCount = j.getPropertyCount();

            for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++)
            {
            	// Each child of the response is read as a string in order, e.g. children "12",
            	// "40" and "7" give the list ["12", "40", "7"].
            	String item = j.getPropertyAsString(propertyIndex).toString();
            	blockedChannelReferenceIDs.add(item);
            }
        }
        catch (Exception e)
        {
            this.ex = e;
        }
        
        return null;
    }

    @Override
    protected void onPostExecute(Void result) 
    {
    	// See if there was an exception
        if (this.ex != null) 
        {
            this.caller.showBlockedChannelsGetError();
        }
        else 
        {
        	// Check if we have a result
        	if (this.blockedChannelReferenceIDs.isEmpty())
        	{
        		// A successful call with zero children is reported as no results instead of
        		// passing an empty list to the success callback.
        		this.caller.showBlockedChannelsGetNoResults();
        	}
        	else
        	{
        		this.caller.BlockedChannelsGetOK(this.blockedChannelReferenceIDs);
        	}
        }    	
    }
}
