/*
 * Fetches autocomplete suggestions for a partial query from a JSON HTTP endpoint and returns them
 * as strings. doInBackground appends "/autocomplete" to the given base URL, sends the query,
 * operator and optional language through ApiClient, and reads the "autocomplete" array of the
 * reply. onPostExecute reports an error, the suggestions or no results.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByQueryAutoComplete extends AsyncTask<Object, Void, Void>
{
  private ArrayList<String> searchResults;
  private ISearchByQueryAutoComplete caller;
  /**
   * JSON parse failures and runtime failures are kept apart, but onPostExecute treats either one
   * as an error.
   */
  private JSONException ex;
  private Exception runtime_ex;

  public SearchByQueryAutoComplete() {}

  @Override
  protected Void doInBackground(Object... params) {
    // Param layout: [0] ISearchByQueryAutoComplete, [1] base URL, [2] query text, [3] operator
    // reference id, [4] language code, all Strings; lang must not be null, since isEmpty is called
    // on it outside the try.
    caller = (ISearchByQueryAutoComplete) params[0];
    String baseURl = (String) params[1];
    String searchCriterion = (String) params[2];
    String operatorReferenceId = (String) params[3];
    String lang = (String) params[4];


    baseURl += "/autocomplete";
    ApiClient client = new ApiClient();
    JSONObject json = new JSONObject();
    List<NameValuePair> params_list = new ArrayList<NameValuePair>();
    params_list.add(new BasicNameValuePair("q", searchCriterion));
    params_list.add(new BasicNameValuePair("operator", operatorReferenceId));
    // An empty language code leaves out the lang parameter altogether instead of sending it blank.
    if (!lang.isEmpty()) {
      params_list.add(new BasicNameValuePair("lang", lang));
    }

    try
    {
      String res = client.request(baseURl, 1, json, params_list);

      this.searchResults = new ArrayList<String>();
      // A null or empty reply leaves an empty list, which ends in the no-results callback.
      // Example: {"autocomplete":["cat","car"]} yields two suggestions in that order.
      if (res != null && !res.isEmpty())
      {
        JSONObject obj = new JSONObject(res);
        // getJSONArray throws JSONException when the key is missing or is not an array, which
        // gives the error callback rather than no results.
        JSONArray data = obj.getJSONArray("autocomplete");

        if (data != null) {
          for (int i = 0; i < data.length(); i++) {
            String suggestion = data.getString(i);
            this.searchResults.add(suggestion);
          }
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      ex = e;
    }
    catch (RuntimeException rtexc)
    {
      rtexc.printStackTrace();
      runtime_ex = rtexc;
    }

    return null;
  }

  protected void onPostExecute(Void v)
  {
    if (this.ex != null || this.runtime_ex != null)
    {
      caller.searchByQueryAutoCompleteError();
    }
    else if (searchResults != null && searchResults.size() != 0)
    {
      caller.searchByQueryAutoCompleteOK(this.searchResults);
    }
    else
      caller.searchByQueryAutoCompleteNoResults();
  }
}
