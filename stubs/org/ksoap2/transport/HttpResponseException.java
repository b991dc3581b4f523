package org.ksoap2.transport;

import java.io.IOException;

/**
 * Stands in for ksoap2-android's org.ksoap2.transport.HttpResponseException: the server answered a
 * SOAP call with an HTTP status other than 200/202 and no SOAP envelope.
 */
public class HttpResponseException extends IOException {

    private final int statusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
