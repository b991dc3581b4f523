/*
 * Estimates the highest frame rate a video codec reports as supported for a given size by probing
 * MediaCodecInfo.VideoCapabilities.areSizeAndRateSupported, and serves as VOPerformancePoint's
 * FrameRateProvider.
 */
package com.telvanex.voplayer;

import android.media.MediaCodecInfo;

final class CapabilityRateEstimator
  implements VOPerformancePoint.FrameRateProvider
{
  final MediaCodecInfo.VideoCapabilities capabilities;

  CapabilityRateEstimator(MediaCodecInfo.VideoCapabilities paramVideoCapabilities)
  {
    this.capabilities = paramVideoCapabilities;
  }

  @Override
  public final double frameRateFor(int paramInt1, int paramInt2)
  {
    MediaCodecInfo.VideoCapabilities localVideoCapabilities = this.capabilities;
    int i = 24;
    int j = 0;
    // sizes are aligned up to multiples of 16
    paramInt2 = (paramInt2+15)/16*16;
    paramInt1 = (paramInt1+15)/16*16;
    boolean supported = localVideoCapabilities.areSizeAndRateSupported(paramInt1, paramInt2, i);
    // Doubles the rate from 24 while it is supported, leaving j as the last supported rate and i
    // as the first rejected one; for example, 24 and 48 supported and 96 rejected gives j=48 and
    // i=96.
    while (supported)
    {
      j = i;
      i *= 2;
      supported = this.capabilities.areSizeAndRateSupported(paramInt1, paramInt2, i);
    }
    // Bisects between j and i until they are adjacent, so j ends as the highest supported rate. If
    // 24 is already rejected, the result is 0.
    while (i - j > 1)
    {
      int m = j + i;
      m /= 2;
      supported = this.capabilities.areSizeAndRateSupported(paramInt1, paramInt2, m);
      if (supported)
        j = m;
      else
        i = m;
    }
    return j;
  }
}
