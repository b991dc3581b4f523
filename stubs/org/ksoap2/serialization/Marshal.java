package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stands in for ksoap2-android's org.ksoap2.serialization.Marshal: reads and writes the text of
 * an element whose xsi:type the envelope maps to a Java class (see SoapSerializationEnvelope.addMapping).
 */
public interface Marshal {

    /** Called with the parser on the element's start tag; must leave it on the element's end tag. */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Writes the content of the element (its start tag and xsi:type are already written). */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
