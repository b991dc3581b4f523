package com.telvanex.drm;

/** Common interface for the DRM agents. */
public interface VOCommonDrmAgent {

  /**
   * Holds only nested enums: the usage mode and the status values a rights lookup can report.
   */
  public interface VODrmRightsInfo {
    public enum DrmUsageMode {
      STREAMING,
      OFFLINE,
      UNKNOWN
    }

    /** Drm rights information status */
    public enum EDrmRightsInfo {

      /** Secure clock is not set */
      SECURE_CLOCK_NOT_SET,

      /** The content is locked by maturity rating */
      MATURITY_LOCKED,

      /** The rights start in the future */
      FUTURE,

      /** The content is valid */
      VALID,

      /** The content is not valid */
      INVALID,

      /** The contents expired */
      EXPIRED
    }
  }
}
