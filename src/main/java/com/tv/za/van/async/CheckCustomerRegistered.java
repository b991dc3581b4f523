/*
 * Runs a background SOAP lookup of the customer registered to this device and copies the returned
 * record into the shared cCustomer and AccountStatus singletons. doInBackground picks the caller
 * and the AppGlobalVariables out of its arguments by type, sends a
 * CustomerGetByDeviceIdentifierV106 request, and examines only the first record of the response
 * vector. The singletons are written on the worker thread before any callback runs. onPostExecute
 * then calls exactly one of the caller's three callbacks: error when anything threw, OK when the
 * record was accepted, and not-registered otherwise.
 */
package com.tv.za.van.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class CheckCustomerRegistered extends AsyncTask<Object, Void, Boolean> {
	/**
	 * Set only by the catch in doInBackground; onPostExecute checks it before the boolean result,
	 * so an exception outranks any returned value.
	 */
	private Exception ex = null;
	private ICheckCustomerRegistered caller = null;
	AppGlobalVariables global = null;
	private Boolean result = null;

	/**
	 * The lint suppression covers the SimpleDateFormat patterns below, which are built without a
	 * Locale and so parse with the device's default locale.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	protected Boolean doInBackground(Object... params) {

		// Arguments are matched by type, so their order does not matter and an argument of neither
		// type is ignored; if no AppGlobalVariables is passed, global stays null, the first use of
		// it throws, and the task reports an error.
		for (Object param : params) {
			if (param instanceof ICheckCustomerRegistered)
				caller = (ICheckCustomerRegistered) param;
			else if (param instanceof AppGlobalVariables)
				global = (AppGlobalVariables) param;
		}

		try {

			// This is a process-wide system property, so keep-alive is turned off for every later
			// HTTP connection in the app, not just this call.
			System.setProperty("http.keepAlive", "false");

			SoapObject request = new SoapObject(global.namespace,
					"CustomerGetByDeviceIdentifierV106");

			request.addProperty("deviceSerial", AppState.getDeviceId());
			request.addProperty("deviceType", global.getCurrentStreamUrl());
			request.addProperty("operatorExternalID",
					AppState.getOperatorCode());
			request.addProperty("suboperatorExternalID",
					AppState.getSuboperatorCode());
			request.addProperty("appVersion", global.getAppVersion());
			request.addProperty("connectionType", "");

			// SOAP ENVELOPE
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// With dotNet set, ksoap2 writes the request in the form a .NET service expects,
			// qualifying the child elements with the request namespace.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// HTTP CALL
			HTTPTCustomHeader httpTransportSE = new HTTPTCustomHeader(
					AppState.getServiceUrl());
			// The SOAP action is global.serviceUrl joined with the method name, while the
			// transport posts to AppState.getServiceUrl(); the two come from separate settings.
			httpTransportSE.call(global.serviceUrl
					+ "CustomerGetByDeviceIdentifierV106", envelope);

			// Unchecked cast: if the service answers with a single object instead of a vector, the
			// cast throws ClassCastException and the task ends with an error.
			Vector<SoapObject> servicesResponse = (Vector<SoapObject>) envelope
					.getResponse();
			if (servicesResponse == null)
				return false;
			// Every path through the loop body returns, so only the first record is examined; an
			// empty vector falls through to the false after the loop.
			for (SoapObject customerResponse : servicesResponse) {

				// An OperatorReferenceID of "-8", compared ignoring case, counts as registered at
				// once: only the demo expiry date is stored and no other customer field is
				// written.
				if (customerResponse
						.getProperty("OperatorReferenceID") != null
						&& customerResponse
								.getProperty("OperatorReferenceID")
								.toString().equalsIgnoreCase("-8")) {
					// DateFormat.parse(String) reads from the start of the text and ignores
					// anything after the seconds, so "2020-01-02T03:04:05.5" parses as 03:04:05.
					SimpleDateFormat read = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");

					if (customerResponse
							.getProperty("DemoAccountExpirationDate") != null)
						cCustomer
								.getInstance()
								.setDemoAccountExpirationDate(
										read.parse(customerResponse
												.getProperty(
														"DemoAccountExpirationDate")
												.toString()));

					return true;
				}

				// A missing ReferenceID is treated like an empty one, and either sends the task to
				// the not-registered result.
				String temp = "";
				if (customerResponse.getProperty("ReferenceID") != null)
					temp = customerResponse.getProperty("ReferenceID")
							.toString();

				if (!temp.isEmpty()) {

					System.out.println("Device already signed-in!");

					// The service sends dates with a 'T' separator; the replace('T', ' ') calls
					// below turn them into the form this pattern reads, e.g. 2020-01-02T03:04:05
					// becomes 2020-01-02 03:04:05.
					DateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					{

						cCustomer.getInstance().setReferenceID(
								customerResponse.getProperty("ReferenceID") != null ? customerResponse
										.getProperty("ReferenceID").toString()
										: "");
						cCustomer.getInstance().setOperatorReferenceID(
								(customerResponse
										.getProperty("OperatorReferenceID") != null ? customerResponse
										.getProperty("OperatorReferenceID")
										.toString() : ""));
						cCustomer.getInstance().setUsername(
								(customerResponse.getProperty("Username") != null ? customerResponse
										.getProperty("Username").toString()
										: ""));
						cCustomer.getInstance().setPassword(
								(customerResponse.getProperty("Password") != null ? customerResponse
										.getProperty("Password").toString()
										: ""));
						// Missing boolean flags default to false, and Boolean.parseBoolean also
						// yields false for any text other than "true" in any letter case.
						cCustomer
								.getInstance()
								.setHistoricEPGEnabled(
										(customerResponse
												.getProperty("HistoricEPGEnabled") != null ? Boolean
												.parseBoolean(customerResponse
														.getProperty(
																"HistoricEPGEnabled")
														.toString()) : false));

						cCustomer
								.getInstance()
								.setAssetsEnabled(
										(customerResponse
												.getProperty("AssetEnabled") != null ? Boolean
												.parseBoolean(customerResponse
														.getProperty(
																"AssetEnabled")
														.toString()) : false));
						cCustomer
								.getInstance()
								.setParentalPasswordEnabled(
										(customerResponse
												.getProperty("ParentalPasswordEnabled") != null ? Boolean
												.parseBoolean(customerResponse
														.getProperty(
																"ParentalPasswordEnabled")
														.toString()) : false));

						// LanguageExternalID, EnabledPlayByGeoblockingRule, IPAddress,
						// DeviceInstanceName and CurrentVersion have no null check, so a missing
						// property throws and the task reports an error with the customer only
						// partly updated.
						cCustomer
								.getInstance()
								.setLanguageExternalId(
										customerResponse.getProperty(
												"LanguageExternalID")
												.toString());
						cCustomer
								.getInstance()
								.setEnabledPlayByGeoblockingRule(
										Boolean.parseBoolean(customerResponse
												.getProperty(
														"EnabledPlayByGeoblockingRule")
												.toString()));
						cCustomer
								.getInstance()
								.setIpAddress(
										customerResponse.getProperty(
												"IPAddress").toString());
						cCustomer
								.getInstance()
								.setDemo(
										(customerResponse
												.getProperty("DemoAccount") != null ? Boolean
												.parseBoolean(customerResponse
														.getProperty(
																"DemoAccount")
														.toString()) : false));
						cCustomer
								.getInstance()
								.setNpvrLeft(
										(customerResponse
												.getProperty("NPVRLeft") != null ? customerResponse
												.getProperty("NPVRLeft")
												.toString() : ""));
						cCustomer
								.getInstance()
								.setMyPPVEnabled(
										(customerResponse
												.getProperty("PPVEnabled") != null ? Boolean
												.parseBoolean(customerResponse
														.getProperty(
																"PPVEnabled")
														.toString()) : false));
						cCustomer
								.getInstance()
								.setMyPurchasesEnabled(
										(customerResponse
												.getProperty("MyPurchasesEnabled") != null ? Boolean
												.parseBoolean(customerResponse
														.getProperty(
																"MyPurchasesEnabled")
														.toString()) : false));
						// Integer.parseInt throws on a non-numeric value, which also ends the task
						// with an error.
						cCustomer
								.getInstance()
								.setNpvrHours(
										(customerResponse
												.getProperty("NPVRHours") != null ? Integer
												.parseInt(customerResponse
														.getProperty("NPVRHours")
														.toString()) : null));
						cCustomer
								.getInstance()
								.setDeviceInstanceName(
										customerResponse.getProperty(
												"DeviceInstanceName")
												.toString());
						cCustomer
								.getInstance()
								.setDeviceInstanceDisabledOn3g(
										(customerResponse
												.getProperty("DeviceInstanceDisabledOn3g") != null ? Boolean
												.parseBoolean(customerResponse
														.getProperty(
																"DeviceInstanceDisabledOn3g")
														.toString()) : false));

						// Missing integer counts are stored as null here, while the two
						// delete-limit fields below default to -1 instead.
						cCustomer
								.getInstance()
								.setAvailableSlots(
										(customerResponse
												.getProperty("AvailableSlots") != null ? Integer
												.parseInt(customerResponse
														.getProperty("AvailableSlots")
														.toString()) : null));
						cCustomer
								.getInstance()
								.setDeviceInstanceLimit(
										(customerResponse
												.getProperty("DeviceInstanceLimit") != null ? Integer
												.parseInt(customerResponse
														.getProperty(
																"DeviceInstanceLimit")
														.toString()) : null));

						cCustomer
								.getInstance()
								.setDeviceDeleteFreezePeriod(
										(customerResponse
												.getProperty("DeviceDeleteFreezePeriod") != null ? Integer
												.parseInt(customerResponse
														.getProperty(
																"DeviceDeleteFreezePeriod")
														.toString()) : -1));
						cCustomer
								.getInstance()
								.setDeviceDeleteMonthlyLimit(
										(customerResponse
												.getProperty("DeviceDeleteMonthlyLimit") != null ? Integer
												.parseInt(customerResponse
														.getProperty(
																"DeviceDeleteMonthlyLimit")
														.toString()) : -1));

						// languages code
						cCustomer
								.getInstance()
								.setLanguageCode(
										customerResponse.getPropertySafelyAsString(
												"LanguageCode", ""));

						customerResponse.getPrimitiveProperty("ForcedLogin");

						AccountStatus.getInstance().setCurrentVersion(
								customerResponse.getProperty("CurrentVersion")
										.toString());
						AccountStatus.getInstance().setCritical(
								customerResponse.getProperty("Critical") != null ? Boolean
										.parseBoolean(customerResponse
												.getProperty("Critical")
												.toString()) : false);

						cCustomer
								.getInstance()
								.setDemo(
										(customerResponse
												.getProperty("DemoAccount") != null ? Boolean
												.parseBoolean(customerResponse
														.getProperty(
																"DemoAccount")
														.toString()) : false));

						// global.onDateChanged receives the parsed next recording time, or null
						// when the property is absent.
						global.onDateChanged(customerResponse
								.getProperty("NextRecordingAt") != null ? format
								.parse(customerResponse
										.getProperty("NextRecordingAt")
										.toString().replace('T', ' '))
								: null);

						if (customerResponse.getProperty("TrialEnd") != null)
							cCustomer
									.getInstance()
									.setTrialEnd(
											format.parse(customerResponse
													.getProperty("TrialEnd")
													.toString()
													.replace('T', ' ')));

					}

					// Retrieve server time, without the fractional seconds
					String serverTime = customerResponse.getProperty(
							"serverTime").toString();
					SimpleDateFormat readTs = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");
					// Cuts the text at the first dot, so "2020-01-02T03:04:05.123" parses as
					// 03:04:05. If serverTime has no dot, indexOf returns -1, substring throws,
					// and the task reports an error.
					Date deviceTime = readTs.parse(serverTime.substring(0,
							serverTime.indexOf(".")));

					// The expiry date is parsed with the 'T' pattern but without the cut at the
					// dot applied to serverTime; parsing still succeeds because text after the
					// seconds is ignored.
					if (customerResponse
							.getProperty("DemoAccountExpirationDate") != null)
						cCustomer
								.getInstance()
								.setDemoAccountExpirationDate(
										readTs.parse(customerResponse
												.getProperty(
														"DemoAccountExpirationDate")
												.toString()));

					// Record the time offset between device and server
					DisplayHelpers.recordTimeOffset(deviceTime);

					// Reached only after every field above was read and parsed without throwing.
					return true;
				} else {

					// An empty ReferenceID means this device has no registered customer.
					return false;
				}

			}

			return false;

		} catch (Exception e) {
			// Any exception from the network, a cast, a missing property or a date parse lands
			// here; the returned false is then ignored because onPostExecute sees ex first.
			ex = e;
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean o) {

		// A failure that threw, such as a network error or a malformed record, reaches the caller
		// as an error, not as not registered.
		if (ex != null) {

			caller.ShowCheckCustomerRegisteredError();
			return;
		}
		// o is never null here, since doInBackground returns only the literals true or false.
		if (o)
			caller.ShowCheckCustomerRegisteredOK();
		else
			caller.ShowCheckCustomerNotRegustered();

	}

}
