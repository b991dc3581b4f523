/*
 * Holds one media asset's catalog, pricing, purchase and viewing state as a serializable bean of
 * plain getters and setters. An instance is built in one of five ways: empty, from four playback
 * values, from a ksoap2 SoapObject, from a cSearchResult, or from a cVideoStoreItem. The SOAP
 * constructor reads every field except IsCommercial through DisplayHelpers parsers keyed by
 * element name. Each parser call passes a fallback equal to that field's own initializer. The
 * search-result and store-item constructors copy only a subset, so every other field keeps its
 * initializer value. List getters and setters hand over the live list reference, so a caller and
 * this asset share one mutable list.
 */
package com.valbenor.databaseClasses;

import app.iconify.DisplayHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * Because the class implements Serializable, every field value must be serializable too. If
 * PurchasingPolicyOptions holds cPurchasingPolicyOption elements that are not serializable,
 * writing the asset throws NotSerializableException.
 */
public class cAsset implements Serializable
{
	/**
	 * Fixed version id for Java serialization. Changing it makes streams written with the old
	 * value fail to deserialize with InvalidClassException. Adding or removing fields while
	 * keeping this value lets old streams load, with new fields left at their defaults.
	 */
	private static final long serialVersionUID = -6878784519708500081L;
	
	/**
	 * Flags are boxed Booleans, so setters accept null. A caller that unboxes a null getter
	 * result, for example in an if condition, throws NullPointerException.
	 */
	private Boolean			Active						= false;
	private String			Actors						= "";
	
	private String			AssetCategory				= "";
	private String			AssetGenre					= "";
	/**
	 * The String lists start as empty lists rather than null, so callers can iterate them on a
	 * freshly constructed instance. A setter or the SOAP constructor can still replace them with
	 * whatever value it is given.
	 */
	private ArrayList<String>	AssetPackageNames			= new ArrayList<String>();    //multiple
	private ArrayList<String>	AssetPackageReferenceIDs	= new ArrayList<String>();    //multiple
	private String			AssetPublisher				= "";
	private String			AssetPublisherLogo			= "";
	private String			AssetPurchasingPolicy		= "";
	/**
	 * Integer fields use -1 to mean not provided. The SOAP constructor passes the same -1 fallback
	 * to parseIntSoap, so the sentinel means the same thing whichever constructor built the asset.
	 */
	private int				AssetPurchasingPolicyDuration		= -1;
	private String			AssetPurchasingPolicyReferenceID	= "";
	private String			AssetType					= "";
	
	/**
	 * Dates stay null until set. The SOAP constructor also uses null as its fallback, so callers
	 * must null-check before formatting or comparing.
	 */
	private Date			AvailableTillDate			= null;
	private int				Bookmark					= -1;
	private String			ContentRating				= "";
	private String			Description					= "";
	private String			Directors					= "";
	private Boolean			Disliked					= false;
	private int				DurationInFrames			= -1;
	private int				EpisodeNr					= -1;
	private String			EpisodeReferenceID			= "";
	private Boolean			Favorite					= false;
	private String			FileName					= "";
	private String			FileNameHD					= "";
	private Boolean			IsSVOD						= false;
	private Boolean			IsSVODRented				= false;
	private Boolean			Liked						= false;
	private Boolean			OperatorAvailability		= false;
	private String			OriginalTitle				= "";
	private ArrayList<String>	PostCommercial				= new ArrayList<String>();    //multiple
	private String			PosterLandscape				= "";
	private String			PosterPortrait				= "";
	private ArrayList<String>	PreCommercial				= new ArrayList<String>();    //multiple
	/**
	 * Price uses the same -1 sentinel as a double. The SOAP constructor's -1.0 fallback equals it,
	 * so a check such as Price < 0 identifies a missing price however the asset was built.
	 */
	private double			Price						= -1;
	private String			Producers					= "";
	private String			ProductionYear				= "";
	private Boolean			PurchaseAllowed				= false;
	private Date			PurchaseDate				= null;
	/**
	 * Unlike the String lists, this list starts as null. Assets from the no-arg, playback,
	 * search-result or store-item constructors return null from getPurchasingPolicyOptions, so
	 * iterate only after a null check.
	 */
	private ArrayList<cPurchasingPolicyOption>	PurchasingPolicyOptions				= null;
	private String			PurchasingOptionReferenceID	= "";
	private String			RTAudienceRating			= "";
	private int				RTAudienceScore				= -1;
	private String			RTCriticsRating				= "";
	private int				RTCriticsScore				= -1;
	private String			ReferenceID					= "";
	private Boolean			RentAllowed					= false;
	private Boolean			Rented						= false;
	private Boolean			ScrubbingDisabled			= false;
	private int				SeasonNr					= -1;
	private String			StreamingServer				= "";
	private String			Subtitles					= "";
	private String			Title						= "";
	private Boolean			Trailer						= false;
	private String			TrailerReferenceID			= "";
	private String			TrailerSubtitles			= "";
	private String			TrailerUrl					= "";
	private String			Type						= "";
	
