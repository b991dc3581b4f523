/*
 * Loads the customer's profile list from the SOAP service and hands it to an IProfilesGet
 * callback. doInBackground sends device, operator and customer identity with the stored
 * credentials, wraps each child of the response in a cProfile, and keeps any exception in ex.
 * onPostExecute runs on the UI thread and calls exactly one of the three callbacks.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cProfile;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ProfilesGet extends AsyncTask<Object, Void, Void> {
	/**
	 * Null when the reply itself is null; otherwise one cProfile per response child, in response
	 * order.
	 */
	private ArrayList<cProfile> profilesList;
	private Exception ex;
	private IProfilesGet caller;
	AppGlobalVariables global;

	public ProfilesGet() {
	}

	protected Void doInBackground(Object... params) {
		try { 
			// Param layout: [0] AppGlobalVariables, [1] IProfilesGet; a wrong type is caught into
			// ex.
			global = (AppGlobalVariables) params[0];
			caller = (IProfilesGet) params[1];
			
			String deviceSerial = AppState.getDeviceId();
			String deviceType = global.getCurrentStreamUrl();
			String operatorReferenceId = AppState.getOperatorCode();
			String suboperatorReferenceId = AppState.getSuboperatorCode();
			String customerReferenceId = cCustomer.getInstance()
					.getReferenceID();
			String username = cCustomer.getInstance().getUsername();
			String password = cCustomer.getInstance().getPassword();

			SoapObject request = new SoapObject(global.namespace,
					"ProfilesGet");
			request.addProperty("deviceSerial", deviceSerial);
			request.addProperty("deviceType", deviceType);
			request.addProperty("operatorReferenceID", operatorReferenceId);
			request.addProperty("suboperatorReferenceID",
					suboperatorReferenceId);
			request.addProperty("customerReferenceID", customerReferenceId);
			request.addProperty("username", username);
			request.addProperty("password", password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// transporter
			String SOAP_ACTION = global.serviceUrl + "ProfilesGet";
			HttpTransportSE androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
			androidHttpTransport.call(SOAP_ACTION, envelope);

			// Only a SoapObject reply is accepted; any other type throws ClassCastException into
			// ex.
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
				this.profilesList = new ArrayList<cProfile>();

				for (int i = 0; i < response.getPropertyCount(); i++) {
					// Each child must be a SoapObject; a failing child or cProfile constructor
					// stops the loop through the catch, and since ex is checked first, a partly
					// built list is never reported.
					SoapObject current = (SoapObject) response.getProperty(i);
					cProfile profile = new cProfile(current);
					this.profilesList.add(profile);
				}
			}
		} catch (Exception e) {
			ex = e;
		}

		return null;
	}

	protected void onPostExecute(Void v) {
		if (this.ex != null) {
			caller.profilesGetError();
		} else if (this.profilesList != null && !this.profilesList.isEmpty()) {
			caller.profilesGetSuccess(this.profilesList);
		} else {
			caller.profilesGetNoResults();
		}
	}
}
