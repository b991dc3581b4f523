/*
 * Gathers device facts for judging the platform. These are a model exclusion check, the CPU count
 * and average maximum CPU frequency read from sysfs, and native benchmarks and CPU feature
 * queries. Native code reads the codec name and color format from HWBenchmark.txt in the app's
 * files directory. The results are cached in static fields, so later calls return the cached value
 * even without a Context.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

class VOPlatformAnalyzer
{
  /**
   * Each entry is compared with Build.MODEL as a whole string, ignoring case.
   */
  private static final String[] excludedModels = { "2710E", "X315", "Z710E" };
  /**
   * Each entry is matched as a case-insensitive prefix, so any model name that begins with it is
   * rejected.
   */
  private static final String[] sensationModels = { "HTC Sensation" };
  private static int cachedCodecColorFormat = -1;
  private static String cachedCodecName = null;

  protected static String getCodecName(Context paramContext)
  {
    // The native read is retried on each call until it returns non-null. With a null Context or
    // files directory, the cached value is returned, which may still be null.
    if ((cachedCodecName == null) && (paramContext != null))
    {
      File localFile = paramContext.getFilesDir();
      if (localFile != null)
        cachedCodecName = getCodecNameFromNative(localFile.getAbsolutePath() + "/HWBenchmark.txt");
    }
    return cachedCodecName;
  }

  /**
   * Returns false when the model matches either list; the exact-match list is checked first.
   */
  protected static boolean isSupportedDevice()
  {
    String str = Build.MODEL;
    boolean isValid = true;
    String[] arrayOfString = excludedModels;
    int deviceModelsCount = arrayOfString.length;
    for (int device1ModelsIndex = 0; device1ModelsIndex < deviceModelsCount; ++device1ModelsIndex)
    {
      if (str.equalsIgnoreCase(arrayOfString[device1ModelsIndex]))
      {
        isValid = false;
        break;
      }
    }
    if (!isValid)
      return isValid;
    String[] arrayOfString2 = sensationModels;
    int device2ModelsCount = arrayOfString2.length;
    for (int device2ModelsIndex = 0; device2ModelsIndex < device2ModelsCount; device2ModelsIndex++)
    {
      if (str.toLowerCase(Locale.US).startsWith(arrayOfString2[device2ModelsIndex].toLowerCase(Locale.US)))
      {
        isValid = false;
        break;
      }
    }
    return isValid;
  }

  protected static native int doCPUBenchmark();

  protected static native int doCopyBenchmark();

  protected static native int doGPUBenchmark();

  protected static int getAverageCpuMaxFreq()
  {
    // counters live outside the try so a partial read still yields an average
    int cpuIndex = 0;
    int totalCpuFreq = 0;
    try
    {
      File localFile = new File("/sys/devices/system/cpu/");
      class CpuDirectoryFilter implements FileFilter
      {
        @Override
        public final boolean accept(File paramAnonymousFile)
        {
          return Pattern.matches("cpu[0-9]", paramAnonymousFile.getName());
        }
      }
      // The pattern matches single-digit names only, so at most ten folders, cpu0 to cpu9, are
      // counted.
      File[] subCpuFolder = localFile.listFiles(new CpuDirectoryFilter());
      for (; ; cpuIndex++)
      {
        if (cpuIndex >= subCpuFolder.length)
          break;
        // Reads the CPUs by index 0 to count-1 rather than by the listed folders. A missing file
        // throws and ends the loop, keeping the sums gathered so far.
        File currentCpuNode = new File("/sys/devices/system/cpu/cpu" + cpuIndex + "/cpufreq/cpuinfo_max_freq");
        FileReader fr = new FileReader(currentCpuNode);
        BufferedReader br = new BufferedReader(fr);
        String line = br.readLine();
        if (line != null)
        {
          line = line.trim();
          // Keeps only digits and dots; a value containing a dot makes parseInt throw, which also
          // ends the loop.
          line = line.replaceAll("[^\\d.]", "");
          totalCpuFreq += Integer.parseInt(line);
        }
        br.close();
        fr.close();
      }
    }
    catch (Exception e)
    {
    }
    // For example, CPUs reading 1800000 and 1200000 give 1500000. A null line still counts toward
    // the CPU count without adding to the sum, and -1 means nothing usable was read.
    if ((cpuIndex > 0) && (totalCpuFreq != 0))
    {
      int avgFreq = totalCpuFreq / cpuIndex;
      return avgFreq;
    }
    return -1;
  }

  protected static int getCodecColorFormat(Context paramContext)
  {
    // The value is cached once it is non-negative, so a negative native result is retried on the
    // next call.
    if ((cachedCodecColorFormat < 0) && (paramContext != null))
    {
      File f = paramContext.getFilesDir();
      if (f != null)
        cachedCodecColorFormat = getCodecColorFormatFromNative(f.getAbsolutePath() + "/HWBenchmark.txt");
    }
    return cachedCodecColorFormat;
  }

  private static native int getCodecColorFormatFromNative(String benchmarkFile);

  private static native String getCodecNameFromNative(String benchmarkFile);

  /**
   * Derives the count from the last number in the present range, plus one: "0-7" gives 8 and "0"
   * gives 1. Any read or parse failure is printed and leaves the result at -1.
   */
  protected static int getCpuCount()
  {
    int result = -1;
    String line = null;
    File cpusRange = new File("/sys/devices/system/cpu/present");
    try
    {
      FileReader fr = new FileReader(cpusRange);
      BufferedReader br = new BufferedReader(fr);
      line = br.readLine();
      if (line != null)
      {
        String[] range = line.split("-");
        if (range != null)
        {
          String lastStr = range[(range.length - 1)];
          lastStr = lastStr.replaceAll("[^\\d.]", "");
          result = Integer.parseInt(lastStr) + 1;
        }
      }
      br.close();
      fr.close();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (NumberFormatException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  protected static native String getLibraryArch();

  protected static native boolean isNeonCpu();
}
