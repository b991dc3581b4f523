/*
 * Runs a free-text search for catalogue assets or EPG entries through the SOAP service and hands
 * back the matches as cSearchResult objects. doInBackground gathers operator, language, customer
 * and device values from cCustomer, AppState and the globals, sends them with the criteria, and
 * wraps each response child. onPostExecute reports an error, no results or the list.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cSearchResult;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SearchAssetsOrEpg extends AsyncTask<Object, Void, Void>
{
  /**
   * Created empty just before the reply is read, so it is non-null whenever no exception was
   * stored.
   */
  private ArrayList<cSearchResult> searchResults;
  private ISearchAssetsOrEpg caller;
  private Exception ex;

  public SearchAssetsOrEpg() {}

  @Override
  protected Void doInBackground(Object... params) {
    // Param layout: [0] AppGlobalVariables, [1] ISearchAssetsOrEpg, [2] search criteria String.
    // These casts and the credential reads sit outside the try, so their failures are thrown on
    // the worker thread instead of reaching ex.
    AppGlobalVariables gv = (AppGlobalVariables) params[0];

    caller = (ISearchAssetsOrEpg) params[1];
    String searchCriteria = (String) params[2];

    String operatorReferenceId = cCustomer.getInstance().getOperatorReferenceID();
    String suboperatorReferenceId = AppState.getSuboperatorCode();
    String languageCode = cCustomer.getInstance().getLanguageCode();
    String customerReferenceId = cCustomer.getInstance().getReferenceID();
    String deviceType = gv.getCurrentStreamUrl();
    String deviceSerial = AppState.getDeviceId();
    String username = cCustomer.getInstance().getUsername();
    String password = cCustomer.getInstance().getPassword();

    try
    {
      // The method name carries its own version suffix and is reused for the SOAP action, so both
      // must change together.
      SoapObject request = new SoapObject(gv.namespace, "SearchEPGOrAssetsV430");
      request.addProperty("searchCriteria", searchCriteria);
      request.addProperty("operatorReferenceID", operatorReferenceId);
      request.addProperty("suboperatorReferenceID", suboperatorReferenceId);
      request.addProperty("languageCode", languageCode);
      request.addProperty("customerReferenceID", customerReferenceId);
      request.addProperty("deviceType", deviceType);
      request.addProperty("deviceSerial", deviceSerial);
      request.addProperty("username", username);
      request.addProperty("password", password);

      SoapSerializationEnvelope envelope =
          new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.dotNet = true;
      envelope.setOutputSoapObject(request);

      // transporter
      String SOAP_ACTION = gv.serviceUrl + "SearchEPGOrAssetsV430";
      HttpTransportSE androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
      androidHttpTransport.call(SOAP_ACTION, envelope);

      // A null reply leaves the list empty and gives the no-results callback.
      SoapObject ob = (SoapObject) envelope.getResponse();

      this.searchResults = new ArrayList<cSearchResult>();

      if (ob != null)
      {
        for (int i = 0; i < ob.getPropertyCount(); i++)
        {
          // Every item is added, whether or not its type is set.
          SoapObject thisItem = (SoapObject) ob.getProperty(i);
          cSearchResult result = new cSearchResult(thisItem);
          if (result.getType() != null) {
            String found = "found --> " + result.getType().toString() + " -- " + result.getTitle();
          }
          searchResults.add(result);
        }
      }

    } catch (Exception e)
    {
      e.printStackTrace();
      ex = e;
    }

    return null;
  }

  protected void onPostExecute(Void v)
  {
    if (this.ex != null)
    {
      caller.showGetEpgOrAssetstError();
    }
    else if (searchResults.size() == 0)
    {
      caller.showGetEpgOrAssetsNoResults();
    }
    else
      caller.GetEpgOrAssetsResultOK(this.searchResults);
  }
}
