/*
 * Names the content kinds, including live, nPVR, TVOD, SVOD, trailers and radio.
 */
package app.ui;

public enum ContentType {
	live, 
	historicEPG, 
	nPVR, 
	TVOD, 
	SVOD, 
	vodTrailer,
	radio; 
}
