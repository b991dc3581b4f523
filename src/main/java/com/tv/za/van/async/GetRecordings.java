/*
 * Fetches the customer's network recordings with a SOAP call on a background thread and turns each
 * returned entry into a cEmission. doInBackground reads its two params, builds the request from
 * the cCustomer singleton and AppState, calls the service, turns the Vector reply into a
 * SoapObject and fills the emissions list. The ex and emissions fields carry the outcome from
 * doInBackground to onPostExecute. onPostExecute runs afterwards and calls exactly one of the
 * caller's three callbacks.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.iconify.DisplayHelpers;
import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.vip.AppGlobalVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Expects params[0] to be an AppGlobalVariables and params[1] an IGetRecordings, in that order; a
 * cast that fails on either one is caught and stored like any other exception.
 */
public class GetRecordings extends AsyncTask<Object, Void, Void> {

    /**
     * Set from params[0]; supplies the SOAP namespace, the service URL prefix for the action and
     * the value sent as deviceType.
     */
    AppGlobalVariables global;
    private IGetRecordings caller;
    /**
     * Stays null when an exception is thrown before the list is created; onPostExecute treats null
     * and empty alike as no results.
     */
    private ArrayList<cEmission> emissions;

    /**
     * Any exception from the request or the parsing; when set, onPostExecute reports an error even
     * if some emissions were already added.
     */
    private Exception ex;