	private Boolean			WatchLater					= false;
	private Boolean			Watched						= false;
	
	/**
	 * IsCommercial is only ever set through setIsCommercial; no constructor reads or copies it, so
	 * it is false unless assigned afterwards.
	 */
	private Boolean 		IsCommercial				= false;
	
	/**
	 * Appends to whatever list PostCommercial currently references. Insertion order and duplicates
	 * are kept. If setPostCommercial(null) was called first, this throws NullPointerException.
	 */
	public void addPostCommercialToList(String value)
	{
		this.PostCommercial.add(value);
	}
	
	/**
	 * Same behaviour as addPostCommercialToList but for PreCommercial. Because the getter returns
	 * the same list, the new entry is visible through any reference already obtained from
	 * getPreCommercial.
	 */
	public void addPreCommercialToList(String value)
	{
		this.PreCommercial.add(value);
	}
	
	public Boolean getActive()
	{
		return this.Active;
	}
	
	public String getActors()
	{
		return this.Actors;
	}
	
	public String getAssetCategory()
	{
		return this.AssetCategory;
	}
	
	public String getAssetGenre()
	{
		return this.AssetGenre;
	}
	
	/**
	 * Returns the internal list itself, not a copy. Adding to or clearing the result changes this
	 * asset's package names.
	 */
	public ArrayList<String> getAssetPackageNames()
	{
		return this.AssetPackageNames;
	}
	
	public ArrayList<String> getAssetPackageReferenceIDs()
	{
		return this.AssetPackageReferenceIDs;
	}
	
	public String getAssetPublisher()
	{
		return this.AssetPublisher;
	}
	
	public String getAssetPublisherLogo()
	{
		return this.AssetPublisherLogo;
	}
	
	public String getAssetPurchasingPolicy()
	{
		return this.AssetPurchasingPolicy;
	}
	
	public int getAssetPurchasingPolicyDuration()
	{
		return this.AssetPurchasingPolicyDuration;
	}
	
	public String getAssetPurchasingPolicyReferenceID()
	{
		return this.AssetPurchasingPolicyReferenceID;
	}
	
	public String getAssetType()
	{
		return this.AssetType;
	}
	
	public Date getAvailableTillDate()
	{
		return this.AvailableTillDate;
	}
	
	public int getBookmark()
	{
		return this.Bookmark;
	}
	
	public String getContentRating()
	{
		return this.ContentRating;
	}
	
	public String getDescription()
	{
		return this.Description;
	}
	
	public String getDirectors()
	{
		return this.Directors;
	}
	
	public Boolean getDisliked()
	{
		return this.Disliked;
	}
	
	public int getDurationInFrames()
	{
		return this.DurationInFrames;
	}
	
	public int getEpisodeNr()
	{
		return this.EpisodeNr;
	}
	
	public String getEpisodeReferenceID()
	{
		return this.EpisodeReferenceID;
	}
	
	public Boolean getFavorite()
	{
		return this.Favorite;
	}
	
	public String getFileName()
	{
		return this.FileName;
	}
	
	public String getFileNameHD()
	{
		return this.FileNameHD;
	}
	
