package com.tv.za.van.vip;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import app.media.PlaybackManager;
import app.ui.AppState;
import app.iconify.DisplayHelpers;
import app.iconify.FontAwesomeUtils;
import app.player.subtitle.LicenseSetup;
import app.player.subtitle.VOPlayerView;
import support.localization.LocalizationAndroid;

import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;

import hr.cs.aviion.player.item.PlayerItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;

/**
 * Application wide variables that are accessible as long as app is not terminated.
 * They are also accessible via variable 'appVariables' across whole app (it is part of BaseActivity).
 */
public class AppGlobalVariables extends Application {
    public PlaybackManager playbackManager;


    private PlayerItem currentPlayerItem;

    /**
     * All channels that could be selected.
     */
    private ArrayList<cChannel> allChannels;
    /**
     * List of tv channels list.
     */
    private ArrayList<cChannel> tvChannels;
    /**
     * List of radio channels list.
     */
    private ArrayList<cChannel> radioChannels;
    /**
     * Currently selectable channels.
     */
    private ArrayList<cChannel> currentChannels;

    private String currentStreamUrl = null;

    private String currentSection;

    private String lastSelectedId = null;
    /**
     * Search query
     */
    private String lastSearchQuery = null;

    public String namespace = "http://tempuri.org/";

    public String serviceUrl = "http://tempuri.org/IOTTService/";
    public cEmission currentEmission = null;
    /**
     * Default page size.
     */
    public int defaultPageSize = 20;
    public int channelIndex = 0;
    public int categoryIndex = 0;
    /**
     * Stack for activity navigation history
     */
    private Stack<String> history = new Stack<String>();

    private Boolean errorState = false;

    private Boolean paused = false;

    /**
     * Cleared when the customer is checked again and when the session fails.
     */
    private Boolean sessionFlag = false;

    /**
     * Set once channel data has been loaded.
     */
    private boolean startData = false;

    /**
     * Time of the customer's next recording, from the customer record.
     */
    private Date nextRecordingAt;

    private boolean videostoreActive = false;

    public String getCurrentStreamUrl() {
        return currentStreamUrl;
    }

    public ArrayList<cChannel> getCurrentChannels() {
        return currentChannels;
    }

    public void setCurrentChannels(ArrayList<cChannel> currentChannels) {
        this.currentChannels = currentChannels;
    }



    public String getCurrentSection() {
        return this.currentSection;
    }

    public void setCurrentSection(String _b) {
        this.currentSection = _b;
    }

    public ArrayList<cChannel> getTvChannels() {
        return tvChannels;
    }

    public ArrayList<cChannel> getRadioChannels() {
        return radioChannels;
    }

    /**
     * Splits the given list into TV and radio lists, reusing existing list objects so callers
     * holding them see the new contents. A channel whose radio flag is null counts as TV. The
     * argument must not be null, because the loop iterates it.
     */
    public void setAllChannels(ArrayList<cChannel> allChannels) {
        this.allChannels = allChannels;
        // The TV and radio lists are cleared before refilling; without this, a second call would
        // append duplicates.
        if (tvChannels != null)
            tvChannels.clear();
        else
            tvChannels = new ArrayList<cChannel>();

        if (radioChannels != null)
            radioChannels.clear();
        else
            radioChannels = new ArrayList<cChannel>();

        for (cChannel channel : allChannels) {
            if (channel.getRadio() != null) {
                if (channel.getRadio())
                    radioChannels.add(channel);
                else
                    tvChannels.add(channel);
            } else {
                tvChannels.add(channel);
            }
        }
    }

    /**
     * When a radio list already exists, its contents are replaced in place and the caller's list
     * is not kept. Otherwise the caller's list object itself is stored, so later changes to either
     * are shared.
     */
    public void setRadioChannels(ArrayList<cChannel> radioChannels) {
        if (this.radioChannels != null) {
            this.radioChannels.clear();
            this.radioChannels.addAll(radioChannels);
        } else {
            this.radioChannels = radioChannels;
        }
    }


    public ArrayList<cChannel> getAllChannels() {
        return allChannels;
    }

    /**
     * Finds the position of a radio channel.
     *
     * @param referenceId Channel reference id
     * @return Index of the channel; if it is not in the list the index of the last channel, -1 for no channels.
     */
    public int indexOfRadioChannel(String referenceId) {
        // Starts at -1 so the first match yields 0. If no channel matches, the loop runs to the
        // end and the index of the last channel is returned, not -1.
        int index = -1;
        if (radioChannels != null && referenceId != null) {
            for (cChannel channel : radioChannels) {
                index++;
                if (TextUtils.equals(referenceId, channel.getReferenceID()))
                    break;
            }
        }
        return index;
    }

    /**
     * Finds the position of a channel in the current channels, or in all channels if there are none.
     *
     * @param referenceId Channel reference id
     * @return Index of the channel, -1 if it is not in the list.
     */
    public int indexOfChannel(String referenceId) {
        int index = -1;
        // Current channels take priority. All channels are used only while no current list has
        // been set.
        ArrayList<cChannel> list = currentChannels;
        if (list == null)
            list = allChannels;
        if (list == null)
            list = new ArrayList<>();

        if (list != null) {
            for (cChannel channel : list) {
                index++;
                if (TextUtils.equals(channel.getReferenceID(), referenceId))
                    return index;
            }
        }
        return -1;
    }

