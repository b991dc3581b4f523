package com.tv.za.van.customClasses;

import app.ui.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON document over HTTP GET and parses it.
 */
public class JSONParser {

    /**
     * Throws when the request fails (no body) or the body is not a JSON object.
     */
    public JSONObject getJSONFromUrl(String url) throws JSONException {
        String body = new ApiClient().request(url, 1, null, null);
        if (body == null) {
            throw new JSONException("No response from " + url);
        }
        // A body that is a top-level JSON array also throws, because only an object is accepted.
        return new JSONObject(body);
    }
}
