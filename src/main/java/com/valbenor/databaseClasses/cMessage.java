/*
 * Serializable holder for one message with title, content, reference ID, read flag and creation
 * time, set and read through plain accessors with no checks.
 */
package com.valbenor.databaseClasses;

import java.io.Serializable;
import java.util.Date;

public class cMessage implements Serializable {
	/**
	 * Deze klasse bevat een bericht met titel, inhoud en leesstatus.
	 */
	private static final long serialVersionUID = -6051025447579814820L;

	// region members
	private String title;
    private String content;
    private String referenceId;
    /**
     * A primitive, so a new message counts as unread (false) until setMessageRead(true) is called.
     */
    private boolean read;
    /**
     * Starts null, as do the three String fields, until its setter is called.
     */
    private Date timeCreated;
    // endregion

    // region Getters & Setters

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String value)
    {
        this.title = value;
    }

    public String getContent()
    {
        return this.content;
    }

    public void setContent(String value)
    {
        this.content = value;
    }

    /**
     * This accessor pair is named ReferenceID while the field it reads and writes is referenceId.
     */
    public String getReferenceID()
    {
        return this.referenceId;
    }

    public void setReferenceID(String value)
    {
        this.referenceId = value;
    }

    public boolean getMessageRead()
    {
        return this.read;
    }

    public void setMessageRead(boolean value)
    {
        this.read = value;
    }

    public Date getTimeCreated()
    {
        return this.timeCreated;
    }

    public void setTimeCreated(Date value)
    {
        this.timeCreated = value;
    }
    // endregion
}