	public Boolean getIsCommercial()
	{
		return this.IsCommercial;
	}
	
	public Boolean getIsSVOD()
	{
		return this.IsSVOD;
	}
	
	public Boolean getIsSVODRented()
	{
		return this.IsSVODRented;
	}

	public Boolean getLiked()
	{
		return this.Liked;
	}
	
	public Boolean getOperatorAvailability()
	{
		return this.OperatorAvailability;
	}
	
	public String getOriginalTitle()
	{
		return this.OriginalTitle;
	}
	
	/**
	 * Returns the live list that addPostCommercialToList appends to.
	 */
	public ArrayList<String> getPostCommercial()
	{
		return this.PostCommercial;
	}
	
	public String getPosterLandscape()
	{
		return this.PosterLandscape;
	}
	
	public String getPosterPortrait()
	{
		return this.PosterPortrait;
	}
	
	public ArrayList<String> getPreCommercial()
	{
		return this.PreCommercial;
	}
	
	public double getPrice()
	{
		return this.Price;
	}
	
	public String getProducers()
	{
		return this.Producers;
	}
	
	public String getProductionYear()
	{
		return this.ProductionYear;
	}

	public Boolean getPurchaseAllowed()
	{
		return PurchaseAllowed;
	}

	public Date getPurchaseDate()
	{
		return PurchaseDate;
	}
	
	/**
	 * May return null; see the field's initializer and the constructors that do not set it.
	 */
	public ArrayList<cPurchasingPolicyOption> getPurchasingPolicyOptions()
	{
		return this.PurchasingPolicyOptions;
	}

	public String getPurchasingOptionReferenceID()
	{
		return this.PurchasingOptionReferenceID;
	}
	
	public String getRTAudienceRating()
	{
		return this.RTAudienceRating;
	}
	
	public int getRTAudienceScore()
	{
		return this.RTAudienceScore;
	}
	
	public String getRTCriticsRating()
	{
		return this.RTCriticsRating;
	}
	
	public int getRTCriticsScore()
	{
		return this.RTCriticsScore;
	}
	
	public String getReferenceID()
	{
		return this.ReferenceID;
	}
	
	public Boolean getRentAllowed()
	{
		return this.RentAllowed;
	}
	
	public Boolean getRented()
	{
		return this.Rented;
	}
	
	public Boolean getScrubbingDisabled()
	{
		return this.ScrubbingDisabled;
	}
	
	public int getSeasonNr()
	{
		return this.SeasonNr;
	}
	
	public String getStreamingServer()
	{
		return this.StreamingServer;
	}
	
	public String getSubtitles()
	{
		return this.Subtitles;
	}
	
	public String getTitle()
	{
		return this.Title;
	}
	
	public Boolean getTrailer()
	{
		return this.Trailer;
	}
	
	public String getTrailerReferenceID()
	{
		return this.TrailerReferenceID;
	}
	
	public String getTrailerSubtitles()
	{
		return this.TrailerSubtitles;
	}
	
	public String getTrailerUrl()
	{
		return this.TrailerUrl;
	}
	
	public String getType()
	{
		return this.Type;
	}
	
	public Boolean getWatchLater()
	{
		return this.WatchLater;
	}
	
	public Boolean getWatched()
	{
		return this.Watched;
	}
	
	public void setActive(Boolean value)
	{
		this.Active = value;
	}
	
	public void setActors(String value)
	{
		this.Actors = value;
	}
	
	public void setAssetCategory(String value)
	{
		this.AssetCategory = value;
	}
	
	public void setAssetGenre(String value)
	{
		this.AssetGenre = value;
	}
	
	/**
	 * Stores the caller's list reference. Later changes the caller makes to that list show up in
	 * this asset, and passing null makes getAssetPackageNames return null.
	 */
	public void setAssetPackageNames(ArrayList<String> values)
	{
		this.AssetPackageNames = values;
	}
	
	public void setAssetPackageReferenceIDs(ArrayList<String> values)
	{
		this.AssetPackageReferenceIDs = values;
	}
	
	public void setAssetPublisher(String value)
	{
		this.AssetPublisher = value;
	}
	
