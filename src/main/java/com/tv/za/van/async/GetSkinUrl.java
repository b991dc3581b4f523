/*
 * Asks the SOAP service for a URL string with the OperatorGetSkinURL action, using operator and
 * suboperator codes from AppState and credentials from cCustomer. doInBackground stores any
 * exception in ex and returns the URL, which AsyncTask passes to onPostExecute. onPostExecute
 * chooses the error, no-results or success callback.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * params[0] must be an AppGlobalVariables and params[1] an IGetSkinUrl.
 */
public class GetSkinUrl extends AsyncTask<Object, Void, String> {

    private AppGlobalVariables global;
    private IGetSkinUrl caller;

    private String url;

    private Exception ex;

    @Override
    protected String doInBackground(Object... params) {

        try {

            //Parse params
            global = (AppGlobalVariables) params[0];
            caller = (IGetSkinUrl) params[1];

            //Soap Action
            String soapAction = "OperatorGetSkinURL";

            //Soap object build
            SoapObject request = new SoapObject(global.namespace, soapAction);

            //Add properties to soap object
            request.addProperty("operatorReferenceID", AppState.getOperatorCode());
            request.addProperty("suboperatorReferenceID", AppState.getSuboperatorCode());
            request.addProperty("username", cCustomer.getInstance().getUsername());
            request.addProperty("password", cCustomer.getInstance().getPassword());

            //Envelop / output parameters
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            //HTTP Library
            HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());

            //Call
            androidHttpTransport.call(global.serviceUrl + soapAction, envelope);

            //Result
            SoapPrimitive  result = (SoapPrimitive) envelope.getResponse();

            // A null response makes toString throw, which is caught and reported through the error
            // callback; a reply that is not a SoapPrimitive fails the cast the same way.
            url = result.toString();

        } catch (Exception e) {
            ex = e;
        }

        // Still null when an exception came before the assignment; onPostExecute checks ex first,
        // so that case reports an error, not no results.
        return url;

    }

    @Override
    protected void onPostExecute(String result) {

        if (ex != null) {
            caller.showGetSkinUrlError();
        }
        else if (result == null || result.isEmpty()){
            caller.showGetSkinUrlNoResults();
        }
        else {
            caller.getSkinUrlOK(result);
        }

    }
}
