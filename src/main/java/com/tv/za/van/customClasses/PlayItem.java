/*
 * Carries what a player needs for one playable item: stream URL, identifiers, title, bookmark,
 * scrubbing flag, commercial lists, nested streaming entries and a content type. An item can be
 * filled field by field through the setters, or built from a channel, an asset or an emission.
 * Each of these constructors maps the source fields and turns null strings into empty strings. The
 * class implements Serializable, so serializing an instance succeeds only if every value it holds
 * is serializable as well.
 */
package com.tv.za.van.customClasses;

import app.ui.ContentType;

import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;

import java.io.Serializable;
import java.util.List;

public class PlayItem implements Serializable {
	/**
	 * The explicit version id keeps serialized forms readable across compatible class changes;
	 * changing it makes earlier forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The string fields start empty, so a default-built item returns "" rather than null until a
	 * setter stores null. The lists and contentType start as null.
	 */
	private String url = "";
	private String aspectRatio = "";
	private boolean scrubbingDisabled = false;
	private String referenceID = "";
	private String title = "";
	private boolean isCommercial = false;
	private int bookmark = 0;
	private List<String> preCommercials;
	private List<String> postCommercials;
	private boolean streamingEnabled = false;
	private String channelReferenceId = "";
	private List<PlayItem> streamingDataForAsset;
	private ContentType contentType;

	public PlayItem() {
	}

	public String getAspectRatio() {
		return aspectRatio;
	}

	public int getBookmark() {
		return bookmark;
	}

	public String getChannelReferenceId() {
		return channelReferenceId;
	}
	
	public ContentType getContentType() {
		return contentType;
	}

	public List<String> getPostCommercials() {
		return postCommercials;
	}

	public List<String> getPreCommercials() {
		return preCommercials;
	}

	public String getReferenceID() {
		return referenceID;
	}

	public List<PlayItem> getStreamingDataForAsset() {
		return streamingDataForAsset;
	}

	public boolean getStreamingEnabled() {
		return streamingEnabled;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCommercial() {
		return isCommercial;
	}

	public boolean isScrubbingDisabled() {
		return scrubbingDisabled;
	}

	public void setAspectRatio(String aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public void setChannelReferenceId(String channelReferenceId) {
		this.channelReferenceId = channelReferenceId;
	}

	public void setCommercial(boolean isCommercial) {
		this.isCommercial = isCommercial;
	}
	
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public void setPostCommercials(List<String> postCommercials) {
		this.postCommercials = postCommercials;
	}

	public void setPreCommercials(List<String> preCommercials) {
		this.preCommercials = preCommercials;
	}

	public void setReferenceID(String referenceID) {
		this.referenceID = referenceID;
	}

	public void setScrubbingDisabled(boolean scrubbingDisabled) {
		this.scrubbingDisabled = scrubbingDisabled;
	}

	public void setStreamingDataForAsset(List<PlayItem> streamingDataForAsset) {
		this.streamingDataForAsset = streamingDataForAsset;
	}

	public void setStreamingEnabled(boolean streamingEnabled) {
		this.streamingEnabled = streamingEnabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Title and referenceID describe the channel's current programme, not the channel itself,
	 * whose id goes to channelReferenceId.
	 */
	public PlayItem(cChannel ch) {
		channelReferenceId = ch.getReferenceID() != null ? ch.getReferenceID() : "";
		url = ch.getStreamingURL() != null ? ch.getStreamingURL() : "";
		referenceID = ch.getCurrentProgrammeReferenceID() != null ? ch.getCurrentProgrammeReferenceID() : "";
		title = ch.getCurrentProgramme() != null ? ch.getCurrentProgramme() : "";
		
		// A radio channel becomes radio content, and every other channel becomes live content.
		if(ch.getRadio())
			this.contentType = ContentType.radio;
		else
			this.contentType = ContentType.live;
	}

	public PlayItem(cAsset asset) {
		// The URL comes from the asset's file name, not from a streaming URL as it does for
		// channels.
		this.url = asset.getFileName() != null ? asset.getFileName() : "";
		this.scrubbingDisabled = asset.getScrubbingDisabled();
		this.bookmark = asset.getBookmark();
		this.referenceID = asset.getReferenceID() != null ? asset.getReferenceID() : "";
		this.title = asset.getTitle() != null ? asset.getTitle() : "";
		
		// An asset of type "epg" leaves contentType null. Other assets are SVOD when the SVOD flag
		// is true, and TVOD when it is false or null.
		if(asset.getAssetType() != null && asset.getAssetType().equals("epg"))
		{
			//nothing to do
		}
		else
		{
			if(asset.getIsSVOD() != null && asset.getIsSVOD())
			{
				this.contentType = ContentType.SVOD;
			}
			else
			{
				this.contentType = ContentType.TVOD;
			}
		}
	}

	/**
	 * Scrubbing is always allowed for emissions. An nPVR indicator of 2 makes the item nPVR
	 * content, and any other value, 0 and 1 included, makes it historic EPG content.
	 */
	public PlayItem(cEmission emission) {
		channelReferenceId = emission.getChannelReferenceID() != null ? emission.getChannelReferenceID() : "";
		referenceID = emission.getReferenceID() != null ? emission.getReferenceID() : "";
		bookmark = emission.getBookmark();
		scrubbingDisabled = false;
		url = emission.getFileName() != null ? emission.getFileName() : "";
		title = emission.getTitle() != null ? emission.getTitle() : "";
		
		if(emission.getNPVRIndicator() == 2)
		{
			this.contentType = ContentType.nPVR;
		}
		else
		{
			this.contentType = ContentType.historicEPG;
		}
	}
}