	public void setAssetPublisherLogo(String value)
	{
		this.AssetPublisherLogo = value;
	}
	
	public void setAssetPurchasingPolicy(String value) {
		this.AssetPurchasingPolicy = value;	
	}

	public void setAssetPurchasingPolicyDuration(int value) {
		this.AssetPurchasingPolicyDuration = value;
	}
	
	public void setAssetPurchasingPolicyReferenceID(String value)
	{
		this.AssetPurchasingPolicyReferenceID = value;
	}
	
	public void setAssetType(String value)
	{
		this.AssetType = value;	
	}
	
	public void setAvailableTillDate(Date date)
	{
		this.AvailableTillDate = date;
	}
	
	public void setBookmark(int value)
	{
		this.Bookmark = value;
	}
	
	public void setContentRating(String value)
	{
		this.ContentRating = value;
	}
	
	public void setDescription(String value)
	{
		this.Description = value;
	}
	
	public void setDirectors(String value)
	{
		this.Directors = value;
	}
	
	public void setDisliked(Boolean value)
	{
		this.Disliked = value;
	}
	
	public void setDurationInFrames(int value)
	{
		this.DurationInFrames = value;	
	}
	
	public void setEpisodeNr(int value)
	{
		this.EpisodeNr = value;	
	}
	
	public void setEpisodeReferenceID(String value)
	{
		this.EpisodeReferenceID = value;	
	}
	
	public void setFavorite(Boolean value)
	{
		this.Favorite = value;
	}
	
	public void setFileName(String value)
	{
		this.FileName = value;
	}
	
	public void setFileNameHD(String value)
	{
		this.FileNameHD = value;
	}
	
	public void setIsCommercial(Boolean value)
	{
		this.IsCommercial = value;
	}
	
	public void setIsSVOD(Boolean value)
	{
		this.IsSVOD = value;
	}
	
	public void setIsSVODRented(Boolean value)
	{
		this.IsSVODRented = value;
	}

	public void setLiked(Boolean value)
	{
		this.Liked = value;
	}
	
	public void setOperatorAvailability(Boolean value)
	{
		this.OperatorAvailability = value;
	}
	
	public void setOriginalTitle(String value)
	{
		this.OriginalTitle = value;
	}
	
	/**
	 * Replaces the list that addPostCommercialToList appends to. A null argument makes later add
	 * calls throw.
	 */
	public void setPostCommercial(ArrayList<String> values)
	{
		this.PostCommercial = values;
	}
	
	public void setPosterLandscape(String value)
	{
		this.PosterLandscape = value;
	}
	
	public void setPosterPortrait(String value)
	{
		this.PosterPortrait = value;
	}
	
	/**
	 * Replaces the list that addPreCommercialToList appends to. A null argument makes later add
	 * calls throw.
	 */
	public void setPreCommercial(ArrayList<String> values)
	{
		this.PreCommercial = values;
	}

	public void setPrice(double value) {
		this.Price = value;	
	}
	
	public void setProducers(String value)
	{
		this.Producers = value;
	}
	
	public void setProductionYear(String value)
	{
		this.ProductionYear = value;
	}

	public void setPurchaseAllowed(Boolean value)
	{
		this.PurchaseAllowed = value;
	}
	
	public void setPurchaseDate(Date date)
	{
		this.PurchaseDate = date;
	}
	
	/**
	 * Stores the reference as given. Passing null restores the initial null state.
	 */
	public void setPurchasingPolicyOptions(ArrayList<cPurchasingPolicyOption> values)
	{
		this.PurchasingPolicyOptions = values;
	}
	
	public void setPurchasingOptionReferenceID(String value)
	{
		this.PurchasingOptionReferenceID = value;
	}

	public void setRTAudienceRating(String value)
	{
		this.RTAudienceRating = value;
	}
	
	public void setRTAudienceScore(int value)
	{
		this.RTAudienceScore = value;
	}
	
	public void setRTCriticsRating(String value)
	{
		this.RTCriticsRating = value;	
	}
	