    /**
     * Finds a channel by its reference id.
     *
     * @param referenceId Channel reference id
     * @return Channel if it is in list or null.
     */
    public cChannel findChannelById(String referenceId) {
        // The comparison calls getReferenceID() on each channel, so a channel with a null
        // reference id throws here, unlike findChannelByReferenceId.
        cChannel result = null;
        if (allChannels != null) {
            for (cChannel channel : allChannels) {
                if (channel.getReferenceID().compareTo(referenceId) == 0) {
                    result = channel;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Puts activity name into stack.
     *
     * @param fullName Activity name.
     */
    public void pushHistory(String fullName) {
        history.push(fullName);
    }

    /**
     * Finds last navigated activity.
     *
     * @return Last activity name.
     */
    public String popHistory() {
        // Stack.pop throws EmptyStackException when no name has been pushed.
        return history.pop();
    }

    public void setCurrentEmission(cEmission emission) {
        currentEmission = emission;

    }

    public cEmission getCurrentEmission() {
        return currentEmission;
    }

    public void setCurrentStreamUrl(String url) {

        this.currentStreamUrl = url;
    }

    public void setLastSearchQuery(String query) {
        this.lastSearchQuery = query;

    }


    public String getLastSelectedId() {
        return lastSelectedId;
    }

    public void setLastSelectedId(String id) {
        this.lastSelectedId = id;
    }

    public String getLastSearchQuery() {
        return lastSearchQuery;
    }



    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }


    public String getAppVersion() {
        String versionCode;

        // The version name is used, despite the variable name. Null is returned when the package
        // lookup fails.
        try {
            versionCode = getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            versionCode = null;
        }

        return versionCode;
    }

    public cChannel findChannelByReferenceId(String referenceID) {
        try {
            // Any exception, including a null channel list, is swallowed and ends in a null
            // result.
            for (cChannel channel : allChannels) {
                if (TextUtils.equals(channel.getReferenceID(), referenceID)) {
                    return channel;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The localization hook is attached after the base context is set, because it works on
        // this application's context.
        super.attachBaseContext(base);
        LocalizationAndroid.attach(this);
    }

    public int getIntegerResource(int resourceId) {
        return getResources().getInteger(resourceId);
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    } // isNetworkAvailable()

    public void onFlagChanged(Boolean flag) {
        sessionFlag = flag;
    }

    public void onFlagUpdated(Boolean flag) {

    }

    public void onStateChanged(boolean startData) {
        this.startData = startData;
    }

    public void onDateChanged(Date date) {
        nextRecordingAt = date;
    }

    public void setVideostoreActive(boolean videostoreActive) {
        this.videostoreActive = videostoreActive;
    }

    /**
     * This device is known to the server by its serial (deviceSerial in every call).
     */
    public String getDeviceReferenceID() {
        return AppState.getDeviceId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppState is initialized before the player SDK and the fonts, so later initialization can
        // rely on it.
        AppState.init(this);
        String packageName = getApplicationContext().getPackageName();

        // SDK initialization runs asynchronously. The result only builds a message string and does
        // not block startup.
        VOPlayerView.initializeSdk(this, new LicenseSetup.ReadyListener() {
            @Override
            public void onResult(boolean success) {
                String message = "onBenchmarkComplete() called with: success = [" + success + "]";
            }
        });

        FontAwesomeUtils.initialize();
    }

    public void initializeLibraries() {
        AppState.init(this);

    }

    public void setCurrentPlayerItem(PlayerItem currentPlayerItem) {
        this.currentPlayerItem = currentPlayerItem;
    }

    public PlayerItem getCurrentPlayerItem() {
        return currentPlayerItem;
    }

    /**
     * Returns 19 for TV devices, 11 for handhelds with a diagonal of at most 6 inches, and 12 for
     * larger handhelds. A touch-and-microphone device counts as handheld only while HDMI is not
     * connected.
     */
    public static int getDeviceClass(Context context) {
        int deviceClass;
        final PackageManager packageManager = context.getPackageManager();
        // This is a boxed Boolean, so a null result from isHdmiConnected would throw when it is
        // negated.
        Boolean hdmiConnected = DisplayHelpers.isHdmiConnected();

        // A device with the television feature is classed as TV before any screen size is
        // measured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION))
            deviceClass = 19;
        else {
            double diagonal = DisplayHelpers.getScreenDiagonalInches(context);
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || ((packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) && packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) && !hdmiConnected)) {
                // Handheld device: small screens count as phones, larger ones as tablets
                if (diagonal <= 6) {
                    deviceClass = 11;
                } else {
                    deviceClass = 12;
                }
            } else
                deviceClass = 19;

        }

        return deviceClass;

    }



    public static String getDeviceClassName(Context context) {
        return Integer.toString(getDeviceClass(context));
    }
}
