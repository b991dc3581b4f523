/*
 * Saves a bookmark with a playback position for one video asset of the current customer through
 * the SOAP service, then reports to an IBookmarkAssetSet callback. doInBackground keeps the asset
 * ID and position in fields and sends them with device, operator and customer details. It returns
 * the raw response object. onPostExecute, on the UI thread, turns that object into a success flag
 * and passes it back together with the same ID and position.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class BookmarkAssetSet extends AsyncTask<Object, Void, Object>
{
    private Exception ex = null;
    private IBookmarkAssetSet caller = null;
    /**
     * Together with position, kept so the OK callback can hand back exactly what was sent.
     */
    private String assetReferenceId;
	private int position;
    
    @Override
    protected Object doInBackground(Object... args) 
    {
    	// global is a local here; expected arguments are the AppGlobalVariables, the callback, the
    	// asset ID string and a boxed int position, whose (int) cast throws outside the try if
    	// args[3] is null.
    	AppGlobalVariables global = (AppGlobalVariables)args[0];
        this.caller = (IBookmarkAssetSet)args[1];
        this.assetReferenceId = (String) args[2];
        this.position = (int) args[3];
        
		String customerReferenceID = cCustomer.getInstance().getReferenceID();
		String operatorCode = AppState.getOperatorCode();
		String suboperatorReferenceID = AppState.getSuboperatorCode();
		String username = cCustomer.getInstance().getUsername();
		String password = cCustomer.getInstance().getPassword();
		String deviceSerial = AppState.getDeviceId();
		
		try
        {
        	SoapObject rpc = new SoapObject(global.namespace, "BookmarkAssetSet");
        	rpc.addProperty("customerReferenceID", customerReferenceID);
        	rpc.addProperty("deviceSerial", deviceSerial);
        	rpc.addProperty("vodReferenceID", this.assetReferenceId);
        	// The position goes out as decimal text, e.g. 1500 becomes "1500".
        	rpc.addProperty("position", Integer.toString(this.position));
        	rpc.addProperty("operatorReferenceID", operatorCode);
        	rpc.addProperty("suboperatorReferenceID", suboperatorReferenceID);
        	rpc.addProperty("username", username);
        	rpc.addProperty("password", password);

        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	envelope.dotNet = true;
        	envelope.setOutputSoapObject(rpc);

            HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
            androidHttpTransport.call(global.serviceUrl + "BookmarkAssetSet", envelope);
            Object response = envelope.getResponse();
            // The reply is returned unparsed, so a null response reaches onPostExecute as null and
            // is reported as no results.
            return response;
        }
        catch (Exception e)
        {
            this.ex = e;
        }
        
        return null;
    }

    @Override
    protected void onPostExecute(Object response) 
    {
    	super.onPostExecute(response);
    	
    	// See if there was an exception
        if (this.ex != null) 
        {
            this.caller.bookmarkAssetSetError();
        }
        else 
        {
        	// Check if we have a result
        	if (response == null)
        	{
        		this.caller.bookmarkAssetSetNoResults();
        	}
        	else
        	{
        		// check whether or not it was OK
        		boolean successful = Boolean.parseBoolean(response.toString());
        		// parseBoolean on the reply's text gives true only for "true" in any case; any
        		// other text, such as "false" or "1", still reaches this callback but with
        		// successful set to false.
        		this.caller.bookmarkAssetSetOK(successful, this.assetReferenceId, this.position);
        	}
        }    	
    }
}
