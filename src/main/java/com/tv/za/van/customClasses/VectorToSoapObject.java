/*
 * Pulls the first element out of a ksoap2 result Vector as a SoapObject or SoapPrimitive,
 * returning null for a null or empty Vector; a lazily created shared instance is also offered.
 */
package com.tv.za.van.customClasses;

import java.util.Iterator;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class VectorToSoapObject {
    private static VectorToSoapObject mIinstance;

    protected VectorToSoapObject() {

    }

    public static SoapObject GetSoapObject(Vector<?> Vectordata) {

        if (Vectordata != null) {

            // Returns on the first pass, so only element 0 is read; a first element that is not a
            // SoapObject throws ClassCastException.
            for (Object result : Vectordata) {
                return (SoapObject) result;
            }
        }

        return null;

    }

    public static SoapPrimitive GetSoapPrimitive(Vector<SoapPrimitive> Vectordata) {

        if (Vectordata != null) {

            for (SoapPrimitive result : Vectordata) {
                return result;
            }
        }

        return null;

    }

    /**
     * Created on the first call, then the same object is returned every time.
     */
    public static VectorToSoapObject getInstance() {
        if (mIinstance == null) {
            mIinstance = new VectorToSoapObject();
            return mIinstance;
        } else {
            return mIinstance;
        }
    }
}
