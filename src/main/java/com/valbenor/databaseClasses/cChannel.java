/*
 * Models a TV channel and its current programme, built from a SOAP object, bound by Jackson from
 * JSON, or copied from another channel. Flags are stored as nullable Boolean wrappers, and every
 * flag getter turns null into false, so code reading through getters never sees a null flag. The
 * EPG list of emissions backs two lookups that find the current programme by its reference ID and
 * report whether it is bought or a pay-per-view event. The SOAP constructor fills only part of the
 * fields; the rest keep their field defaults until a setter, JSON binding or the copy constructor
 * sets them.
 */
package com.valbenor.databaseClasses;

import app.iconify.DisplayHelpers;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.ksoap2.serialization.SoapObject;

/**
 * Field visibility ANY lets Jackson bind the private fields directly, and JSON properties with no
 * matching member are skipped instead of failing the read.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class cChannel   {

    /**
     * Returned by the static getSerialversionuid.
     */
    private static final long serialVersionUID = -6051025447579814820L;

    /* ******************** PRIVATE VARIABLES ******************** */

    private String Name = "";
    /**
     * String fields start as empty strings, so a channel from the no-arg constructor returns empty
     * strings, not null, from its string getters until they are set.
     */
    private String Icon = "";
    /**
     * Boolean wrappers start as null; their setters store null as given, and only the getters turn
     * it into false.
     */
    private Boolean AdultContent;
    private Boolean NPVR;
    private Boolean HistoricEPG;
    /**
     * Primitive int, so it starts at 0, while the SOAP constructor passes -1 as its fallback.
     */
    private int HistoricEPGHours;
    private Boolean PauseLiveTV;
    private Boolean RestartTV;
    private Boolean Encrypted;
    private String ReferenceID = "";
    private String CurrentProgramme = "";
    private String StreamingURL = "";
    private Boolean EnabledStreaming;
    private String AspectRatio = "";
    private String CurrentProgrammeReferenceID = "";
    private String BackgroundImage = "";
    private Boolean ShowBackgroundImage;
    private String CurrentProgrammeDescription = "";
    private String CurrentProgrammeContentRating = "";
    private String CurrentProgrammeCategory = "";
    private String CurrentProgrammeCategoryReferenceID = "";
    private String CurrentProgrammeImagePath = "";
    private String CurrentProgrammeExternalID = "";
    private Boolean CurrentProgrammeRecommended;

    /**
     * Starts at 0 here; the SOAP constructor passes -1 as its fallback, so SOAP-built and no-arg
     * channels can differ for the same missing value.
     */
    private int CurrentProgrammeNpvrIndicator;

    /**
     * Start and stop times stay null when not supplied, since the SOAP constructor passes null as
     * their fallback and the getters return them as stored.
     */
    private Date CurrentProgrammeStartTime;
    private Date CurrentProgrammeStopTime;
    private Boolean CurrentProgrammeLiked;
    private Boolean Favorite;

    private Boolean DisabledOnWifi;
    private Boolean DisabledOn3G;
    private Boolean IsPPVChannel;
    private Boolean CurrentProgrammeNpvr;

    private Boolean Radio;
    private String StreamingUrlChromecast = "";

    private Boolean LPVR;
    private Boolean LocalPauseLiveTV;
    /**
     * Set only by its setter, JSON binding or the copy constructor; the SOAP constructor does not
     * read it.
     */
    private Boolean isThereShowToBeRecorded;

    /**
     * Not read by the SOAP constructor, so it stays 0 unless set or copied.
     */
    private int ChannelNumber;

    private Boolean BlockedChannel;

    /**
     * Public field also mapped to the EpgList JSON property; it starts null and the SOAP
     * constructor does not fill it.
     */
    @JsonProperty("EpgList")
    public List<com.valbenor.databaseClasses.cEmission> EpgList;



    /* ******************** PUBLIC METHODS ******************** */

    public Boolean getAdultContent() {
        // E.g. a channel built with the no-arg constructor returns false here, not null, because
        // AdultContent was never assigned.
        if (this.AdultContent == null) {
            return false;
        }

        return this.AdultContent;
    }
    public String getAspectRatio() {

        return AspectRatio;
    }

    public String getBackgroundImage() {

        return BackgroundImage;
    }
    /**
     * Null becomes false; the SOAP constructor does not set this flag, so SOAP-built channels
     * report false unless it is set later.
     */
    public Boolean getBlockedChannel() {
        if (this.BlockedChannel == null) {
            return false;
        }
        return BlockedChannel;
    }
    /**
     * Stays 0 unless set, since neither the no-arg nor the SOAP constructor assigns it.
     */
    public int getChannelNumber() {
        return ChannelNumber;
    }
    /**
     * Scans EpgList for the first emission whose reference ID equals CurrentProgrammeReferenceID
     * and returns its bought flag, or false when none match. EpgList must be non-null before
     * calling, since iterating a null list throws NullPointerException.
     */
    public Boolean getCurrentProgammeIsBought() {

        Boolean ret = false;

        // E.g. with emissions A, B, C and the current reference ID equal to B's, only B decides
        // the result; C is never examined.
        for (cEmission em : EpgList) {
            if(em.getReferenceID().equals(CurrentProgrammeReferenceID))
            {
                if(em.getIsBought())
                {
                    ret = true;
                }
                // Stops at the first matching ID even when it is not bought, so a later emission
                // with the same ID cannot change the result.
                break;
            }
        }

        return ret;
    }

    /**
     * Same lookup as getCurrentProgammeIsBought but reads the pay-per-view flag of the first
     * matching emission; returns false when no emission matches and needs EpgList to be non-null.
     */
    public Boolean getCurrentProgammeIsPPVEvent() {

        Boolean ret = false;

        for (cEmission em : EpgList) {
            if(em.getReferenceID().equals(CurrentProgrammeReferenceID))
            {
                if(em.getIsPPVEvent())
                {
                    ret = true;
                }
                break;
            }
        }

        return ret;
    }


    public String getCurrentProgramme() {

        return CurrentProgramme;
    }

    public String getCurrentProgrammeCategory() {

        return CurrentProgrammeCategory;
    }

    public String getCurrentProgrammeCategoryReferenceID() {

        return CurrentProgrammeCategoryReferenceID;
    }

    public String getCurrentProgrammeContentRating() {

        return CurrentProgrammeContentRating;
    }



    public String getCurrentProgrammeDescription() {

        return CurrentProgrammeDescription;
    }
    public String getCurrentProgrammeExternalID() {

        return CurrentProgrammeExternalID;
    }

    public String getCurrentProgrammeImagePath() {

        return CurrentProgrammeImagePath;
    }
    /**
     * Null occurs only for channels that never had this flag assigned, such as no-arg or
     * JSON-built ones; the SOAP constructor passes false as its fallback.
     */
    public Boolean getCurrentProgrammeLiked() {
        if (this.CurrentProgrammeLiked == null) {
            return false;
        }

        return this.CurrentProgrammeLiked;
    }
    public Boolean getCurrentProgrammeNpvr() {
        if (this.CurrentProgrammeNpvr == null) {
            return false;
        }

        return this.CurrentProgrammeNpvr;
    }
    /**
     * Returns 0 for a fresh no-arg channel, or -1 when the SOAP helper returned the fallback
     * passed to it.
     */
    public int getCurrentProgrammeNpvrIndicator() {

        return CurrentProgrammeNpvrIndicator;
    }

    /**
     * Null becomes false; the SOAP constructor does not read this flag, so SOAP-built channels
     * report false unless it is set later.
     */
    public Boolean getCurrentProgrammeRecommended() {
        if (this.CurrentProgrammeRecommended == null) {
            return false;
        }
        return CurrentProgrammeRecommended;
    }
    public String getCurrentProgrammeReferenceID() {

        return CurrentProgrammeReferenceID;
    }

    /**
     * Returns the stored Date object itself, so changes a caller makes through it also change this
     * channel.
     */
    public Date getCurrentProgrammeStartTime() {

        return CurrentProgrammeStartTime;
    }

    public Date getCurrentProgrammeStopTime() {

        return CurrentProgrammeStopTime;
    }
    public Boolean getDisabledOn3G() {
        if (this.DisabledOn3G == null) {
            return false;
        }

        return this.DisabledOn3G;
    }
    public Boolean getDisabledOnWifi() {
        if (this.DisabledOnWifi == null) {
            return false;
        }

        return this.DisabledOnWifi;
    }
    public Boolean getEnabledStreaming() {
        if (this.EnabledStreaming == null) {
            return false;
        }

        return this.EnabledStreaming;
    }
    public Boolean getEncrypted() {
        if (this.Encrypted == null) {
            return false;
        }

        return this.Encrypted;
    }

    /**
     * Returns the list held by the public field, so changes through it are visible to every
     * holder, including channels copied by the copy constructor.
     */
    @JsonProperty("EpgList")
    public List<com.valbenor.databaseClasses.cEmission> getEpgList() {
        return EpgList;
    }
    public Boolean getFavorite() {
        if (this.Favorite == null) {
            return false;
        }

        return this.Favorite;
    }

    public Boolean getHistoricEPG() {
        if (this.HistoricEPG == null) {
            return false;
        }

        return this.HistoricEPG;
    }
    /**
     * May be -1 for SOAP-built channels, from the fallback passed there, and 0 for a fresh no-arg
     * instance.
     */
    public int getHistoricEPGHours() {

        return HistoricEPGHours;
    }

    public String getIcon() {

        return Icon;
    }

    public Boolean getIsPPVChannel() {
        if (this.IsPPVChannel == null) {
            return false;
        }

        return this.IsPPVChannel;
    }
    /**
     * Null becomes false; only the setter, JSON binding or the copy constructor give this flag a
     * value.
     */
    public Boolean getIsThereShowToBeRecorded() {
        if (this.isThereShowToBeRecorded == null) {
            return false;
        }
        return
                isThereShowToBeRecorded;
    }

    /**
     * LPVR and LocalPauseLiveTV are set only by setters, JSON binding or copying, never by the
     * SOAP constructor, so they report false on SOAP-built channels.
     */
    public Boolean getLPVR() {
        if (this.LPVR == null) {
            return false;
        }

        return this.LPVR;
    }

    public Boolean getLocalPauseLiveTV() {
        if (this.LocalPauseLiveTV == null) {
            return false;
        }

        return this.LocalPauseLiveTV;
    }
    public Boolean getNPVR() {
        if (this.NPVR == null) {
            return false;
        }

        return this.NPVR;
    }

    public String getName() {

        return Name;
    }

    public Boolean getPauseLiveTV() {
        if (this.PauseLiveTV == null) {
            return false;
        }

        return this.PauseLiveTV;
    }
    public Boolean getRadio() {
        if (this.Radio == null) {
            return false;
        }

        return this.Radio;
    }
    public String getReferenceID() {

        return ReferenceID;
    }

    public Boolean getRestartTV() {
        if (this.RestartTV == null) {
            return false;
        }

        return this.RestartTV;
    }

    public Boolean getShowBackgroundImage() {
        if (this.ShowBackgroundImage == null) {
            return false;
        }

        return this.ShowBackgroundImage;
    }

    public String getStreamingURL() {

        return StreamingURL;
    }

    public String getStreamingUrlChromecast() {

        return StreamingUrlChromecast;
    }

    /**
     * Gives the same result as getPauseLiveTV: null maps to false, otherwise the stored value.
     */
    public Boolean isPauseLiveTV() {
        if(PauseLiveTV == null) {
            return false;
        }
        else {
            return PauseLiveTV;
        }
    }


    /**
     * Setters store their argument as given, null included; only the Boolean getters turn null
     * into false.
     */
    public void setAdultContent(Boolean AdultContent) {

        this.AdultContent = AdultContent;
    }

    public void setAspectRatio(String aspectRatio) {

        this.AspectRatio = aspectRatio;
    }
    public void setBackgroundImage(String backgroundImage) {

        this.BackgroundImage = backgroundImage;
    }

    public void setBlockedChannel(Boolean blockedChannel) {

        this.BlockedChannel = blockedChannel;
    }

    public void setChannelNumber(int channelNumber) {
        ChannelNumber = channelNumber;
    }

    public void setCurrentProgramme(String currentProgramme) {

        this.CurrentProgramme = currentProgramme;
    }

    public void setCurrentProgrammeCategory(String currentProgrammeCategory) {

        this.CurrentProgrammeCategory = currentProgrammeCategory;
    }

    public void setCurrentProgrammeCategoryReferenceID(String currentProgrammeCategoryReferenceID) {

        this.CurrentProgrammeCategoryReferenceID = currentProgrammeCategoryReferenceID;
    }

    public void setCurrentProgrammeContentRating(String currentProgrammeContentRating) {

        this.CurrentProgrammeContentRating = currentProgrammeContentRating;
    }

    public void setCurrentProgrammeDescription(String currentProgrammeDescription) {

        this.CurrentProgrammeDescription = currentProgrammeDescription;
    }

    public void setCurrentProgrammeExternalID(String currentProgrammeExternalID) {

        this.CurrentProgrammeExternalID = currentProgrammeExternalID;
    }

    public void setCurrentProgrammeImagePath(String currentProgrammeImagePath) {

        this.CurrentProgrammeImagePath = currentProgrammeImagePath;
    }

    public void setCurrentProgrammeLiked(Boolean currentProgrammeLiked) {

        this.CurrentProgrammeLiked = currentProgrammeLiked;
    }

    public void setCurrentProgrammeNpvr(Boolean currentProgrammeNpvr) {

        this.CurrentProgrammeNpvr = currentProgrammeNpvr;
    }

    public void setCurrentProgrammeNpvrIndicator(int currentProgrammeNpvrIndicator) {

        this.CurrentProgrammeNpvrIndicator = currentProgrammeNpvrIndicator;
    }

    public void setCurrentProgrammeRecommended(Boolean currentProgrammeRecommended) {

        this.CurrentProgrammeRecommended = currentProgrammeRecommended;
    }

    public void setCurrentProgrammeReferenceID(String currentProgrammeReferenceID) {

        this.CurrentProgrammeReferenceID = currentProgrammeReferenceID;
    }

    public void setCurrentProgrammeStartTime(Date currentProgrammeStartTime) {

        this.CurrentProgrammeStartTime = currentProgrammeStartTime;
    }

    public void setCurrentProgrammeStopTime(Date currentProgrammeStopTime) {

        this.CurrentProgrammeStopTime = currentProgrammeStopTime;
    }

    public void setDisabledOn3G(Boolean disabledOn3G) {

        this.DisabledOn3G = disabledOn3G;
    }

    public void setDisabledOnWifi(Boolean disabledOnWifi) {
        DisabledOnWifi = disabledOnWifi;
    }

    public void setEnabledStreaming(Boolean enabledStreaming) {

        this.EnabledStreaming = enabledStreaming;
    }

    public void setEncrypted(Boolean encrypted) {

        this.Encrypted = encrypted;
    }

    /**
     * Mapped to the EpgList JSON property; the list is stored by reference, not copied.
     */
    @JsonProperty("EpgList")
    public void setEpgList(List<cEmission> EpgList) {
        this.EpgList = EpgList;

    }

    public void setFavorite(Boolean favorite) {

        Favorite = favorite;
    }

    public void setHistoricEPG(Boolean historicEPG) {

        this.HistoricEPG = historicEPG;
    }

    public void setHistoricEPGHours(int historicEPGHours) {

        this.HistoricEPGHours = historicEPGHours;
    }

    public void setIcon(String icon) {

        this.Icon = icon;
    }

    public void setIsPPVChannel(Boolean isPPVChannel) {

        this.IsPPVChannel = isPPVChannel;
    }

    public void setIsThereShowToBeRecorded(Boolean isThereShowToBeRecorded) {

        this.isThereShowToBeRecorded = isThereShowToBeRecorded;
    }

    public void setLPVR(Boolean lpvr) {

        this.LPVR = lpvr;
    }

    public void setLocalPauseLiveTV(Boolean localPauseLiveTV) {
        this.LocalPauseLiveTV = localPauseLiveTV;
    }

    public void setNPVR(Boolean NPVR) {
        this.NPVR = NPVR;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setPauseLiveTV(Boolean pauseLiveTV) {

        this.PauseLiveTV = pauseLiveTV;
    }

    public void setRadio(Boolean radio) {
        this.Radio = radio;
    }

    public void setReferenceID(String referenceID) {
        this.ReferenceID = referenceID;
    }

    public void setRestartTV(Boolean restartTV) {

        this.RestartTV = restartTV;
    }

    public void setShowBackgroundImage(Boolean showBackgroundImage) {
        this.ShowBackgroundImage = showBackgroundImage;
    }

    public void setStreamingURL(String streamingURL) {

        StreamingURL = streamingURL;
    }

    public void setStreamingUrlChromecast(String streamingUrlChromecast) {

        StreamingUrlChromecast = streamingUrlChromecast;
    }



    /**
     * Static accessor for the class's serialVersionUID constant.
     */
    public static long getSerialversionuid() {

        return serialVersionUID;
    }


    /* ******************** PUBLIC CONSTRUCTORS ******************** */

    public cChannel(){
        // Leaves strings empty, Boolean wrappers, dates and EpgList null, and ints at 0.
        super();
    }

    /**
     * Reads each property by name from the SOAP object through DisplayHelpers, passing empty
     * strings, false, -1 or null as fallbacks. EpgList, StreamingUrlChromecast, LPVR,
     * LocalPauseLiveTV, BlockedChannel, ChannelNumber, CurrentProgrammeExternalID,
     * CurrentProgrammeRecommended and isThereShowToBeRecorded are not read and keep their field
     * defaults.
     */
    public cChannel(SoapObject s) {
        // Load channel details

        try {
            // The order of reads matters on failure: a NumberFormatException from any read skips
            // every read after it in this block.
            this.setName(DisplayHelpers.parseStringSoap(s,"Name",""));
            this.setIcon(DisplayHelpers.parseStringSoap(s,"Icon",""));
            this.setAdultContent(DisplayHelpers.parseBooleanSoap(s,"AdultContent",false));
            this.setNPVR(DisplayHelpers.parseBooleanSoap(s,"NPVR",false));
            this.setHistoricEPG(DisplayHelpers.parseBooleanSoap(s,"HistoricEPG",false));
            // -1 is the fallback passed when hours are not supplied, distinct from the 0 a no-arg
            // instance holds.
            this.setHistoricEPGHours(DisplayHelpers.parseIntSoap(s,"HistoricEPGHours",-1));
            this.setPauseLiveTV(DisplayHelpers.parseBooleanSoap(s,"PauseLiveTV",false));
            // RestartTV is read from its own RestartTV property, independent of PauseLiveTV.
            this.setRestartTV(DisplayHelpers.parseBooleanSoap(s,"RestartTV",false));
            this.setEncrypted(DisplayHelpers.parseBooleanSoap(s,"Encrypted",false));
            this.setReferenceID(DisplayHelpers.parseStringSoap(s,"ReferenceID",""));
            this.setCurrentProgramme(DisplayHelpers.parseStringSoap(s, "CurrentProgramme",""));
            this.setStreamingURL(DisplayHelpers.parseStringSoap(s, "StreamingURL",""));
            this.setEnabledStreaming(DisplayHelpers.parseBooleanSoap(s,"EnabledStreaming",false));
            this.setAspectRatio(DisplayHelpers.parseStringSoap(s,"AspectRatio",""));
            // The null fallback leaves times unset, so callers of the time getters must handle
            // null.
            this.setCurrentProgrammeStartTime(DisplayHelpers.parseDateSoap(s, "CurrentProgrammeStartTime", null));
            this.setCurrentProgrammeStopTime(DisplayHelpers.parseDateSoap(s, "CurrentProgrammeStopTime", null));

            this.setCurrentProgrammeDescription(DisplayHelpers.parseStringSoap(s, "CurrentProgrammeDescription", ""));
            this.setCurrentProgrammeContentRating(DisplayHelpers.parseStringSoap(s, "CurrentProgrammeContentRating", ""));
            this.setCurrentProgrammeCategory(DisplayHelpers.parseStringSoap(s, "CurrentProgrammeCategory", ""));
            this.setCurrentProgrammeImagePath(DisplayHelpers.parseStringSoap(s, "CurrentProgrammeImagePath", ""));
            this.setCurrentProgrammeNpvrIndicator(DisplayHelpers.parseIntSoap(s, "CurrentProgrammeNpvrIndicator", -1));
            this.setCurrentProgrammeReferenceID(DisplayHelpers.parseStringSoap(s, "CurrentProgrammeReferenceID", ""));
            this.setFavorite(DisplayHelpers.parseBooleanSoap(s, "Favorite", false));
            this.setCurrentProgrammeLiked(DisplayHelpers.parseBooleanSoap(s, "CurrentProgrammeLiked", false));

            this.setDisabledOnWifi(DisplayHelpers.parseBooleanSoap(s, "DisabledOnWifi", false));
            this.setDisabledOn3G(DisplayHelpers.parseBooleanSoap(s, "DisabledOn3G", false));
            this.setIsPPVChannel(DisplayHelpers.parseBooleanSoap(s, "IsPPVChannel", false));
            this.setCurrentProgrammeNpvr(DisplayHelpers.parseBooleanSoap(s, "CurrentProgrammeNpvr", false));

            this.setRadio(DisplayHelpers.parseBooleanSoap(s, "Radio", false));

            this.setBackgroundImage(DisplayHelpers.parseStringSoap(s, "BackgroundImage", ""));
            this.setShowBackgroundImage(DisplayHelpers.parseBooleanSoap(s, "ShowBackgroundImage", false));

            // Assigned directly instead of through its setter; the setter only stores the value,
            // so the effect is the same.
            this.CurrentProgrammeCategoryReferenceID = DisplayHelpers.parseStringSoap(s, "CurrentProgrammeCategoryReferenceID", "");

        } catch (NumberFormatException e) {
            // The partly filled channel is still returned to the caller. E.g. if the
            // HistoricEPGHours read throws, Name through HistoricEPG hold parsed values,
            // HistoricEPGHours stays 0, and PauseLiveTV onward stay null or empty.
            e.printStackTrace();
        }
    }

    /**
     * Copies another channel field by field through getters and setters; a null source leaves only
     * field defaults. Because the Boolean getters turn null into false, a null flag in the source
     * becomes false in the copy, so the copy is not always identical.
     */
    public cChannel(cChannel c) {

        if (c != null) {
            this.setName(c.getName());
            this.setIcon(c.getIcon());
            this.setAdultContent(c.getAdultContent());
            this.setNPVR(c.getNPVR());
            this.setHistoricEPG(c.getHistoricEPG());
            this.setHistoricEPGHours(c.getHistoricEPGHours());
            this.setPauseLiveTV(c.getPauseLiveTV());
            this.setRestartTV(c.getRestartTV());
            this.setEncrypted(c.getEncrypted());
            this.setReferenceID(c.getReferenceID());
            this.setCurrentProgramme(c.getCurrentProgramme());
            this.setStreamingURL(c.getStreamingURL());
            this.setEnabledStreaming(c.getEnabledStreaming());
            this.setAspectRatio(c.getAspectRatio());
            // Dates are shared, not cloned: both channels hold the same Date objects.
            this.setCurrentProgrammeStartTime(c.getCurrentProgrammeStartTime());
            this.setCurrentProgrammeStopTime(c.getCurrentProgrammeStopTime());
            this.setCurrentProgrammeDescription(c.getCurrentProgrammeDescription());
            this.setCurrentProgrammeContentRating(c.getCurrentProgrammeContentRating());
            this.setCurrentProgrammeCategory(c.getCurrentProgrammeCategory());
            this.setCurrentProgrammeImagePath(c.getCurrentProgrammeImagePath());
            this.setCurrentProgrammeNpvrIndicator(c.getCurrentProgrammeNpvrIndicator());
            this.setCurrentProgrammeReferenceID(c.getCurrentProgrammeReferenceID());
            this.setFavorite(c.getFavorite());
            this.setCurrentProgrammeLiked(c.getCurrentProgrammeLiked());
            this.setDisabledOnWifi(c.getDisabledOnWifi());
            this.setDisabledOn3G(c.getDisabledOn3G());
            this.setIsPPVChannel(c.getIsPPVChannel());
            this.setCurrentProgrammeNpvr(c.getCurrentProgrammeNpvr());
            this.setRadio(c.getRadio());
            this.setBackgroundImage(c.getBackgroundImage());
            this.setShowBackgroundImage(c.getShowBackgroundImage());
            this.setCurrentProgrammeCategoryReferenceID(c.getCurrentProgrammeCategoryReferenceID());
            // Shares the source's EpgList object, so adding or removing emissions through one
            // channel is seen by the other.
            this.setEpgList(c.getEpgList());
            this.setStreamingUrlChromecast(c.getStreamingUrlChromecast());

            this.setLPVR(c.getLPVR());
            this.setLocalPauseLiveTV(c.getLocalPauseLiveTV());

            this.setBlockedChannel(c.getBlockedChannel());

            this.setCurrentProgrammeExternalID(c.getCurrentProgrammeExternalID());
            this.setCurrentProgrammeRecommended(c.getCurrentProgrammeRecommended());

            this.setIsThereShowToBeRecorded(c.getIsThereShowToBeRecorded());

            this.setChannelNumber(c.getChannelNumber());
        }
    }

}
