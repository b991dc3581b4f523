/*
 * Loads the customer's video store purchases with a SOAP call covering a window around the time
 * from AccountStatus, and turns each returned entry into a cAsset. Credentials and ids come from
 * the cCustomer singleton, AppState and the globals. The ex and assets fields carry the outcome
 * from doInBackground to onPostExecute, which calls exactly one of the caller's three callbacks.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.AppState;

import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * params[0] must be an AppGlobalVariables and params[1] an IGetVideostorePurchasesForCustomer.
 */
public class GetVideostorePurchasesForCustomer extends AsyncTask<Object, Void, Void> {

    AppGlobalVariables global;
    private IGetVideostorePurchasesForCustomer caller;
    /**
     * Null when an exception came before the list was created; onPostExecute then reports no
     * results only if ex is also null.
     */
    private ArrayList<cAsset> assets;

    private Exception ex;

    @Override
    protected Void doInBackground(Object... params) {

        try {

            //Parse params
            global = (AppGlobalVariables) params[0];
            caller = (IGetVideostorePurchasesForCustomer) params[1];

            String customerReferenceID = cCustomer.getInstance().getReferenceID();
            String username = cCustomer.getInstance().getUsername();
            String password = cCustomer.getInstance().getPassword();
            String operatorReferenceID = AppState.getOperatorCode();
            String deviceSerial = AppState.getDeviceId();
            String languageExternalID = cCustomer.getInstance().getLanguageExternalId();
            String deviceType = global.getCurrentStreamUrl();

            // The window is anchored on the time AccountStatus returns, not on a fresh reading of
            // the device clock.
            Date parsedDate = AccountStatus.getInstance().getShiftedTime();
            //end date is current day + 1 day
            //start date is 30 days before current day
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            // Calendar.add rolls over into months and years, so an anchor at noon on a month's
            // 31st gives a start at noon 30 days earlier and an end at noon on the 1st of the next
            // month.
            cal.add(Calendar.DAY_OF_MONTH, -30);
            Date startDateTime = cal.getTime();
            // A fresh Calendar is needed because the first one has already been moved back 30
            // days; reusing it would put the end date 29 days before the anchor.
            cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            Date endDateTime = cal.getTime();

            String soapAction = "VideostoreGetPurchasesForCustomerWithoutOutputParameter";
            SoapObject request = new SoapObject(global.namespace, soapAction);
            request.addProperty("operatorReferenceID", operatorReferenceID);
            request.addProperty("languageReferenceID", languageExternalID);
            request.addProperty("customerReferenceID", customerReferenceID);
            request.addProperty("deviceType", deviceType);
            request.addProperty("deviceSerial", deviceSerial);
            request.addProperty("startDateTime", startDateTime);
            request.addProperty("endDateTime", endDateTime);
            request.addProperty("username", username);
            request.addProperty("password", password);

            //Envelop / output parameters
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            // Registers the Date marshaller so the startDateTime and endDateTime properties can be
            // serialised; without it the call fails when the request is written.
            new MarshalDate().register(envelope);
            envelope.setOutputSoapObject(request);

            //HTTP Library
            HTTPTCustomHeader httpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());

            httpTransport.call(global.serviceUrl + soapAction, envelope);
            // Unlike GetRecordings, the reply is cast straight to a SoapObject whose properties
            // are the purchases.
            SoapObject response = (SoapObject) envelope.getResponse();

            //Object to populate
            assets = new ArrayList<cAsset>();

            // A null response leaves the list empty, which leads to
            // showVideostorePurchasesNoResults.
            if (response != null) {
                for (int x = 0; x < response.getPropertyCount(); x++) {

                    //New asset
                    cAsset asset = new cAsset();

                    //Cast for simplicity
                    SoapObject so = (SoapObject) response.getProperty(x);

                    //Content rating
                    if (so.hasProperty("ContentRating") && so.getProperty("ContentRating") != null) {
                        // Each field is set only when present and non-null, so a missing field
                        // keeps the cAsset's initial value.
                        asset.setContentRating(DisplayHelpers.parseStringSoap(so, "ContentRating", ""));
                    }

                    //Reference id
                    if (so.hasProperty("ReferenceID") && so.getProperty("ReferenceID") != null) {
                        asset.setReferenceID(DisplayHelpers.parseStringSoap(so, "ReferenceID", ""));
                    }

                    //Title
                    if (so.hasProperty("Name") && so.getProperty("Name") != null) {
                        asset.setTitle(DisplayHelpers.parseStringSoap(so, "Name", ""));
                    }

                    //Portrait poster
                    if (so.hasProperty("Icon") && so.getProperty("Icon") != null) {
                        asset.setPosterPortrait(DisplayHelpers.parseStringSoap(so, "Icon", ""));
                    }

                    //Flag - asset rented
                    if (so.hasProperty("Rented") && so.getProperty("Rented") != null) {
                        asset.setRented(DisplayHelpers.parseBooleanSoap(so, "Rented", false));
                    }

                    //Flag - scrubbing disabled
                    if (so.hasProperty("ScrubbingDisabled") && so.getProperty("ScrubbingDisabled") != null) {
                        asset.setScrubbingDisabled(DisplayHelpers.parseBooleanSoap(so, "ScrubbingDisabled", false));
                    }

                    //Filename
                    if (so.hasProperty("FileName") && so.getProperty("FileName") != null) {
                        asset.setFileName(DisplayHelpers.parseStringSoap(so, "FileName", ""));
                    }

                    //Pre and post commercials
                    if (so.hasProperty("PreCommercial") && so.getProperty("PreCommercial") != null) {
                        // PreCommercial and PostCommercial are read as string arrays rather than
                        // single strings.
                        asset.setPreCommercial(DisplayHelpers.parseStringArraySoap(so, "PreCommercial"));
                    }
                    if (so.hasProperty("PostCommercial") && so.getProperty("PostCommercial") != null) {
                        asset.setPostCommercial(DisplayHelpers.parseStringArraySoap(so, "PostCommercial"));
                    }

                    // An entry whose property is not a SoapObject fails the cast above, ending the
                    // loop with the error callback; entries added before it are not delivered.
                    assets.add(asset);
                }
            }

        } catch (Exception e) {
            ex = e;
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {

        // The error is checked first, so a partly filled list is never passed to
        // getVideostorePurchasesOK.
        if (ex != null) {
            caller.showVideostorePurchasesError();
        } else if (assets == null || assets.size() == 0) {
            caller.showVideostorePurchasesNoResults();
        } else {
            caller.getVideostorePurchasesOK(assets);
        }
    }
}
