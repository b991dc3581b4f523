/*
 * Fetches the details of one asset from the SOAP service on a background thread and reports the
 * outcome to an IAssetGetAssetDetails callback on the UI thread. doInBackground reads its inputs
 * from the argument array and takes the customer's identifiers and credentials from the cCustomer
 * singleton. It sends the request and keeps either the parsed cAsset or the caught exception in
 * fields. onPostExecute then picks one of three callbacks from those fields.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AssetGetAssetDetails extends AsyncTask<Object, Void, Void>
{
    /**
     * Set only when building, sending or parsing the request throws; when it is non-null,
     * onPostExecute takes the error path whatever searchResults holds.
     */
    private Exception ex = null;
    private IAssetGetAssetDetails caller = null;
    AppGlobalVariables global = null;
    private cAsset searchResults;
    /**
     * Passed back unchanged in every callback so the caller can tell which of its items this reply
     * belongs to.
     */
    private Integer assetIndex;

    @Override
    protected Void doInBackground(Object... args) 
    {
        // Expected arguments, in order: the AppGlobalVariables, the callback, the asset reference
        // ID string and an Integer index; these casts and the cCustomer reads run before the try,
        // so a failure here is not caught into ex.
        this.global = (AppGlobalVariables)args[0];
        this.caller = (IAssetGetAssetDetails)args[1];
    	
    	String assetReferenceID = (String) args[2];
    	assetIndex = (Integer) args[3];
		String customerReferenceID = cCustomer.getInstance().getReferenceID();
		String operatorCode = cCustomer.getInstance().getOperatorReferenceID();
		String username = cCustomer.getInstance().getUsername();
		String password = cCustomer.getInstance().getPassword();
		String deviceSerial = AppState.getDeviceId();

        try
        {
        	SoapObject rpc = new SoapObject(this.global.namespace, "AssetGetAssetDetails");
        	rpc.addProperty("operatorReferenceID", operatorCode);
        	rpc.addProperty("languageReferenceID", cCustomer.getInstance().getLanguageExternalId());
        	rpc.addProperty("customerReferenceID", customerReferenceID);
        	// The device reference sent is the value of the global's current stream URL.
        	rpc.addProperty("deviceReferenceID", this.global.getCurrentStreamUrl());
        	rpc.addProperty("assetReferenceID", assetReferenceID);
        	rpc.addProperty("deviceSerial", deviceSerial);
        	rpc.addProperty("username", username);
        	rpc.addProperty("password", password);

        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	// Makes ksoap2 encode this SOAP 1.1 request in the .NET style.
        	envelope.dotNet = true;
        	envelope.setOutputSoapObject(rpc);

            HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
            // The transport is built on AppState's service URL, while the SOAP action is the
            // global serviceUrl followed by the method name.
            androidHttpTransport.call(this.global.serviceUrl + "AssetGetAssetDetails", envelope);

            SoapObject j = (SoapObject) envelope.getResponse();

            // A null response leaves searchResults null, which onPostExecute reports as no results
            // rather than as an error.
            if (j !=null)
            {
	            int propertyCount = j.getPropertyCount();

	            for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++)
	            {
	                cAsset thisResult = new cAsset(((SoapObject) j));
	                searchResults = thisResult;
	            }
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
            this.caller.showAssetError(assetIndex);
        }
        else 
        {
        	// Check if we have a result
        	if (this.searchResults == null || this.searchResults.getReferenceID().isEmpty())
        	{
        		// Reached when no asset was parsed or when the parsed asset's reference ID is
        		// empty, e.g. a reply whose reference ID is "" lands here instead of in
        		// GetAssetResultOK.
        		this.caller.showAssetNoResults(assetIndex);
        	}
        	else
        	{
        		this.caller.GetAssetResultOK(this.searchResults, assetIndex);
        	}
        }    	
    }
}
