/*
 * Holds a named list of channel reference IDs with three flags, written to and read from an
 * Android Parcel. writeToParcel and readFromParcel must keep the same order: name, reference ID,
 * the three flags as bytes, then the ID list. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.valbenor.databaseClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class cChannelFavouriteList implements Parcelable {

	// ***** PRIVATE VARIABLES *****
	private String name;
	private String referenceID;
	/**
	 * Flags start null; writeToParcel unboxes them, so each must be set before writing or a
	 * NullPointerException is thrown.
	 */
	private Boolean visibleOnAllDevices;
	private Boolean deleteEnabledByCustomer;
	private Boolean active;
	
	/**
	 * Created at declaration, so the list already exists when the Parcel constructor reads into
	 * it.
	 */
	private ArrayList<String> channelReferenceIDs = new ArrayList<String>();
	
	// ***** PUBLIC METHODS *****
	
	public cChannelFavouriteList() {
	    super();
	}
		
	public Boolean getActive() {
		return this.active;
	}

	/**
	 * Returns the live list, so a caller's changes alter this object directly.
	 */
	public ArrayList<String> getChannelReferenceID() {

		return this.channelReferenceIDs;
	}

	public Boolean getDeleteEnabledByCustomer() {

		return this.deleteEnabledByCustomer;
	}

	public String getName() {

		return this.name;
	}
	
	public String getReferenceID() {

		return this.referenceID;
	}
	
	public Boolean getVisibleOnAllDevices() {

		return this.visibleOnAllDevices;
	}
	
	public void setActive(Boolean active) {

		this.active = active;
	}
	
	public void setChannelReferenceID(ArrayList<String> channelReferenceIDs) {

		this.channelReferenceIDs = channelReferenceIDs;
	}
	
	public void setDeleteEnabledByCustomer(Boolean deleteEnabledByCustomer) {

		this.deleteEnabledByCustomer = deleteEnabledByCustomer;
	}

	public void setName (String name) {

		this.name = name;
	}

	public void setReferenceID (String referenceID) {

		this.referenceID = referenceID;
	}

	public void setVisibleOnAllDevices (Boolean visibleOnAllDevices) {

		this.visibleOnAllDevices = visibleOnAllDevices;
	}

	/**
	 * Does nothing if the list was set to null; duplicates are kept.
	 */
	public void addChannelReferenceID (String channelReferenceID) {

		if (channelReferenceIDs != null) {
			channelReferenceIDs.add(channelReferenceID);
		}
	}
	
	/**
	 * Removes only the first occurrence: e.g. [a, b, a] minus a gives [b, a].
	 */
	public void removeChannelReferenceID (String channelReferenceID) {

		if (channelReferenceIDs != null && channelReferenceIDs.contains(channelReferenceID)) {
			channelReferenceIDs.remove(channelReferenceID);
		}
	}

	private void readFromParcel(Parcel in) {

		name = in.readString();
		referenceID = in.readString();
		// Any nonzero byte reads as true; writeToParcel writes 1 for true and 0 for false.
		visibleOnAllDevices = in.readByte() != 0;
		deleteEnabledByCustomer = in.readByte() != 0;
		active = in.readByte() != 0;

        // Reads into the list created by the field initializer, which runs before this
        // constructor's body.
        in.readStringList(channelReferenceIDs);
	}

	// ***** PUBLIC CONSTRUCTOR(S) *****
	public cChannelFavouriteList(Parcel in) {
		readFromParcel(in);
	}

	// ***** OVERRIDDEN PUBLIC METHODS FOR PARCEL *****
	@Override
	public int describeContents() {
		// No special contents such as file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(referenceID);
		dest.writeByte((byte) (visibleOnAllDevices ? 1 : 0));
		dest.writeByte((byte) (deleteEnabledByCustomer ? 1 : 0));
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeStringList(channelReferenceIDs);

	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances; newArray returns an array
	 * of nulls.
	 */
	public static final Parcelable.Creator<cChannelFavouriteList> CREATOR = new Parcelable.Creator<cChannelFavouriteList>() {
		@Override
		public cChannelFavouriteList createFromParcel(Parcel in) {
			return new cChannelFavouriteList(in);
		}

		@Override
		public cChannelFavouriteList[] newArray(int size) {
			return new cChannelFavouriteList[size];
		}
	};
}
