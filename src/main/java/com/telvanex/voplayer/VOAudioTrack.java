/*
 * Holds an audio track's name, language and MIME type, and substitutes defaults on read when a
 * value is missing.
 */
package com.telvanex.voplayer;

/**
 * The VOAudioTrack class defines an audio track
 */
public class VOAudioTrack {
	private String name = null;
	private String language = null;
	private String mimeType = null;
	
	public VOAudioTrack(String inName, String inLanguage, String inMimeType, boolean isDefault, boolean isForced) {
		name = inName;
		language = inLanguage;
		mimeType = inMimeType;
		// To be Done isDefault, isForced
	}
	
	/**
	 * The longer constructors delegate down to the five-argument one, which stores the three
	 * strings.
	 */
	public VOAudioTrack(String inName, String inLanguage, String inMimeType, boolean isDefault, boolean isForced, boolean isCommentary) {
		this(inName, inLanguage, inMimeType, isDefault, isForced);
		//to be done iscommentary
	}
	
	public VOAudioTrack(String inName, String inLanguage, String inMimeType, boolean isDefault, boolean isForced, boolean isCommentary,boolean isTranslation) {
		this(inName, inLanguage, inMimeType, isDefault, isForced,isCommentary);
		//to be done isTranslation
	}
	
	public String getMimeType() {
		// Null, empty, "AACL", "und" and "Und" all read as "audio/mp4"; for example "AACL" gives
		// "audio/mp4", while "audio/eac3" is returned as is.
		return ((mimeType != null) && !mimeType.equals("AACL") && !mimeType.equals("") && !mimeType.equals("und") && !mimeType.equals("Und")) ? mimeType : "audio/mp4"; 
	}
	
	public String getLanguage() {
		return (language != null) ? language : "default"; 
	}

	public String getName() {
		return (name != null) ? name : "default";
	}

}
