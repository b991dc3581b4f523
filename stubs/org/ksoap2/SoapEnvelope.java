package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stands in for ksoap2-android's org.ksoap2.SoapEnvelope: the SOAP 1.1 envelope frame
 * (Envelope, Header, Body) around the request written by {@link #write} and the answer read by
 * {@link #parse}; the body itself is written and read by the serialization subclass.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    /** SOAP 1.1 envelope namespace. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** SOAP 1.1 encoding namespace. */
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    /** XML Schema instance namespace. */
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** XML Schema namespace. */
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The first element of the answer's Body (the ...Response element), or a SoapFault. */
    public Object bodyIn;
    /** The request's body object. */
    public Object bodyOut;
    public int version;

    /**
     * version is only stored here: the namespaces stay SOAP 1.1 for any version, while ksoap2
     * switches to SOAP 1.2 ones for VER12.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Writes the whole request envelope. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    protected void writeBody(XmlSerializer writer) throws IOException {
    }

    /** Reads a whole answer envelope; the first Body child goes to bodyIn (a SoapFault for a fault). */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName())
                && ENV.equals(parser.getNamespace())) {
            // The Header is dropped in this stub; ksoap2 keeps its elements in headerIn.
            skipElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            Object element;
            if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
                SoapFault fault = new SoapFault();
                fault.parse(parser);
                element = fault;
            } else {
                element = parseBodyElement(parser);
            }
            if (bodyIn == null) {
                bodyIn = element;
            }
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ENV, "Body");
    }

    /** Reads one Body child, the parser on its start tag; leaves the parser on its end tag. */
    protected Object parseBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        skipElement(parser);
        return null;
    }

    /** Moves the parser from a start tag to its matching end tag. */
    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