	public void setRTCriticsScore(int value)
	{
		this.RTCriticsScore = value;	
	}
	
	public void setReferenceID(String value)
	{
		this.ReferenceID = value;
	}
	
	public void setRentAllowed(Boolean value)
	{
		this.RentAllowed = value;
	}
	
	public void setRented(Boolean value)
	{
		this.Rented = value;
	}
	
	public void setScrubbingDisabled(Boolean value)
	{
		this.ScrubbingDisabled = value;
	}
	
	public void setSeasonNr(int value)
	{
		this.SeasonNr = value;	
	}
	
	public void setStreamingServer(String value)
	{
		this.StreamingServer = value;
	}
	
	public void setSubtitles(String value)
	{
		this.Subtitles = value;
	}
	
	public void setTitle(String value)
	{
		this.Title = value;
	}
	
	public void setTrailer(Boolean value)
	{
		this.Trailer = value;
	}
	
	public void setTrailerReferenceID(String value)
	{
		this.TrailerReferenceID = value;	
	}
	
	public void setTrailerSubtitles(String value)
	{
		this.TrailerSubtitles = value;	
	}
	
	public void setTrailerUrl(String value)
	{
		this.TrailerUrl = value;
	}
	
	public void setType(String value)
	{
		this.Type = value;
	}
	
	public void setWatchLater(Boolean value)
	{
		this.WatchLater = value;
	}
	
	public void setWatched(Boolean value)
	{
		this.Watched = value;	
	}

	/**
	 * Leaves every field at its initializer: strings empty, ints and Price -1, flags false, dates
	 * and PurchasingPolicyOptions null, String lists empty.
	 */
	public cAsset()
	{
		
	}
	
	/**
	 * Sets only the four values given; everything else keeps its initializer. The primitive
	 * boolean is autoboxed into the Boolean field, so ScrubbingDisabled is never null from this
	 * path.
	 */
	public cAsset (String fileName, boolean scrubbingDisabled, int bookmark, String referenceID)
	{
		super();
		
		this.FileName = fileName;
		this.ScrubbingDisabled = scrubbingDisabled;
		this.Bookmark = bookmark;
		this.ReferenceID = referenceID;
	}

