package org.ksoap2.serialization;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stands in for ksoap2-android's org.ksoap2.serialization.MarshalDate: maps java.util.Date to
 * xsd:dateTime, written in UTC as yyyy-MM-ddTHH:mm:ss.SSSZ; reads ISO 8601 date-times (an absent
 * offset is taken as UTC).
 */
public class MarshalDate implements Marshal {

    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        String text = parser.nextText().trim();
        Matcher m = ISO.matcher(text);
        if (!m.matches()) {
            throw new XmlPullParserException("illegal dateTime: " + text, parser, null);
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        if (m.group(7) != null) {
            c.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
        }
        long millis = c.getTimeInMillis();
        String zone = m.group(8);
        if (zone != null && !"Z".equals(zone)) {
            String digits = zone.substring(1).replace(":", "");
            long offset = (Integer.parseInt(digits.substring(0, 2)) * 60L + Integer.parseInt(digits.substring(2))) * 60000L;
            millis -= zone.charAt(0) == '-' ? -offset : offset;
        }
        return new Date(millis);
    }

    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        writer.text(format.format((Date) instance));
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(SoapEnvelope.XSD, "dateTime", Date.class, this);
    }
}
