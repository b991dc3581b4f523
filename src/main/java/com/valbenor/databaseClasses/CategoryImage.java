/*
 * Holds an image path and reference ID, filled from a SOAP object's Path and ReferenceID
 * properties or through plain setters.
 */
package com.valbenor.databaseClasses;

import app.iconify.DisplayHelpers;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class CategoryImage implements Serializable {

    /**
     * Serialized instances stay readable across builds only while this constant stays unchanged.
     */
    private static final long serialVersionUID = 2727414710311699715L;


    /* ******************** PRIVATE VARIABLES ******************** */

    private String Path;
    private String ReferenceID;



    /* ******************** PUBLIC METHODS ******************** */

    public String getPath() {

        return Path;
    }
    public String getReferenceID() {

        return ReferenceID;
    }


    public void setPath(String path) {

        this.Path = path;
    }
    public void setReferenceID(String referenceID) {

        this.ReferenceID = referenceID;
    }


    /* ******************** PUBLIC CONSTRUCTORS ******************** */

    public CategoryImage(SoapObject pObject) {
        super();

        // The empty string is passed to the SOAP helper as each property's fallback value; the two
        // reads write separate fields, so their order has no effect.
        this.ReferenceID = DisplayHelpers.parseStringSoap (pObject, "ReferenceID", "");
        this.Path   	 = DisplayHelpers.parseStringSoap(pObject,"Path","");
    }

}