	/**
	 * Fills fields one by one from the SOAP object's elements. Each parse call gets the element
	 * name and the same fallback as the field's initializer. For example, a response without
	 * SeasonNr leaves SeasonNr at -1, exactly as the no-arg constructor would.
	 */
	public cAsset(SoapObject soapAsset){
		super();
		
		this.Active = DisplayHelpers.parseBooleanSoap(soapAsset, "Active", false);
		this.Actors = DisplayHelpers.parseStringSoap(soapAsset, "Actors", "");
		this.AssetCategory = DisplayHelpers.parseStringSoap(soapAsset, "AssetCategory", "");
		this.AssetGenre = DisplayHelpers.parseStringSoap(soapAsset, "AssetGenre", "");
		// parseStringArraySoap takes no fallback, so its return value replaces the empty
		// initializer list directly. The same holds for AssetPackageReferenceIDs, PostCommercial
		// and PreCommercial.
		this.AssetPackageNames = DisplayHelpers.parseStringArraySoap(soapAsset, "AssetPackageNames");
		this.AssetPackageReferenceIDs = DisplayHelpers.parseStringArraySoap(soapAsset, "AssetPackageReferenceIDs");
		this.AssetPublisher = DisplayHelpers.parseStringSoap(soapAsset, "AssetPublisher", "");
		this.AssetPublisherLogo = DisplayHelpers.parseStringSoap(soapAsset, "AssetPublisherLogo", "");
		this.AssetPurchasingPolicy = DisplayHelpers.parseStringSoap(soapAsset, "AssetPurchasingPolicy", "");
		this.AssetPurchasingPolicyDuration = DisplayHelpers.parseIntSoap(soapAsset, "AssetPurchasingPolicyDuration", -1);
		this.AssetPurchasingPolicyReferenceID = DisplayHelpers.parseStringSoap(soapAsset, "AssetPurchasingPolicyReferenceID", "");
		this.AssetType = DisplayHelpers.parseStringSoap(soapAsset, "AssetType", "");
		// A null fallback keeps AvailableTillDate null when the parser falls back, matching the
		// initializer.
		this.AvailableTillDate = DisplayHelpers.parseDateSoap(soapAsset, "AvailableTillDate", null);
		this.Bookmark = DisplayHelpers.parseIntSoap(soapAsset, "Bookmark", -1);
		this.ContentRating = DisplayHelpers.parseStringSoap(soapAsset, "ContentRating", "");
		this.Description = DisplayHelpers.parseStringSoap(soapAsset, "Description", "");
		this.Directors = DisplayHelpers.parseStringSoap(soapAsset, "Directors", "");
		this.Disliked = DisplayHelpers.parseBooleanSoap(soapAsset, "Disliked", false);
		this.DurationInFrames = DisplayHelpers.parseIntSoap(soapAsset, "DurationInFrames", -1);
		this.EpisodeNr = DisplayHelpers.parseIntSoap(soapAsset, "EpisodeNr", -1);
		this.EpisodeReferenceID = DisplayHelpers.parseStringSoap(soapAsset, "EpisodeReferenceID", "");
		this.Favorite = DisplayHelpers.parseBooleanSoap(soapAsset, "Favorite", false);
		this.FileName = DisplayHelpers.parseStringSoap(soapAsset, "FileName", "");
		this.FileNameHD = DisplayHelpers.parseStringSoap(soapAsset, "FileNameHD", "");
		this.IsSVOD = DisplayHelpers.parseBooleanSoap(soapAsset, "IsSVOD", false);
		this.IsSVODRented = DisplayHelpers.parseBooleanSoap(soapAsset, "IsSVODRented", false);
		this.Liked = DisplayHelpers.parseBooleanSoap(soapAsset, "Liked", false);
		this.OperatorAvailability = DisplayHelpers.parseBooleanSoap(soapAsset, "OperatorAvailability", false);
		this.OriginalTitle = DisplayHelpers.parseStringSoap(soapAsset, "OriginalTitle", "");
		this.PostCommercial = DisplayHelpers.parseStringArraySoap(soapAsset, "PostCommercial");
		this.PosterLandscape = DisplayHelpers.parseStringSoap(soapAsset, "PosterLandscape", "");
		this.PosterPortrait = DisplayHelpers.parseStringSoap(soapAsset, "PosterPortrait", "");
		this.PreCommercial = DisplayHelpers.parseStringArraySoap(soapAsset, "PreCommercial");
		// The fallback is written as -1.0 to match parseDoubleSoap's double parameter; it equals
		// the Price initializer.
		this.Price = DisplayHelpers.parseDoubleSoap(soapAsset, "Price", -1.0);
		this.Producers = DisplayHelpers.parseStringSoap(soapAsset, "Producers", "");
		this.ProductionYear = DisplayHelpers.parseStringSoap(soapAsset, "ProductionYear", "");
		this.PurchaseAllowed = DisplayHelpers.parseBooleanSoap(soapAsset, "PurchaseAllowed", false);
		this.PurchaseDate = DisplayHelpers.parseDateSoap(soapAsset, "PurchaseDate", null);
		
		// Policy options come from a dedicated parser with no fallback argument. Unlike the other
		// constructors, this one assigns the list from the parser's result instead of leaving the
		// null initializer.
		this.PurchasingPolicyOptions = DisplayHelpers.parsePurchasingPolicyArraySoap(soapAsset, "PurchasingPolicyOptions");

		this.PurchasingOptionReferenceID = DisplayHelpers.parseStringSoap(soapAsset, "PurchasingOptionReferenceID", "");
		this.RTAudienceRating = DisplayHelpers.parseStringSoap(soapAsset, "RTAudienceRating", "");
		this.RTAudienceScore = DisplayHelpers.parseIntSoap(soapAsset, "RTAudienceScore", -1);
		this.RTCriticsRating = DisplayHelpers.parseStringSoap(soapAsset, "RTCriticsRating", "");
		this.RTCriticsScore = DisplayHelpers.parseIntSoap(soapAsset, "RTCriticsScore", -1);
		this.ReferenceID = DisplayHelpers.parseStringSoap(soapAsset, "ReferenceID", "");
		this.RentAllowed = DisplayHelpers.parseBooleanSoap(soapAsset, "RentAllowed", false);
		this.Rented = DisplayHelpers.parseBooleanSoap(soapAsset, "Rented", false);
		// ScrubbingDisabled is parsed into a boxed Boolean with fallback false, the same value the
		// playback constructor takes as a primitive.
		this.ScrubbingDisabled = DisplayHelpers.parseBooleanSoap(soapAsset, "ScrubbingDisabled", false);
		this.SeasonNr = DisplayHelpers.parseIntSoap(soapAsset, "SeasonNr", -1);
		this.StreamingServer = DisplayHelpers.parseStringSoap(soapAsset, "StreamingServer", "");
		this.Subtitles = DisplayHelpers.parseStringSoap(soapAsset, "Subtitles", "");
		this.Title = DisplayHelpers.parseStringSoap(soapAsset, "Title", "");
		this.Trailer = DisplayHelpers.parseBooleanSoap(soapAsset, "Trailer", false);
		this.TrailerReferenceID = DisplayHelpers.parseStringSoap(soapAsset, "TrailerReferenceID", "");
		this.TrailerSubtitles = DisplayHelpers.parseStringSoap(soapAsset, "TrailerSubtitles", "");
		this.TrailerUrl = DisplayHelpers.parseStringSoap(soapAsset, "TrailerUrl", "");
		this.Type = DisplayHelpers.parseStringSoap(soapAsset, "Type", "");
		this.WatchLater = DisplayHelpers.parseBooleanSoap(soapAsset, "WatchLater", false);
		this.Watched = DisplayHelpers.parseBooleanSoap(soapAsset, "Watched", false);
	}

