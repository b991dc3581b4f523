/*
 * Sends JSON-oriented HTTP requests, creating a new Apache DefaultHttpClient for each call.
 * openStream goes through execute and returns the response body stream, wrapped in a
 * GZIPInputStream when the server reports gzip encoding. request builds either a POST with a JSON
 * body or a GET with a URL-encoded query, and reads the whole body into a string. On that string
 * path, bodies that are not gzip-encoded are kept in the static lastResponse, which request
 * returns.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// Request methods are passed as ints: 2 = POST, 1 = GET.
public class ApiClient
{
	/**
	 * Holds the body of the non-gzip response read by the current request(); shared by every
	 * instance and cleared at the start of each call.
	 */
	static String lastResponse;
	
	/**
	 * The caller receives the open response stream and is responsible for reading and closing it.
	 */
	private InputStream execute(String url,int method,JSONObject params) throws ClientProtocolException, IOException
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = null;
		if(method==2)
		{
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Accept-Encoding", "gzip");
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json; charset=utf-8");
			if(params != null)
				httppost.setEntity(new StringEntity(params.toString(), "UTF-8"));
			response = httpclient.execute(httppost);
		}
		else if(method==1)
		{
			// Only POST is supported here; 1 and any other value throw before any connection is
			// made.
			throw new UnsupportedOperationException("GET not implemented yet.");
		}
		else
		{
			throw new UnsupportedOperationException();
		}
		InputStream stream = response.getEntity().getContent();
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		// The header match ignores case, so both gzip and GZIP select decompression.
		if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
		{
			GZIPInputStream gs = new GZIPInputStream(stream);
			return gs;
		}
		return stream;
	}
	
	public InputStream openStream(String url,int method,JSONObject params) throws ClientProtocolException, IOException
	{
		return execute(url, method, params);
	}
	
	/**
	 * Returns null on failure, never the body of an earlier request.
	 */
	public String request(String url,int method, JSONObject json,List<NameValuePair> params)
	{
	    	DefaultHttpClient httpclient = new DefaultHttpClient();
	    	HttpResponse response = null;
	    	lastResponse = null;
			try
			{
				DefaultHttpClient httpclient1 = new DefaultHttpClient();
				// POST runs on httpclient and GET on httpclient1. Any other method value leaves
				// response null, and the NullPointerException at getEntity is not one of the
				// caught types, so it reaches the caller.
				if(method==2)
				{
					HttpPost httppost = new HttpPost(url);
					httppost.setHeader("Accept-Encoding", "gzip");
					httppost.setHeader("Accept", "application/json");
					httppost.setHeader("Content-type", "application/json; charset=utf-8");
					// A failure while building the body is only printed, and the POST is still
					// sent without an entity.
					if(json != null)
						try 
						{
							httppost.setEntity(new StringEntity(json.toString(), "UTF-8"));
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					response = httpclient.execute(httppost);
				}
				else if(method==1)
				{
					if(params != null)
						url = url + "?" + URLEncodedUtils.format(params, "utf-8");
					HttpGet httpget = new HttpGet(url);
					httpget.setHeader("Accept", "application/json");
					httpget.setHeader("Content-type", "application/json; charset=utf-8");
					response = httpclient1.execute(httpget);
				}
			
				InputStream stream = response.getEntity().getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
				{
					GZIPInputStream gs = new GZIPInputStream(stream);
					// A gzip body is returned directly, and lastResponse stays null.
					return readStream(gs);
				}
				else
				{
					if(method==2)
						lastResponse = EntityUtils.toString(response.getEntity());
					else
						lastResponse = readStream(stream);
				}
			
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
		return lastResponse;
	}
	
	static String readStream(InputStream is)
	{
		// The \A delimiter matches only the start of input, so next() returns the whole stream as
		// one token, and an empty stream gives an empty string.
		Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
}
