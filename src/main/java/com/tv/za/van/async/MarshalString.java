/*
 * ksoap2 marshaller that reads and writes the data-contract "string" type as a plain Java String.
 */
package com.tv.za.van.async;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalString implements Marshal {
  public Object readInstance(XmlPullParser parser, String namespace, String name,
      PropertyInfo expected) throws IOException, XmlPullParserException {
    // nextText reads the element's text content, so the value is the raw text with no further
    // parsing.
    return String.valueOf(parser.nextText());
  }

  /**
   * Ties this marshaller to the "string" name in that one namespace only; it must be registered on
   * an envelope before parsing for the mapping to apply.
   */
  public void register(SoapSerializationEnvelope cm) {
    cm.addMapping("http://schemas.datacontract.org/2004/07/OTT.Types.Common", "string", String.class, this);
  }

  public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
    writer.text(obj.toString());
  }
}
