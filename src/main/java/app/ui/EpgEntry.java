/*
 * Plain data holder for one programme-guide entry; text fields default to empty strings, entryId
 * to -1, sortOrder to 0, and dates and isAdult to null.
 */
package app.ui;

import java.util.Date;

public class EpgEntry{
	public Date startTime;
	public Date endTime;
	public String channelId;
	public int duration;
	public String title;
	public Boolean isAdult;
	public int entryId=-1;
	public boolean isLive;
	public boolean isRecorded;
	public String description="";
	public String imageUrl="";
	public String genre="";
	public String rating="";
	public String subtitle="";
	public int sortOrder=0;
	public String externalId="";
}
