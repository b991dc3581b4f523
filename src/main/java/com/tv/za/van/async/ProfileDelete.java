/*
 * Deletes one profile through the SOAP service and reports whether the service confirmed it.
 * doInBackground sends the profile reference id with device, operator and customer identity. It
 * returns a two-slot array of the id and the reply text. onPostExecute turns the reply into a
 * Boolean for the success callback, or reports an error or no result.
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
import org.ksoap2.transport.HttpTransportSE;

public class ProfileDelete extends AsyncTask<Object, Void, String[]> {
	/**
	 * Kept as a field so onPostExecute can pass the deleted profile's id back to the caller.
	 */
	private String profileReferenceID;
	private Exception ex;
	
	private IProfileDelete mCaller;

	public ProfileDelete() {
	}

	@Override
	protected String[] doInBackground(Object... params) {
		// Slot 0 gets the profile id once the call returns, slot 1 the reply text; both stay null
		// if the call fails.
		String[] res = {null, null};
		
		try {			
			// Param layout: [0] AppGlobalVariables, [1] IProfileDelete, [2] profile reference id
			// String.
			AppGlobalVariables global = (AppGlobalVariables) params[0];
			mCaller = (IProfileDelete) params[1];

			String deviceSerial = AppState.getDeviceId();
			String deviceType = global.getCurrentStreamUrl();
			String operatorReferenceId = AppState.getOperatorCode();
			String suboperatorReferenceId = AppState.getSuboperatorCode();
			String customerReferenceId = cCustomer.getInstance()
					.getReferenceID();
			profileReferenceID = (String) params[2];
			String username = cCustomer.getInstance().getUsername();
			String password = cCustomer.getInstance().getPassword();

			SoapObject request = new SoapObject(global.namespace,
					"ProfileDelete");
			request.addProperty("deviceSerial", deviceSerial);
			request.addProperty("deviceType", deviceType);
			request.addProperty("operatorReferenceID", operatorReferenceId);
			request.addProperty("suboperatorReferenceID",
					suboperatorReferenceId);
			request.addProperty("customerReferenceID", customerReferenceId);
			request.addProperty("profileReferenceID", profileReferenceID);
			request.addProperty("username", username);
			request.addProperty("password", password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// transporter
			String SOAP_ACTION = global.serviceUrl + "ProfileDelete";
			HttpTransportSE androidHttpTransport = new HTTPTCustomHeader(
					AppState.getServiceUrl());
			androidHttpTransport.call(SOAP_ACTION, envelope);

			res[0] = profileReferenceID;

			// The cast needs a SoapPrimitive reply; any other type throws into ex, which then
			// reports an error even though slot 0 is already set.
			Object response = (SoapPrimitive) envelope.getResponse();
			if (response != null) {
				res[1] = response.toString();
			}
		} catch (Exception e) {
			ex = e;
		}
		return res;
	}

	protected void onPostExecute(String[] res) {
		if (this.ex != null) {
			mCaller.profileDeleteError();
			return;
		}
		
		// parseBoolean gives true only for "true" in any letter case, so a reply such as "1"
		// reports false.
		if(res[1] == null) {
			mCaller.profileDeleteNoResult();
		}
		else
			mCaller.profileDeleteSuccess(Boolean.parseBoolean(res[1]), profileReferenceID);		
	}
}
