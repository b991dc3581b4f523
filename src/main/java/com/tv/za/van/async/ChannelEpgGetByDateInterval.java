/*
 * Fetches every channel, with its programme guide for a date range, from a SOAP service on a
 * background thread and hands the parsed channels to the caller. onPreExecute shows a blocking
 * progress dialog only when the caller is a Home screen. doInBackground builds the request from
 * the cCustomer singleton and AppState, then turns each returned channel and its EpgList into
 * cChannel and cEmission objects. It keeps either the channel list or the caught exception in
 * fields. onPostExecute runs on the UI thread and reads those fields in order: an error first,
 * then an empty result, and otherwise it publishes the channels to the shared global state before
 * calling the caller back.
 */
package com.tv.za.van.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Process;
import android.os.SystemClock;

import app.iconify.DisplayHelpers;
import app.ui.AppState;

import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.vip.AppGlobalVariables;
import com.tv.za.van.vip.Home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChannelEpgGetByDateInterval extends AsyncTask<Object, Void, Void> {
	private IGetChannels caller;
	AppGlobalVariables global;
	/**
	 * Set only when doInBackground throws. onPostExecute checks it before the channel list, so a
	 * failure after some channels were already parsed still reports an error.
	 */
	private Exception ex;
	/**
	 * Created on the UI thread inside onPreExecute. It stays null when the caller is not a Home,
	 * which is why onPostExecute checks it before dismissing.
	 */
	private ProgressDialog dialog;
	/**
	 * Stays null if the request fails before parsing starts, and is an empty list when the service
	 * returns no response. onPostExecute handles each case differently, because ex is checked
	 * first.
	 */
	private ArrayList<cChannel> channels;

	/**
	 * global supplies the namespace and service URL and later receives the parsed channels. The
	 * caller gets exactly one of the three callbacks in onPostExecute.
	 */
	public ChannelEpgGetByDateInterval(IGetChannels iChannels, AppGlobalVariables Global) {
		caller = iChannels;
		global = Global;
	}

	/**
	 * The dialog is created through runOnUiThread as indeterminate and non-cancelable (the last
	 * argument is false). The user waits until onPostExecute dismisses it.
	 */
	protected void onPreExecute() {
		if (caller instanceof Home) {
			((Home) caller).runOnUiThread(new Runnable() {
				public void run() {
					dialog = ProgressDialog.show(((Home) caller), null, "Loading data...", true, false);
				}
			});
		}
	}

	@SuppressLint("SimpleDateFormat")
    @Override
	protected Void doInBackground(Object... params) {
		// Any failure below is kept in ex instead of propagating out of the background thread,
		// including network errors, bad casts and number or date parse errors.
		try {
			// A Home caller runs at a raised thread priority, while other callers get the standard
			// background priority.
			if (caller instanceof Home)
				Process.setThreadPriority(-15);
			else
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// The SOAP action is built from global.serviceUrl, but the HTTP endpoint below comes
			// from AppState.getServiceUrl(); these are two separate settings.
			String SOAP_ACTION = global.serviceUrl + "ChannelEpgGetByDateInterval";
			// params must hold the start and end dates as Strings at indices 0 and 1. They are
			// sent to the server unchanged, so they must already be in the format the service
			// expects.
			String dateStart = (String) params[0];
			String dateEnd = (String) params[1];
			String CustomerReferenceID = cCustomer.getInstance().getReferenceID();
			String Username = cCustomer.getInstance().getUsername();
			String Password = cCustomer.getInstance().getPassword();
			String OperatorReferenceID = cCustomer.getInstance().getOperatorReferenceID();
			String DeviceSerial = AppState.getDeviceId();

			SoapObject request = new SoapObject(global.namespace, "ChannelEpgGetByDateInterval");
			request.addProperty("deviceSerial", DeviceSerial);
			request.addProperty("deviceType", global.getCurrentStreamUrl());
			request.addProperty("operatorReferenceID", OperatorReferenceID);
			request.addProperty("customerReferenceID", CustomerReferenceID);
			request.addProperty("dateStart", dateStart);
			request.addProperty("dateEnd", dateEnd);
			request.addProperty("username", Username);
			request.addProperty("password", Password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 write the request in the form that .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
			// The timing covers only the network call and the extraction of the response, not the
			// parsing that follows.
			long start = SystemClock.uptimeMillis();
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			long stop = SystemClock.uptimeMillis();
			String printdata2 = "- [Fetch duration] : " + (stop - start) + "ms";

			// The list is created before the null check, so a missing response ends in the
			// no-results callback rather than being treated as a failure.
			channels = new ArrayList<cChannel>();
			if (response == null)
				return null;
			// Timestamps are parsed after their T separator is replaced with a space to fit this
			// pattern. parse(String) ignores any text after the seconds, but an unparseable value
			// throws and aborts the whole fetch.
			SimpleDateFormat Sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			int CountChannels = 0;
			int CountEpg = 0;
			// Each top-level property is one channel. The cast assumes that every child is a
			// complex object.
			for (int i = 0; i < response.getPropertyCount(); i++) {
				SoapObject obj = (SoapObject) response.getProperty(i);
				cChannel curChannel = new cChannel();
				// Name, AdultContent, NPVR, HistoricEPG, PauseLiveTV, RestartTV, Encrypted,
				// ReferenceID, StreamingURL, EnabledStreaming and AspectRatio are read with no
				// null check. If a channel lacks any of them, an exception ends the fetch with the
				// error callback.
				curChannel.setName((obj.getProperty("Name").toString()));
				if (obj.getProperty("Icon") != null)
					curChannel.setIcon(obj.getProperty("Icon").toString());
				// Boolean.parseBoolean gives true only for the text "true" in any letter case, so
				// any other value, including an empty element, becomes false.
				curChannel.setAdultContent(Boolean.parseBoolean(obj.getProperty("AdultContent").toString()));
				curChannel.setNPVR(Boolean.parseBoolean(obj.getProperty("NPVR").toString()));
				curChannel.setHistoricEPG(Boolean.parseBoolean(obj.getProperty("HistoricEPG").toString()));
				if (obj.getProperty("HistoricEPGHours") != null)
					curChannel.setHistoricEPGHours(Integer.parseInt(obj.getProperty("HistoricEPGHours").toString()));
				curChannel.setPauseLiveTV(Boolean.parseBoolean(obj.getProperty("PauseLiveTV").toString()));
				curChannel.setRestartTV(Boolean.parseBoolean(obj.getProperty("RestartTV").toString()));
				curChannel.setEncrypted(Boolean.parseBoolean(obj.getProperty("Encrypted").toString()));
				curChannel.setReferenceID((obj.getProperty("ReferenceID").toString()));
				if (obj.getProperty("Radio") != null)
					curChannel.setRadio(DisplayHelpers.parseBooleanSoap(obj, "Radio", false));
				if (obj.getProperty("CurrentProgramme") != null)
					curChannel.setCurrentProgramme(obj.getProperty("CurrentProgramme").toString().replace("anyType{}", ""));
				curChannel.setStreamingURL((obj.getProperty("StreamingURL").toString()));
				curChannel.setEnabledStreaming(Boolean.parseBoolean(obj.getProperty("EnabledStreaming").toString()));
				curChannel.setAspectRatio((obj.getProperty("AspectRatio").toString()));
				if (obj.getProperty("CurrentProgrammeStartTime") != null)
					curChannel.setCurrentProgrammeStartTime(Sdf.parse(obj.getProperty("CurrentProgrammeStartTime").toString().replace('T', ' ')));
				if (obj.getProperty("CurrentProgrammeStopTime") != null)
					curChannel.setCurrentProgrammeStopTime(Sdf.parse(obj.getProperty("CurrentProgrammeStopTime").toString().replace('T', ' ')));
				if (obj.getProperty("CurrentProgrammeDescription") != null)
					curChannel.setCurrentProgrammeDescription((obj.getProperty("CurrentProgrammeDescription").toString()));
				if (obj.getProperty("CurrentProgrammeContentRating") != null)
					curChannel.setCurrentProgrammeContentRating((obj.getProperty("CurrentProgrammeContentRating").toString()));
				if (obj.getProperty("CurrentProgrammeCategory") != null)
					curChannel.setCurrentProgrammeCategory((obj.getProperty("CurrentProgrammeCategory").toString()));
				if (obj.getProperty("CurrentProgrammeImagePath") != null)
					curChannel.setCurrentProgrammeImagePath((obj.getProperty("CurrentProgrammeImagePath").toString()));

				if (obj.getProperty("CurrentProgrammeNpvrIndicator") != null)
					curChannel.setCurrentProgrammeNpvrIndicator(Integer.parseInt(obj.getProperty("CurrentProgrammeNpvrIndicator").toString()));
				if (obj.getProperty("CurrentProgrammeReferenceID") != null)
					curChannel.setCurrentProgrammeReferenceID((obj.getProperty("CurrentProgrammeReferenceID").toString()));
				if (obj.getProperty("Favorite") != null)
					curChannel.setFavorite(Boolean.parseBoolean(obj.getProperty("Favorite").toString()));
				if (obj.getProperty("CurrentProgrammeLiked") != null)
					curChannel.setCurrentProgrammeLiked(Boolean.parseBoolean(obj.getProperty("CurrentProgrammeLiked").toString()));
				if (obj.getProperty("DisabledOnWifi") != null)
					curChannel.setDisabledOnWifi(Boolean.parseBoolean(obj.getProperty("DisabledOnWifi").toString()));
				if (obj.getProperty("DisabledOn3G") != null)
					curChannel.setDisabledOn3G(Boolean.parseBoolean(obj.getProperty("DisabledOn3G").toString()));
				if (obj.getProperty("IsPPVChannel") != null)
					curChannel.setIsPPVChannel(Boolean.parseBoolean(obj.getProperty("IsPPVChannel").toString()));
				if (obj.getProperty("CurrentProgrammeNpvr") != null)
					curChannel.setCurrentProgrammeNpvr(Boolean.parseBoolean(obj.getProperty("CurrentProgrammeNpvr").toString()));
				// This field goes through DisplayHelpers.parseStringSoap with "" as its default
				// argument, instead of the explicit null check used for the fields above.
				curChannel.setCurrentProgrammeCategoryReferenceID(DisplayHelpers.parseStringSoap(obj, "CurrentProgrammeCategoryReferenceID", ""));

				// A new list is made for each channel, but it is assigned to the channel only when
				// an EpgList element is present. A channel without one keeps whatever EpgList
				// cChannel starts with.
				ArrayList<cEmission> EpgList = new ArrayList<cEmission>();
				if (obj.getProperty("EpgList") != null) {
					SoapObject tmpObjEpgList = (SoapObject) obj.getProperty("EpgList");
					if (tmpObjEpgList != null) {
						for (int j = 0; j < tmpObjEpgList.getPropertyCount(); j++) {
							SoapObject Epgobj = (SoapObject) tmpObjEpgList.getProperty(j);
							cEmission curEmission = new cEmission();
							// ReferenceID, TimeStart, TimeEnd, ChannelName, NPVRIndicator and
							// Duration are required. If one is missing, or the indicator or
							// duration is not an integer, the whole fetch fails.
							curEmission.setReferenceID((Epgobj.getProperty("ReferenceID").toString()));
							curEmission.setTimeStart(Sdf.parse(Epgobj.getProperty("TimeStart").toString().replace('T', ' ')));
							curEmission.setTimeEnd(Sdf.parse(Epgobj.getProperty("TimeEnd").toString().replace('T', ' ')));
							if (Epgobj.getProperty("FileName") != null)
								curEmission.setFileName((Epgobj.getProperty("FileName").toString()));
							if (Epgobj.getProperty("Title") != null)
								curEmission.setTitle((Epgobj.getProperty("Title").toString()));
							if (Epgobj.getProperty("DescriptionShort") != null)
								curEmission.setDescriptionShort((Epgobj.getProperty("DescriptionShort").toString()));
							if (Epgobj.getProperty("DescriptionLong") != null)
								curEmission.setDescriptionLong((Epgobj.getProperty("DescriptionLong").toString()));
							curEmission.setChannelName((Epgobj.getProperty("ChannelName").toString()));
							if (Epgobj.getProperty("ContentRating") != null)
								curEmission.setContentRating((Epgobj.getProperty("ContentRating").toString()));
							if (Epgobj.getProperty("Category") != null)
								curEmission.setCategory((Epgobj.getProperty("Category").toString()));
							curEmission.setNPVRIndicator(Integer.parseInt(Epgobj.getProperty("NPVRIndicator").toString()));
							curEmission.setDuration(Integer.parseInt(Epgobj.getProperty("Duration").toString()));
							if (Epgobj.getProperty("ImagePath") != null)
								curEmission.setImagePath((Epgobj.getProperty("ImagePath").toString()));
							if (Epgobj.getProperty("Lpvr") != null)
								curEmission.setLpvr(Boolean.parseBoolean(Epgobj.getProperty("Lpvr").toString()));
							if (Epgobj.getProperty("HistoricEPG") != null)
								curEmission.setHistoricEPG(Boolean.parseBoolean(Epgobj.getProperty("HistoricEPG").toString()));
							if (Epgobj.getProperty("Npvr") != null)
								curEmission.setNpvr(Boolean.parseBoolean(Epgobj.getProperty("Npvr").toString()));
							if (Epgobj.getProperty("PauseLiveTV") != null)
								curEmission.setPauseLiveTV(Boolean.parseBoolean(Epgobj.getProperty("PauseLiveTV").toString()));
							if (Epgobj.getProperty("StartOver") != null)
								curEmission.setStartOver(Boolean.parseBoolean(Epgobj.getProperty("StartOver").toString()));
							if (Epgobj.getProperty("HistoricEPGHours") != null)
								curEmission.setHistoricEPGHours(Integer.parseInt(Epgobj.getProperty("HistoricEPGHours").toString()));
							if (Epgobj.getProperty("ChannelReferenceID") != null)
								curEmission.setChannelReferenceID((Epgobj.getProperty("ChannelReferenceID").toString()));
							if (Epgobj.getProperty("AdultContent") != null)
								curEmission.setAdultContent(Boolean.parseBoolean(Epgobj.getProperty("AdultContent").toString()));
							if (Epgobj.getProperty("EnabledStreaming") != null)
								curEmission.setEnabledStreaming(Boolean.parseBoolean(Epgobj.getProperty("EnabledStreaming").toString()));

							if (Epgobj.getProperty("Price") != null)
								curEmission.setPrice(Double.parseDouble(Epgobj.getProperty("Price").toString()));
							if (Epgobj.getProperty("IsBought") != null)
								curEmission.setIsBought(Boolean.parseBoolean(Epgobj.getProperty("IsBought").toString()));
							if (Epgobj.getProperty("IsPPVEvent") != null)
								curEmission.setIsPPVEvent(Boolean.parseBoolean(Epgobj.getProperty("IsPPVEvent").toString()));
							if (Epgobj.getProperty("Liked") != null)
								curEmission.setLiked(Boolean.parseBoolean(Epgobj.getProperty("Liked").toString()));
							if (Epgobj.getProperty("IsRecommended") != null)
								curEmission.setIsRecommended(Boolean.parseBoolean(Epgobj.getProperty("IsRecommended").toString()));
							if (Epgobj.getProperty("ChannelIcon") != null)
								curEmission.setChannelIcon((Epgobj.getProperty("ChannelIcon").toString()));

							// Category is set a second time here, so this parseStringSoap result
							// replaces the value from the null-checked read above.
							curEmission.setCategory(DisplayHelpers.parseStringSoap(Epgobj, "Category", ""));
							curEmission.setCategoryReferenceID(DisplayHelpers.parseStringSoap(Epgobj, "CategoryReferenceID", ""));
							if (Epgobj.getProperty("Credits") != null)
								curEmission.setCredits(DisplayHelpers.parseCreditArraySoap(Epgobj, "Credits"));
							if (Epgobj.getProperty("FileNameStartOver") != null)
								curEmission.setFileNameStartOver(DisplayHelpers.parseStringSoap(Epgobj, "FileNameStartOver", ""));

							EpgList.add(curEmission);
							// CountEpg adds up guide entries across all channels, not per channel.
							CountEpg++;
						}
						curChannel.EpgList = EpgList;
					}
				}
				// Inserting at index i is the same as appending, because i starts at 0 and each
				// loop pass adds exactly one channel; for example, the third channel goes to index
				// 2 of a two-element list.
				channels.add(i, curChannel);
				CountChannels++;
			}
			printdata2 = "- [Fetch items] [" + "Channels" + "] : " + CountChannels + " | [EPG] : " + CountEpg;
		} catch (Exception e) {
			e.printStackTrace();
			ex = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed before any branching, so it closes on every outcome.
		if (dialog != null)
			dialog.dismiss();
		// An error takes precedence, even when some channels were parsed before the exception.
		if (ex != null) {
			caller.showChannelsError();
			return;
		}
		if (channels == null || channels.size() == 0) {
			caller.showChannelsNoResults();
			return;
		}
		// The global list is replaced and the state change is signalled before the caller receives
		// the same list object.
		global.setAllChannels(channels);
		global.onStateChanged(true);
		caller.GetChannelsOK(channels);
	}
}
