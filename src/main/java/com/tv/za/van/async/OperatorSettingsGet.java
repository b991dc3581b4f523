/*
 * Asks the SOAP service for operator setting values by a list of keys and hands them back as a
 * key-to-value map. doInBackground builds the request from the AppState codes and the cCustomer
 * credentials, calls the service, then reads each result pair into propertiesMap. onPostExecute
 * reports the map if it holds anything. Failures are only printed, so a failed call and an empty
 * answer both end in showOperatorSettingsNoResults.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class OperatorSettingsGet extends AsyncTask<Object, Void, Void>
{
  /**
   * Stays null when the response can't be read, and holds only pairs whose key and value are both
   * non-empty.
   */
  private HashMap<String,String> propertiesMap;
  private IOperatorSettingsGet caller;

  AppGlobalVariables global = null;

  public OperatorSettingsGet() { }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Void doInBackground(Object... params)
  {
    // Expected params: [0] AppGlobalVariables, [1] IOperatorSettingsGet, [2] the key list as one
    // String, sent as is. These casts sit outside any try, so a wrong type throws on the worker
    // thread.
    global = (AppGlobalVariables) params[0];
    caller = (IOperatorSettingsGet) params[1];
    String listOfKeys = (String) params[2];

    String operatorReferenceId = AppState.getOperatorCode();
    String suboperatorReferenceId = AppState.getSuboperatorCode();
    String username = cCustomer.getInstance().getUsername();
    String password = cCustomer.getInstance().getPassword();

    SoapObject request = new SoapObject(global.namespace, "SettingsKeyValuesGet");
    request.addProperty("listOfKeys", listOfKeys);
    request.addProperty("operatorReferenceID", operatorReferenceId);
    request.addProperty("suboperatorReferenceID", suboperatorReferenceId);
    request.addProperty("username", username);
    request.addProperty("password", password);

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.dotNet = true;
    envelope.setOutputSoapObject(request);

    // transporter
    String SOAP_ACTION = global.serviceUrl + "SettingsKeyValuesGet";
    HttpTransportSE androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
    // Transport and parse errors are only printed and the code goes on; the next block reads
    // whatever bodyIn holds, and if that fails its catch leaves propertiesMap null.
    try {
      androidHttpTransport.call(SOAP_ACTION, envelope);
    } catch (HttpResponseException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    }

    SoapObject ob = null;
    try {
      ob = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty("SettingsKeyValuesGetResult");

        this.propertiesMap = new HashMap<String,String>();
        for (int i = 0; i < ob.getPropertyCount(); i++) {
          // Each child is read as a pair with property 0 as key and property 1 as value; a child
          // missing either keeps the empty defaults and is skipped. A child that isn't a
          // SoapObject ends the loop through the outer catch, keeping the pairs read so far.
          SoapObject pouzivatelObj = (SoapObject) ob.getProperty(i);

          String key = "";
          String value = "";
          try {
            key = pouzivatelObj.getProperty(0).toString();
            value = pouzivatelObj.getProperty(1).toString();
          }
          catch(Exception ex) {}
          // Example: a pair ("theme", "") is dropped, and a later duplicate key overwrites the
          // earlier value.
          if (!key.isEmpty() && !value.isEmpty())
            this.propertiesMap.put(key, value);
        }



    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  protected void onPostExecute(Void v)
  {
    super.onPostExecute(v);

    // An empty map and a null map both count as no results.
    if (this.propertiesMap != null && this.propertiesMap.size() != 0)
    {
      caller.getOperatorSettingsOK(this.propertiesMap);
    }
    else
    {
      caller.showOperatorSettingsNoResults();
    }
  }
}
