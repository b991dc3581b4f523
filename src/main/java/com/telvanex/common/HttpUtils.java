/*
 * Static helpers for HTTP access and byte handling on Android. fetchBitmap and fetchJson open a
 * URL stream, decode it, turn decode or parse failures into null, and close the stream in a
 * finally block; fetchJson reads its text through readText. request drives an HttpURLConnection
 * and fills an HttpResponse2, reading the body with readStream only for 2xx replies. bytesToHex
 * and sha256Digest stand alone, and sdkVersion supplies the platform level that the DRM classes
 * compare against.
 */
package com.telvanex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtils {
  /**
   * Reports 24 when the device reports API 23 but its codename starts with 'N', and the real
   * SDK_INT otherwise. Callers compare against this value instead of SDK_INT.
   */
  public static final int sdkVersion =
      (Build.VERSION.SDK_INT == 23 && Build.VERSION.CODENAME.charAt(0) == 'N')
          ? 24
          : Build.VERSION.SDK_INT;

  /**
   * Upper-case digits, indexed directly by a 4-bit value from 0 to 15.
   */
  protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

  /**
   * Writes two upper-case hex chars per byte, high nibble first. For example, byte -85 masks to
   * 171, giving 'A' (171>>>4 = 10) and then 'B' (171&0xF = 11). Null input gives null, and an
   * empty array gives an empty string.
   */
  public static String bytesToHex(byte[] bytes) {
    if (bytes != null) {
      char[] chars = new char[bytes.length * 2];
      for (int i = 0; i < bytes.length; i++) {
        // The 0xFF mask turns the signed byte into 0..255, so the unsigned shift below can never
        // index past 15.
        int value = bytes[i] & 0xFF;
        chars[(i * 2)] = hexDigits[(value >>> 4)];
        chars[(i * 2 + 1)] = hexDigits[(value & 0xF)];
      }
      return new String(chars);
    }
    return null;
  }

  /**
   * Reads one char at a time until the reader returns -1, so the whole text is held in memory. The
   * reader is not closed here.
   */
  private static String readText(Reader reader) throws IOException {
    StringBuilder builder = new StringBuilder();
    while (true) {
      int read = reader.read();
      if (read == -1) {
        break;
      }
      builder.append((char) read);
    }
    return builder.toString();
  }

  /**
   * Copies the stream to its end in 4096-byte chunks. Only the count returned by each read is
   * written, so a short final read adds no stale bytes. The stream stays open for the caller to
   * close.
   */
  public static byte[] readStream(InputStream inputStream) throws IOException {
    byte[] buffer = new byte[4096];
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    while (true) {
      int read = inputStream.read(buffer);
      if (read == -1) {
        break;
      }
      outputStream.write(buffer, 0, read);
    }
    return outputStream.toByteArray();
  }

  /**
   * Returns the 32-byte SHA-256 hash of the text's UTF-8 bytes, or null if UTF-8 is reported as
   * unsupported.
   */
  public static byte[] sha256Digest(String text) {
    MessageDigest digest = null;
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
    }
    digest.reset();
    try {
      byte[] hash = digest.digest(text.getBytes("UTF-8"));
      return hash;
    } catch (UnsupportedEncodingException e) {
    }
    return null;
  }

  /**
   * Failures from openStream propagate as IOException, but any exception thrown while decoding
   * becomes a null return. The finally block closes the stream on both paths.
   */
  public static Bitmap fetchBitmap(String url) throws IOException {
    InputStream inputStream = new URL(url).openStream();
    try {
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
      return bitmap;
    } catch (Exception e) {
      return null;
    } finally {
      inputStream.close();
    }
  }

  public static JSONObject fetchJson(String url) throws IOException, JSONException {
    InputStream inputStream = new URL(url).openStream();
    try {
      // Decodes the bytes as UTF-8. Any exception from here on, including malformed JSON, yields
      // null instead of being thrown.
      String text =
          readText(
              new BufferedReader(
                  new InputStreamReader(inputStream, Charset.forName("UTF-8"))));

      JSONObject json = new JSONObject(text);
      return json;
    } catch (Exception e) {
      return null;
    } finally {
      inputStream.close();
    }
  }

  /**
   * Result of request. The body is set only for 2xx replies, the headers come from
   * getHeaderFields, and statusCode holds either the HTTP code or 1 when a send-side write error
   * was detected.
   */
  public static final class HttpResponse2 {
    public byte[] body;
    public Map headers;
    public int statusCode;
  }

  /**
   * Performs an HTTP request.
   *
   * @param urlString request URL
   * @param method HTTP method
   * @param body request body, written for POST and PUT
   * @param headers request headers
   * @param closeConnection whether to send "Connection: close"
   * @return the response, or null on failure
   */
  public static HttpUtils.HttpResponse2 request(
      String urlString, String method, byte[] body, Map headers, boolean closeConnection) {
    HttpUtils.HttpResponse2 response = new HttpUtils.HttpResponse2();
    try {
      URL url = new URL(urlString);
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection) url.openConnection();
        // Connect and read waits are each capped at 30 seconds. Hitting either limit throws
        // SocketTimeoutException, which makes request return null.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        if (true == closeConnection) {
          connection.setRequestProperty("Connection", "close");
        }
        if (headers != null) {
          // Keys and values are cast to String. A non-String value raises ClassCastException,
          // which none of the catch blocks handle.
          for (String key : (Set<String>) headers.keySet()) {
            connection.setRequestProperty(key, (String) headers.get(key));
          }
        }
        // Must be set before getOutputStream or getResponseCode, because either call opens the
        // connection.
        connection.setRequestMethod(method);
        // Only POST and PUT send a body; for every other method the body argument is ignored.
        if ("POST".equals(method) || "PUT".equals(method)) {
          connection.setDoOutput(true);
          if (body != null) {
            // Fixed-length mode sends a Content-Length of body.length and streams the bytes
            // without buffering the whole body inside the connection.
            connection.setFixedLengthStreamingMode(body.length);
            BufferedOutputStream outputStream =
                new BufferedOutputStream(connection.getOutputStream());
            outputStream.write(body);
            outputStream.flush();
            outputStream.close();
          }
        } else {
          connection.setDoInput(true);
        }
        // Sends the request if it has not already gone out, then blocks until the status line
        // arrives.
        response.statusCode = connection.getResponseCode();
        response.headers = connection.getHeaderFields();
        // Non-2xx replies leave body null. For example, a 404 returns statusCode 404 with headers
        // but no body, because getInputStream throws for error codes.
        if ((response.statusCode >= 200) && (response.statusCode < 300)) {
          response.body =
              readStream(connection.getInputStream());
        }
      } catch (SocketTimeoutException e) {
        return null;
      } catch (IOException e) {
        // A message containing "Write error:" or "sendto failed" marks a failure while sending,
        // and the method returns the response with statusCode 1 instead of null. Any other
        // IOException returns null.
        if ((e.getMessage() != null)
            && ((e.getMessage().contains("Write error:"))
                || (e.getMessage().contains("sendto failed")))) {
          response.statusCode = 1;
        } else {
          return null;
        }
      } finally {
        // Runs on every path, including the early null returns inside the catch blocks.
        if (connection != null) {
          connection.disconnect();
        }
      }
    } catch (MalformedURLException e) {
      return null;
    }
    return response;
  }
}
