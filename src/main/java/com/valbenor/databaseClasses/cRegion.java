/*
 * Plain holder pairing a language name and reference ID with a region name and reference ID.
 */
package com.valbenor.databaseClasses;

/**
 * Unlike the neighbouring holders it is not Serializable and has no SOAP constructor, so all four
 * fields stay null until their setters run.
 */
public class cRegion {
    private String languageName;
    private String languageReferenceId;
    private String regionName;
    private String regionReferenceId;

    public cRegion() {
    }

    //GETTERS
    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageReferenceId() {
        return languageReferenceId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionReferenceId() {
        return regionReferenceId;
    }

    //SETTERS
    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setLanguageReferenceId(String languageReferenceId) {
        this.languageReferenceId = languageReferenceId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionReferenceId(String regionReferenceId) {
        this.regionReferenceId = regionReferenceId;
    }
}
