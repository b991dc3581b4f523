package com.valbenor.databaseClasses;

import org.ksoap2.serialization.SoapObject;

/**
 * Video store entry parsed from SOAP. It is not Serializable, unlike the other records in this
 * package.
 */
public class cVideoStoreItem {
    private String name;
    private String externalID;
    private String type;
    private String icon;
    private String parentExternalID;
    private Boolean rented;
    private String contentRating;
    private Boolean scrubbingDisabled;

    /**
     * Empty constructor for VideoStore
     */
    public cVideoStoreItem() {
    }

    /**
     * getter to get rating of item
     *
     * @return contentRating string id
     */
    public String getContentRating() {
        return contentRating;
    }
    /**
     * getter to get ID of item
     *
     * @return externalID string id
     */
    public String getExternalID() {
        return externalID;
    }
    /**
     * getter to get icon of item
     *
     * @return icon id
     */
    public String getIcon() {
        return icon;
    }
    /**
     * getter to get name of item
     *
     * @return name
     */
    public String getName() {
        return name;
    }
    /**
     * getter to get parentExternalId of item
     *
     * @return parentExternalID string id
     */
    public String getParentExternalID() {
        return parentExternalID;
    }

    /**
     * getter to get (if) rented
     * @return rented boolean
     */
    public Boolean getRented() {
        return rented;
    }
    /**
     * getter to get (if) scrubbingdisabled boolean
     *
     */
    public Boolean getScrubbingDisabled() {
        return scrubbingDisabled;
    }
    /**
     * getter to get type of item
     *
     * @return type string id
     */
    public String getType() {
        return type;
    }
    /**
     * setter to set rating
     */
    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }
    /**
     * setter to set ExternalID
     */
    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }
    /**
     * setter to set icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }
    /**
     * setter to set name
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * setter to set parent externalID
     */
    public void setParentExternalID(String parentExternalID) {
        this.parentExternalID = parentExternalID;
    }
    /**
     * setter to set rented
     */
    public void setRented(Boolean rented) {
        this.rented = rented;
    }
    /**
     * setter to set ScrubbingDisabled
     */
    public void setScrubbingDisabled(Boolean scrubbingDisabled) {
        this.scrubbingDisabled = scrubbingDisabled;
    }
    /**
     * setter to set type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Constructor for VideoStoreItem
     * @param videostorIem SoapObject of VideoStore type
     */
    public cVideoStoreItem(SoapObject videostorIem) {
        // Any exception while reading the response is printed and swallowed. The object is still
        // built, keeping every field set before the failure and null for the rest.
        try {
            this.name = videostorIem.getPropertySafelyAsString("Name");
            // externalID is filled from the "ReferenceID" property, and parentExternalID below
            // from "ParentReferenceID".
            this.externalID = videostorIem.getPropertySafelyAsString("ReferenceID");
            this.type = videostorIem.getPropertySafelyAsString("Type");
            this.icon = videostorIem.getPropertySafelyAsString("Icon");
            this.parentExternalID = videostorIem.getPropertySafelyAsString("ParentReferenceID");
            // Becomes true only for the text "true" in any letter case. A missing or other value
            // gives false.
            this.rented = Boolean.parseBoolean(videostorIem.getPropertySafelyAsString("Rented"));

            // A property that arrives as an empty complex element reads as "anyType={}". That text
            // is mapped to "" so it never shows as a rating.
            String mContentRating = videostorIem.getPropertySafelyAsString("ContentRating");
            this.contentRating = mContentRating.equals("anyType={}") ||
                    mContentRating == null ? "" : mContentRating;
            // scrubbingDisabled is assigned only when the property reads non-null. Otherwise it
            // stays null rather than false, so callers must handle null.
            if(videostorIem.getPropertySafelyAsString("ScrubbingDisabled") != null)
                this.scrubbingDisabled = Boolean.parseBoolean(videostorIem.getPropertySafelyAsString("ScrubbingDisabled"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
