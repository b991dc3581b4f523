/*
 * Fetches the pay-per-view event list for a set of channels and a time range from the SOAP service
 * on a background thread, then reports to an IGetPPV caller on the UI thread. doInBackground
 * builds a PPVEventListGet request from its arguments plus the cCustomer singleton, and turns each
 * returned child into a cEmission. It keeps either the list or the thrown exception in fields.
 * onPostExecute reads those fields to choose the error, no-results or success callback and to
 * compute which item should get focus.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.playback.AccountStatus;
import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.vip.AppGlobalVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Each instance runs once, as with any AsyncTask; the fields below carry results from
 * doInBackground to onPostExecute, which Android runs afterwards on the UI thread, so they need no
 * locking.
 */
public class GetPPV extends AsyncTask<Object, Void, Void> {

    private IGetPPV caller;
    AppGlobalVariables global;
    private ArrayList<cEmission> emissions;
    /**
     * Set when any step of the background work throws; a non-null value makes onPostExecute show
     * the error callback even if some emissions were already built.
     */
    private Exception ex;

    @Override
    protected Void doInBackground(Object... params) {
        try {
            // Get objects passed to the async task
            global = (AppGlobalVariables) params[0];
            caller = (IGetPPV) params[1];
            // Expected argument order: params[0] globals, params[1] callback, params[2] start
            // time, params[3] channel reference IDs, params[4] end time; the three values are sent
            // as their toString text.
            String channelReferenceIDs = params[3].toString();
            String timeStart = params[2].toString();
            String timeEnd = params[4].toString();

            // Get settings from customer object
            String customerReferenceID = cCustomer.getInstance().getReferenceID();
            String username = cCustomer.getInstance().getUsername();
            String password = cCustomer.getInstance().getPassword();
            String operatorReferenceID = cCustomer.getInstance().getOperatorReferenceID();
            String deviceSerial = AppState.getDeviceId();
            String deviceType = global.getCurrentStreamUrl();

            SoapObject parentRequest = new SoapObject(global.namespace, "PPVEventListGet");
            parentRequest.addProperty("channelReferenceID", channelReferenceIDs);
            parentRequest.addProperty("customerReferenceID", customerReferenceID);
            parentRequest.addProperty("startTime", timeStart);
            parentRequest.addProperty("endTime", timeEnd);
            parentRequest.addProperty("deviceType", deviceType);
            parentRequest.addProperty("deviceSerial", deviceSerial);
            parentRequest.addProperty("operatorReferenceID", operatorReferenceID);
            parentRequest.addProperty("username", username);
            parentRequest.addProperty("password", password);

            // SOAP 1.1 envelope; the ksoap2 dotNet flag changes how the request's namespaces and
            // types are written to suit .NET-style services.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(parentRequest);
            // The HTTP endpoint comes from AppState, while the SOAPAction passed to call is
            // global.serviceUrl plus the method name, so both values must agree with what the
            // server expects.
            HTTPTCustomHeader httpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
            httpTransport.call(global.serviceUrl + "PPVEventListGet", envelope);

            // A response that is not a Vector throws ClassCastException into ex; if
            // VectorToSoapObject returns null the loop is skipped and the empty list leads to the
            // no-results callback.
            Vector responseContainer = (Vector) envelope.getResponse();
            SoapObject parentResult = VectorToSoapObject.GetSoapObject(responseContainer);
            emissions = new ArrayList<>();

            // Server times are parsed in the device's default time zone. Replacing T with a space
            // turns a yyyy-MM-ddTHH:mm:ss value into this pattern's form, and parse reads from the
            // start, ignoring trailing text such as fractional seconds.
            SimpleDateFormat mc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (parentResult != null) {
                // Each child of the result node is one event; a single failed parse ends the loop,
                // and the error path then discards the partly filled list.
                for (int i = 0; i < parentResult.getPropertyCount(); i++) {
                    cEmission emission = new cEmission();
                    SoapObject epgResponse1 = (SoapObject) parentResult.getProperty(i);

                    // Fill emission object
                    emission.setReferenceID(epgResponse1.getProperty("ReferenceID").toString());
                    // Together with ReferenceID above, the times, ChannelName and Duration are
                    // read without null checks, so a missing or malformed value in any one item
                    // makes the whole request report an error.
                    emission.setTimeStart(mc.parse(epgResponse1.getProperty("TimeStart").toString().replace('T', ' ')));
                    emission.setTimeEnd(mc.parse(epgResponse1.getProperty("TimeEnd").toString().replace('T', ' ')));

                    if (epgResponse1.getProperty("Title") != null) emission.setTitle(epgResponse1.getProperty("Title").toString());
                    if (epgResponse1.getProperty("DescriptionShort") != null) emission.setDescriptionShort(epgResponse1.getProperty("DescriptionShort").toString());
                    if (epgResponse1.getProperty("DescriptionLong") != null) emission.setDescriptionLong(epgResponse1.getProperty("DescriptionLong").toString());
                    emission.setChannelName(epgResponse1.getProperty("ChannelName").toString());
                    emission.setDuration(Integer.parseInt(epgResponse1.getProperty("Duration").toString()));
                    if (epgResponse1.getProperty("ImagePath") != null) emission.setImagePath(epgResponse1.getProperty("ImagePath").toString());

                    if (epgResponse1.getProperty("ChannelReferenceID") != null) emission.setChannelReferenceID(epgResponse1.getProperty("ChannelReferenceID").toString());
                    // Boolean.parseBoolean gives true only for the text true in any letter case,
                    // so a value such as 1 becomes false.
                    if (epgResponse1.getProperty("AdultContent") != null) emission.setAdultContent(Boolean.parseBoolean(epgResponse1.getProperty("AdultContent").toString()));
                    if (epgResponse1.getProperty("EnabledStreaming") != null) emission.setEnabledStreaming(Boolean.parseBoolean(epgResponse1.getProperty("EnabledStreaming").toString()));

                    if (epgResponse1.getProperty("Price") != null) emission.setPrice(Double.parseDouble(epgResponse1.getProperty("Price").toString()));
                    if (epgResponse1.getProperty("IsBought") != null) emission.setIsBought(Boolean.parseBoolean(epgResponse1.getProperty("IsBought").toString()));
                    // IsPPVEvent is set to true whenever the property is present and non-null,
                    // without reading its value.
                    if (epgResponse1.getProperty("IsPPVEvent") != null) emission.setIsPPVEvent(true);

                    // Set some flags
                    emission.setNpvr(false);
                    // Historic EPG, LPVR and start-over, like NPVR just above, are forced off for
                    // every event whatever the response contains.
                    emission.setHistoricEPG(false);
                    emission.setLpvr(false);
                    emission.setStartOver(false);

                    // Add item to the result list
                    emissions.add(emission);
                }
            }
        } catch (Exception ex) {
            this.ex = ex;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The exception check comes first, so partial results are never passed to GetPPVOK.
        if (this.ex != null) {
            caller.showPPVError();
        } else {
            if (emissions != null && emissions.size() != 0) {
                // Calculate the item index to start the focus at
                int counterValue = 0;
                // Focus index is the last item whose start is strictly before and end strictly
                // after the shifted time, else 0; for items spanning 09-10, 10-11 and 11-12 with a
                // shifted time of 10:30 the index is 1.
                Date today = AccountStatus.getInstance().getShiftedTime();
                if (emissions != null && emissions.size() > 0) {
                    for (int i = 0; i < emissions.size(); i++) {
                        if (emissions.get(i).getTimeStart().before(today) && emissions.get(i).getTimeEnd().after(today)) {
                            counterValue = i;
                        }
                    }
                }

                caller.GetPPVOK(emissions, counterValue);
            } else {
                caller.showPPVNoResults();
            }
        }
    }
}