    @Override
    protected Void doInBackground(Object... params) {

        try {

            //Parse params
            global = (AppGlobalVariables) params[0];
            caller = (IGetRecordings) params[1];

            //Parameter retrieve
            String customerReferenceID = cCustomer.getInstance().getReferenceID() ;
            String operatorReferenceID = cCustomer.getInstance().getOperatorReferenceID();
            String username = cCustomer.getInstance().getUsername();
            String password = cCustomer.getInstance().getPassword();
            String deviceSerial = AppState.getDeviceId();

            //Soap Action
            String soapAction = "NPVRGetByCustomerReferenceID";

            //Soap object build
            SoapObject request = new SoapObject(global.namespace, soapAction);

            //Add properties to soap object
            request.addProperty("customerReferenceID", customerReferenceID);
            request.addProperty("deviceType", global.getCurrentStreamUrl());
            request.addProperty("deviceSerial", deviceSerial);
            request.addProperty("operatorReferenceID", operatorReferenceID);
            request.addProperty("username", username);
            request.addProperty("password", password);

            //Envelop / output parameters
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 build the envelope in the form .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            //HTTP Library
            HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());

            //Call
            androidHttpTransport.call(global.serviceUrl + soapAction, envelope);

            //Result
            Vector<?> result = (Vector<?>) envelope.getResponse();

            // The single SoapObject whose properties are the individual recordings; it is checked
            // for null before the loop.
            SoapObject response = VectorToSoapObject.GetSoapObject(result);

            //Object to populate
            emissions = new ArrayList<cEmission>();

            //Date parser
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // A null response leaves emissions empty, so the caller gets showRecordingsNoResults
            // rather than an error.
            if (response != null) {
                // Each property must be a SoapObject for one recording; any other type fails the
                // cast, which stops parsing and leads to the error callback.
                for (int x = 0; x < response.getPropertyCount(); x++) {

                    //New emission
                    cEmission emission = new cEmission();

                    //Cast for simplicity
                    SoapObject so = (SoapObject) response.getProperty(x);

                    // ContentRating, Category and the other optional fields are set only when
                    // present and non-null, so absent values keep whatever cEmission starts with.
                    if (so.hasProperty("ContentRating") && so.getProperty("ContentRating") != null) {
                        emission.setContentRating(so.getProperty("ContentRating").toString());
                    }

                    if (so.hasProperty("Category") && so.getProperty("Category") != null) {
                        emission.setCategory(so.getProperty("Category").toString());
                    }

                    //Reference id
                    if (so.hasProperty("EPGReferenceID")) {
                        emission.setReferenceID(so.getProperty("EPGReferenceID").toString());
                    }

                    //Start time
                    if (so.hasProperty("TimeStart")) {
                        // The service sends the date and time separated by 'T'; swapping it for a
                        // space matches the pattern, so "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd
                        // HH:mm:ss". Text after the seconds is ignored by parse, and a
                        // ParseException ends the whole parse as an error.
                        emission.setTimeStart(format.parse(so.getProperty("TimeStart").toString().replace('T', ' ')));
                    }

                    //End time
                    if (so.hasProperty("TimeEnd")) {
                        emission.setTimeEnd(format.parse(so.getProperty("TimeEnd").toString().replace('T', ' ')));
                    }

                    //Get title
                    if (so.hasProperty("Title")) {
                        emission.setTitle(so.getProperty("Title").toString());
                    }

                    //Get channel name
                    if (so.hasProperty("ChannelName")) {
                        emission.setChannelName(so.getProperty("ChannelName").toString());
                    }

                    //Get filename
                    if (so.hasProperty("FileName") && so.getProperty("FileName") != null) {
                        emission.setFileName(so.getProperty("FileName").toString());
                    }

                    //Get image path
                    if (so.hasProperty("ImagePath") && so.getProperty("ImagePath") != null) {
                        emission.setImagePath(so.getProperty("ImagePath").toString());
                    }

                    //Get liked
                    if (so.hasProperty("Liked") && so.getProperty("Liked") != null) {
                        emission.setLiked(Boolean.parseBoolean(so.getProperty("Liked").toString()));
                    }

                    //Is recommended
                    if (so.hasProperty("IsRecommended") && so.getProperty("IsRecommended") != null) {
                        emission.setIsRecommended(Boolean.parseBoolean(so.getProperty("IsRecommended").toString()));
                    }

                    //Get aspect ratio
                    if (so.hasProperty("AspectRatio") && so.getProperty("AspectRatio") != null) {
                        emission.setChannelAspectRatio(so.getProperty("AspectRatio").toString());
                    }

                    //Get channel reference
                    if (so.hasProperty("ChannelReferenceID") && so.getProperty("ChannelReferenceID") != null) {
                        emission.setChannelReferenceID(so.getProperty("ChannelReferenceID").toString());
                    }

                    //Set as NPVR event
                    emission.setNpvr(true);
                    // Every recording is flagged as NPVR with indicator 2 and, below, streaming
                    // enabled, whatever the response contains.
                    emission.setNPVRIndicator(2);

                    //Enable streaming on this emission
                    emission.setEnabledStreaming(true);

                    // This field, StartOver and FileNameStartOver are read through DisplayHelpers
                    // with an empty string or false as the last argument, instead of the
                    // hasProperty checks used above.
                    emission.setCategoryReferenceID(DisplayHelpers.parseStringSoap(so, "CategoryReferenceID", ""));

                    //modification date
                    if (so.hasProperty("ModificationDate") && so.getProperty("ModificationDate") != null) {
                        emission.setModificationDate(format.parse(so.getProperty("ModificationDate").toString().replace('T', ' ')));
                    }

                    //Start over option
                    emission.setStartOver(DisplayHelpers.parseBooleanSoap(so, "StartOver", false));

                    //Filename start over
                    emission.setFileNameStartOver(DisplayHelpers.parseStringSoap(so, "FileNameStartOver", ""));

                    // Reached only when every field of this entry parsed; a failure on a later
                    // entry keeps earlier entries in the list, but the error branch still wins.
                    emissions.add(emission);
                }
            }

        } catch (Exception e) {
            // The exception is kept rather than rethrown so that onPostExecute, on the UI thread,
            // can choose the callback.
            ex = e;
        }

        // The result travels through the ex and emissions fields, so the Void return value is
        // unused.
        return null;

    }

    /**
     * Checks ex first, so a partly filled list is never delivered after a failure; for example, a
     * reply with zero properties leaves emissions empty and calls showRecordingsNoResults.
     */
    @Override
    protected void onPostExecute(Void result) {

        if (ex != null) {
            caller.showRecordingsError();
        } else if (emissions == null || emissions.size() == 0) {
            caller.showRecordingsNoResults();
        } else {
            caller.GetRecordingsOK(emissions);
        }
    }
}
