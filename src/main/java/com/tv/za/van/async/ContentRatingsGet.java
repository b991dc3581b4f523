/*
 * Fetches the list of content ratings for the current customer and device over SOAP in the
 * background and reports it to a caller. doInBackground builds one cContentRating from each child
 * of the response and keeps the list in a field. onPostExecute reports an error if anything threw,
 * no results when the list is empty or was never built, and success with the list otherwise.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cContentRating;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ContentRatingsGet extends AsyncTask<Object, Void, Void> {

	private Exception ex;
	private IContentRatingsGet caller;
	AppGlobalVariables global;
	private ArrayList<cContentRating> ratingsList;

	@Override
	protected Void doInBackground(Object... params) {
		try {
			// Arguments are positional: index 0 must be the AppGlobalVariables and index 1 the
			// IContentRatingsGet caller.
			global = (AppGlobalVariables) params[0];
			caller = (IContentRatingsGet) params[1];

			String deviceSerial = AppState.getDeviceId();
			String deviceType = global.getCurrentStreamUrl();
			String operatorReferenceID = AppState.getOperatorCode();
			String suboperatorReferenceID = AppState.getSuboperatorCode();

			String customerReferenceID = cCustomer.getInstance()
					.getReferenceID();
			String username = cCustomer.getInstance().getUsername();
			String password = cCustomer.getInstance().getPassword();

			SoapObject request = new SoapObject(global.namespace,
					"ContentRatingsGet");

			request.addProperty("deviceSerial", deviceSerial);
			request.addProperty("deviceType", deviceType);
			request.addProperty("operatorReferenceID", operatorReferenceID);
			request.addProperty("suboperatorReferenceID",
					suboperatorReferenceID);
			request.addProperty("customerReferenceID", customerReferenceID);
			request.addProperty("username", username);
			request.addProperty("password", password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HTTPTCustomHeader httpTransportSE = new HTTPTCustomHeader(
					AppState.getServiceUrl());
			httpTransportSE.call(global.serviceUrl + "ContentRatingsGet",
					envelope);
			SoapObject responseV2 = (SoapObject) envelope.getResponse();

			// check the response
			if (responseV2 != null) {
				// The list is created only for a non-null response, so a null response leaves
				// ratingsList null, which onPostExecute treats the same as an empty list.
				ratingsList = new ArrayList<cContentRating>();
				for (int i = 0; i < responseV2.getPropertyCount(); i++) {
					// Each child is cast to SoapObject; a primitive child throws, so the whole
					// call becomes an error and ratings parsed so far are discarded.
					SoapObject rating = (SoapObject) responseV2.getProperty(i);
					cContentRating contentRating = new cContentRating(rating);
					ratingsList.add(contentRating);
				}
			}
		} catch (Exception ex) {
			// The catch parameter shadows the field, hence the this. qualifier.
			this.ex = ex;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void x) {
		if (ex != null) {
			caller.contentRatingsGetError();
			return;
		}

		if (ratingsList == null || ratingsList.isEmpty()) {
			caller.contentRatingsGetNoResults();
		} else {
			caller.contentRatingsGetSuccess(ratingsList);
		}
	}
}
