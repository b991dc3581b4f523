/*
 * Holds one user profile's identity, PIN, content rating and permission flags. A profile is built
 * either empty and filled through setters, or in one pass from a ksoap2 SoapObject. The parsing
 * constructor reads each property by name and turns every flag into a Boolean. It leaves the raw
 * rating object unset, so isAdultContentRating only reports true after setContentRatingRaw has
 * been called.
 */
package com.valbenor.databaseClasses;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class cProfile implements Serializable {
    //GENERAL INFORMATION
    private static final long serialVersionUID = 1L;

    private String ReferenceID;
    /**
     * The Boolean fields stay null after the no-arg constructor until set, so unboxing a getter's
     * result into boolean throws NullPointerException; the parsing constructor always assigns
     * them.
     */
    private Boolean MasterProfile;
    private String Name;
    private String PIN;
    /**
     * ContentRatingReferenceID and ContentRating hold text from the response and are kept apart
     * from mContentRatingRaw; setting one never updates the others.
     */
    private String ContentRatingReferenceID;
    private String ContentRating;
    /**
     * Assigned only by setContentRatingRaw; neither constructor sets it, so it is null on a
     * freshly parsed profile.
     */
    private cContentRating mContentRatingRaw;
    private Boolean ViewPinContent;
    private Boolean ViewAdultContent;
    private Boolean PurchasingAllowed;
    private Boolean BlockedChannelsAllowed;
    private Boolean ChangesAllowed;

    //Setters
    public void setBlockedChannelsAllowed(Boolean blockedChannelsAllowed) {
        BlockedChannelsAllowed = blockedChannelsAllowed;
    }

    public void setChangesAllowed(Boolean changesAllowed) {
        ChangesAllowed = changesAllowed;
    }

    public void setContentRating(String contentRating) {
        ContentRating = contentRating;
    }

    public void setContentRatingRaw(cContentRating contentRatingRaw) {
        mContentRatingRaw = contentRatingRaw;
    }

    public void setContentRatingReferenceID(String contentRatingReferenceID) {
        ContentRatingReferenceID = contentRatingReferenceID;
    }

    public void setMasterProfile(Boolean masterProfile) {
        MasterProfile = masterProfile;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPIN(String PIN) {
        this.PIN = PIN;
    }

    public void setPurchasingAllowed(Boolean purchasingAllowed) {
        PurchasingAllowed = purchasingAllowed;
    }

    public void setReferenceID(String referenceID) {
        ReferenceID = referenceID;
    }

    public void setViewAdultContent(Boolean viewAdultContent) {
        ViewAdultContent = viewAdultContent;
    }

    public void setViewPinContent(Boolean viewPinContent) {
        ViewPinContent = viewPinContent;
    }

    //Getters
    public String getContentRating() {
        return ContentRating;
    }

    public cContentRating getContentRatingRaw() {
        return mContentRatingRaw;
    }

    public String getContentRatingReferenceID() {
        return ContentRatingReferenceID;
    }

    public Boolean getMasterProfile() {
        return MasterProfile;
    }

    public String getName() {
        return Name;
    }

    public String getPIN() {
        return PIN;
    }

    public Boolean getPurchasingAllowed() {
        return PurchasingAllowed;
    }

    public Boolean getBlockedChannelsAllowed() {
        return BlockedChannelsAllowed;
    }

    public Boolean getChangesAllowed() {
        return ChangesAllowed;
    }

    public String getReferenceID() {
        return ReferenceID;
    }

    public Boolean getViewAdultContent() {
        return ViewAdultContent;
    }

    public Boolean getViewPinContent() {
        return ViewPinContent;
    }

    /**
     * method that checks if the profile have restrict to Adult content rate (=19)
     *
     * @return true if profile contentrate is 19 adult
     */
    public boolean isAdultContentRating() {
        // A null raw rating gives false instead of throwing, so a parsed profile reports false
        // here until setContentRatingRaw supplies an object whose getValue returns 19.
        return mContentRatingRaw != null && mContentRatingRaw.getValue() == 19;
    }

    /**
     * Profile empty constructor
     */
    public cProfile() {
    }

    /**
     * Profile parser to parse SOAP object to a local Profile
     */
    public cProfile(SoapObject profile) {
        this.ReferenceID = profile.getPropertySafelyAsString("ReferenceID");
        // The two-argument call falls back to "false" when the property is absent, and
        // Boolean.parseBoolean returns true only for "true" in any letter case, so text such as
        // "1" or "yes" also yields false.
        this.MasterProfile = Boolean.parseBoolean(profile.getPropertySafelyAsString("MasterProfile", "false"));
        this.Name = profile.getPropertySafelyAsString("Name");
        this.PIN = profile.getPropertySafelyAsString("PIN");
        this.ContentRatingReferenceID = profile.getPropertySafelyAsString("ContentRatingReferenceID");
        this.ContentRating = profile.getPropertySafelyAsString("ContentRating");
        // The same fallback and parse rule apply to each permission flag below, so a missing flag
        // denies rather than grants.
        this.ViewPinContent = Boolean.parseBoolean(profile.getPropertySafelyAsString("ViewPinContent", "false"));
        this.ViewAdultContent = Boolean.parseBoolean(profile.getPropertySafelyAsString("ViewAdultContent", "false"));
        this.PurchasingAllowed = Boolean.parseBoolean(profile.getPropertySafelyAsString("PurchasingAllowed", "false"));
        this.BlockedChannelsAllowed = Boolean.parseBoolean(profile.getPropertySafelyAsString("BlockedChannelsAllowed", "false"));
        this.ChangesAllowed = Boolean.parseBoolean(profile.getPropertySafelyAsString("ChangesAllowed", "false"));
    }

    /**
     * Static accessor returning the constant UID, identical for every instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
