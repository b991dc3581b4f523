/* Stand-in for the Google Cast API (a Cast device is not present here); only the members the player calls. */
package com.google.android.gms.cast;

public class MediaMetadata {
}
