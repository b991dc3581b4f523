/*
 * Toggles an asset on the customer's watch-later list by calling the SOAP operation
 * CustomerWatchLaterAsset off the UI thread, with credentials taken from the customer singleton
 * and app state. doInBackground records either the boolean reply or the exception in fields, and
 * onPostExecute reads them on the UI thread to call IWishlistAsset's success or error method.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/*
* Async Class for Wishlists assets
*
* */
public class WishlistAsset extends AsyncTask<Object, Void, Void>{
	//class variables
	private Exception ex;
	/**
	 * Left null when the call fails; it is read only on the success path.
	 */
	private Boolean serviceResult;

	private IWishlistAsset caller;
	
	@Override
	protected Void doInBackground(Object... args) {
		AppGlobalVariables global = (AppGlobalVariables)args[0];
		caller = (IWishlistAsset)args[1];

		// Arguments are positional: globals, caller, then the asset reference id.
		String assetId = (String) args[2];

		// These lookups run before the try, so a failure here is not turned into the error
		// callback.
		String customerReferenceID = cCustomer.getInstance().getReferenceID();
    	String operatorReferenceID = cCustomer.getInstance().getOperatorReferenceID();
    	String suboperatorReferenceID = AppState.getSuboperatorCode();
    	String username = cCustomer.getInstance().getUsername();
		String password = cCustomer.getInstance().getPassword();

		try {
			SoapObject mData = new SoapObject(global.namespace, "CustomerWatchLaterAsset");
	    	mData.addProperty("customerReferenceID", customerReferenceID);
	    	mData.addProperty("assetReferenceID", assetId);
	    	mData.addProperty("operatorReferenceID", operatorReferenceID);
	    	mData.addProperty("suboperatorReferenceID",suboperatorReferenceID);
	    	mData.addProperty("username", username);
	    	mData.addProperty("password", password);


			SoapSerializationEnvelope mEvSoap;
		    mEvSoap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    mEvSoap.dotNet = true;
		    //put data in soap envelope
		    mEvSoap.setOutputSoapObject(mData);

		    HTTPTCustomHeader hclient =  new HTTPTCustomHeader(AppState.getServiceUrl());

		    //do http request
		    hclient.call(global.serviceUrl + "CustomerWatchLaterAsset", mEvSoap);

		    //get response
		    SoapPrimitive response = (SoapPrimitive) mEvSoap.getResponse();
		    // A null reply throws here and is caught, so it is reported as an error rather than as
		    // false; any text other than "true" in any case gives false.
		    serviceResult =  Boolean.parseBoolean(response.toString());
			
		} catch (Exception e) {
			ex = e;
		}
			
		return null;
	}

	@Override
    protected void onPostExecute(Void result) {
       if (ex != null) {
            caller.wishlistToggleError();
        } else {
			caller.wishlistToggleSuccess(serviceResult);
		}
    }
	
	
}
