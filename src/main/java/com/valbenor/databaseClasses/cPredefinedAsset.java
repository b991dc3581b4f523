package com.valbenor.databaseClasses;

public class cPredefinedAsset {
	/**
	 * een vooraf gedefinieerde streaming asset bevat de streaming url waarop we moeten kijken.
	 */

	private String type;
    private String streamingUrl;
    /**
     * Boolean object, so it is null until set and getScrubblingEnabled can return null.
     */
    private Boolean scrubbLingEnabled;


    // region Getters & Setters
    @SuppressWarnings({"unused"})
    private String getType()
    {
        return this.type;
    }

    @SuppressWarnings({"unused"})
    private void setType(String value)
    {
        this.type = value;
    }

    public Boolean getScrubblingEnabled()
    {
        return this.scrubbLingEnabled;
    }

    public void setScrubblingEnabled(Boolean value)
    {
        this.scrubbLingEnabled = value;
    }

    public String getStreamingUrl()
    {
        return this.streamingUrl;
    }

    public void setStreamingUrl(String value)
    {
        this.streamingUrl = value;
    }
    // endregion
}
