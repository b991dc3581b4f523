/*
 * Describes one screen entry with a title, icon and description string plus an int type; seven
 * constants name the type values 0 to 6.
 */
package com.tv.za.van.customClasses;

public class cScreens {

    private String mTitle, mIcon, mDescription;
    public static final int LIVE_TV = 0,
            LIVE_RADIO = 1,
            EPG_GRID = 2,
            FAVORITES = 3,
            RECORDINGS = 4,
            VIDEOSTORE = 5,
            SETTINGS = 6;
    /**
     * -1 matches none of the constants, so a screen whose type was never set can be told apart
     * from LIVE_TV.
     */
    private int type = -1;


    public cScreens() {
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Stores any int without checking it against the constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets the three strings but not type, which stays -1 until setType is called.
     */
    public cScreens(String mTitle, String mIcon, String mDescription) {
        this.mTitle = mTitle;
        this.mIcon = mIcon;
        this.mDescription = mDescription;
    }
}
