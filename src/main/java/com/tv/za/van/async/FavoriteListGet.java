/*
 * Fetches the customer's favourite channel lists from the SOAP service in the background and hands
 * them to the caller. doInBackground sends a FavoriteListGet request and walks each child of the
 * response. It copies the fields it finds into a cChannelFavouriteList and collects the lists in a
 * field. onPostExecute then uses that field and the stored exception to choose the error,
 * no-results or success callback.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;
import app.iconify.DisplayHelpers;

import com.valbenor.databaseClasses.cChannelFavouriteList;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class FavoriteListGet extends AsyncTask<Object, Void, Void> {

	private Exception ex;
	AppGlobalVariables global;
	private IFavoriteListGet caller;
	/**
	 * Created only after the service call returns, so it is still null when the request itself
	 * threw.
	 */
	private ArrayList<cChannelFavouriteList> favouriteLists;

	@Override
	protected Void doInBackground(Object... params) {
		try {

			// The globals come first and the callback target second; this request takes no list
			// ID.
			global = (AppGlobalVariables) params[0];
			caller = (IFavoriteListGet) params[1];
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
					"FavoriteListGet");
			request.addProperty("deviceSerial", deviceSerial);
			request.addProperty("deviceType", deviceType);
			request.addProperty("operatorReferenceID", operatorReferenceID);
			request.addProperty("suboperatorReferenceID",
					suboperatorReferenceID);
			request.addProperty("customerReferenceID", customerReferenceID);
			request.addProperty("username", customerUsername);
			request.addProperty("password", customerPassword);

			String url = global.serviceUrl + "FavoriteListGet";
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Allows for interop with web services that use Microsoft .NET
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(
					AppState.getServiceUrl());
			androidHttpTransport.call(url, envelope);
			// Each property of the response is expected to be one list object; a child of another
			// type makes the cast fail, and the whole fetch ends in the error callback.
			SoapObject result = (SoapObject) envelope.getResponse();

			favouriteLists = new ArrayList<cChannelFavouriteList>();

			if (result != null) {

				for (int i = 0; i < result.getPropertyCount(); i++) {

					cChannelFavouriteList singleFavoriteList = new cChannelFavouriteList();

					SoapObject childNode = (SoapObject) result.getProperty(i);

					// Each field is copied only when the child both has it and holds a non-null
					// value, so an absent field leaves its setter uncalled.
					if (childNode.hasProperty("Active")
							&& null != childNode.getProperty("Active")) {
						boolean isActive = DisplayHelpers.parseBooleanSoap(
								childNode, "Active", false);
						singleFavoriteList.setActive(isActive);
					}
					if (childNode.hasProperty("DeleteEnabledByCustomer")
							&& null != childNode
									.getProperty("DeleteEnabledByCustomer")) {
						boolean deleteEnabledByCustomer = DisplayHelpers
								.parseBooleanSoap(childNode,
										"DeleteEnabledByCustomer", false);
						singleFavoriteList
								.setDeleteEnabledByCustomer(deleteEnabledByCustomer);
					}
					if (childNode.hasProperty("VisibleOnAllDevices")
							&& null != childNode
									.getProperty("VisibleOnAllDevices")) {
						boolean visibleOnAllDevices = DisplayHelpers
								.parseBooleanSoap(childNode,
										"VisibleOnAllDevices", false);
						singleFavoriteList
								.setVisibleOnAllDevices(visibleOnAllDevices);
					}
					if (childNode.hasProperty("Name")
							&& null != childNode.getProperty("Name")) {
						String name = DisplayHelpers.parseStringSoap(childNode,
								"Name", "");
						singleFavoriteList.setName(name);
					}
					if (childNode.hasProperty("ReferenceID")
							&& null != childNode.getProperty("ReferenceID")) {
						String referenceId = DisplayHelpers.parseStringSoap(
								childNode, "ReferenceID", "");
						singleFavoriteList.setReferenceID(referenceId);
					}
					if (childNode.hasProperty("ChannelReferenceID")
							&& null != childNode
									.getProperty("ChannelReferenceID")) {
						// The channel IDs arrive as a nested object whose properties are each
						// turned to text in order, so a list with three channels makes three
						// addChannelReferenceID calls.
						SoapObject temp = (SoapObject) childNode
								.getProperty("ChannelReferenceID");

						for (int k = 0; k < temp.getPropertyCount(); k++) {
							singleFavoriteList.addChannelReferenceID(temp
									.getProperty(k).toString());
						}
					}
					// Lists whose reference ID is empty are dropped; for example, a response of
					// three lists where one has an empty ReferenceID yields two entries.
					if (!singleFavoriteList.getReferenceID().isEmpty()) {
						favouriteLists.add(singleFavoriteList);
					}
				}
			}

		} catch (Exception e) {
			ex = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (ex != null) {
			caller.showFavoriteListError();
		} else {
			// An empty list goes to the no-results callback rather than the success one, whether
			// the response was empty or every entry was dropped.
			if (null != favouriteLists && favouriteLists.size() != 0) {
				caller.GetFavoriteListOK(favouriteLists);
			} else {
				caller.showFavoriteListNoResults();
			}
		}
	}

}
