package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * Stands in for ksoap2-android's org.ksoap2.serialization.KvmSerializable: an object whose fields
 * the envelope reads and writes by index (name and namespace given through a PropertyInfo).
 */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
