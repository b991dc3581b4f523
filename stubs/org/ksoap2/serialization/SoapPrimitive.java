package org.ksoap2.serialization;

/**
 * Stands in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive: an answer element that
 * held only text; toString() gives the text.
 */
public class SoapPrimitive {

    private final String value;

    /**
     * ksoap2's SoapPrimitive also carries a namespace and name.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
