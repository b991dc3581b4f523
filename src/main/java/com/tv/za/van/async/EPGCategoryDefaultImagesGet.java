/*
 * Fetches the default EPG category images over SOAP and hands them back by calling methods whose
 * names are passed in as arguments, through reflection. doInBackground checks connectivity first;
 * offline, it calls the named error method at once and shows a no-internet dialog, otherwise it
 * builds one CategoryImage per response child. onPostExecute calls the error method if the request
 * threw, and otherwise the result method, which must take a single ArrayList.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.NetworkUtil;

import com.valbenor.databaseClasses.CategoryImage;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class EPGCategoryDefaultImagesGet extends
		AsyncTask<Object, Void, ArrayList<CategoryImage>> {

	private Exception mEx;
	private Object mCaller;
	private String mResultMethod;
	private String mErrorMethod;

	/**
	 * Looks up a public no-argument method named mErrorMethod on the caller's class and invokes
	 * it; a missing method or an exception thrown inside it is only printed.
	 */
	private void invokeCallerErrorMethod() {
		try {
			mCaller.getClass().getMethod(mErrorMethod).invoke(mCaller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ArrayList<CategoryImage> doInBackground(Object... params) {

		// Arguments are positional: globals, the caller object, the result method name and the
		// error method name.
		AppGlobalVariables global = (AppGlobalVariables) params[0];
		mCaller = params[1];
		mResultMethod = (String) params[2];
		mErrorMethod = (String) params[3];
		boolean isOnline = NetworkUtil.isOnline(global);

		if (isOnline) {
			try {
				String operatorReferenceId = AppState.getOperatorCode();
				String username = cCustomer.getInstance().getUsername();
				String password = cCustomer.getInstance().getPassword();

				SoapObject request = new SoapObject(global.namespace,
						"EPGCategoryDefaultImagesGet");

				request.addProperty("operatorReferenceID", operatorReferenceId);
				request.addProperty("username", username);
				request.addProperty("password", password);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				// HTTP CALL
				HTTPTCustomHeader httpTransportSE = new HTTPTCustomHeader(
						AppState.getServiceUrl());
				httpTransportSE.call(global.serviceUrl
						+ "EPGCategoryDefaultImagesGet", envelope);

				SoapObject response = (SoapObject) envelope.getResponse();
				// The list is created before the null check, so a null response yields an empty
				// list rather than null.
				ArrayList<CategoryImage> categoryImages = new ArrayList<CategoryImage>();
				if (response != null) {
					for (int i = 0; i < response.getPropertyCount(); i++) {
						SoapObject categoryImage = (SoapObject) response
								.getProperty(i);
						CategoryImage image = new CategoryImage(categoryImage);
						categoryImages.add(image);
					}
				}
				return categoryImages;

			} catch (Exception e) {
				mEx = e;
			}
		} else {
			// This runs on the background thread, so the error method and the dialog call are made
			// from there, not from the UI thread.
			invokeCallerErrorMethod();
			DisplayHelpers.showTitledDialog(global, "error.nointernet.title", "error.nointernet.message");
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<CategoryImage> result) {
		super.onPostExecute(result);
		if (mEx != null) {
			invokeCallerErrorMethod();
		} else {
			try {
				// getMethod matches declared parameter types exactly, so the caller's method must
				// declare ArrayList itself, not List.
				Class<?> resultParams[] = new Class<?>[1];
				resultParams[0] = ArrayList.class;
				// When offline, the result is null and mEx is null, so the result method gets null.
				mCaller.getClass().getMethod(mResultMethod, resultParams)
						.invoke(mCaller, result);
			} catch (Exception e) {
				// Reflection failures, including an exception thrown by the result method, are
				// printed and never reported to the caller.
				e.printStackTrace();
			}
		}
	}

}
