/*
 * Asks the SOAP service to delete one favourite list without blocking the main thread, then
 * reports the outcome to the caller. doInBackground reads the device identifiers and the customer
 * credentials and sends a FavoriteListDelete request. It stores either the parsed boolean answer
 * or the thrown exception in fields. onPostExecute reads those fields on the UI thread and calls
 * exactly one of the two callbacks.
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

public class FavoriteListDelete extends AsyncTask<Object, Void, Void> {

	/**
	 * Set only when the background work throws; a non-null value sends onPostExecute down the
	 * error path, whatever deletionResult holds.
	 */
	private Exception ex;
	AppGlobalVariables global;
	private IFavoriteListDelete caller;
	/**
	 * Stays null when the response is missing or empty, and onPostExecute treats that the same as
	 * a false answer.
	 */
	private Boolean deletionResult;

	@Override
	protected Void doInBackground(Object... params) {
		try {

			// Arguments must arrive in this order: the globals, the callback target, then the ID
			// of the list to delete.
			global = (AppGlobalVariables) params[0];
			caller = (IFavoriteListDelete) params[1];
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
					"FavoriteListDelete");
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

			String url = global.serviceUrl + "FavoriteListDelete";
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Allows for interop with web services that use Microsoft .NET
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(
					AppState.getServiceUrl());
			androidHttpTransport.call(url, envelope);
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

			// Boolean.parseBoolean ignores case, so "True" and "true" both give true, while any
			// other text gives false and leads to the error callback.
			if (result != null && !result.toString().isEmpty()) {
				deletionResult = Boolean.parseBoolean(result.toString());
			}

		} catch (Exception e) {
			ex = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (ex != null) {
			caller.showFavoriteListDeleteError();
		} else {
			if (Boolean.TRUE.equals(deletionResult)) {
				caller.favoriteListDeleteOK();
			} else {
				caller.showFavoriteListDeleteError();
			}
		}
	}

}
