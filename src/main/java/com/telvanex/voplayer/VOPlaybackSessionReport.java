/*
 * Accumulates per-session playback statistics in two string-keyed maps and formats them as text.
 * The statistics cover network type, average bandwidth and bitrate, bitrate switch counts, and
 * session and rebuffering time. The player feeds events through updateStat and brackets playback
 * with startSession and stopSession. refreshDurations and getSessionSummary fold the time still
 * running into the totals. Times are measured with System.currentTimeMillis and stored in the
 * stats map as whole seconds. The network type comes from ConnectivityManager and is checked when
 * a session starts and periodically on the bandwidth path.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class VOPlaybackSessionReport
{
  private Context context = null;
  /**
   * The sample counts and sums behind the averages; each sum holds its inputs divided by 1000.
   */
  private Integer bandwidthSamples = Integer.valueOf(0);
  private Integer bandwidthSum = Integer.valueOf(0);
  private Integer bitrateSamples = Integer.valueOf(0);
  private Integer bitrateSum = Integer.valueOf(0);
  private long sessionDurationMs = 0L;
  private long rebufferTimeMs = 0L;
  private Integer rebufferCount = Integer.valueOf(0);
  private Map stats = null;
  private Map info = null;
  /**
   * The last value passed as new_alt_bitrate. 0 means none has been seen yet, which suppresses
   * switch counting and bitrate sampling.
   */
  private int lastBitrate = 0;
  private int bandwidthCountdown = 0;
  /**
   * Counts sampled bandwidth reports between network-type checks. It starts at 0, so the first
   * sample checks, then it is set to 12 and decremented in the same call, so a check runs every 12
   * samples, that is, every 120 bandwidth reports.
   */
  private int reportCountdown = 0;
  /**
   * Serves both as the session flag and as the monitor for synchronized blocks. Because
   * startSession and stopSession assign a new Boolean, the monitor object changes with the state;
   * rebuffering behaves the same way.
   */
  private Boolean sessionActive = Boolean.valueOf(false);
  private long sessionStartMs = 0L;
  private Boolean rebuffering = Boolean.valueOf(false);
  private long rebufferStartMs = 0L;

  VOPlaybackSessionReport(Context paramContext)
  {
    this.context = paramContext;
    this.stats = new HashMap();
    this.stats.put("network_type", "Unknown");
    this.stats.put("average_bandwidth", Integer.valueOf(0));
    this.stats.put("average_bitrate", Integer.valueOf(0));
    this.stats.put("nb_alternate_switch_up", Integer.valueOf(0));
    this.stats.put("nb_alternate_switch_dn", Integer.valueOf(0));
    this.stats.put("session_type", "Unknown");
    this.stats.put("session_duration", Integer.valueOf(0));
    this.stats.put("content_duration", Integer.valueOf(0));
    this.stats.put("rooted_device", Integer.valueOf(0));
    this.stats.put("rebuffering_count", Integer.valueOf(0));
    this.stats.put("average_time_in_rebuffering", Integer.valueOf(0));
    this.info = new HashMap();
    this.info.put("decoder_type", "Unknown");
    this.info.put("terminated_code", "");
    this.info.put("android_version", Build.VERSION.RELEASE);
    this.info.put("chipset", Build.HARDWARE);
    this.info.put("device_model", Build.MODEL);
    this.info.put("videoShield", "Unknown");
    VOSystemInfo sysInfo = VOSystemInfoRetriever.getSystemInfo(this.context);
    // Stored as the longer side by the shorter side, so a 1080x1920 reading becomes "1920x1080"
    // whatever the orientation.
    this.info.put("screen_size", new String(Math.max(sysInfo.screenWidth, sysInfo.screenHeight) + "x" + Math.min(sysInfo.screenWidth, sysInfo.screenHeight)));
  }

  /**
   * Adds the time since the last checkpoint to each active total and moves that checkpoint to now,
   * so repeated calls never count an interval twice. Inactive phases are left untouched.
   */
  private void accumulateDurations()
  {
    synchronized (this.sessionActive)
    {
      if (this.sessionActive.booleanValue())
      {
        long localCurrentTime = System.currentTimeMillis();
        long delta = localCurrentTime - this.sessionStartMs;
        this.sessionStartMs = System.currentTimeMillis();
        this.sessionDurationMs += delta;
        this.stats.put("session_duration", Integer.valueOf((int)(this.sessionDurationMs / 1000L)));
      }
    }
    synchronized(this.rebuffering)
    {
      if (this.rebuffering.booleanValue())
      {
        long delta = System.currentTimeMillis() - this.rebufferStartMs;
        this.rebufferTimeMs += delta;
        this.rebufferStartMs = System.currentTimeMillis();
        // rebufferCount is at least 1 whenever rebuffering is true, because new_buffering
        // increments it before setting the flag. The seconds are truncated before dividing: 7000
        // ms over 2 stalls gives 7/2 = 3.
        this.stats.put("average_time_in_rebuffering", Integer.valueOf((int)(this.rebufferTimeMs / 1000L) / rebufferCount));
      }
    }
  }

  /**
   * Checks ethernet, then Wi-Fi, then mobile, and reports only the first one that is connected; if
   * none is, the stat is unchanged. Types 9, 1 and 0 are ConnectivityManager.TYPE_ETHERNET,
   * TYPE_WIFI and TYPE_MOBILE.
   */
  private void updateNetworkType()
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
    NetworkInfo wifi = connectivityManager.getNetworkInfo(1);
    NetworkInfo mobile = connectivityManager.getNetworkInfo(0);
    NetworkInfo ethernet = connectivityManager.getNetworkInfo(9);
    if ((ethernet != null) && (ethernet.isAvailable()) && (ethernet.isConnected()))
    {
      updateStat("network_type", "ETHERNET");
      return;
    }
    if ((wifi != null) && (wifi.isAvailable()) && (wifi.isConnected()))
    {
      updateStat("network_type", "WIFI");
      return;
    }
    if ((mobile != null) && (mobile.isAvailable()) && (mobile.isConnected()))
    {
      updateStat("network_type", "CELLULAR");
      return;
    }
  }

  protected final String getSessionSummary()
  {
    // Refreshes durations first so that the ongoing session and stall are included. The text
    // starts with a comma and spans three lines.
    accumulateDurations();
    StringBuffer report = new StringBuffer("");
    report.append("," + this.stats.get("network_type"));
    report.append("," + this.stats.get("session_type"));
    report.append("\navgBw:" + this.stats.get("average_bandwidth") + "kbps");
    report.append(",avgBr:" + this.stats.get("average_bitrate") + "kbps");
    report.append(",sDur:" + this.stats.get("session_duration") + "s");
    report.append(",cDur:" + this.stats.get("content_duration") + "s");
    report.append(",nbSwUp:" + this.stats.get("nb_alternate_switch_up"));
    report.append(",nbSwDown:" + this.stats.get("nb_alternate_switch_dn"));
    report.append(",nbRebuf" + this.stats.get("rebuffering_count"));
    report.append(",avgBufDur:" + this.stats.get("average_time_in_rebuffering") + "s");
    report.append("\nroot:" + this.stats.get("rooted_device"));
    report.append(",api:" + this.info.get("android_version"));
    report.append(",chips:" + this.info.get("chipset"));
    report.append(",scrSize:" + this.info.get("screen_size"));
    report.append(",mod:" + this.info.get("device_model"));
    return report.toString();
  }

  /**
   * Returns false only for unrecognised keys; an ignored session_type update still returns true.
   * Each value is cast to the type its key expects, so a mismatched type throws
   * ClassCastException.
   */
  boolean updateStat(String stat, Object value)
  {
    if (stat.equals("network_type"))
    {
      String current = (String)this.stats.get("network_type");
      String newNetworkTypeStr = (String)value;
      // Once the type is OFFLINE it stays, and later types are ignored.
      if (current.equalsIgnoreCase("OFFLINE"))
        return true;
      // Two different known types combine into MIXED, so WIFI then CELLULAR gives MIXED. If either
      // side is Unknown, the code falls through, so a new Unknown replaces even MIXED.
      if ((!current.equalsIgnoreCase("Unknown")) && (!newNetworkTypeStr.equalsIgnoreCase("Unknown")) && (!current.equalsIgnoreCase(newNetworkTypeStr)))
      {
        this.stats.put("network_type", "MIXED");
        return true;
      }
      this.stats.put("network_type", (String)value);
      return true;
    }
    if (stat.equals("content_duration"))
      this.stats.put("content_duration", (Integer)value);
    else if (stat.equals("rooted_device"))
      this.stats.put("rooted_device", (Integer)value);
    else if (stat.equals("bandwidth"))
    {
      int avgBw;
      // averages are sampled once every 10 bandwidth reports
      if (this.bandwidthCountdown == 0)
      {
        this.bandwidthSamples = Integer.valueOf(1 + bandwidthSamples.intValue());
        // Integer division by 1000 before summing, so 2500000 adds 2500 and anything under 1000
        // adds 0.
        this.bandwidthSum = Integer.valueOf(this.bandwidthSum.intValue() + ((Integer)value).intValue() / 1000);
        avgBw = this.bandwidthSum.intValue() / this.bandwidthSamples.intValue();
        this.stats.put("average_bandwidth", Integer.valueOf(avgBw));
        // Bitrate is sampled on the bandwidth schedule using the last reported alternate bitrate,
        // and only once one is known.
        if (this.lastBitrate > 0)
        {
          this.bitrateSamples = Integer.valueOf(1 + bitrateSamples.intValue());
          this.bitrateSum = Integer.valueOf(this.bitrateSum.intValue() + this.lastBitrate / 1000);
          int avgBr = this.bitrateSum.intValue() / this.bitrateSamples.intValue();
          this.stats.put("average_bitrate", Integer.valueOf(avgBr));
        }
        this.bandwidthCountdown = 10;
        if (this.reportCountdown == 0)
        {
          updateNetworkType();
          this.reportCountdown = 12;
        }
        --this.reportCountdown;
      }
      --this.bandwidthCountdown;
      return true;
    }
    else if ((stat.equals("session_type")) && (this.stats.get(stat).equals("EVENT")))
      return true;
    else if (stat.equals("session_type"))
      this.stats.put(stat, (String)value);
    else if ((stat.equals("nb_alternate_switch_up")) || (stat.equals("nb_alternate_switch_dn")))
    {
      // The value argument is ignored; each call adds one.
      int val = ((Integer)this.stats.get(stat)).intValue();
      ++val;
      this.stats.put(stat, Integer.valueOf(val));
      return true;
    }
    else if (stat.equals("new_buffering"))
    {
      synchronized(this.rebuffering)
      {
        // A new_buffering while a stall is already open is ignored, so the count rises once per
        // stall.
        if (!this.rebuffering.booleanValue())
        {
          this.rebufferCount = Integer.valueOf(1 +rebufferCount.intValue());
          this.rebuffering = Boolean.valueOf(true);
          this.rebufferStartMs = System.currentTimeMillis();
          this.stats.put("rebuffering_count", this.rebufferCount);
        }
        return true;
      }
    }
    else if (stat.equals("end_buffering"))
    {
      synchronized(this.rebuffering)
      {
        if (this.rebuffering.booleanValue())
        {
          this.rebuffering = Boolean.valueOf(false);
          int delta = (int)(System.currentTimeMillis() - this.rebufferStartMs);
          this.rebufferTimeMs += delta;
          this.stats.put("average_time_in_rebuffering", Integer.valueOf((int)(this.rebufferTimeMs / 1000L) / rebufferCount));
        }
        return true;
      }
    }
    else if (stat.equals("new_alt_bitrate"))
    {
      // The first bitrate only sets the baseline. After that, a higher rate counts as a switch up
      // and a lower one as a switch down, while an equal rate counts as neither.
      int newBitrate = ((Integer)value).intValue();
      if (this.lastBitrate > 0)
        if (newBitrate > this.lastBitrate)
          updateStat("nb_alternate_switch_up", null);
        else if (newBitrate < this.lastBitrate)
          updateStat("nb_alternate_switch_dn", null);
      this.lastBitrate = newBitrate;
      return true;
    }
    else if (stat.equals("decoder_type"))
    {
      this.info.put("decoder_type", (String)value);
    }
    else if (stat.equals("terminated_code"))
    {
      this.info.put("terminated_code", (String)value);
    }
    else if (stat.equals("videoShield"))
    {
      this.info.put("videoShield", (String)value);
    }
    else
    {
      return false;
    }
    return true;
  }

  void refreshDurations()
  {
    accumulateDurations();
  }

  /**
   * Adds the final interval and marks the session inactive. An open rebuffering interval is not
   * closed here.
   */
  void stopSession()
  {
    synchronized (this.sessionActive)
    {
      if (this.sessionActive.booleanValue())
      {
        long localCurrentTime = System.currentTimeMillis();
        long delta = localCurrentTime - this.sessionStartMs;
        this.sessionDurationMs += delta;
        this.stats.put("session_duration", Integer.valueOf((int)(this.sessionDurationMs / 1000L)));
        this.sessionActive = Boolean.valueOf(false);
      }
    }
  }

  /**
   * sessionDurationMs is never reset, so time keeps adding up across start and stop pairs. A
   * second start while the session is active keeps the original start time.
   */
  void startSession()
  {
    synchronized (this.sessionActive)
    {
      if (!this.sessionActive.booleanValue())
      {
        updateNetworkType();
        this.sessionStartMs = System.currentTimeMillis();
        this.sessionActive = Boolean.valueOf(true);
      }
    }
  }

  /**
   * Unlike getSessionSummary, this does not refresh durations first and leaves out the info map.
   */
  @Override
  public String toString()
  {
    StringBuffer report = new StringBuffer("");
    report.append("NETWORK_TYPE = " + this.stats.get("network_type"));
    report.append(", AVERAGE_BANDWIDTH = " + this.stats.get("average_bandwidth"));
    report.append(", AVERAGE_BITRATE = " + this.stats.get("average_bitrate"));
    report.append(", SESSION_TYPE = " + this.stats.get("session_type"));
    report.append(", SESSION_DURATION = " + this.stats.get("session_duration"));
    report.append(", CONTENT_DURATION = " + this.stats.get("content_duration"));
    report.append(", NB_ALTERNATE_SWITCH_UP = " + this.stats.get("nb_alternate_switch_up"));
    report.append(", NB_ALTERNATE_SWITCH_DN = " + this.stats.get("nb_alternate_switch_dn"));
    report.append(", REBUFFERING_COUNT = " + this.stats.get("rebuffering_count"));
    report.append(", AVERAGE_TIME_IN_REBUFFERING = " + this.stats.get("average_time_in_rebuffering"));
    report.append(", ROOTED_DEVICE = " + this.stats.get("rooted_device"));
    return report.toString();
  }
}
