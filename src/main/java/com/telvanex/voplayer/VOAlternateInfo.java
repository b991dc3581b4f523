/*
 * Keeps only the track index from its constructor arguments and returns it through getTrackIndex.
 */
package com.telvanex.voplayer;

public class VOAlternateInfo {

	private int trackIndex = 0;

	public VOAlternateInfo(int groupIndex, int itemIndex, int trackIndex, double duration, boolean hasSpeed) {
		this.trackIndex = trackIndex;
	}

	public int getTrackIndex()
	{
		return trackIndex;
	}

}
