/*
 * Holds the data for one content item: contentType picks one of five kinds, NEXT_EPG through
 * MY_CONTENT, and fields grouped per kind hold strings, EPG emissions, an asset and lists. Each
 * setter stores the given reference as is and each getter returns it, so lists are shared with the
 * caller rather than copied. Fields that are never set stay null, and nothing here checks that the
 * fields filled match the chosen kind.
 */
package com.tv.za.van.customClasses;

import app.ui.EpgEntry;

import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.vip.Home;

import java.util.ArrayList;

public class cMainContent {

    /**
     * Starts at 0, which equals NEXT_EPG, so an item whose type is never set reads as that kind.
     */
    private int contentType = 0;
    /**
     * Values 0 to 4 for contentType; e.g. an item built for recordings should carry 2.
     */
    public static final int NEXT_EPG = 0,
            VIDEOSTORE = 1,
            RECORDINGS = 2,
            RECOMENDATIONS = 3,
            MY_CONTENT = 4;
    /// Media Properties
    //My Content Data
    private ArrayList<Home.MyContentItem> mMyContentItems;
    /**
     * Plain strings; this class enforces no format on date, title or icon.
     */
    private String date;
    private String title;
    private String icon;
///NEXT EPG/////////////////////////////////////////////////////////
    private cEmission nextEpg;
    /**
     * Kept apart from durationValue; nothing here derives one from the other, so both must be set.
     */
    private String duration;
    private String epgIcon;
    private String assetIcon;
///Video Store///////////////////////////////////////////////////////
    private String assetOriginalTitle;
    private String assetTitle;

    private String typeOfContent;

    /**
     * yearOfProduction, actors, director and genre are each paired with a ...Value field; the two
     * are independent and neither fills the other.
     */
    private String yearOfProduction;
    private String yearOfProductionValue;

    private String actors;
    private String actorsValue;

    private String director;
    private String directorValue;

    private String durationValue;

    private String genre;
    private String genreValue;

    /**
     * A single asset reference, not tied in this class to the recommendation list.
     */
    private cAsset currentAssetRecommendedSvod;
 //My recordings items//////////////////////////////////////////////////
    private ArrayList<cEmission> myRecordingsItems = null;
///Recordings //////////////////////////////////////////////////////
    private String iconRecording;
    /**
     * Set separately from iconRecording through setIconRecorded; neither defaults to the other.
     */
    private String iconRecorded;
///Recomendations ////////////////////////////////////////////////////
    private String toBeRecorded;
    private String toBeRecordedTitle;
    private String recordingTitle;
    private String recordedTitle;
    /**
     * Filled through setMyRecommendationsData, whose name differs from getMyRecommendations.
     */
    private ArrayList<EpgEntry> myRecommendations;
    /**
     * One EpgEntry kept independently of myRecommendations; it need not be an element of that
     * list.
     */
    private EpgEntry currentNeuroEngineRecommendationsItemData;


    /**
     * Leaves every field at its default: contentType 0 and all references null.
     */
    public cMainContent() {

    }

    public String getActors() {
        return actors;
    }

    public String getActorsValue() {
        return actorsValue;
    }

    public String getAssetIcon() {
        return assetIcon;
    }

    public String getAssetOriginalTitle() {
        return assetOriginalTitle;
    }

    public String getAssetTitle() {
        return assetTitle;
    }

    /**
     * Returns the raw int; compare it with the constants, e.g. 4 means MY_CONTENT.
     */
    public int getContentType() {
        return contentType;
    }

    public cAsset getCurrentAssetRecommendedSvod() {
        return currentAssetRecommendedSvod;
    }

    public EpgEntry getCurrentNeuroEngineRecommendationsItemData() {
        return currentNeuroEngineRecommendationsItemData;
    }

    public String getDate() {
        return date;
    }

    public String getDirector() {
        return director;
    }

    public String getDirectorValue() {
        return directorValue;
    }

    public String getDuration() {
        return duration;
    }

    public String getDurationValue() {
        return durationValue;
    }

    public String getEpgIcon() {
        return epgIcon;
    }

    public String getGenre() {
        return genre;
    }

