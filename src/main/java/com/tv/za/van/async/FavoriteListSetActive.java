/*
 * Asks the SOAP service to set one favourite list active and tells the caller whether that worked.
 * doInBackground sends a FavoriteListSetActive request and returns the parsed boolean answer.
 * AsyncTask passes that answer straight to onPostExecute as its parameter. Any exception is kept
 * in a field and forces the error callback.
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

public class FavoriteListSetActive extends AsyncTask<Object, Void, Boolean> {

	private Exception ex;
	AppGlobalVariables global;
	private IFavoriteListSetActive caller;
	/**
	 * Left null when the service sends no response, which onPostExecute reads as failure.
	 */
	private Boolean result;

	@Override
	protected Boolean doInBackground(Object... params) {
		try {

			global = (AppGlobalVariables) params[0];
			// Uses the same argument order as the delete task: globals, callback target, then the
			// list ID.
			caller = (IFavoriteListSetActive) params[1];

			String favoriteListReferenceID = (String) params[2];

			String deviceSerial = AppState.getDeviceId();
			String deviceType = global.getCurrentStreamUrl();
			String operatorReferenceID = AppState.getOperatorCode();
			String suboperatorReferenceID = AppState.getSuboperatorCode();
			String customerReferenceID = cCustomer.getInstance()
					.getReferenceID();
			String customerUsername = cCustomer.getInstance().getUsername();
			String customerPassword = cCustomer.getInstance().getPassword();

			// Makes the SOAP request
			SoapObject request = new SoapObject(global.namespace,
					"FavoriteListSetActive");
			request.addProperty("deviceSerial", deviceSerial);
			request.addProperty("deviceType", deviceType);
			request.addProperty("favoriteListReferenceID",
					favoriteListReferenceID);
			request.addProperty("operatorReferenceID", operatorReferenceID);
			request.addProperty("suboperatorReferenceID",
					suboperatorReferenceID);
			request.addProperty("customerReferenceID", customerReferenceID);
			request.addProperty("username", customerUsername);
			request.addProperty("password", customerPassword);

			String url = global.serviceUrl + "FavoriteListSetActive";
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Allows for interop with web services that use Microsoft .NET
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(
					AppState.getServiceUrl());
			androidHttpTransport.call(url, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

			if (null != response) {
				// Only the text "true", in any case, parses to true; "false" or any other answer
				// gives false and so the error callback.
				result = Boolean.parseBoolean(response.toString());
			}

		} catch (Exception e) {
			ex = e;
		}
		// Returning the field is how the value reaches onPostExecute; it is null whenever an
		// exception was caught, because every throwing step comes before the assignment.
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// An exception, a missing response or a false answer leads to the error callback.
		if (ex != null || !Boolean.TRUE.equals(result)) {
			caller.showFavoriteListSetActiveError();
		} else {
			caller.showFavoriteListSetActiveOK();
		}
	}

}
