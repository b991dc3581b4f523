/*
 * Holds one content rating: a reference ID, a name and an integer value, filled either through
 * setters or from a ksoap2 SoapObject by the second constructor. It is Serializable so a rating
 * can be passed around as a whole object.
 */
package com.valbenor.databaseClasses;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class cContentRating implements Serializable{
	public static final int ADULT_CONTENT_RATING_VALUE = 19;
	private static final long serialVersionUID = -1204592204632700151L;
	private String ReferenceID;
	private String Name;
	private int Value;
	
	public cContentRating(){
		
	}
		
	public String getName() {
		return Name;
	}

	public String getReferenceID() {
		return ReferenceID;
	}
	
	public int getValue(){
		return Value;
	}
	
	public void setName(String name) {
		Name = name;
	}

	public void setReferenceID(String referenceID) {
		ReferenceID = referenceID;
	}
	
	public void setValue(int value) {
		Value = value;
	}
	
	public cContentRating(SoapObject in)
	{
		if (in.getProperty("ReferenceID")!= null)
		{
			ReferenceID = in.getPropertyAsString("ReferenceID");
		}
		if (in.getProperty("Name")!= null)
		{
			Name = in.getPropertyAsString("Name");
		}
		if (in.getProperty("Value")!= null)
		{
			// A missing Value leaves the int at 0, while a present but non-numeric one makes
			// Integer.parseInt throw NumberFormatException and the constructor fails.
			Value = Integer.parseInt(in.getPropertyAsString("Value"));
		}
			
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}	
}
