package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

/**
 * Stands in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: posts a SOAP 1.1 envelope
 * (UTF-8, no XML declaration) to the service URL with HttpURLConnection, with the SOAPAction
 * header, and parses the answer envelope into envelope.bodyIn. Blocks: call it off the UI thread.
 */
public class HttpTransportSE {

    private static final int TIMEOUT = 20000;

    protected final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Throws HttpResponseException for a status other than 200/202 whose body is not XML (an XML
     * body, e.g. a fault with status 500, is parsed).
     */
    public void call(String soapAction, SoapEnvelope envelope)
            throws HttpResponseException, IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();
        byte[] body = request.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            addRequestHeaders(connection);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();

            int status = connection.getResponseCode();
            InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String contentType = connection.getContentType();
            boolean xml = contentType != null && contentType.toLowerCase().contains("xml");
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_ACCEPTED && !xml
                    || is == null) {
                if (is != null) {
                    is.close();
                }
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }
            is = responseStream(connection, is);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(is, null);
                envelope.parse(parser);
            } finally {
                is.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Adds the transport's own request headers before the request is sent; none here. */
    protected void addRequestHeaders(HttpURLConnection connection) {
    }

    /** The stream the answer envelope is read from; the body as sent here. */
    protected InputStream responseStream(HttpURLConnection connection, InputStream body) throws IOException {
        return body;
    }
}
