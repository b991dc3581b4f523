/*
 * Holds the views and data objects of one cell in a channel group, so a list cell can be filled
 * again without looking its views up each time. Every field is public and starts as null until the
 * code that builds the cell assigns it.
 */
package com.tv.za.van.customClasses;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;

/**
 * This class is used to hold the UI elements of one Cell in a channel group.
 *
 */
public class ChannelCellHolder {
    /**
     * The views from here to cellLayout belong to the standard cell layout; users should check for
     * null before touching any that a layout may omit.
     */
    public TextView txtChannelName = null;
    public ImageView imgCurrentProgram = null;
    public TextView txtEmissionTitle = null;
    public ImageView imgNpvrEnabled = null;
    public ImageView imgNpvrEnabledRedDot = null;
    public TextView txtTime = null;
    public ImageView imgProgressIndicatorLeft = null;
    public ImageView imgProgressIndicatorPassed = null;
    public ImageView imgPlay = null;
    public ImageView imgVodIndicator = null;
    public RelativeLayout cellLayout = null;

    //additional cellholder controls
    public ImageView imgLogo = null;
    /**
     * The additional controls are needed only by some cell layouts and may stay null.
     */
    public Button btnRightImage = null;
    public TextView txtChannelNumber = null;
    public ImageView imgCellChannelBg=null;
    public ImageView imgEpgFieldOverlay=null;
    public ImageView imgRightArrowGradient=null;
    public ImageView imgCellActiveChInfoBg=null;
    public ImageView imgGreyLine=null;


    /**
     * The channel and the emission that the cell shows, so a click handler can reach them through
     * the holder.
     */
    public cChannel channelData = null;
    public cEmission emissionData = null;
}
