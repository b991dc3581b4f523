/*
 * Downloads the body at a given URL with an HTTP GET on a background thread and passes it to the
 * caller's OK callback. The body is returned whatever the HTTP status. A failure is only printed,
 * so xml stays null and getGetSkinXmlFromUrlOK receives null. Implementers must handle a null
 * result there.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import com.tv.za.van.vip.AppGlobalVariables;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetSkinXmlFromUrl extends AsyncTask<Object, Void, String> {


    AppGlobalVariables global;
    IGetSkinXmlFromUrl caller;
    String xml;

    @Override
    protected String doInBackground(Object... params) {

        // Param order here is the URL, then AppGlobalVariables, then the caller; it differs from
        // the other tasks, which take the globals first.
        String skinUrl = (String) params[0];
         global = (AppGlobalVariables) params[1];
        caller = (IGetSkinXmlFromUrl) params[2];

        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(skinUrl);
            HttpResponse response = client.execute(get);
            HttpEntity resEntity = response.getEntity();
            xml = EntityUtils.toString(resEntity);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return xml;
    }

    @Override
    protected void onPostExecute(String result) {
        caller.getGetSkinXmlFromUrlOK(result);
    }
}
