/*
 * Holds one shared instance with a minute offset and an enabled flag, and answers playback
 * permission questions by reading the cCustomer singleton, channel data and the current network
 * connection. Demo and trial expiry are checked against the device clock moved by the stored
 * offset, so setShiftMinutes must run before those checks for the offset to apply. Each network
 * check builds a new NetworkUtil and asks it about the given activity's connection.
 */
package app.playback;

import android.app.Activity;

import app.ui.NetworkUtil;

import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Singleton class used to store account status
 */
public class AccountStatus {
    /**
     * Created lazily on the first getInstance call and then returned to every caller.
     */
    private static AccountStatus instance;

    /**
     * Offset added by getShiftedTime; it starts at 0, so until set the shifted time is the plain
     * device time, and negative values move it back.
     */
    private int shiftMinutes;
    private Boolean enabled;

    private AccountStatus() {
        this.enabled = false;
    }

    public static AccountStatus getInstance() {
        if (instance == null) {
            instance = new AccountStatus();
        }
        return instance;
    }

    /**
     * False only when the customer's device is flagged as disabled on 3G and a mobile connection
     * is active; for example, with the flag set and only Wi-Fi connected, this still returns true.
     */
    public boolean isNetworkAllowed(Activity activity) {
        NetworkUtil networkUtil = new NetworkUtil();
        return !cCustomer.getInstance().getDeviceInstanceDisabledOn3g() || !networkUtil.isMobileConnected(activity);
    }

    public Date getShiftedTime() {
        // Get current timestamp and timeshift it for the no of minutes received as the instance variable
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        // Calendar.add rolls over hours and days, so 23:50 shifted by 15 minutes gives 00:05 on
        // the next day.
        cal.add(Calendar.MINUTE, getShiftMinutes());
        return cal.getTime();
    }

    public int getShiftMinutes() {
        return shiftMinutes;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Only a critical flag of exactly true can require an update; null or false returns false
     * through BooleanUtils.isTrue.
     */
    public Boolean isUpdateRequired() {
        if (!BooleanUtils.isTrue(cCustomer.getInstance().getCritical())) {
            return false;
        }

        String appVersion = cCustomer.getInstance().getCurrentVersion();
        // Digit-only versions require an update when above the fixed threshold, other versions
        // when they differ, ignoring case, from the fixed version string; null and the literal
        // "anyType{}" never do.
        if (StringUtils.isNumeric(appVersion)) {
            // StringUtils.isNumeric accepts any run of digits, so a digit string too large for an
            // int makes parseInt throw NumberFormatException.
            if (Integer.parseInt(appVersion) > 2021071901) {
                return true;
            }
        } else if (appVersion != null && !StringUtils.equals(appVersion, "anyType{}")) {
            if (!StringUtils.equalsIgnoreCase("5.2.2", appVersion)) {
                return true;
            }
        }
        return false;
    }

    public Boolean isDemoExpired() {
        if (!cCustomer.getInstance().getDemo()) return false;

        Date demoEndDate = cCustomer.getInstance().getDemoAccountExpirationDate();
        Date nowTime = getShiftedTime();
        // Expired only when an end date exists and is strictly before the shifted now; a missing
        // end date counts as not expired.
        if (demoEndDate != null &&
                demoEndDate.before(nowTime) == true) {
            return true;
        }
        return false;
    }

    public Boolean isTrialExpired() {
        if (cCustomer.getInstance().getTrialEnd() == null) return false;

        // before is strict, so a trial ending exactly at the shifted now is not yet expired.
        return cCustomer.getInstance().getTrialEnd().before(getShiftedTime());
    }

    public boolean isGeoblockingAllowed() {
        return cCustomer.getInstance().getEnabledPlayByGeoblockingRule();
    }

    public Boolean isChannelAllowedOn3g(AppGlobalVariables globals, String channelID, Activity activity) {
        cChannel channel = globals.findChannelById(channelID);
        NetworkUtil networkUtil = new NetworkUtil();
        // Both parts must hold: the channel allows 3G and a mobile connection is active, so on
        // Wi-Fi alone this is false even for a channel allowed on 3G.
        return !channel.getDisabledOn3G() && networkUtil.isMobileConnected(activity);
    }

    public Boolean isChannelAllowedOnWifi(AppGlobalVariables globals, String channelID, Activity activity) {
        cChannel channel = globals.findChannelById(channelID);
        NetworkUtil networkUtil = new NetworkUtil();
        // Mirrors the 3G check: true only when the channel allows Wi-Fi and Wi-Fi is connected.
        return !channel.getDisabledOnWifi() && networkUtil.isWifiConnected(activity);
    }

    public void setShiftMinutes(int shiftMinutes) {
        this.shiftMinutes = shiftMinutes;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setGeoblocked(Boolean geoblocked) {
    }

    public void setCurrentVersion(String currentVersion) {
    }

    public void setCritical(Boolean critical) {
    }

    public void setDemoAccount(Boolean isDemo) {}

}
