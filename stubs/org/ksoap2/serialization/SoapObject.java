package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stands in for ksoap2-android's org.ksoap2.serialization.SoapObject: a named element with ordered,
 * named child values. Requests are built with addProperty; answers are read by index or by the
 * children's local names (the first child of that name; a nil child holds null). An element read
 * from an answer is named "anyType", so an empty one prints as "anyType{}".
 */
public class SoapObject implements KvmSerializable {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * getNamespace and getName are package-private in this stub but public in ksoap2.
     */
    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        // A null value gets a null type here; ksoap2 gives it PropertyInfo.OBJECT_CLASS.
        info.type = value == null ? null : value.getClass();
        properties.add(info);
        return this;
    }

    /** Throws IndexOutOfBoundsException for an index out of range. */
    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** Throws RuntimeException("illegal property: name") when there is no child of that name. */
    public Object getProperty(String name) {
        PropertyInfo info = find(name);
        if (info == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return info.value;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    public String getPropertyAsString(int index) {
        return getProperty(index).toString();
    }

    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    /** "" when absent or nil, else the value's text. */
    public String getPropertySafelyAsString(String name) {
        return getPropertySafelyAsString(name, null);
    }

    /** The default's text when absent ("" for a null default), "" when nil, else the value's text. */
    public String getPropertySafelyAsString(String name, Object defaultThing) {
        PropertyInfo info = find(name);
        if (info == null) {
            return defaultThing == null ? "" : defaultThing.toString();
        }
        return info.value == null ? "" : info.value.toString();
    }

    /** The value when it is not a SoapObject and not null, else "". */
    public Object getPrimitiveProperty(String name) {
        Object value = getProperty(name);
        return value == null || value instanceof SoapObject ? "" : value;
    }

    public void setProperty(int index, Object value) {
        properties.get(index).value = value;
    }

    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        PropertyInfo p = this.properties.get(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.type = p.type;
        info.value = p.value;
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo info : properties) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder().append(name).append('{');
        for (PropertyInfo info : properties) {
            buf.append(info.name).append('=').append(info.value).append("; ");
        }
        return buf.append('}').toString();
    }
}
