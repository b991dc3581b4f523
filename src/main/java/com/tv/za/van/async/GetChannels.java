/*
 * Fetches the device's channels from the SOAP service and delivers only the radio channels back to
 * the caller by reflection. doInBackground sends a ChannelGetByDeviceInstanceExtended request,
 * wraps each returned object in a cChannel, and keeps and numbers the radio ones. onPostExecute
 * looks up the caller's methods by the names it was given. It then invokes either the error method
 * or the result method with the list.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.vip.AppGlobalVariables;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;

public class GetChannels extends AsyncTask<Object, Void, Void> {

	private Exception ex = null;
	/**
	 * The callback target and the method names arrive as plain arguments rather than an interface,
	 * so a misspelt name only shows up at run time.
	 */
	private Object mCaller = null;
	private String mResultMethod = null;
	private String mErrorMethod = null;

	private ArrayList<cChannel> channels;

	AppGlobalVariables global = null;


	@Override
	protected Void doInBackground(Object... params) {
		try {
			global = (AppGlobalVariables) params[0];

			mCaller = params[1];
			// The result method must be public and take exactly one ArrayList parameter, and the
			// error method must be public with no parameters, because getMethod matches by name
			// and exact parameter types.
			mResultMethod = (String) params[2];
			mErrorMethod = (String) params[3];

			// Gets the customer information required to connect to the service
			String customerReferenceID = cCustomer.getInstance().getReferenceID();
			String customerUsername = cCustomer.getInstance().getUsername();
			String customerPassword = cCustomer.getInstance().getPassword();
			String operatorReferenceID = cCustomer.getInstance()
					.getOperatorReferenceID();
			String deviceSerial = AppState.getDeviceId();

			// Makes the SOAP request
			SoapObject request = new SoapObject(global.namespace,
					"ChannelGetByDeviceInstanceExtended");
			request.addProperty("deviceSerial", deviceSerial);
			request.addProperty("deviceType", global.getCurrentStreamUrl());
			request.addProperty("operatorReferenceID", operatorReferenceID);
			request.addProperty("customerReferenceID", customerReferenceID);
			request.addProperty("username", customerUsername);
			request.addProperty("password", customerPassword);


			String url = global.serviceUrl + "ChannelGetByDeviceInstanceExtended";
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Allows for interop with web services that use Microsoft .NET
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
			androidHttpTransport.call(url, envelope);
			SoapObject result = VectorToSoapObject.GetSoapObject((Vector<?>) envelope.getResponse());

			channels = new ArrayList<cChannel>();

			// With no result the empty list is kept and later passed to the result method, so an
			// empty response is not reported as an error.
			if (result == null) {
				return null;
			}

			int Counter = 0;
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject channelObj = (SoapObject) result.getProperty(i);
				cChannel singleChannel = new cChannel(channelObj);

				// Only radio channels are kept, numbered in the order received
				if (singleChannel.getRadio() == true) {

					// Numbers start at 1 and skip non-radio entries; for example, TV, radio, radio
					// gives the two radio channels numbers 1 and 2.
					Counter++;

					singleChannel.setChannelNumber(Counter);

					channels.add(singleChannel);
				}
			}
		} catch (HttpResponseException e) {
			// The catches cover the transport, HTTP status, SOAP fault, parser and runtime
			// failures; each stores the exception so that onPostExecute takes the error path.
			ex = e;
			e.printStackTrace();

		} catch (SoapFault e) {
			ex = e;
			e.printStackTrace();

		} catch (IOException e) {
			ex = e;
			e.printStackTrace();

		} catch (XmlPullParserException e) {
			ex = e;
			e.printStackTrace();

		} catch (RuntimeException e) {
			ex = e;
			e.printStackTrace();

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (ex != null) {
			Method method;
			// Failures while finding or invoking a callback are only printed, so in that case the
			// caller gets no callback at all.
			try {
				method = mCaller.getClass().getMethod(mErrorMethod);
				method.invoke(mCaller);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				@SuppressWarnings("rawtypes")
				Class[] paramString = new Class[1];
				paramString[0] = ArrayList.class;

				Method method = mCaller.getClass().getMethod(mResultMethod,
						paramString);
				method.invoke(mCaller, channels);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
