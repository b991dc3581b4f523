/*
 * Sends the customer's whole blocked-channel list to the SOAP service as one delimited string and
 * reports the outcome to the caller. There is no constructor: execute must pass the global state,
 * the IChannelToBlockedList callback and an ArrayList of channel reference IDs as params 0, 1 and
 * 2. The request pairs these IDs with the operator and suboperator codes from AppState and the
 * cCustomer credentials. Any exception is kept in ex and becomes the error callback on the UI
 * thread.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChannelToBlockedList extends AsyncTask<Object, Void, Void> {
	private IChannelToBlockedList caller;
	AppGlobalVariables global;
	private Exception ex;
	private ArrayList<String> blockedChannelsReferenceIDs;

	@Override
	protected Void doInBackground(Object... params) {
		try {
			// caller is assigned here rather than in a constructor, so onPostExecute depends on
			// this assignment having run.
			global = (AppGlobalVariables) params[0];
			caller = (IChannelToBlockedList) params[1];
			blockedChannelsReferenceIDs = (ArrayList<String>) params[2];

			String DeviceSerial = AppState.getDeviceId();
			String DeviceType = global.getCurrentStreamUrl();
			String OperatorReferenceID = AppState.getOperatorCode();
			String SuboperatorReferenceID = AppState.getSuboperatorCode();
			String CustomerReferenceID = cCustomer.getInstance().getReferenceID();
			String Username = cCustomer.getInstance().getUsername();
			String Password = cCustomer.getInstance().getPassword();

			// UPDATE ON SERVER MODIFY BLOCKED LIST
			SoapObject request = new SoapObject(global.namespace, "ChannelToBlockedListConcat");
			// IDs are joined with ||| between them and none after the last one: for A, B, C the
			// value is A|||B|||C, and an empty list sends an empty string.
			StringBuilder channelsReferenceIDConcat = new StringBuilder();
			for (int i = 0; i < blockedChannelsReferenceIDs.size(); i++) {
				channelsReferenceIDConcat.append(blockedChannelsReferenceIDs.get(i));
				if (i < blockedChannelsReferenceIDs.size() - 1) {
					channelsReferenceIDConcat.append("|||");
				}
			}
			request.addProperty("channelsReferenceIDConcat", channelsReferenceIDConcat.toString());
			request.addProperty("customerReferenceID", CustomerReferenceID);
			request.addProperty("deviceSerial", DeviceSerial);
			request.addProperty("deviceType", DeviceType);
			request.addProperty("operatorReferenceID", OperatorReferenceID);
			request.addProperty("suboperatorReferenceID", SuboperatorReferenceID);
			request.addProperty("username", Username);
			request.addProperty("password", Password);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
			androidHttpTransport.call(global.serviceUrl + "ChannelToBlockedListConcat", envelope);

			// The server's reply is not used to decide the outcome. A null response returns early
			// with ex unset, so it still leads to the success callback.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			if (response == null) {
				return null;
			}
			String printdata2 = "doInBackground: " + response.toString();
		} catch (Exception e) {
			ex = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The only result is success or failure, and any exception from the steps above chooses
		// the error callback.
		if (ex != null) {
			caller.showChannelToBlockedListError();
			return;
		}
		caller.ChannelToBlockedListOK();
	}
}
