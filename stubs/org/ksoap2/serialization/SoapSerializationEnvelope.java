package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stands in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
 * request SoapObject into the Body (.NET style when dotNet is set: the operation element carries
 * xmlns="namespace" and its children are unprefixed; every value has an xsi:type, a null value is
 * written as i:null="true") and reads the answer's Body child into SoapObject / SoapPrimitive
 * values: text -> SoapPrimitive, child elements or empty -> SoapObject, xsi:nil / xsi:null -> null,
 * an xsi:type mapped to a class -> that class (xsd string/int/long/boolean, and addMapping's).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Reading of the XML Schema 1999 instance namespace's null attribute too. */
    private static final String XSI1999 = "http://www.w3.org/1999/XMLSchema-instance";

    public boolean dotNet;
    private boolean addAdornments = true;

    /** Class <-> (namespace, type name, marshal); later mappings take precedence. */
    private final List<Object[]> mappings = new ArrayList<Object[]>();

    public SoapSerializationEnvelope(int version) {
        super(version);
        addMapping(XSD, "string", String.class, null);
        addMapping(XSD, "int", Integer.class, null);
        addMapping(XSD, "long", Long.class, null);
        addMapping(XSD, "boolean", Boolean.class, null);
    }

    /** false leaves out the id="o0" and c:root="1" attributes of the operation element. */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /**
     * The answer: null for no body or an empty one, the only child's value for one child, else a
     * Vector of all children's values in order. Throws the fault of a fault answer.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null) {
            return null;
        }
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        KvmSerializable ks = (KvmSerializable) bodyIn;
        if (ks.getPropertyCount() == 0) {
            return null;
        }
        if (ks.getPropertyCount() == 1) {
            return ks.getProperty(0);
        }
        Vector<Object> ret = new Vector<Object>();
        for (int i = 0; i < ks.getPropertyCount(); i++) {
            ret.add(ks.getProperty(i));
        }
        return ret;
    }

    /** Maps xsi:type namespace:name to clazz, read and written with marshal (null: the text itself). */
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        mappings.add(0, new Object[] {namespace, name, clazz, marshal});
    }

    private Object[] mappingFor(Class clazz) {
        for (Object[] m : mappings) {
            if (m[2] == clazz) {
                return m;
            }
        }
        return null;
    }

    private Object[] mappingFor(String namespace, String name) {
        for (Object[] m : mappings) {
            if (m[0].equals(namespace) && m[1].equals(name)) {
                return m;
            }
        }
        return null;
    }

    // ----------------------------------------------------------------------------- writing

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject body = (SoapObject) bodyOut;
        String ns = body.getNamespace() == null ? "" : body.getNamespace();
        writer.startTag(dotNet ? "" : ns, body.getName());
        if (dotNet) {
            writer.attribute(null, "xmlns", ns);
        }
        if (addAdornments) {
            writer.attribute(null, "id", "o0");
            writer.attribute(ENC, "root", "1");
        }
        writeFields(writer, body);
        writer.endTag(dotNet ? "" : ns, body.getName());
    }

    private void writeFields(XmlSerializer writer, KvmSerializable obj) throws IOException {
        Hashtable<Object, Object> table = new Hashtable<Object, Object>();
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            obj.getPropertyInfo(i, table, info);
            String ns = dotNet && obj instanceof SoapObject || info.namespace == null ? "" : info.namespace;
            writer.startTag(ns, info.name);
            writeValue(writer, obj.getProperty(i));
            writer.endTag(ns, info.name);
        }
    }

    /** Writes the xsi:type (or the null attribute) and the content of one field. */
    private void writeValue(XmlSerializer writer, Object value) throws IOException {
        if (value == null) {
            writer.attribute(XSI, "null", "true");
            return;
        }
        if (value instanceof SoapObject) {
            SoapObject so = (SoapObject) value;
            if (so.getNamespace() != null && so.getName() != null) {
                writer.attribute(XSI, "type", writer.getPrefix(so.getNamespace(), true) + ":" + so.getName());
            }
            writeFields(writer, so);
            return;
        }
        Object[] m = mappingFor(value.getClass());
        if (m == null) {
            // A Vector has no mapping in this stub and lands here; ksoap2 writes it as a
            // SOAP-encoded array.
            throw new RuntimeException("Cannot serialize: " + value);
        }
        writer.attribute(XSI, "type", writer.getPrefix((String) m[0], true) + ":" + m[1]);
        if (m[3] != null) {
            ((Marshal) m[3]).writeInstance(writer, value);
        } else if (value instanceof KvmSerializable) {
            writeFields(writer, (KvmSerializable) value);
        } else {
            writer.text(value.toString());
        }
    }

    // ----------------------------------------------------------------------------- reading

    @Override
    protected Object parseBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        return read(parser);
    }

    /** Reads one element's value, the parser on its start tag; leaves the parser on its end tag. */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();
        if ("true".equals(parser.getAttributeValue(XSI, "nil")) || "true".equals(parser.getAttributeValue(XSI, "null"))
                || "true".equals(parser.getAttributeValue(XSI1999, "null"))) {
            skipElement(parser);
            return null;
        }
        String type = parser.getAttributeValue(XSI, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            String typeNs = parser.getNamespace(colon < 0 ? "" : type.substring(0, colon));
            Object[] m = typeNs == null ? null : mappingFor(typeNs, type.substring(colon + 1));
            // Without a marshal, a mapping to a KvmSerializable class is read as a plain
            // SoapObject here; ksoap2 creates that class and fills its fields.
            if (m != null && (m[3] != null || !KvmSerializable.class.isAssignableFrom((Class) m[2]))) {
                Object value = m[3] != null ? ((Marshal) m[3]).readInstance(parser, typeNs, name, null)
                        : readText((Class) m[2], parser.nextText());
                parser.require(XmlPullParser.END_TAG, null, name);
                return value;
            }
        }
        // href and id are not followed in this stub: a referring element reads as an empty
        // SoapObject, while ksoap2 resolves it from the multiRef elements.
        String text = null;
        int event = parser.next();
        if (event == XmlPullParser.TEXT) {
            text = parser.getText();
            event = parser.next();
        }
        if (event == XmlPullParser.END_TAG) {
            return text != null ? new SoapPrimitive(text) : new SoapObject(XSD, "anyType");
        }
        if (text != null && text.trim().length() != 0) {
            throw new RuntimeException("Malformed input: Mixed content");
        }
        SoapObject so = new SoapObject(XSD, "anyType");
        while (event == XmlPullParser.START_TAG) {
            String child = parser.getName();
            so.addProperty(child, read(parser));
            event = parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, name);
        return so;
    }

    private static Object readText(Class clazz, String text) {
        if (clazz == Integer.class) {
            return Integer.valueOf(text.trim());
        }
        if (clazz == Long.class) {
            return Long.valueOf(text.trim());
        }
        if (clazz == Boolean.class) {
            String t = text.trim();
            return Boolean.valueOf("true".equalsIgnoreCase(t) || "1".equals(t));
        }
        return text;
    }
}
