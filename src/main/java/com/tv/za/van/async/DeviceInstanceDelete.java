/*
 * Asks the SOAP service to delete a device instance of the current customer and reports the
 * outcome to an IDeviceInstanceDelete caller. The device serial and type come in as arguments,
 * while the credentials and operator codes are read from cCustomer and AppState. The service's
 * reply text travels from doInBackground to onPostExecute in slot 1 of a two-element array, where
 * it becomes an error, no-result or boolean OK callback.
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

public class DeviceInstanceDelete extends AsyncTask<Object, Void, String[]> {
	private IDeviceInstanceDelete mCaller;
	private Exception mEx;

	@Override
	protected String[] doInBackground(Object... params) {
		// Slot 0 is never written; slot 1 stays null when the response is null or a step throws.
		String[] xmlRetvals = new String[2];
		try {
			// Arguments are positional: caller, AppGlobalVariables, device serial, device type.
			mCaller = (IDeviceInstanceDelete) params[0];
			AppGlobalVariables global = (AppGlobalVariables) params[1];
			String deviceSerial = (String) params[2];
			String deviceType = (String) params[3];

			String customerReferenceID = cCustomer.getInstance()
					.getReferenceID();
			String operatorReferenceID = AppState.getOperatorCode();
			String suboperatorReferenceID = AppState.getSuboperatorCode();
			String username = cCustomer.getInstance().getUsername();
			String password = cCustomer.getInstance().getPassword();

			SoapObject request = new SoapObject(global.namespace,
					"DeviceInstanceDelete");
			request.addProperty("deviceSerial", deviceSerial);
			request.addProperty("customerReferenceID", customerReferenceID);
			request.addProperty("operatorReferenceID", operatorReferenceID);
			request.addProperty("suboperatorReferenceID",
					suboperatorReferenceID);
			request.addProperty("deviceType", deviceType);
			request.addProperty("username", username);
			request.addProperty("password", password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HTTPTCustomHeader httpTransportSE = new HTTPTCustomHeader(
					AppState.getServiceUrl());
			httpTransportSE.call(global.serviceUrl + "DeviceInstanceDelete",
					envelope);

			// The reply must be a single primitive; any other response type throws
			// ClassCastException and is reported as an error.
			SoapPrimitive xml = (SoapPrimitive) envelope.getResponse();
			if (xml != null) {
				xmlRetvals[1] = xml.toString();
			}
		} catch (Exception e) {
			mEx = e;
		}
		return xmlRetvals;
	}

	@Override
	protected void onPostExecute(String[] xmlRetvals) {

		if (mEx != null) {
			mCaller.serviceDeviceInstanceDeleteError();
			return;
		}

		if (xmlRetvals[1] == null) {
			mCaller.serviceDeviceInstanceDeleteNoResult();
			return;
		}

		// parseBoolean is true only for "true" in any letter case, so any other reply text, e.g.
		// "1", reaches the caller as false.
		mCaller.serviceDeviceInstanceDeleteOK(Boolean
				.parseBoolean(xmlRetvals[1]));
	}
}
