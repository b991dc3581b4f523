/*
 * Fetches marketing image URLs for one zone from the SOAP service and downloads each one as a
 * Drawable on the background thread. doInBackground reads the globals, the IMarketingGetForZone
 * callback and the zone id from its params, sends credentials from the cCustomer singleton, and
 * fills two lists. onPostExecute then calls exactly one callback on the UI thread. Any exception
 * in the request is stored in ex rather than thrown, so the error path also runs through
 * onPostExecute.
 */
package com.tv.za.van.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.vip.AppGlobalVariables;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MarketingGetForZone extends AsyncTask<Object, Void, Void> {
  /**
   * Every property string of the response, kept so onPostExecute can tell an empty response from a
   * non-empty one.
   */
  private ArrayList<String> marketingResult;
  /**
   * Decoded images in response order; entries whose download or decode failed are left out, so
   * this can be shorter than marketingResult.
   */
  private ArrayList<Drawable> marketingDrawableResult;
  private IMarketingGetForZone caller;
  /**
   * Set from any exception in doInBackground; when non-null it wins over both other outcomes in
   * onPostExecute.
   */
  private Exception ex = null;
  String marketingZoneReferenceId;
  AppGlobalVariables global = null;

  public MarketingGetForZone() {}

  @Override
  protected Void doInBackground(Object... params) {


    try {
      // Expected params: [0] AppGlobalVariables, [1] IMarketingGetForZone, [2] zone id as any
      // object, whose toString is sent. A wrong type or a short array lands in ex through the
      // catch below.
      global = (AppGlobalVariables) params[0];
      caller = (IMarketingGetForZone) params[1];
      marketingZoneReferenceId = (String) params[2].toString();

      String referenceID = cCustomer.getInstance().getReferenceID();
      String operatorReferenceId = cCustomer.getInstance().getOperatorReferenceID();
      String username = cCustomer.getInstance().getUsername();
      String password = cCustomer.getInstance().getPassword();

      String deviceSerial = AppState.getDeviceId();
      // deviceType is filled from getCurrentStreamUrl, as in the other tasks of this package.
      String deviceType = global.getCurrentStreamUrl();
      

      SoapObject request = new SoapObject(global.namespace, "MarketingGetForZone");
      request.addProperty("zoneReferenceID", marketingZoneReferenceId);
      request.addProperty("deviceSerial", deviceSerial);
      request.addProperty("deviceType", deviceType);
      request.addProperty("customerReferenceID", referenceID);
      request.addProperty("operatorReferenceID", operatorReferenceId);
      request.addProperty("username", username);
      request.addProperty("password", password);

      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.dotNet = true;
      envelope.setOutputSoapObject(request);

      // transporter
      HttpTransportSE androidHttpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
      String SOAP_ACTION = global.serviceUrl + "MarketingGetForZone";
      androidHttpTransport.call(SOAP_ACTION, envelope);

      // The reply is cast to a Vector and flattened by VectorToSoapObject; a null result skips the
      // loop and leaves both lists empty, which leads to the no-results callback.
      Vector<SoapObject> response = (Vector<SoapObject>) envelope.getResponse();
      SoapObject ob = VectorToSoapObject.GetSoapObject(response);

      marketingResult = new ArrayList<String>();
      marketingDrawableResult = new ArrayList<Drawable>();
      if (ob != null) {
        for (int i = 0; i < ob.getPropertyCount(); i++) {
          String current = ob.getProperty(i).toString();
          marketingResult.add(current);
          Drawable drawableForCurrent = null;
          // An OutOfMemoryError while decoding one image drops only that image, and the loop goes
          // on to the next URL.
          try {
            drawableForCurrent = drawableFromUrl(ob.getProperty(i).toString());
          } catch (OutOfMemoryError outOfMemoryError) {
            //ignore the error
          }
          if (drawableForCurrent != null) {
            marketingDrawableResult.add(drawableForCurrent);
          }
        }
      }

    } catch (Exception e) {
      ex = e;
    }

    return null;
  }

  /**
   * Opens the URL, decodes the stream with purgeable, non-dithered options and a 32 KB temp
   * buffer, and returns null instead of throwing when connecting, reading or decoding fails or
   * yields no bitmap.
   */
  private Drawable drawableFromUrl(String url) throws IOException {
    Drawable res = null;
    try {
      HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
      urlConnection.connect();
      InputStream inputStream = urlConnection.getInputStream();
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inDither = false;
      options.inPurgeable = true;
      options.inInputShareable = true;
      options.inTempStorage = new byte[32 * 1024];
      Bitmap x = BitmapFactory.decodeStream(inputStream, null, options);
      if (x != null)
        res = new BitmapDrawable(x);
    } catch (Exception ignored) {
    }
    return res;
  }

  protected void onPostExecute(Void v) {
    if (this.ex != null) {
      caller.showMarketingError();
    } else if (marketingResult != null && marketingResult.size() != 0) {
      caller.GetMarketingOK(marketingDrawableResult);
    } else {
      caller.showMarketingNoResults();
    }
  }
}
