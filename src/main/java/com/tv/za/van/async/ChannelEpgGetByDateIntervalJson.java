/*
 * Fetches the same channel and guide data for a date range through a JSON REST endpoint, and
 * Jackson binds the response directly into cChannel objects by way of RootWrapper. The dialog
 * handling matches the SOAP variant: it is shown only for a Home caller and closed in
 * onPostExecute. A JSONException or IOException is caught and leaves channels null, which
 * onPostExecute reports as no results rather than as an error.
 */
package com.tv.za.van.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Process;

import app.ui.ApiClient;
import app.ui.AppState;
import app.ui.MsDateFormat;

import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.customClasses.RootWrapper;
import com.tv.za.van.vip.AppGlobalVariables;
import com.tv.za.van.vip.Home;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEpgGetByDateIntervalJson extends AsyncTask<Object, Void, Void> {
	private IGetChannels caller;
	AppGlobalVariables global;
	private ProgressDialog dialog;
	private ArrayList<cChannel> channels;

	public ChannelEpgGetByDateIntervalJson(IGetChannels iChannels, AppGlobalVariables Global) {
		caller = iChannels;
		global = Global;
	}

	 /**
	  * The \A delimiter matches only at the start of input, so next() returns the whole stream as
	  * one token. An empty stream yields "".
	  */
	 static String convertStreamToString(InputStream is) {
	    Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
	
	protected void onPreExecute() {
		if (caller instanceof Home) {
			((Home) caller).runOnUiThread(new Runnable() {
				public void run() {
					dialog = ProgressDialog.show(((Home) caller), null, "Loading data...", true, false);
				}
			});
		}

	}

	@Override
	protected Void doInBackground(Object... params) {
		long startTime = System.currentTimeMillis();
		if (caller instanceof Home)
			Process.setThreadPriority(-15);
		else
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		ApiClient apiClient = new ApiClient();
		JSONObject data = new JSONObject();
		try {
			// params must hold the start and end dates as Strings at indices 0 and 1. The request
			// body carries the same eight fields as the SOAP request.
			String dateStart = (String) params[0];
			String dateEnd = (String) params[1];
			data.put("deviceSerial", AppState.getDeviceId());
			data.put("deviceType", global.getCurrentStreamUrl());
			data.put("operatorReferenceID", cCustomer.getInstance().getOperatorReferenceID());
			data.put("customerReferenceID", cCustomer.getInstance().getReferenceID());
			data.put("dateStart", dateStart);
			data.put("dateEnd", dateEnd);
			data.put("username", cCustomer.getInstance().getUsername());
			data.put("password", cCustomer.getInstance().getPassword());

			InputStream stream = apiClient.openStream(AppState.getServiceUrl() + "/restService/ChannelEpgGetByDateInterval", 2, data);
			long netTime = System.currentTimeMillis();

			JsonFactory jfactory = new JsonFactory();
			JsonParser jParser = jfactory.createJsonParser(stream);
			ObjectMapper objectMapper = new ObjectMapper();
			// MsDateFormat is set on the mapper, and the mapper is set as the parser's codec, so
			// date fields are parsed with it while RootWrapper is bound.
			MsDateFormat dateFormat = new MsDateFormat();
			objectMapper.setDateFormat(dateFormat);
			jParser.setCodec(objectMapper);
			RootWrapper wrapper = jParser.readValueAs(RootWrapper.class);
			// The cast requires getChannels to return an ArrayList.
			channels = (ArrayList<cChannel>) wrapper.getChannels();
			long allTime = System.currentTimeMillis();
			String printdata = "Net: " + (netTime - startTime);
			printdata = "All: " + (allTime - startTime);
		} catch (JSONException e1) {
		} catch (IOException e) {
		}
		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		// Failed and empty fetches share this branch and close the dialog before calling back. On
		// the success path the dialog is closed only after GetChannelsOK returns.
		if (channels == null || channels.size() == 0) {
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			caller.showChannelsNoResults();
			return;
		}
		// The global channel list is updated and the state change is signalled before the caller
		// receives the channels.
		global.setAllChannels(channels);
		global.onStateChanged(true);
		caller.GetChannelsOK(channels);
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
