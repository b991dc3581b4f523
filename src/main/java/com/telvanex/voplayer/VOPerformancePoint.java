/*
 * Builds a list of size-and-frame-rate points that describe how fast a video codec can handle
 * standard sizes from 720x480 up to 7680x4320. On API 29 and later, getPerformancePoints first
 * tests candidates against the platform's PerformancePoint list through reflection. If that gives
 * no list, API 21 and later fall back to probing size and rate support with
 * CapabilityRateEstimator. Both paths walk the sizes in ascending order and find the highest rate
 * for each size. They keep a size only when the next size's rate is lower, plus the last size
 * found. The reflected class, constructor and covers method are cached in static fields shared by
 * all calls.
 */
package com.telvanex.voplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public class VOPerformancePoint
{
  private static final String TAG = "VOPerformancePoint";
  /**
   * These are filled lazily by initReflection and never reset. If one lookup fails, the handles
   * after it stay null, so the next call retries them.
   */
  private static Class PerformancePoint_class = null;
  private static Method PerformancePoint_covers = null;
  private static Constructor PerformancePoint_ctor = null;

  private int m_frameRate = 0;
  private int m_height = 0;
  private int m_width = 0;

  public VOPerformancePoint(int width, int height, int frameRate)
  {
    this.m_width = width;
    this.m_height = height;
    this.m_frameRate = frameRate;
  }

  /**
   * Any exception from the reflective constructor call is swallowed and reported as null.
   */
  private static Object newPerformancePoint(int width, int height, int frameRate)
  {
    try
    {
      Object o = PerformancePoint_ctor.newInstance(new Object[] { Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(frameRate) });
      return o;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  static List<VOPerformancePoint> getPerformancePoints(MediaCodecInfo.VideoCapabilities paramVideoCapabilities)
  {
    // The sizes are in ascending pixel count, from 345600 up to 33177600; the plateau selection in
    // both paths depends on this order.
    int[][] arrayOfInt = { { 720, 480 }, { 720, 576 }, { 1280, 720 }, { 1920, 1080 }, { 3840, 2160 }, { 4096, 2160 }, { 7680, 4320 } };
    List localList = null;
    if (paramVideoCapabilities == null)
      throw new IllegalArgumentException();
    // The reflected list is tried only from API 29 on; a null result lets the estimator path below
    // run instead.
    if (29 <= Build.VERSION.SDK_INT)
      localList = reflectPerformancePoints(paramVideoCapabilities, arrayOfInt);
    // Below API 21 neither path runs, so null is returned.
    if ((localList == null) && (21 <= Build.VERSION.SDK_INT))
    {
      CapabilityRateEstimator localCapabilityRateEstimator = new CapabilityRateEstimator(paramVideoCapabilities);
      localList = estimatePerformancePoints(arrayOfInt, localCapabilityRateEstimator);
    }
    return localList;
  }

  /**
   * Returns null if reflection setup or the list fetch fails or no size is covered, otherwise one
   * point per rate plateau.
   */
  private static List<VOPerformancePoint> reflectPerformancePoints(MediaCodecInfo.VideoCapabilities paramVideoCapabilities, int[][] paramArrayOfInt)
  {
    if (!initReflection())
      return null;
    Object[] objects = null;
    try
    {
      Method localMethod = MediaCodecInfo.VideoCapabilities.class.getMethod("getSupportedPerformancePoints", new Class[0]);
      Object localObject = localMethod.invoke(paramVideoCapabilities, new Object[0]);
      // The list is turned into an array through its own toArray so that covers can be invoked on
      // each element. Any failure in these three reflective calls leaves objects null and ends
      // with null.
      objects = (Object[])localObject.getClass().getMethod("toArray", new Class[0]).invoke(localObject, new Object[0]);
    }
    catch (Exception e)
    {
      objects = null;
    }
    if (objects == null)
      return null;
    Vector vector = new Vector();
    VOPerformancePoint prev1 = null;
    for (int[] pair : paramArrayOfInt)
    {
      int width = pair[0];
      int height = pair[1];

      // double the rate while it is covered, then binary search the highest covered rate
      int count = 0;
      int step = 24;
      Object perf = newPerformancePoint(width, height, step);
      while (true)
      {
        if (!anyCovers(objects, perf))
          break;
        count = step;
        step *= 2;
        Object tmp = newPerformancePoint(width, height, step);
        perf = tmp;
      }
      while (step - count > 1)
      {
        int next = count + step;
        next /= 2;
        Object tmp = newPerformancePoint(width, height, next);
        if (anyCovers(objects, tmp))
          count = next;
        else
          step = next;
      }
      // A size that is not covered even at 24 ends the scan, so larger sizes are never tried;
      // estimatePerformancePoints skips such sizes instead.
      if (count == 0)
        break;
      VOPerformancePoint newPerformancePoint = new VOPerformancePoint(width, height, count);
      // For example, rates of 60, 60 and 30 for the first three sizes, with no later size covered,
      // keep 720x576@60 here and 1280x720@30 after the loop.
      if ((prev1 != null) && (newPerformancePoint.getFrameRate() < prev1.getFrameRate()))
        vector.add(prev1);
      prev1 = newPerformancePoint;
    }
    if (prev1 != null)
      vector.add(prev1);
    if (vector.isEmpty())
      return null;
    return vector;
  }

  /**
   * Finds a codec by name, ignoring case, and returns its points for the given MIME type. A null
   * or empty argument throws IllegalArgumentException.
   */
  static List<VOPerformancePoint> getPerformancePointsForCodec(String paramString1, String paramString2)
  {
    if ((paramString1 == null) || (paramString1.isEmpty()) || (paramString2 == null) || (paramString2.isEmpty()))
      throw new IllegalArgumentException();
    if (21 <= Build.VERSION.SDK_INT)
    {
      // Kind 1 is MediaCodecList.ALL_CODECS, so codecs outside the regular set are searched as
      // well.
      MediaCodecList localMediaCodecList = new MediaCodecList(1);
      MediaCodecInfo.VideoCapabilities localVideoCapabilities = null;
      // only the first codec with a matching name is considered
      for (MediaCodecInfo localMediaCodecInfo : localMediaCodecList.getCodecInfos())
      {
        if (!paramString1.equalsIgnoreCase(localMediaCodecInfo.getName()))
          continue;
        try
        {
          MediaCodecInfo.CodecCapabilities localCodecCapabilities = localMediaCodecInfo.getCapabilitiesForType(paramString2);
          localVideoCapabilities = localCodecCapabilities.getVideoCapabilities();
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
        }
        // If the codec rejects the type with IllegalArgumentException, the capabilities stay null
        // and the method returns null; a codec without video capabilities has the same result.
        break;
      }
      List localObject = null;
      if (localVideoCapabilities != null)
        localObject = getPerformancePoints(localVideoCapabilities);
      return localObject;
    }
    // Below API 21 no codec is queried, and a single fixed 1920x1080@30 point is returned.
    List localVector = new Vector();
    localVector.add(new VOPerformancePoint(1920, 1080, 30));
    return localVector;
  }

  /**
   * Uses the same plateau selection as the reflection path, with the provider's rate truncated to
   * int.
   */
  private static List<VOPerformancePoint> estimatePerformancePoints(int[][] levels, FrameRateProvider provider)
  {
    Vector result = new Vector();
    VOPerformancePoint extrapolation = null;
    for (int[] level : levels)
    {
      int width = level[0];
      int height = level[1];
      int rate = (int)provider.frameRateFor(width, height);
      // A zero rate skips only this size, so a larger size later in the list can still add a
      // point.
      if (rate == 0)
        continue;
      if ((extrapolation != null) && (rate < extrapolation.getFrameRate()))
        result.add(extrapolation);
      extrapolation = new VOPerformancePoint(width, height, rate);
    }
    if (extrapolation != null)
      result.add(extrapolation);
    if (result.isEmpty())
      return null;
    return result;
  }

  /**
   * Returns true as soon as any platform point's covers accepts the candidate. An exception from
   * any invoke ends the scan with false, even if a later element would match.
   */
  private static boolean anyCovers(Object[] points, Object point)
  {
    try
    {
      for (Object test : points)
      {
        Object result = PerformancePoint_covers.invoke(test, new Object[] { point });
        if (Boolean.TRUE.equals(result))
          return true;
      }
    }
    catch (Exception localException1)
    {
    }
    return false;
  }

  /**
   * Returns false and prints the stack trace when the nested PerformancePoint class, its three-int
   * constructor or its covers method cannot be found.
   */
  private static boolean initReflection()
  {
    try
    {
      if (PerformancePoint_class == null)
        PerformancePoint_class = Class.forName("android.media.MediaCodecInfo$VideoCapabilities$PerformancePoint");
      if (PerformancePoint_ctor == null)
        PerformancePoint_ctor = PerformancePoint_class.getConstructor(new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE });
      if (PerformancePoint_covers == null)
        PerformancePoint_covers = PerformancePoint_class.getMethod("covers", new Class[] { PerformancePoint_class });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  public int getFrameRate()
  {
    return this.m_frameRate;
  }

  @Override
  public boolean equals(Object other)
  {
    // The exact class is required, so a subclass instance never equals a VOPerformancePoint;
    // width, height and rate must all match.
    if ((other == null) || (!VOPerformancePoint.class.equals(other.getClass())))
      return false;
    VOPerformancePoint otherPoint = (VOPerformancePoint)other;
    if ((this.m_width != otherPoint.m_width) || (this.m_height != otherPoint.m_height) || (this.m_frameRate != otherPoint.m_frameRate))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    return
      VOPerformancePoint.class.getName() + "(" + this.m_width + "x" + this.m_height + "@" + this.m_frameRate + ")";
  }

  static abstract interface FrameRateProvider
  {
    public abstract double frameRateFor(int paramInt1, int paramInt2);
  }
}