    public String getGenreValue() {
        return genreValue;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconRecorded() {
        return iconRecorded;
    }

    public String getIconRecording() {
        return iconRecording;
    }

    /**
     * Returns the very list given to setMyContentData, or null if none was set.
     */
    public ArrayList<Home.MyContentItem> getMyContentData() {
        return mMyContentItems;
    }

    public ArrayList<EpgEntry> getMyRecommendations() {
        return myRecommendations;
    }

    /**
     * Null until setMyRecordingsItems is called with a list.
     */
    public ArrayList<cEmission> getMyRecordingsItems() {
        return myRecordingsItems;
    }

    public cEmission getNextEpg() {
        return nextEpg;
    }

    public String getRecordedTitle() {
        return recordedTitle;
    }

    public String getRecordingTitle() {
        return recordingTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getToBeRecorded() {
        return toBeRecorded;
    }

    public String getToBeRecordedTitle() {
        return toBeRecordedTitle;
    }

    public String getTypeOfContent() {
        return typeOfContent;
    }

    public String getYearOfProduction() {
        return yearOfProduction;
    }

    public String getYearOfProductionValue() {
        return yearOfProductionValue;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public void setActorsValue(String actorsValue) {
        this.actorsValue = actorsValue;
    }

    public void setAssetIcon(String assetIcon) {
        this.assetIcon = assetIcon;
    }

    public void setAssetOriginalTitle(String assetOriginalTitle) {
        this.assetOriginalTitle = assetOriginalTitle;
    }

    public void setAssetTitle(String assetTitle) {
        this.assetTitle = assetTitle;
    }

    /**
     * Stores any int; there is no check against the range 0 to 4.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCurrentAssetRecommendedSvod(cAsset currentAssetRecommendedSvod) {
        this.currentAssetRecommendedSvod = currentAssetRecommendedSvod;
    }

    public void setCurrentNeuroEngineRecommendationsItemData(EpgEntry currentNeuroEngineRecommendationsItemData) {
        this.currentNeuroEngineRecommendationsItemData = currentNeuroEngineRecommendationsItemData;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setDirectorValue(String directorValue) {
        this.directorValue = directorValue;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationValue(String durationValue) {
        this.durationValue = durationValue;
    }

    public void setEpgIcon(String epgIcon) {
        this.epgIcon = epgIcon;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setGenreValue(String genreValue) {
        this.genreValue = genreValue;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconRecorded(String iconRecorded) {
        this.iconRecorded = iconRecorded;
    }

    public void setIconRecording(String iconRecording) {
        this.iconRecording = iconRecording;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getMyContentData.
     */
    public void setMyContentData(ArrayList<Home.MyContentItem> mMyContentItems) {
        this.mMyContentItems = mMyContentItems;
    }

    /**
     * Pairs with getMyRecommendations despite the different name.
     */
    public void setMyRecommendationsData(ArrayList<EpgEntry> myRecommendations) {
        this.myRecommendations = myRecommendations;
    }

    /**
     * Passing null returns the field to its initial state.
     */
    public void setMyRecordingsItems(ArrayList<cEmission> myRecordingsItems) {
        this.myRecordingsItems = myRecordingsItems;
    }

    public void setNextEpg(cEmission nextEpg) {
        this.nextEpg = nextEpg;
    }

    public void setRecordedTitle(String recordedTitle) {
        this.recordedTitle = recordedTitle;
    }

    public void setRecordingTitle(String recordingTitle) {
        this.recordingTitle = recordingTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToBeRecorded(String toBeRecorded) {
        this.toBeRecorded = toBeRecorded;
    }

    public void setToBeRecordedTitle(String toBeRecordedTitle) {
        this.toBeRecordedTitle = toBeRecordedTitle;
    }

    public void setTypeOfContent(String typeOfContent) {
        this.typeOfContent = typeOfContent;
    }

    public void setYearOfProduction(String yearOfProduction) {
        this.yearOfProduction = yearOfProduction;
    }

    public void setYearOfProductionValue(String yearOfProductionValue) {
        this.yearOfProductionValue = yearOfProductionValue;
    }
}
