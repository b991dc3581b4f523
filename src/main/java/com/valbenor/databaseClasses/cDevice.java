/*
 * Holds one device record with a string type code and an int category; setDeviceTypeInt derives
 * the category from the code, so the two agree only if it is called after setDeviceType. setType
 * can also set the category directly, bypassing the mapping.
 */
package com.valbenor.databaseClasses;

import java.io.Serializable;
import java.util.Date;

public class cDevice implements Serializable {

	private static final long serialVersionUID = -1993727826989375308L;

	/**
	 * The categories run 0 to 4, and TYPE_UNKNOWN is -1 so it cannot collide with any of them.
	 */
	public final static int TYPE_SMARTPHONE = 0;
	public final static int TYPE_TABLET = 1;
	public final static int TYPE_COMPUTER = 2;
	public final static int TYPE_STB = 3;
	public final static int TYPE_SMART_TV = 4;
	public final static int TYPE_UNKNOWN = -1;

	private String deviceType;
	private String name;
	private String referenceID;
	private String serial;
	private Date serialChangeDate;
	/**
	 * Holds 0, which equals TYPE_SMARTPHONE, until setDeviceTypeInt or setType assigns it.
	 */
	private int type;

	public cDevice(){
	}

	public String getDeviceType(){
		return this.deviceType;
	}
	
	public String getName() {
		return name;
	}
	public String getReferenceID() {
		return referenceID;
	}
	public String getSerial() {
		return serial;
	}
	public Date getSerialChangeDate() {
		return serialChangeDate;
	}
	
	public int getType() {
		return type;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	/**
	 * Codes are compared as exact strings, so "01" or " 1" fall through to TYPE_UNKNOWN, as does a
	 * null code; for example "12" gives TYPE_TABLET and "hd_stb_art" gives TYPE_STB.
	 */
	public void setDeviceTypeInt() {
		// Maps the device type code to one of the TYPE_ constants
        if (deviceType == null) {
			type = TYPE_UNKNOWN;
		} else if (deviceType.equals("1") || deviceType.equals("2") || deviceType.equals("3") || deviceType.equals("5") || deviceType.equals("11")) {
			type = TYPE_SMARTPHONE;
		} else if (deviceType.equals("10") || deviceType.equals("12")) {
			type = TYPE_TABLET;
		} else if (deviceType.equals("6") || deviceType.equals("7") || deviceType.equals("116")) {
			type = TYPE_COMPUTER;
		} else if (deviceType.equals("hd_stb_art") || deviceType.equals("13") || deviceType.equals("14") || deviceType.equals("15")
                || deviceType.equals("16") || deviceType.equals("17") || deviceType.equals("50") || deviceType.equals("60") || deviceType.equals("19")) {
            type = TYPE_STB;
		} else if (deviceType.equals("8") || deviceType.equals("18")) {
            type = TYPE_SMART_TV;
		} else {
			type = TYPE_UNKNOWN;
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setReferenceID(String referenceID) {
		this.referenceID = referenceID;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public void setSerialChangeDate(Date serialChangeDate) {
		this.serialChangeDate = serialChangeDate;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
