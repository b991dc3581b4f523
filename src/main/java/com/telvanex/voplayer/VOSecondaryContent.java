/*
 * Holds a secondary content URL, its start position within the primary content, and whether it
 * persists. All three are set once by the constructor.
 */
package com.telvanex.voplayer;

public class VOSecondaryContent
{
  private int mStartPositionInPrimary = -1;
  private String mUrl = null;
  private boolean mbPersistent = false;

  public VOSecondaryContent(String filename, int mStartPosBase, boolean isPersistent) {
	  mUrl = filename;
	  mStartPositionInPrimary = mStartPosBase;
	  mbPersistent = isPersistent;
  }
}
