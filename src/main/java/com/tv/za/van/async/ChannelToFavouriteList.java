/*
 * Saves one favourite channel list to the SOAP service: its channel IDs are joined into a single
 * string and sent with the list's reference ID, name and visibility flag, plus the customer and
 * device fields. execute must pass the global state, the callback, the cChannelFavouriteList and a
 * Boolean, in that order. The result string read from the response body is handed back together
 * with that Boolean, which does not change the request. An exception is kept and becomes the error
 * callback.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.iconify.DisplayHelpers;
import app.ui.AppState;

import com.valbenor.databaseClasses.cChannelFavouriteList;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChannelToFavouriteList extends AsyncTask<Object, Void, Void> {
	private IChannelToFavouriteList caller;
	AppGlobalVariables global;
	private Exception ex;
	/**
	 * Stays null when the response body is missing; otherwise it holds the parsed result property,
	 * with "" as the default argument.
	 */
	private String result;
	/**
	 * Only passed back to the caller in onPostExecute.
	 */
	private Boolean createNewList;

	@Override
	protected Void doInBackground(Object... params) {
		try {
			global = (AppGlobalVariables) params[0];
			caller = (IChannelToFavouriteList) params[1];
			cChannelFavouriteList favouriteList = (cChannelFavouriteList) params[2];
			createNewList = (Boolean) params[3];

			String DeviceSerial = AppState.getDeviceId();
			String DeviceType = global.getCurrentStreamUrl();
			String OperatorReferenceID = AppState.getOperatorCode();
			String SuboperatorReferenceID = AppState.getSuboperatorCode();
			String CustomerReferenceID = cCustomer.getInstance().getReferenceID();
			String Username = cCustomer.getInstance().getUsername();
			String Password = cCustomer.getInstance().getPassword();

			// UPDATE ON SERVER MODIFY FAVORITE LIST
			SoapObject request = new SoapObject(global.namespace, "ChannelToFavoritePlaylistConcatV420");
			StringBuilder channelsReferenceIDConcat = new StringBuilder();
			// The IDs are joined in list order with ||| between them, so the list X, Y becomes
			// X|||Y and an empty list sends an empty string.
			for (int i = 0; i < favouriteList.getChannelReferenceID().size(); i++) {
				channelsReferenceIDConcat.append((String) favouriteList.getChannelReferenceID().get(i));
				if (i < favouriteList.getChannelReferenceID().size() - 1) {
					channelsReferenceIDConcat.append("|||");
				}
			}
			request.addProperty("channelsReferenceIDConcat", channelsReferenceIDConcat.toString());
			request.addProperty("favoriteListReferenceID", favouriteList.getReferenceID());
			request.addProperty("favoriteListName", favouriteList.getName());
			// favoriteListVisibleOnAllDevices is added as whatever object the getter returns;
			// ksoap2 serializes it by its runtime type.
			request.addProperty("favoriteListVisibleOnAllDevices", favouriteList.getVisibleOnAllDevices());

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
			androidHttpTransport.call(global.serviceUrl + "ChannelToFavoritePlaylistConcatV420", envelope);

			// Reads bodyIn instead of getResponse(), then takes the named result property out of
			// it.
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				result = DisplayHelpers.parseStringSoap(response, "ChannelToFavoritePlaylistConcatV420Result", "");
			}
		} catch (Exception e) {
			ex = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (ex != null) {
			caller.showChannelToFavouriteListError();
			return;
		}
		// this.result is needed because the parameter named result hides the field holding the
		// server's string.
		caller.ChannelToFavouriteListOK(this.result, createNewList);
	}
}
