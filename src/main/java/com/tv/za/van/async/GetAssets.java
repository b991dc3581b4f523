/*
 * Loads one page of the children of an asset package from the SOAP service and passes the parsed
 * items to the caller. doInBackground sends a VideostoreItemGetChildrenV200 request with the page
 * number and page size. It builds a cVideoStoreItem for each returned object and reads the
 * package's total item count. onPostExecute then picks the error, no-results or success callback.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cVideoStoreItem;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.vip.AppGlobalVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetAssets extends AsyncTask<Object, Void, Void> {

	private Exception ex = null;

	String assetPackageReferenceId = "";
	int currentPage = 0;
	ArrayList<cVideoStoreItem> videoStoreItems = null;
	int totalNumberOfItemsInPackage = 0;
	ICallGetAssets caller = null;
	Boolean scrubbingDisabledParent = false;
	private AppGlobalVariables global;
	/**
	 * -1 marks that no page size was passed; for example, five arguments send
	 * global.defaultPageSize, while a sixth argument of 20 sends 20.
	 */
	private int assetsPerPage = -1;

	@Override
	protected Void doInBackground(Object... args) {
		try {
			// The argument order differs from the favourite list tasks: callback target first,
			// then globals, package ID, page number and the parent flag, with an optional sixth
			// argument for the page size.
			caller = (ICallGetAssets) args[0];
			global = (AppGlobalVariables) args[1];
			assetPackageReferenceId = (String) args[2];
			// Values are read through toString, so an Integer or a String such as "3" both work;
			// text that is not a number throws and ends in the error callback.
			currentPage = Integer.parseInt(args[3].toString());
			scrubbingDisabledParent = Boolean.parseBoolean(args[4].toString());
			if (args.length > 5) {
				assetsPerPage = Integer.parseInt(args[5].toString());
			}

			String operatorReferenceID = cCustomer.getInstance()
					.getOperatorReferenceID();
			String customerUsername = cCustomer.getInstance().getUsername();
			String customerPassword = cCustomer.getInstance().getPassword();

			// Makes the SOAP request
			SoapObject request = new SoapObject(global.namespace,
					"VideostoreItemGetChildrenV200");
			request.addProperty("deviceSerial", AppState.getDeviceId());
			request.addProperty("operatorReferenceID", operatorReferenceID);
			request.addProperty("languageReferenceID", cCustomer.getInstance()
					.getLanguageExternalId());
			request.addProperty("assetPackageReferenceID", assetPackageReferenceId);

			if (assetsPerPage == -1) {
				request.addProperty("itemsPerPage", global.defaultPageSize);
			} else {
				request.addProperty("itemsPerPage", assetsPerPage);
			}
			request.addProperty("pageNumber", currentPage);
			request.addProperty("username", customerUsername);
			request.addProperty("password", customerPassword);
			request.addProperty("suboperatorReferenceID",
					AppState.getSuboperatorCode());

			String url = global.serviceUrl + "VideostoreItemGetChildrenV200";
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Allows for interop with web services that use Microsoft .NET
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
			androidHttpTransport.call(url, envelope);
			// The response arrives as a Vector and is converted with VectorToSoapObject before its
			// properties are read.
			SoapObject result = VectorToSoapObject.GetSoapObject((Vector<?>) envelope.getResponse());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			videoStoreItems = new ArrayList<cVideoStoreItem>();

			if (result != null) {
				// Gets the total number of items in this package
				totalNumberOfItemsInPackage = Integer.parseInt(((SoapObject) envelope.bodyIn)
						.getProperty("numberOfItems").toString());

				for (int i = 0; i < result.getPropertyCount(); i++) {

					SoapObject videoStoreItemObj = (SoapObject) result.getProperty(i);

					cVideoStoreItem singleVideoStoreItem = new cVideoStoreItem(videoStoreItemObj);
					videoStoreItems.add(singleVideoStoreItem);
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
			caller.showGetAssetsError();
		} else {
			if (videoStoreItems == null) {
				// There are no assets to display
				caller.showGetassetsNoResults();
			} else {
				if (videoStoreItems.size() == 0) {
					// There are no assets to display
					caller.showGetassetsNoResults();
				} else {
					// Passes the page together with the package total, for example 20 items and a
					// total of 57.
					caller.getAssetsResultOK(videoStoreItems, totalNumberOfItemsInPackage);
				}
			}
		}
	}
}
