/*
 * Asks the SOAP service to remove the current customer's bookmark on one video asset and reports
 * to an IBookmarkAssetRemove callback. doInBackground stores the asset reference ID and sends it
 * with operator, suboperator and customer credentials. It returns the service's reply parsed to a
 * Boolean. onPostExecute, on the UI thread, uses that value and ex to choose the error, no-results
 * or OK callback.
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

public class BookmarkAssetRemove extends AsyncTask<Object, Void, Object>
{
    private Exception ex = null;
    private IBookmarkAssetRemove caller = null;
    AppGlobalVariables global = null;
    /**
     * Kept from the arguments so the OK callback can say which asset the removal applied to.
     */
    private String assetReferenceID = null;
    
    @Override
    protected Object doInBackground(Object... args) 
    {
        // Expected arguments: the AppGlobalVariables, the callback and the asset reference ID
        // string; these casts and the cCustomer reads run outside the try.
        this.global = (AppGlobalVariables)args[0];
        this.caller = (IBookmarkAssetRemove)args[1];
        this.assetReferenceID = (String) args[2];

		String customerReferenceID = cCustomer.getInstance().getReferenceID();
		String operatorCode = AppState.getOperatorCode();
		String suboperatorReferenceID = AppState.getSuboperatorCode();
		String username = cCustomer.getInstance().getUsername();
		String password = cCustomer.getInstance().getPassword();
		
		try
        {
        	SoapObject rpc = new SoapObject(this.global.namespace, "BookmarkAssetRemove");
        	rpc.addProperty("customerReferenceID", customerReferenceID);
        	// The service receives the asset ID under the name vodReferenceID.
        	rpc.addProperty("vodReferenceID", assetReferenceID);
        	rpc.addProperty("operatorReferenceID", operatorCode);
        	rpc.addProperty("suboperatorReferenceID", suboperatorReferenceID);
        	rpc.addProperty("username", username);
        	rpc.addProperty("password", password);

        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	envelope.dotNet = true;
        	envelope.setOutputSoapObject(rpc);

            HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
            androidHttpTransport.call(this.global.serviceUrl + "BookmarkAssetRemove", envelope);
            Object response = envelope.getResponse();
            // Boolean.parseBoolean gives true only for the text "true" in any letter case, so
            // "True" yields true and "1" or "OK" yields false; a null response throws here and is
            // stored in ex.
            return Boolean.parseBoolean(response.toString());
        }
        catch (Exception e)
        {
            this.ex = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) 
    {
    	super.onPostExecute(result);
    	
    	// See if there was an exception
        if (this.ex != null) 
        {
            this.caller.bookmarkAssetRemoveError();
        }
        else 
        {
        	// Check if we have a result
        	if (result == null)
        	{
        		this.caller.bookmarkAssetRemoveNoResults();
        	}
        	else
        	{
        		// check whether or not it was OK
        		boolean successful = Boolean.parseBoolean(result.toString());
        		// successful can be false even though the call completed; the caller receives both
        		// the flag and the asset ID it asked to remove.
        		this.caller.bookmarkAssetRemoveOK(successful, this.assetReferenceID);
        	}
        }    	
    }
}
