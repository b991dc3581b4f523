/*
 * Holds the URL, byte size, download duration, fragment duration and bitrate of one downloaded
 * fragment, each stored unchanged from the constructor's arguments.
 */
package com.telvanex.voplayer;

public class VODownloadedFragment {
    private String mUrl = null;
    private int mDownloadSize = 0;
    private int mDownloadDuration = 0;
    private int mFragmentDuration = 0;
    private int mBitrate = 0;

    public VODownloadedFragment(String url, int downloadSize, int downloadDuration, int fragmentDuration, int bitrate) {
        mUrl = url;
        mDownloadSize = downloadSize;
        mDownloadDuration = downloadDuration;
        mFragmentDuration = fragmentDuration;
        mBitrate = bitrate;
    }

}
