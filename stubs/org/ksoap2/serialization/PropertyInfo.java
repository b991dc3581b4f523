package org.ksoap2.serialization;

/**
 * Stands in for ksoap2-android's org.ksoap2.serialization.PropertyInfo: name, namespace, type and
 * value of one field of a KvmSerializable or SoapObject.
 */
public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;

    public String name;
    public String namespace;
    public Object type;
    public Object value;
}
