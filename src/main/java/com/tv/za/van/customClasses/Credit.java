package com.tv.za.van.customClasses;

import app.iconify.DisplayHelpers;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Class to hold one Credit object
 *
 *  - Role
 *  - Value
 */
public class Credit implements Serializable {

    private static final long serialVersionUID = -7968871119826786449L;

    //class variables
    private String Role = "";
    private String Value = "";

    /**
     *	Constructor
     */
    public Credit(SoapObject soCredit){
        // Both fields get "" as the default when the SOAP field is absent.
        this.setRole(DisplayHelpers.parseStringSoap(soCredit, "Role", ""));
        this.setValue(prepareValue(DisplayHelpers.parseStringSoap(soCredit, "Value", "")));
    }

    /**
     * Helper to prepare the Value string
     * drop a trailing , and replace , with ", "
     * @param Value
     * @return new value with right layout
     */
    private String prepareValue(String Value) {
        // Only one trailing comma is dropped: "A,B," becomes "A, B" and "A,," becomes "A, ".
        // Existing spaces are kept, so "A, B" becomes "A,  B".
        if(Value.endsWith(","))
            Value = Value.substring(0, Value.length()-1);

        Value = Value.replace(",", ", ");

        return Value;
    }

    public String getRole() {
        return Role;
    }
    public String getValue() {
        return Value;
    }

    public void setRole(String Role) {
        this.Role = Role;
    }
    public void setValue(String Value) {
        this.Value = Value;
    }
}
