package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stands in for ksoap2-android's org.ksoap2.SoapFault: a SOAP 1.1 Fault element of an answer,
 * thrown by SoapSerializationEnvelope.getResponse().
 */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;

    public SoapFault() {
    }

    /** Reads the Fault element, the parser on its start tag; leaves the parser on its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name)) {
                faultcode = parser.nextText();
            } else if ("faultstring".equals(name)) {
                faultstring = parser.nextText();
            } else if ("faultactor".equals(name)) {
                faultactor = parser.nextText();
            } else {
                // detail is skipped in this stub; ksoap2 keeps it in the fault's detail field.
                SoapEnvelope.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, SoapEnvelope.ENV, "Fault");
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' faultactor: '"
                + faultactor + "'";
    }
}
