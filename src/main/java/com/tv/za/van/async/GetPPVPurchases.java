/*
 * Fetches the customer's pay-per-view purchases for one PPV reference over a window around the
 * account's shifted time, on a background thread, and reports to an IGetPPVPurchases caller on the
 * UI thread. doInBackground builds a PPVGetPurchasesForCustomer request with Date-typed bounds,
 * maps each returned child into a cEmission marked as bought, and keeps the list or the exception
 * in fields. onPostExecute then picks the error, no-results or success callback and computes which
 * item should receive focus.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.playback.AccountStatus;
import app.ui.AppState;
import app.iconify.DisplayHelpers;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Runs once per instance; the fields hand results from doInBackground to onPostExecute, which
 * Android runs afterwards on the UI thread.
 */
public class GetPPVPurchases extends AsyncTask<Object, Void, Void> {

    private IGetPPVPurchases caller;
    private ArrayList<cEmission> emissions;
    /**
     * Non-null after any failure in the background work, which sends onPostExecute down the error
     * path regardless of what was parsed.
     */
    private Exception ex;
    AppGlobalVariables global;

    @Override
    protected Void doInBackground(Object... params) {
        try {
            // Get objects passed to the async task
            global = (AppGlobalVariables) params[0];
            caller = (IGetPPVPurchases) params[1];
            // params[0] is the globals object, params[1] the callback, and params[2] the PPV
            // reference sent as ppvReferenceID.
            String referenceID = params[2].toString();

            // The window runs from 30 days before to 1 day after the shifted time, a 31-day span;
            // a fresh Calendar is built for the end so its offset starts from the shifted time and
            // not from the already shifted start.
            Date today = AccountStatus.getInstance().getShiftedTime();
            Calendar c = Calendar.getInstance();
            c.setTime(today);
            c.add(Calendar.DATE, -30);
            Date startDateTime = c.getTime();

            c = Calendar.getInstance();
            c.setTime(today);
            c.add(Calendar.DATE, 1);
            Date endDateTime = c.getTime();

            String customerReferenceID = cCustomer.getInstance().getReferenceID();
            String username = cCustomer.getInstance().getUsername();
            String password = cCustomer.getInstance().getPassword();
            // The operator comes from AppState here rather than from the customer object, and a
            // suboperator code is sent alongside it.
            String operatorReferenceID = AppState.getOperatorCode();
            String deviceSerial = AppState.getDeviceId();

            SoapObject parentRequest = new SoapObject(global.namespace, "PPVGetPurchasesForCustomer");
            parentRequest.addProperty("customerReferenceID", customerReferenceID);
            parentRequest.addProperty("ppvReferenceID", referenceID);
            parentRequest.addProperty("deviceType", global.getCurrentStreamUrl());
            parentRequest.addProperty("deviceSerial", deviceSerial);
            parentRequest.addProperty("operatorReferenceID", operatorReferenceID);
            parentRequest.addProperty("suboperatorReferenceID", AppState.getSuboperatorCode());
            // These bounds are Date objects, not strings, so they rely on the MarshalDate
            // registration below; without it ksoap2 cannot serialize them and the call fails.
            parentRequest.addProperty("startDateTime", startDateTime);
            parentRequest.addProperty("endDateTime", endDateTime);
            parentRequest.addProperty("username", username);
            parentRequest.addProperty("password", password);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            new MarshalDate().register(envelope); // register the handler for java.util.Date
            envelope.setOutputSoapObject(parentRequest);
            HTTPTCustomHeader httpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
            // The SOAPAction is global.serviceUrl plus the method name, while the endpoint is
            // AppState's service URL.
            httpTransport.call(global.serviceUrl + "PPVGetPurchasesForCustomer", envelope);

            // A non-Vector response throws into ex; a null result from VectorToSoapObject skips
            // the loop and yields the no-results callback.
            Vector responseContainer = (Vector) envelope.getResponse();
            SoapObject parentResult = VectorToSoapObject.GetSoapObject(responseContainer);
            emissions = new ArrayList<>();

            // Handle results
            if (parentResult != null) {
                for (int i = 0; i < parentResult.getPropertyCount(); i++) {
                    cEmission emission = new cEmission();
                    SoapObject epgResponse1 = (SoapObject) parentResult.getProperty(i);

                    // Fill emission object from SOAP object with some fail-safes built in
                    emission.setReferenceID(DisplayHelpers.parseStringSoap(epgResponse1, "ReferenceID", ""));
                    // Mandatory fields go through DisplayHelpers with fallbacks, an empty string
                    // for ReferenceID and null for the times, instead of direct toString calls.
                    emission.setTimeStart(DisplayHelpers.parseDateSoap(epgResponse1, "TimeStart", (Date) null));
                    emission.setTimeEnd(DisplayHelpers.parseDateSoap(epgResponse1, "TimeEnd", (Date) null));

                    // Optional fields
                    if (epgResponse1.hasProperty("Title") && epgResponse1.getProperty("Title") != null) {
                        emission.setTitle(DisplayHelpers.parseStringSoap(epgResponse1, "Title", ""));
                    }

                    if (epgResponse1.hasProperty("ImagePath") && epgResponse1.getProperty("ImagePath") != null) {
                        emission.setImagePath(DisplayHelpers.parseStringSoap(epgResponse1, "ImagePath", ""));
                    }

                    if (epgResponse1.hasProperty("ChannelReferenceID") && epgResponse1.getProperty("ChannelReferenceID") != null) {
                        emission.setChannelReferenceID(DisplayHelpers.parseStringSoap(epgResponse1, "ChannelReferenceID", ""));
                    }

                    if (epgResponse1.hasProperty("Price") && epgResponse1.getProperty("Price") != null) {
                        // -1 is the fallback passed in case the price cannot be read.
                        emission.setPrice(DisplayHelpers.parseDoubleSoap(epgResponse1, "Price", -1));
                    }

                    emission.setIsBought(true); // Only purchases made
                    emission.setIsPPVEvent(true); // Always a PPV event

                    // Optional - Liked
                    if (epgResponse1.hasProperty("Liked") && epgResponse1.getProperty("Liked") != null) {
                        emission.setLiked(DisplayHelpers.parseBooleanSoap(epgResponse1, "Liked", false));
                    }

                    // Optional - IsRecommended
                    if (epgResponse1.hasProperty("IsRecommended") && epgResponse1.getProperty("IsRecommended") != null) {
                        emission.setIsRecommended(DisplayHelpers.parseBooleanSoap(epgResponse1, "IsRecommended", false));
                    }

                    // Optional - ChannelName
                    if (epgResponse1.hasProperty("ChannelName") && epgResponse1.getProperty("ChannelName") != null) {
                        emission.setChannelName(DisplayHelpers.parseStringSoap(epgResponse1, "ChannelName", ""));
                    }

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
        // The exception check comes first, so a list left partly filled by a failed parse is never
        // delivered.
        if (this.ex != null) {
            caller.showPPVError();
        } else {
            if (emissions != null && emissions.size() != 0) {
                // Calculate the item index to start the focus at
                int counterValue = 0;
                // Focus goes to the last purchase whose start is before and end after the shifted
                // time, else 0; with four items of which only the third spans that time, the index
                // is 2.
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
