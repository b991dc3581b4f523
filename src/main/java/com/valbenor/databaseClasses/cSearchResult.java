/*
 * Holds one search result with its text, channel, category, playback, purchase and timing data.
 * The parsing constructor reads every field from a ksoap2 SoapObject through DisplayHelpers, one
 * property per field. Alternatively, the no-arg constructor plus setters build a result by hand.
 * Both paths start from the field initializers: empty strings for text, false for flags, -1 for
 * the int fields and Price, null for the two dates and empty lists for the categories. Getters and
 * setters pass references straight through, so the lists and Date objects are shared with callers.
 */
package com.valbenor.databaseClasses;

import app.iconify.DisplayHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class cSearchResult implements Serializable {
    /**
     * An explicit UID keeps serialized results readable across compatible changes; it does not
     * change by itself when fields are added or removed, so incompatible changes need a new value.
     */
    private static final long serialVersionUID = -7549675621065526036L;

    //GENERAL INFORMATION
    private ArrayList<String> AdditionalCategories = new ArrayList<>();
    /**
     * This list and the one above start empty, but the parsing constructor and the setters replace
     * them with whatever list they receive, so callers cannot rely on the initial empty list
     * afterwards.
     */
    private ArrayList<String> AdditionalCategoriesReferenceID = new ArrayList<>();

    /**
     * Flags are Boolean wrappers initialised to false; a setter can still store null, after which
     * unboxing the getter's result throws NullPointerException.
     */
    private Boolean AdultContent = false;
    /**
     * The int fields use -1 to mean not given, so a Bookmark of -1 must be tested for before it is
     * used in any calculation.
     */
    private int Bookmark = -1;
    private String Category = "";
    private String CategoryReferenceID = "";
    private String ChannelAspectRatio = "";
    /**
     * Filled from the ContentIcon property, not from a property named ChannelIcon.
     */
    private String ChannelIcon = "";
    private String ChannelName = "";
    private String ChannelReferenceID = "";
    private String ContentRating = "";
    private String DescriptionLong = "";
    private String DescriptionShort = "";
    private int Duration = -1;
    private Boolean EnabledStreaming = false;
    private int EpisodeNr = -1;
    private String FileName = "";
    private String FileNameStartOver = "";
    private Boolean HistoricEPG = false;
    private int HistoricEPGHours = -1;
    private String ImagePath = "";
    private Boolean IsBought = false;
    private Boolean IsPPVEvent = false;
    private Boolean IsRecommended = false;
    private int LikeCounter = -1;
    private Boolean Liked = false;
    private Boolean LocalPauseLiveTV = false;
    private Boolean Lpvr = false;
    private int NPVRIndicator = -1;
    private Boolean Npvr = false;
    private Boolean PauseLiveTV = false;
    /**
     * Price shares the -1 marker; a real price of zero stays distinguishable from an absent one.
     */
    private double Price = -1;
    private String ProductionYear = "";
    private String ReferenceID = "";
    private Boolean Rented = false;
    private int SeasonNr = -1;
    private Boolean StartOver = false;
    /**
     * Both times default to null here and in the parsing constructor, so any interval computed
     * from them needs null checks first; Duration is parsed on its own and is not derived from
     * these.
     */
    private Date TimeEnd = null;
    private Date TimeStart = null;
    private String Title = "";
    private Boolean ScrubbingDisabled = false;
    private String Type = "";
    private Boolean Watched = false;

    //Constructor
    public cSearchResult() {
    }

    //Setters
    public void setAdditionalCategories(ArrayList<String> additionalCategories) {
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // through getAdditionalCategories.
        AdditionalCategories = additionalCategories;
    }

    public void setAdditionalCategoriesReferenceID(ArrayList<String> additionalCategoriesReferenceID) {
        AdditionalCategoriesReferenceID = additionalCategoriesReferenceID;
    }

    public void setAdultContent(Boolean adultContent) {
        AdultContent = adultContent;
    }

    public void setBookmark(int bookmark) {
        Bookmark = bookmark;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public void setCategoryReferenceID(String categoryReferenceID) {
        CategoryReferenceID = categoryReferenceID;
    }

    public void setChannelAspectRatio(String channelAspectRatio) {
        ChannelAspectRatio = channelAspectRatio;
    }

    public void setChannelIcon(String channelIcon) {
        ChannelIcon = channelIcon;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public void setChannelReferenceID(String channelReferenceID) {
        ChannelReferenceID = channelReferenceID;
    }

    public void setContentRating(String contentRating) {
        ContentRating = contentRating;
    }

    public void setDescriptionLong(String descriptionLong) {
        DescriptionLong = descriptionLong;
    }

    public void setDescriptionShort(String descriptionShort) {
        DescriptionShort = descriptionShort;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public void setEnabledStreaming(Boolean enabledStreaming) {
        EnabledStreaming = enabledStreaming;
    }

    public void setEpisodeNr(int episodeNr) {
        EpisodeNr = episodeNr;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setFileNameStartOver(String fileNameStartOver) {
        FileNameStartOver = fileNameStartOver;
    }

    public void setHistoricEPG(Boolean historicEPG) {
        HistoricEPG = historicEPG;
    }

    public void setHistoricEPGHours(int historicEPGHours) {
        HistoricEPGHours = historicEPGHours;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public void setIsBought(Boolean isBought) {
        IsBought = isBought;
    }

    public void setIsPPVEvent(Boolean isPPVEvent) {
        IsPPVEvent = isPPVEvent;
    }

    public void setIsRecommended(Boolean isRecommended) {
        IsRecommended = isRecommended;
    }

    public void setLikeCounter(int likeCounter) {
        LikeCounter = likeCounter;
    }

    public void setLiked(Boolean liked) {
        Liked = liked;
    }

    public void setLocalPauseLiveTV(Boolean localPauseLiveTV) {
        LocalPauseLiveTV = localPauseLiveTV;
    }

    public void setLpvr(Boolean lpvr) {
        Lpvr = lpvr;
    }

    /**
     * Uses this because the parameter has the same name as the field.
     */
    public void setNPVRIndicator(int NPVRIndicator) {
        this.NPVRIndicator = NPVRIndicator;
    }

    public void setNpvr(Boolean npvr) {
        Npvr = npvr;
    }

    public void setPauseLiveTV(Boolean pauseLiveTV) {
        PauseLiveTV = pauseLiveTV;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public void setProductionYear(String productionYear) {
        ProductionYear = productionYear;
    }

    public void setReferenceID(String referenceID) {
        ReferenceID = referenceID;
    }

    public void setRented(Boolean rented) {
        Rented = rented;
    }

    public void setScrubbingDisabled(Boolean scrubbingDisabled) {
        ScrubbingDisabled = scrubbingDisabled;
    }

    public void setSeasonNr(int seasonNr) {
        SeasonNr = seasonNr;
    }

    public void setStartOver(Boolean startOver) {
        StartOver = startOver;
    }

    /**
     * Stores the given Date object, so changing it afterwards also changes this result.
     */
    public void setTimeEnd(Date timeEnd) {
        TimeEnd = timeEnd;
    }

    public void setTimeStart(Date timeStart) {
        TimeStart = timeStart;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setWatched(Boolean watched) {
        Watched = watched;
    }

    //Getters
    public ArrayList<String> getAdditionalCategories() {
        // Returns the internal list, so adding to or clearing it changes this result.
        return AdditionalCategories;
    }

    public ArrayList<String> getAdditionalCategoriesReferenceID() {
        return AdditionalCategoriesReferenceID;
    }

    /**
     * Returns the wrapper; false unless a setter or the response supplied otherwise, and null only
     * if a setter stored null.
     */
    public Boolean getAdultContent() {
        return AdultContent;
    }

    public int getBookmark() {
        return Bookmark;
    }

    public String getCategory() {
        return Category;
    }

    public String getCategoryReferenceID() {
        return CategoryReferenceID;
    }

    public String getChannelAspectRatio() {
        return ChannelAspectRatio;
    }

    public String getChannelIcon() {
        return ChannelIcon;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public String getChannelReferenceID() {
        return ChannelReferenceID;
    }

    public String getContentRating() {
        return ContentRating;
    }

    public String getDescriptionLong() {
        return DescriptionLong;
    }

    public String getDescriptionShort() {
        return DescriptionShort;
    }

    public int getDuration() {
        return Duration;
    }

    public Boolean getEnabledStreaming() {
        return EnabledStreaming;
    }

    public int getEpisodeNr() {
        return EpisodeNr;
    }

    public String getFileName() {
        return FileName;
    }

    public String getFileNameStartOver() {
        return FileNameStartOver;
    }

    public Boolean getHistoricEPG() {
        return HistoricEPG;
    }

    public int getHistoricEPGHours() {
        return HistoricEPGHours;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public Boolean getIsBought() {
        return IsBought;
    }

    public Boolean getIsPPVEvent() {
        return IsPPVEvent;
    }

    public Boolean getIsRecommended() {
        return IsRecommended;
    }

    public int getLikeCounter() {
        return LikeCounter;
    }

    public Boolean getLiked() {
        return Liked;
    }

    public Boolean getLocalPauseLiveTV() {
        return LocalPauseLiveTV;
    }

    public Boolean getLpvr() {
        return Lpvr;
    }

    /**
     * Returns -1 when the response gave no value.
     */
    public int getNPVRIndicator() {
        return NPVRIndicator;
    }

    public Boolean getNpvr() {
        return Npvr;
    }

    public Boolean getPauseLiveTV() {
        return PauseLiveTV;
    }

    /**
     * Returns -1 when no price was given, so check for it before displaying or adding it.
     */
    public double getPrice() {
        return Price;
    }

    public String getProductionYear() {
        return ProductionYear;
    }

    public String getReferenceID() {
        return ReferenceID;
    }

    public Boolean getRented() {
        return Rented;
    }

    public Boolean getScrubbingDisabled() {
        return ScrubbingDisabled;
    }

    public int getSeasonNr() {
        return SeasonNr;
    }

    public Boolean getStartOver() {
        return StartOver;
    }

    /**
     * May return null when the response had no end time.
     */
    public Date getTimeEnd() {
        return TimeEnd;
    }

    public Date getTimeStart() {
        return TimeStart;
    }

    public String getTitle() {
        return Title;
    }

    public String getType() {
        return Type;
    }

    public Boolean getWatched() {
        return Watched;
    }

    /**
     * Each line reads one named property into the field it names; field initializers have already
     * run, so every assignment overwrites the start value.
     */
    public cSearchResult(SoapObject searchResult) {
        // The two list calls pass no fallback argument, unlike every scalar call below.
        AdditionalCategories = DisplayHelpers.parseStringArraySoap(searchResult, "AdditionalCategories");
        AdditionalCategoriesReferenceID = DisplayHelpers.parseStringArraySoap(searchResult, "AdditionalCategoriesReferenceID");
        // Flag calls pass false as fallback, matching the initializers.
        AdultContent = DisplayHelpers.parseBooleanSoap(searchResult, "AdultContent", false);
        // Numeric calls pass -1 as fallback, matching the initializers.
        Bookmark = DisplayHelpers.parseIntSoap(searchResult, "Bookmark", -1);
        Category = DisplayHelpers.parseStringSoap(searchResult, "Category", "");
        CategoryReferenceID = DisplayHelpers.parseStringSoap(searchResult, "CategoryReferenceID", "");
        ChannelAspectRatio = DisplayHelpers.parseStringSoap(searchResult, "ChannelAspectRatio", "");
        // Reads ContentIcon into ChannelIcon, while every other field uses its own name as key;
        // renaming either side must keep this pairing.
        ChannelIcon = DisplayHelpers.parseStringSoap(searchResult, "ContentIcon", "");
        ChannelName = DisplayHelpers.parseStringSoap(searchResult, "ChannelName", "");
        ChannelReferenceID = DisplayHelpers.parseStringSoap(searchResult, "ChannelReferenceID", "");
        ContentRating = DisplayHelpers.parseStringSoap(searchResult, "ContentRating", "");
        DescriptionLong = DisplayHelpers.parseStringSoap(searchResult, "DescriptionLong", "");
        DescriptionShort = DisplayHelpers.parseStringSoap(searchResult, "DescriptionShort", "");
        Duration = DisplayHelpers.parseIntSoap(searchResult, "Duration", -1);
        EnabledStreaming = DisplayHelpers.parseBooleanSoap(searchResult, "EnabledStreaming", false);
        EpisodeNr = DisplayHelpers.parseIntSoap(searchResult, "EpisodeNr", -1);
        FileName = DisplayHelpers.parseStringSoap(searchResult, "FileName", "");
        FileNameStartOver = DisplayHelpers.parseStringSoap(searchResult, "FileNameStartOver", "");
        HistoricEPG = DisplayHelpers.parseBooleanSoap(searchResult, "HistoricEPG", false);
        HistoricEPGHours = DisplayHelpers.parseIntSoap(searchResult, "HistoricEPGHours", -1);
        ImagePath = DisplayHelpers.parseStringSoap(searchResult, "ImagePath", "");
        IsBought = DisplayHelpers.parseBooleanSoap(searchResult, "IsBought", false);
        IsPPVEvent = DisplayHelpers.parseBooleanSoap(searchResult, "IsPPVEvent", false);
        IsRecommended = DisplayHelpers.parseBooleanSoap(searchResult, "IsRecommended", false);
        LikeCounter = DisplayHelpers.parseIntSoap(searchResult, "LikeCounter", -1);
        Liked = DisplayHelpers.parseBooleanSoap(searchResult, "Liked", false);
        LocalPauseLiveTV = DisplayHelpers.parseBooleanSoap(searchResult, "LocalPauseLiveTV", false);
        Lpvr = DisplayHelpers.parseBooleanSoap(searchResult, "Lpvr", false);
        NPVRIndicator = DisplayHelpers.parseIntSoap(searchResult, "NPVRIndicator", -1);
        Npvr = DisplayHelpers.parseBooleanSoap(searchResult, "Npvr", false);
        PauseLiveTV = DisplayHelpers.parseBooleanSoap(searchResult, "PauseLiveTV", false);
        // Read through the double helper with the same -1 fallback that cPurchasingPolicyOption
        // uses for its price.
        Price = DisplayHelpers.parseDoubleSoap(searchResult, "Price", -1);
        ProductionYear = DisplayHelpers.parseStringSoap(searchResult, "ProductionYear", "");
        ReferenceID = DisplayHelpers.parseStringSoap(searchResult, "ReferenceID", "");
        Rented = DisplayHelpers.parseBooleanSoap(searchResult, "Rented", false);
        SeasonNr = DisplayHelpers.parseIntSoap(searchResult, "SeasonNr", -1);
        StartOver = DisplayHelpers.parseBooleanSoap(searchResult, "StartOver", false);
        // Date calls pass null as fallback, so TimeEnd and TimeStart can be null after parsing and
        // callers must check before formatting or comparing.
        TimeEnd = DisplayHelpers.parseDateSoap(searchResult, "TimeEnd", null);
        TimeStart = DisplayHelpers.parseDateSoap(searchResult, "TimeStart", null);
        Title = DisplayHelpers.parseStringSoap(searchResult, "Title", "");
        // Read after Title rather than in field order; since each assignment reads only its own
        // property, the order of these lines does not affect the result.
        ScrubbingDisabled = DisplayHelpers.parseBooleanSoap(searchResult, "ScrubbingDisabled", false);
        Type = DisplayHelpers.parseStringSoap(searchResult, "Type", "");
        // Adding a field means adding its initializer, getter, setter and one call here whose
        // fallback matches the initializer.
        Watched = DisplayHelpers.parseBooleanSoap(searchResult, "Watched", false);

    }
}