	/**
	 * Copies fourteen fields from a search result. Every other field, including the commercial
	 * lists, package lists and PurchasingPolicyOptions, keeps its initializer value. Values are
	 * assigned as returned, so any null from the search result's getters is stored as-is.
	 */
	public cAsset(cSearchResult searchResult) {
		super();
		
		this.Bookmark = searchResult.getBookmark();
		this.ContentRating = searchResult.getContentRating();
		this.EpisodeNr = searchResult.getEpisodeNr();
		this.FileName = searchResult.getFileName();
		this.Liked = searchResult.getLiked();
		// The search result's image path becomes the portrait poster. PosterLandscape stays an
		// empty string for assets built this way.
		this.PosterPortrait = searchResult.getImagePath();
		// Price is copied directly, so a search result without a price carries over whatever value
		// its getter returns, not necessarily -1.
		this.Price = searchResult.getPrice();
		this.ProductionYear = searchResult.getProductionYear();
		this.ReferenceID = searchResult.getReferenceID();
		this.ScrubbingDisabled = searchResult.getScrubbingDisabled();
		this.SeasonNr = searchResult.getSeasonNr();
		this.Title = searchResult.getTitle();
		this.Type = searchResult.getType();
		this.Watched = searchResult.getWatched();	
	}

	/**
	 * Copies seven fields from a store item, renaming them as it goes: Icon becomes
	 * PosterPortrait, ExternalID becomes ReferenceID, and Name becomes Title. All other fields,
	 * including Price, Bookmark and FileName, keep their initializer values.
	 */
	public cAsset(cVideoStoreItem videoStoreItem) {
		super();
		
		this.ContentRating = videoStoreItem.getContentRating();		
		this.PosterPortrait = videoStoreItem.getIcon();
		// The store item's external id becomes ReferenceID, the same field the other constructors
		// use as the asset's identifier.
		this.ReferenceID = videoStoreItem.getExternalID();
		// Rented is copied only on this path. The search-result constructor leaves it false.
		this.Rented = videoStoreItem.getRented();
		this.ScrubbingDisabled = videoStoreItem.getScrubbingDisabled();
		this.Title = videoStoreItem.getName();
		this.Type = videoStoreItem.getType();
	}
}
