/*
 * Mutable holder for one recording entry: texts, channel, start and end times, image, aspect
 * ratio, identifiers and two display flags, each read and written through its own accessor with no
 * checks or derived values. Unlike cEmission and cMessage it is not Serializable, and unlike
 * cEmission its Boolean getters return null unchanged.
 */
package com.valbenor.databaseClasses;

import java.util.Date;

/**
 * Gegevens van een eigen opname.
 */
public class cMyRecording {
	/**
	 * Every String field except CategoryReferenceID has no initializer and so starts as null;
	 * callers reading them must expect null.
	 */
	private String title;
    private String description;
    private String category;
    private String contentRating;
    private String channelName;
    private String channelReferenceId;
    private Date timeStart;
    private Date timeEnd;
    private String imagePath;
    private String aspectRatio;
    private String customerReferenceId;
    private Date enteredDate;
    private String EPGReferenceId;
    private String fileName;
    /**
     * Starts as an empty string, so getCategoryReferenceID returns "" rather than null when it was
     * never set.
     */
    private String CategoryReferenceID = "";

    /**
     * Nullable with no default; getShowLiked returns null, not false, while it is unset.
     */
    private Boolean showLiked;

    private Boolean showRecommended;

    // region Getters & Setters
    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String value)
    {
        this.title = value;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String value)
    {
        this.description = value;
    }

    public String getCategory()
    {
        return this.category;
    }

    public void setCategory(String value)
    {
        this.category = value;
    }

    public String getCategoryReferenceID()
    {
        return this.CategoryReferenceID;
    }

    public void setCategoryReferenceID(String value)
    {
        this.CategoryReferenceID = value;
    }

    public String getContentRating()
    {
        return this.contentRating;
    }

    public void setContentRating(String value)
    {
        this.contentRating = value;
    }

    public String getChannelName()
    {
        return this.channelName;
    }

    public void setChannelName(String value)
    {
        this.channelName = value;
    }

    public String getChannelReferenceID()
    {
        return this.channelReferenceId;
    }

    /**
     * The channel reference setter is spelled SetChannelReferenceId with a capital S, and the
     * aspect-ratio setter is setAspectRation; callers must use these exact names.
     */
    public void SetChannelReferenceId(String value)
    {
        this.channelReferenceId = value;
    }

    public Date getTimeStart()
    {
        return this.timeStart;
    }

    public void setTimeStart(Date value)
    {
        this.timeStart = value;
    }

    public Date getTimeEnd()
    {
        return this.timeEnd;
    }

    public void setTimeEnd(Date value)
    {
        this.timeEnd = value;
    }

    public String getImagePath()
    {
        return this.imagePath;
    }

    public void setImagePath(String value)
    {
        this.imagePath = value;
    }

    public String getAspectRatio()
    {
        return this.aspectRatio;
    }

    public void setAspectRation(String value)
    {
        this.aspectRatio = value;
    }

    public String getCustomerReferenceId()
    {
        return this.customerReferenceId;
    }

    public void setCustomerReferenceId(String value)
    {
        this.customerReferenceId = value;
    }

    public Date getEnteredDate()
    {
        return this.enteredDate;
    }

    public void setEnteredDate(Date value)
    {
        this.enteredDate = value;
    }

    public String getEPGReferenceId()
    {
        return this.EPGReferenceId;
    }

    public void setEPGReferenceId(String value)
    {
        this.EPGReferenceId = value;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public void setFileName(String value)
    {
        this.fileName = value;
    }

    /**
     * Returns the stored Boolean as is, so a caller that unboxes it into a boolean gets a
     * NullPointerException when it was never set.
     */
    public Boolean getShowLiked()
    {
        return this.showLiked;
    }

    public void setShowLiked(Boolean value)
    {
        this.showLiked = value;
    }

    /**
     * Same as getShowLiked: an unset value comes back as null.
     */
    public Boolean getShowRecommended()
    {
        return this.showRecommended;
    }

    public void setShowRecommended(Boolean value)
    {
        this.showRecommended = value;
    }
    // endregion
}
