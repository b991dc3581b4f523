/*
 * Creates or updates one viewing profile through the SOAP service and returns the service's reply
 * as a string. doInBackground takes the profile fields from fixed positions in params, turns the
 * Boolean flags into "true" or "false" strings, and adds device, operator and customer identity.
 * It stores any exception in ex. onPostExecute then picks error, no result or success on the UI
 * thread, in that order of priority.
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
import org.ksoap2.transport.HttpTransportSE;

public class ProfileCreateUpdate extends AsyncTask<Object, Void, String> {
	/**
	 * Non-null after any failure in doInBackground, including a bad cast of params; checked first
	 * in onPostExecute.
	 */
	private Exception ex = null;

	private IProfileCreateUpdate mCaller;

	public ProfileCreateUpdate() {
	}

	@Override
	protected String doInBackground(Object... params) {
		String res = null;

		try {
			// Param layout: [0] AppGlobalVariables, [1] IProfileCreateUpdate, [2] master flag, [3]
			// profile reference id, [4] name, [5] PIN, [6] content rating reference id, [7] view
			// PIN content, [8] view adult content, [9] purchasing allowed, [10] blocked channels
			// allowed, [11] changes allowed; [2] and [7] to [11] must be Boolean, the rest String.
			AppGlobalVariables global = (AppGlobalVariables) params[0];
			mCaller = (IProfileCreateUpdate) params[1];

			String deviceSerial = AppState.getDeviceId();
			String deviceType = global.getCurrentStreamUrl();
			String operatorReferenceId = AppState.getOperatorCode();
			String suboperatorReferenceId = AppState.getSuboperatorCode();
			String customerReferenceId = cCustomer.getInstance()
					.getReferenceID();
			// A null Boolean throws on unboxing here and takes the error path; otherwise the value
			// is sent as "true" or "false".
			String masterProfile = Boolean.toString((Boolean) params[2]);
			String profileReferenceId = (String) params[3];
			String profileName = (String) params[4];
			String pin = (String) params[5];
			String contentRatingReferenceId = (String) params[6];
			String viewPinContent = Boolean.toString((Boolean) params[7]);
			String viewAdultContent = Boolean.toString((Boolean) params[8]);
			String purchasingAllowed = Boolean.toString((Boolean) params[9]);
			String blockedChannelsAllowed = Boolean
					.toString((Boolean) params[10]);
			String changesAllowed = Boolean.toString((Boolean) params[11]);
			String username = cCustomer.getInstance().getUsername();
			String password = cCustomer.getInstance().getPassword();

			SoapObject request = new SoapObject(global.namespace,
					"ProfileCreateUpdate");
			request.addProperty("deviceSerial", deviceSerial);
			request.addProperty("deviceType", deviceType);
			request.addProperty("operatorReferenceID", operatorReferenceId);
			request.addProperty("suboperatorReferenceID",
					suboperatorReferenceId);
			request.addProperty("customerReferenceID", customerReferenceId);
			request.addProperty("masterProfile", masterProfile);
			request.addProperty("profileReferenceID", profileReferenceId);
			request.addProperty("name", profileName);
			request.addProperty("PIN", pin);
			request.addProperty("contentRatingReferenceID",
					contentRatingReferenceId);
			request.addProperty("viewPinContent", viewPinContent);
			request.addProperty("viewAdultContent", viewAdultContent);
			request.addProperty("purchasingAllowed", purchasingAllowed);
			request.addProperty("blockedChannelsAllowed",
					blockedChannelsAllowed);
			request.addProperty("changesAllowed", changesAllowed);
			request.addProperty("username", username);
			request.addProperty("password", password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// transporter
			String SOAP_ACTION = global.serviceUrl + "ProfileCreateUpdate";
			HttpTransportSE androidHttpTransport = new HTTPTCustomHeader(
					AppState.getServiceUrl());
			androidHttpTransport.call(SOAP_ACTION, envelope);

			// Whatever getResponse yields is turned into text; a null response leaves res null and
			// leads to the no-result callback.
			Object response = envelope.getResponse();
			if (response != null) {
				res = response.toString();
			}

		} catch (Exception e) {
			ex = e;
		}
		return res;
	}

	/**
	 * ex is tested before res, so a failure reports an error even though res is then null too.
	 */
	protected void onPostExecute(String res) {
		if (this.ex != null) {
			mCaller.profileCreateUpdateError();
			return;
		}

		if(res == null) {
			mCaller.profileCreateUpdateNoResult();
			return;
		}

		mCaller.profileCreateUpdateSuccess(res);
	}
}
