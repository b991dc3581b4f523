/*
 * Refreshes the shared customer record from the service's CustomerInfoV200 answer and reports the
 * result to the caller. doInBackground reads the credentials from the cCustomer singleton and
 * sends the request. When the answer carries a username, it writes each field it finds back into
 * that same singleton. onPostExecute then reports an error, no result, or success with that
 * instance. Because the record is changed in place, code holding cCustomer.getInstance() sees the
 * new values before any callback runs.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetCustomerInfo extends AsyncTask<Object, Void, Void> {

	private Exception ex;
	AppGlobalVariables global;
	private IGetCustomerInfo caller;
	/**
	 * Points at the singleton itself, and stays null unless the answer has a non-empty username.
	 */
	private cCustomer customer;

	@Override
	protected Void doInBackground(Object... params) {

		global = (AppGlobalVariables) params[0];
		caller = (IGetCustomerInfo) params[1];

		String customerReferenceID = cCustomer.getInstance().getReferenceID();
		String operatorReferenceID = cCustomer.getInstance()
				.getOperatorReferenceID();
		String customerUsername = cCustomer.getInstance().getUsername();
		String customerPassword = cCustomer.getInstance().getPassword();
		String deviceSerial = AppState.getDeviceId();

		try {
			SoapObject request = new SoapObject(global.namespace,
					"CustomerInfoV200");
			request.addProperty("customerReferenceID", customerReferenceID);
			request.addProperty("deviceSerial", deviceSerial);
			request.addProperty("deviceType", global.getCurrentStreamUrl());
			request.addProperty("operatorReferenceID", operatorReferenceID);
			request.addProperty("username", customerUsername);
			request.addProperty("password", customerPassword);

			String url = global.serviceUrl + "CustomerInfoV200";

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Allows for interop with web services that use Microsoft .NET
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(
					AppState.getServiceUrl());
			androidHttpTransport.call(url, envelope);
			// A null response makes the getPropertySafelyAsString call below throw, and the catch
			// turns that into the error callback.
			SoapObject result = (SoapObject) envelope.getResponse();

			// Sets up a date format
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			// Gets the response
			String username = result.getPropertySafelyAsString("Username", "");

			// The username only decides whether the rest of the answer is applied; it is not
			// itself copied into the record.
			if (StringUtils.isNotEmpty(username)) {
				customer = cCustomer.getInstance();

				// anyType{} is how ksoap2 renders an empty element as text, so an empty Email is
				// skipped instead of being stored as that string.
				if (result.hasProperty("Email")
						&& null != result.getProperty("Email")
						&& false == result.getProperty("Email").toString()
								.equals("anyType{}")) {
					customer.setEmail(result.getProperty("Email").toString());
				}
				if (result.hasProperty("NumberOfChannelsAvailable")
						&& null != result.getProperty(
								"NumberOfChannelsAvailable")) {
					// Numeric fields are parsed directly, so a value that is not a number throws
					// and stops the remaining fields, while fields already set in this block stay
					// on the singleton.
					customer.setNumberOfChannelsAvailable(Integer
							.parseInt(result.getProperty(
									"NumberOfChannelsAvailable").toString()));
				}
				if (result.hasProperty("HistoricEPGEnabled")) {
					customer.setHistoricEPGEnabled(Boolean.parseBoolean(result
							.getProperty("HistoricEPGEnabled").toString()));
				}
				if (result.hasProperty("NPVRHours")
						&& null != result.getProperty("NPVRHours")) {
					customer.setNpvrHours(Integer.parseInt(result.getProperty(
							"NPVRHours").toString()));
				}
				if (result.hasProperty("NPVRLeft")) {
					customer.setNpvrLeft(result.getProperty("NPVRLeft")
							.toString());
				}
				if (result.hasProperty("AssetEnabled")) {
					// The "false" default means a present but unreadable AssetEnabled value counts
					// as false.
					customer.setAssetsEnabled(Boolean.parseBoolean(result
							.getPropertySafelyAsString("AssetEnabled", "false")));
				}
				if (result.hasProperty("NumberOfAssets")
						&& null != result.getProperty("NumberOfAssets")) {
					customer.setNumberOfAssets(Integer.parseInt(result
							.getProperty("NumberOfAssets").toString()));
				}
				if (result.hasProperty("PrepaidAmount")
						&& null != result.getProperty("PrepaidAmount")) {
					customer.setPrepaidAmount(Double.parseDouble(result
							.getProperty("PrepaidAmount").toString()));
				}
				if (result.hasProperty("ParentalPasswordEnabled")
						&& null != result
								.getProperty("ParentalPasswordEnabled")) {
					customer.setParentalPasswordEnabled(Boolean
							.parseBoolean(result.getProperty(
									"ParentalPasswordEnabled").toString()));
				}
				if (result.hasProperty("PurchasingPasswordEnabled")) {
					customer.setPurchasingPasswordEnabled(Boolean
							.parseBoolean(result.getProperty(
									"PurchasingPasswordEnabled").toString()));
				}
				if (result.hasProperty("DemoAccountExpirationDate")
						&& null != result
								.getProperty("DemoAccountExpirationDate")) {
					// Expects a date and time separated by a literal T with no zone; text in
					// another form throws ParseException and ends in the error callback, after the
					// earlier fields have already been written.
					customer.setTrialEnd(sdf.parse(result.getProperty(
							"DemoAccountExpirationDate").toString()));
				}
				if (result.hasProperty("FirstName")) {
					customer.setFirstName(result.getProperty("FirstName")
							.toString());
				}
				if (result.hasProperty("LastName")) {
					customer.setLastName(result.getProperty("LastName")
							.toString());
				}
				if (result.hasProperty("IPAddress")) {
					customer.setIpAddress(result.getProperty("IPAddress")
							.toString());
				}
				if (result.hasProperty("LanguageCode")
						&& null != result.getProperty("LanguageCode")) {
					customer.setLanguageCode(result.getProperty("LanguageCode")
							.toString());
				}
				if (result.hasProperty("DemoAccount")
						&& null != result.getProperty("DemoAccount")) {
					customer.setDemo(Boolean.parseBoolean(result
							.getProperty("DemoAccount").toString()));
				}
			}

		} catch (Exception e) {
			// Indicates whether an error occured
			ex = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// customer stays null when the request failed or the response holds no username.
		if (ex != null) {
			// Indicates whether an error occured
			caller.showGetCustomerInfoError();
		} else {
			if (customer == null) {
				caller.showGetCustomerInfroNoResults();
			} else {
				caller.showGetCustomerInfoOK(customer);
			}
		}
	}
}
