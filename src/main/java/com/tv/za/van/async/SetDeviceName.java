/*
 * Sends a device's name, serial and type to the SOAP operation DeviceInstanceSetName off the UI
 * thread, adding customer and operator credentials from shared app state. doInBackground sets the
 * mCaller and ex fields and a two-slot array, which onPostExecute reads on the UI thread to pick
 * one of three ISetDeviceName callbacks.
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

/**
 * Async Class for setting the name of the device
 */
public class SetDeviceName extends AsyncTask<Object, Void, String[]>{
	//class variables
	private Exception ex;

	private ISetDeviceName mCaller;
	private AppGlobalVariables mGlobal;


	@Override
	protected String[] doInBackground(Object... args) {
		// Slot 0 gets the device name and slot 1 the raw reply text; slot 1 stays null if the
		// service returns nothing or a step throws.
		String[] ret = new String[2];
		try {
			//read parameters

			mCaller = (ISetDeviceName)args[0];
			mGlobal = (AppGlobalVariables)args[1];

			// Arguments are positional: caller, globals, then name, serial and type.
			String deviceName = (String)args[2];
			String deviceSerial = (String)args[3];
			String deviceType = (String)args[4];

			String customerReferenceID = cCustomer.getInstance().getReferenceID();
			String operatorReferenceID = AppState.getOperatorCode();
			String suboperatorReferenceID = AppState.getSuboperatorCode();
			String username = cCustomer.getInstance().getUsername();
			String password = cCustomer.getInstance().getPassword();

			SoapObject mData = new SoapObject(mGlobal.namespace, "DeviceInstanceSetName");

			mData.addProperty("deviceName", deviceName);
			mData.addProperty("deviceSerial", deviceSerial);
			mData.addProperty("customerReferenceID", customerReferenceID);
			mData.addProperty("operatorReferenceID", operatorReferenceID);
			mData.addProperty("suboperatorReferenceID", suboperatorReferenceID);
			mData.addProperty("deviceType", deviceType);
			mData.addProperty("username", username);
			mData.addProperty("password", password);

			SoapSerializationEnvelope mEvSoap;
			mEvSoap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			mEvSoap.dotNet = true;
			//put data in soap envelope
			mEvSoap.setOutputSoapObject(mData);

			// The transport opens on AppState's service URL, while the SOAP action is built from
			// the globals' serviceUrl plus the operation name.
			HTTPTCustomHeader hclient =  new HTTPTCustomHeader(AppState.getServiceUrl());

			//do http request
			hclient.call(mGlobal.serviceUrl + "DeviceInstanceSetName", mEvSoap);

			//get response
			SoapPrimitive response = (SoapPrimitive) mEvSoap.getResponse();
			//set return values
			ret[0] = deviceName;
			if (response != null) {
				ret[1] =  response.toString();
			}



		} catch (Exception e) {
			ex = e;
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String[] result) {
		// The error check comes first because ret may be partly filled when the call failed.
		if (ex != null) {
			mCaller.setDeviceNameError();
			return;
		}
		if(result[1] == null){
			mCaller.setDeviceNameNoResults();
			return;
		}
		// parseBoolean gives true only for "true" in any letter case, so a reply such as "1"
		// reports false.
		mCaller.setDeviceNameOK( Boolean.parseBoolean( result[1] ));
	}

}
