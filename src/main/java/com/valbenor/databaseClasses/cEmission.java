/*
 * Holds one programme entry (title, channel, start and end times, descriptions, credits, price and
 * feature flags such as start-over, pause and recording) and can be filled in three ways: the
 * no-argument constructor plus setters or Jackson, the SOAP constructor, or the constructor that
 * copies a search result. Each way fills a different set of fields, so which fields carry data
 * depends on how the instance was built. Nullable Boolean flags are stored as given, but every
 * Boolean getter reports null as false. The credits list feeds getActors and getDirectors, which
 * join the names for one role into a comma-separated string.
 */
package com.valbenor.databaseClasses;

import app.iconify.DisplayHelpers;

import com.tv.za.van.customClasses.Credit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.ksoap2.serialization.SoapObject;

/**
 * Visibility ANY lets Jackson detect the private fields as properties, and ignoreUnknown makes it
 * skip JSON keys that match no property instead of throwing.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class cEmission implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable after recompiling; changing it makes
	 * earlier serialized data fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 6224274813198186266L;

	/**
	 * Leaves every field at its declared initial value: empty strings, empty lists, Bookmark at
	 * -1, other numbers at zero, and null for ReferenceID, the Boolean flags and the dates.
	 */
	public cEmission()
	{

	}

    // region Properties
	private ArrayList<String> AdditionalCategories = new ArrayList<String>();
    /**
     * Returns the stored list itself, so adding to it changes this entry.
     */
    public ArrayList<String> getAdditionalCategories() {
		return AdditionalCategories;
	}
	/**
	 * Stores the reference as given; passing null makes getAdditionalCategories return null.
	 */
	public void setAdditionalCategories(ArrayList<String> value) {
		this.AdditionalCategories = value;
	}

	private ArrayList<String> AdditionalCategoriesReferenceID = new ArrayList<String>();
    public ArrayList<String> getAdditionalCategoriesReferenceID() {
		return AdditionalCategoriesReferenceID;
	}
	public void setAdditionalCategoriesReferenceID(
			ArrayList<String> value) {
		this.AdditionalCategoriesReferenceID = value;
	}

	/**
	 * Null after the no-argument constructor; getAdultContent reports null as false, and each
	 * Boolean flag below follows the same pattern.
	 */
	private Boolean AdultContent;
    public Boolean getAdultContent() {
		if (AdultContent == null)
			return false;

		return AdultContent;
	}
	public void setAdultContent(Boolean value) {
		this.AdultContent = value;
	}

	/**
	 * Starts at -1 here, but the SOAP constructor passes 0 as its fallback, so the initial value
	 * differs by construction path.
	 */
	private int Bookmark = -1;
    public int getBookmark() {
		return Bookmark;
	}
	public void setBookmark(int value) {
		this.Bookmark = value;
	}

	private String Category = "";
    public String getCategory() {
		return Category;
	}
	public void setCategory(String value) {
		this.Category = value;
	}

	private String CategoryReferenceID = "";
    public String getCategoryReferenceID() {
		return CategoryReferenceID;
	}
	public void setCategoryReferenceID(String value) {
		this.CategoryReferenceID = value;
	}

	private String ChannelAspectRatio = "";
    public String getChannelAspectRatio() {
		return ChannelAspectRatio;
	}
	public void setChannelAspectRatio(String value) {
		this.ChannelAspectRatio = value;
	}

	private String ChannelIcon = "";
    public String getChannelIcon() {
		return ChannelIcon;
	}
	public void setChannelIcon(String value) {
		this.ChannelIcon = value;
	}

	private String ChannelName = "";
    public String getChannelName() {
		return ChannelName;
	}
	public void setChannelName(String value) {
		this.ChannelName = value;
	}

	private String ChannelReferenceID = "";
    public String getChannelReferenceID() {
		return ChannelReferenceID;
	}
	public void setChannelReferenceID(String value) {
		this.ChannelReferenceID = value;
	}

	private String ContentRating = "";
    public String getContentRating() {
		return ContentRating;
	}
	/**
	 * The value must be non-null, since equals is called on it. Both converting constructors write
	 * the field directly, so this mapping applies only to values passed through this setter.
	 */
	public void setContentRating(String value) {
		//De waarde "anyType{}" slaan we op als lege string
		if (value.equals("anyType{}"))
		{
			this.ContentRating = "";
		}
		else
		{
			this.ContentRating = value;
		}
	}

	/**
	 * Appended to by addCredit and scanned by getActors and getDirectors; the search-result
	 * constructor never replaces it, so entries built that way keep an empty list.
	 */
	private ArrayList<Credit> Credits = new ArrayList<Credit>();
    public ArrayList<Credit> getCredits() {
		return Credits;
	}
	public void setCredits(ArrayList<Credit> value) {
		this.Credits = value;
	}

	private String DescriptionLong = "";
    public String getDescriptionLong() {
		return DescriptionLong;
	}
	public void setDescriptionLong(String value) {
		this.DescriptionLong = value;
	}

	private String DescriptionShort = "";
    public String getDescriptionShort() {
		return DescriptionShort;
	}
	public void setDescriptionShort(String value) {
		this.DescriptionShort = value;
	}

	/**
	 * Zero after the no-argument constructor; the SOAP constructor passes -1 as fallback, as it
	 * does for EpisodeNr, HistoricEPGHours, LikeCounter, ProductionYear and SeasonNr.
	 */
	private int Duration;
    public int getDuration() {
		return Duration;
	}
	public void setDuration(int value) {
		this.Duration = value;
	}

	private Boolean EnabledStreaming;
    public Boolean getEnabledStreaming() {
		if (EnabledStreaming == null)
			return false;

		return EnabledStreaming;
	}
	public void setEnabledStreaming(Boolean value) {
		this.EnabledStreaming = value;
	}

	private int EpisodeNr;
    public int getEpisodeNr() {
		return EpisodeNr;
	}
	public void setEpisodeNr(int value) {
		this.EpisodeNr = value;
	}

	private String FileName = "";
    public String getFileName() {
		return FileName;
	}
	public void setFileName(String value) {
		this.FileName = value;
	}

	private String FileNameStartOver = "";
    public String getFileNameStartOver() {
		return FileNameStartOver;
	}
	public void setFileNameStartOver(String value) {
		this.FileNameStartOver = value;
	}

	private Boolean HistoricEPG;
    public Boolean getHistoricEPG() {
		if (HistoricEPG == null)
			return false;

		return HistoricEPG;
	}

	public void setHistoricEPG(Boolean value) {
		this.HistoricEPG = value;
	}

	private int HistoricEPGHours;
    public int getHistoricEPGHours() {
		return HistoricEPGHours;
	}
	public void setHistoricEPGHours(int value) {
		this.HistoricEPGHours = value;
	}

	private String ImagePath = "";
    public String getImagePath() {
		return ImagePath;
	}
	public void setImagePath(String value) {
		this.ImagePath = value;
	}

	private Boolean IsBought;
    public Boolean getIsBought() {
		if (IsBought == null)
			return false;

		return IsBought;
	}
	public void setIsBought(Boolean value) {
		this.IsBought = value;
	}

	private Boolean IsPPVEvent;
    public Boolean getIsPPVEvent() {
		if (IsPPVEvent == null)
			return false;

		return IsPPVEvent;
	}
	public void setIsPPVEvent(Boolean value) {
		this.IsPPVEvent = value;
	}

	private Boolean IsRecommended;
    public Boolean getIsRecommended() {
		if (IsRecommended == null)
			return false;

		return IsRecommended;
	}

	public void setIsRecommended(Boolean value) {
		this.IsRecommended = value;
	}

	private int LikeCounter;
    public int getLikeCounter() {
		return LikeCounter;
	}

	public void setLikeCounter(int value) {
		this.LikeCounter = value;
	}

	private Boolean Liked;
    public Boolean getLiked() {
		if (Liked == null)
			return false;

		return Liked;
	}

	public void setLiked(Boolean value) {
		this.Liked = value;
	}

	private Boolean LocalPauseLiveTV;
    public Boolean getLocalPauseLiveTV() {
		if (LocalPauseLiveTV == null)
			return false;

		return LocalPauseLiveTV;
	}

	public void setLocalPauseLiveTV(Boolean value) {
		this.LocalPauseLiveTV = value;
	}

	private Boolean Lpvr;
    public Boolean getLpvr() {
		if (Lpvr == null)
			return false;

		return Lpvr;
	}
	public void setLpvr(Boolean value) {
		this.Lpvr = value;
	}

	/**
	 * Neither converting constructor sets it, so only setModificationDate or Jackson fills it;
	 * FilenameChromecast, FilenameStartOverChromecast, TimeStartManual, TimeEndManual and Id are
	 * likewise left at their initial values by both.
	 */
	private Date ModificationDate = null;
    public Date getModificationDate() {
		return ModificationDate;
	}
	public void setModificationDate(Date value) {
		this.ModificationDate = value;
	}

	private String FilenameChromecast = "";
    public String getFilenameChromecast() {
		return FilenameChromecast;
	}
	public void setFilenameChromecast(String value) {
		this.FilenameChromecast = value;
	}

	private String FilenameStartOverChromecast = "";
    public String getFilenameStartOverChromecast() {
		return FilenameStartOverChromecast;
	}
	public void setFilenameStartOverChromecast(String value) {
		this.FilenameStartOverChromecast = value;
	}

	private int NPVRIndicator;
    public int getNPVRIndicator() {
		return NPVRIndicator;
	}
	public void setNPVRIndicator(int value) {
		this.NPVRIndicator = value;
	}

	private Boolean Npvr;
    public Boolean getNpvr() {
		if (Npvr == null)
			return false;

		return Npvr;
	}
	public void setNpvr(Boolean value) {
		this.Npvr = value;
	}

	/**
	 * Filled by the SOAP constructor but not copied by the search-result constructor, which leaves
	 * it as an empty string.
	 */
	private String OriginalTitle = "";
    public String getOriginalTitle() {
		return OriginalTitle;
	}
	public void setOriginalTitle(String value) {
		this.OriginalTitle = value;
	}

	private Boolean PauseLiveTV;
    public Boolean getPauseLiveTV() {
		if (PauseLiveTV == null)
			return false;

		return PauseLiveTV;
	}
	public void setPauseLiveTV(Boolean value) {
		this.PauseLiveTV = value;
	}

	/**
	 * 0.0 after the no-argument constructor; the SOAP constructor passes -1.0 as fallback.
	 */
	private double Price;
    public double getPrice() {
		return Price;
	}
	public void setPrice(double value) {
		this.Price = value;
	}

	private int ProductionYear;
    public int getProductionYear() {
		return ProductionYear;
	}
	public void setProductionYear(int value) {
		this.ProductionYear = value;
	}

	/**
	 * Unlike the other String fields it has no initializer, so it is null until set.
	 */
	private String ReferenceID;
    public String getReferenceID() {
		return ReferenceID;
	}
	public void setReferenceID(String value) {
		this.ReferenceID = value;
	}

	private int SeasonNr;
    public int getSeasonNr() {
		return SeasonNr;
	}
	public void setSeasonNr(int value) {
		this.SeasonNr = value;
	}

	private Boolean StartOver;
    public Boolean getStartOver() {
		if (StartOver == null)
			return false;

		return StartOver;
	}
	public void setStartOver(Boolean value) {
		this.StartOver = value;
	}

	private Date TimeEnd;
    public Date getTimeEnd() {
		return TimeEnd;
	}
	public void setTimeEnd(Date value) {
		this.TimeEnd = value;
	}


	/**
	 * Set only through setTimeEndManual or Jackson; the constructors fill TimeEnd and TimeStart,
	 * never the manual times.
	 */
	private Date TimeEndManual;
    public Date getTimeEndManual() {
		return TimeEndManual;
	}
	public void setTimeEndManual(Date value) {
		this.TimeEndManual = value;
	}

	private Date TimeStart;
    public Date getTimeStart() {
		return TimeStart;
	}
	public void setTimeStart(Date value) {
		this.TimeStart = value;
	}

	private Date TimeStartManual;
    public Date getTimeStartManual() {
		return TimeStartManual;
	}
	public void setTimeStartManual(Date value) {
		this.TimeStartManual = value;
	}

	private String Title = "";
    public String getTitle() {
		return Title;
	}
	public void setTitle(String value) {
		this.Title = value;
	}

    private int Id;
    public int getId() {
        return Id;
    }
    public void setId(int value) {
        this.Id = value;
    }
	// endregion

	public void addCredit(Credit credit)
	{
		// Appends to whichever list Credits currently holds, including one installed by setCredits
		// or by the SOAP constructor.
		Credits.add(credit);
	}

	/**
	 * Walks Credits in list order and keeps the values whose role equals exactly "actor",
	 * case-sensitive. For credits actor A, director B, actor C the result is "A, C"; with no
	 * actors or an empty list it is an empty string.
	 */
	public String getActors()
	{
		StringBuilder returnValue = new StringBuilder();
		for (Credit c : Credits)
		{
			if (c.getRole().equals("actor"))
			{
				// The separator is added only once a name is already written, so there is no
				// leading or trailing comma.
				if (returnValue.length() > 0)
					returnValue.append(", ");

				returnValue.append(c.getValue());
			}
		}

		return returnValue.toString();
	}

	/**
	 * Same scan as getActors but for role "director"; for director X, actor Y, director Z it
	 * returns "X, Z".
	 */
	public String getDirectors()
	{
		StringBuilder returnValue = new StringBuilder();
		for (Credit c : Credits)
		{
			if (c.getRole().equals("director"))
			{
				if (returnValue.length() > 0)
					returnValue.append(", ");

				returnValue.append(c.getValue());
			}
		}

		return returnValue.toString();
	}

	/**
	 * Reads each field by name from the SOAP object through DisplayHelpers and passes a fallback
	 * value for each: empty string for text, false for flags, null for dates, 0 for Bookmark and
	 * NPVRIndicator, and -1 (or -1.0 for Price) for the other numbers. ModificationDate, the
	 * Chromecast file names, the manual times and Id are not read and keep their initial values.
	 */
	public cEmission(SoapObject item)
	{
		AdditionalCategories = DisplayHelpers.parseStringArraySoap(item,"AdditionalCategories");
		AdditionalCategoriesReferenceID = DisplayHelpers.parseStringArraySoap(item, "AdditionalCategoriesReferenceID");
		AdultContent = DisplayHelpers.parseBooleanSoap(item,"AdultContent",false);
		Bookmark = DisplayHelpers.parseIntSoap(item,"Bookmark",0);
		Category = DisplayHelpers.parseStringSoap(item,"Category","");
		CategoryReferenceID = DisplayHelpers.parseStringSoap(item,"CategoryReferenceID","");
		ChannelAspectRatio = DisplayHelpers.parseStringSoap(item,"ChannelAspectRatio","");
		ChannelIcon = DisplayHelpers.parseStringSoap(item,"ChannelIcon","");
		ChannelName = DisplayHelpers.parseStringSoap(item,"ChannelName","");
		ChannelReferenceID = DisplayHelpers.parseStringSoap(item,"ChannelReferenceID","");
		// Assigned directly rather than through setContentRating, so that setter's handling of
		// anyType{} is not applied here.
		ContentRating = DisplayHelpers.parseStringSoap(item,"ContentRating","");
		// Replaces the initial empty list; later addCredit calls append to this parsed list.
		Credits = DisplayHelpers.parseCreditArraySoap(item,"Credits");
		DescriptionLong = DisplayHelpers.parseStringSoap(item,"DescriptionLong","");
		DescriptionShort = DisplayHelpers.parseStringSoap(item,"DescriptionShort","");
		Duration = DisplayHelpers.parseIntSoap(item,"Duration",-1);
		EnabledStreaming = DisplayHelpers.parseBooleanSoap(item,"EnabledStreaming",false);
		EpisodeNr = DisplayHelpers.parseIntSoap(item,"EpisodeNr",-1);
		FileName = DisplayHelpers.parseStringSoap(item,"FileName","");
		FileNameStartOver = DisplayHelpers.parseStringSoap(item,"FileNameStartOver","");
		HistoricEPG = DisplayHelpers.parseBooleanSoap(item,"HistoricEPG",false);
		HistoricEPGHours = DisplayHelpers.parseIntSoap(item,"HistoricEPGHours",-1);
		ImagePath = DisplayHelpers.parseStringSoap(item,"ImagePath","");
		IsBought = DisplayHelpers.parseBooleanSoap(item,"IsBought",false);
		IsPPVEvent = DisplayHelpers.parseBooleanSoap(item,"IsPPVEvent",false);
		IsRecommended = DisplayHelpers.parseBooleanSoap(item,"IsRecommended",false);
		LikeCounter = DisplayHelpers.parseIntSoap(item,"LikeCounter",-1);
		Liked = DisplayHelpers.parseBooleanSoap(item,"Liked",false);
		LocalPauseLiveTV = DisplayHelpers.parseBooleanSoap(item,"LocalPauseLiveTV",false);
		Lpvr = DisplayHelpers.parseBooleanSoap(item,"Lpvr",false);
		NPVRIndicator = DisplayHelpers.parseIntSoap(item,"NPVRIndicator",0);
		Npvr = DisplayHelpers.parseBooleanSoap(item,"Npvr",false);
		OriginalTitle = DisplayHelpers.parseStringSoap(item,"OriginalTitle","");
		PauseLiveTV = DisplayHelpers.parseBooleanSoap(item,"PauseLiveTV",false);
		Price = DisplayHelpers.parseDoubleSoap(item,"Price",-1.0);
		ProductionYear = DisplayHelpers.parseIntSoap(item,"ProductionYear",-1);
		ReferenceID = DisplayHelpers.parseStringSoap(item,"ReferenceID","");
		SeasonNr = DisplayHelpers.parseIntSoap(item,"SeasonNr",-1);
		StartOver = DisplayHelpers.parseBooleanSoap(item,"StartOver",false);
		TimeEnd = DisplayHelpers.parseDateSoap(item,"TimeEnd",null);
		TimeStart = DisplayHelpers.parseDateSoap(item,"TimeStart",null);
		Title = DisplayHelpers.parseStringSoap(item,"Title","");
	}

	/**
	 * Copies field values from a search result. Credits and OriginalTitle are not copied, so
	 * getActors and getDirectors return empty strings and OriginalTitle stays empty;
	 * ModificationDate, the Chromecast file names, the manual times and Id also keep their initial
	 * values.
	 */
	public cEmission(cSearchResult item)
	{
		this.AdditionalCategories = item.getAdditionalCategories();
		this.AdditionalCategoriesReferenceID = item.getAdditionalCategoriesReferenceID();
		this.AdultContent = item.getAdultContent();
		this.Bookmark = item.getBookmark();
		this.Category = item.getCategory();
		this.CategoryReferenceID = item.getCategoryReferenceID();
		this.ChannelAspectRatio = item.getChannelAspectRatio();
		this.ChannelIcon = item.getChannelIcon();
		this.ChannelName = item.getChannelName();
		this.ChannelReferenceID = item.getChannelReferenceID();
		this.ContentRating = item.getContentRating();
		this.DescriptionLong = item.getDescriptionLong();
		this.DescriptionShort = item.getDescriptionShort();
		this.Duration = item.getDuration();
		this.EnabledStreaming = item.getEnabledStreaming();
		this.EpisodeNr = item.getEpisodeNr();
		this.FileName = item.getFileName();
		this.FileNameStartOver = item.getFileNameStartOver();
		this.HistoricEPG = item.getHistoricEPG();
		this.HistoricEPGHours = item.getHistoricEPGHours();
		this.ImagePath = item.getImagePath();
		this.IsBought = item.getIsBought();
		this.IsPPVEvent = item.getIsPPVEvent();
		this.IsRecommended = item.getIsRecommended();
		this.LikeCounter = item.getLikeCounter();
		this.Liked = item.getLiked();
		this.LocalPauseLiveTV = item.getLocalPauseLiveTV();
		this.Lpvr = item.getLpvr();
		this.NPVRIndicator = item.getNPVRIndicator();
		this.Npvr = item.getNpvr();
		this.PauseLiveTV = item.getPauseLiveTV();
		this.Price = item.getPrice();
		// The search result gives the year as a String: null or empty yields 0, otherwise
		// Integer.parseInt converts it, so "2014" becomes 2014, while text such as "n/a" or "
		// 2014" throws NumberFormatException out of the constructor. A missing year is 0 on this
		// path but the SOAP constructor's fallback is -1.
		this.ProductionYear = (item.getProductionYear() != null && !item.getProductionYear().isEmpty()) ?  Integer.parseInt(item.getProductionYear()) : 0;
		this.ReferenceID = item.getReferenceID();
		this.SeasonNr = item.getSeasonNr();
		this.StartOver = item.getStartOver();
		this.TimeEnd = item.getTimeEnd();
		this.TimeStart = item.getTimeStart();
		this.Title = item.getTitle();
	}
}
