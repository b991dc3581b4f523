package org.ksoap2.custom.gzip;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.ksoap2.transport.HttpTransportSE;

/**
 * The app's SOAP transport: HttpTransportSE that asks the service for gzip-compressed answers and
 * unpacks them when the answer says Content-Encoding: gzip.
 */
public class HTTPTCustomHeader extends HttpTransportSE {

    public HTTPTCustomHeader(String url) {
        super(url);
    }

    @Override
    protected void addRequestHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("Accept-Encoding", "gzip");
    }

    @Override
    protected InputStream responseStream(HttpURLConnection connection, InputStream body) throws IOException {
        // The encoding is compared ignoring case. A missing Content-Encoding header leaves the
        // body as it came.
        return "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(body) : body;
    }
}
