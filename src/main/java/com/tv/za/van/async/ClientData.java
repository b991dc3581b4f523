/*
 * A snapshot of the current customer's and device's identifiers that ksoap2 can serialize as a
 * complex SOAP parameter. The constructor copies the values from cCustomer and AppState once, so
 * later changes there are not seen. getProperty, getPropertyInfo and setProperty share one index
 * order, 0 to 7, which must stay aligned across all three and with getPropertyCount. Every
 * property is sent as a string in the same data-contract namespace.
 */
package com.tv.za.van.async;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ClientData implements KvmSerializable {

	private String customerReferenceID;
	private String username;
	private String password;
	private String languageReferenceID;
	private String operatorReferenceID;
	private String suboperatorReferenceID;
	private String deviceReferenceID;
	private String deviceSerial;

	/**
	 * Package-private, so instances are created only from this package; the singletons are read at
	 * the moment of construction.
	 */
	ClientData() {

		customerReferenceID = cCustomer.getInstance().getReferenceID();
		username = cCustomer.getInstance().getUsername();
		password = cCustomer.getInstance().getPassword();
		languageReferenceID = cCustomer.getInstance().getLanguageExternalId();
		operatorReferenceID = AppState.getOperatorCode();
		suboperatorReferenceID = AppState.getSuboperatorCode();
		// The content flag from AppState is turned into text with String.valueOf.
		deviceReferenceID = String.valueOf(AppState.getInstance().getContentFlag());
		deviceSerial = AppState.getDeviceId();
	}

	@Override
	public Object getProperty(int index) {
		// Indices follow the alphabetical order of the property names, the same order
		// getPropertyInfo uses; any index outside 0 to 7 returns null.
		switch (index) {
		case 0:
			return customerReferenceID;
		case 1:
			return deviceReferenceID;
		case 2:
			return deviceSerial;
		case 3:
			return languageReferenceID;
		case 4:
			return operatorReferenceID;
		case 5:
			return password;
		case 6:
			return suboperatorReferenceID;
		case 7:
			return username;
		default:
			return null;
		}
	}

	@Override
	public int getPropertyCount() {
		// ksoap2 asks for indices 0 up to this count minus one, so adding a property needs a new
		// case in all three switch statements.
		return 8;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Type and namespace are set before the switch, so an unknown index still gets them but
		// keeps whatever name info already held.
		info.type = PropertyInfo.STRING_CLASS;
		info.namespace = "http://schemas.datacontract.org/2004/07/OTT.Types.Common";
		switch (index) {
		case 0:
			info.name = "customerReferenceID";
			break;
		case 1:
			info.name = "deviceReferenceID";
			break;
		case 2:
			info.name = "deviceSerial";
			break;
		case 3:
			info.name = "languageReferenceID";
			break;
		case 4:
			info.name = "operatorReferenceID";
			break;
		case 5:
			info.name = "password";
			break;
		case 6:
			info.name = "suboperatorReferenceID";
			break;
		case 7:
			info.name = "username";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// value.toString() throws on a null value; unknown indices are ignored.
		switch (index) {
		case 0:
			customerReferenceID = value.toString();
			break;
		case 1:
			deviceReferenceID = value.toString();
			break;
		case 2:
			deviceSerial = value.toString();
			break;
		case 3:
			languageReferenceID = value.toString();
			break;
		case 4:
			operatorReferenceID = value.toString();
			break;
		case 5:
			password = value.toString();
			break;
		case 6:
			suboperatorReferenceID = value.toString();
			break;
		case 7:
			username = value.toString();
			break;
		default:
			break;
		}
	}

}
