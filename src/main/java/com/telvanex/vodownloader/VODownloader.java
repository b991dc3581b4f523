package com.telvanex.vodownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvanex.common.VOLibraryLoader;

import java.lang.ref.WeakReference;

/**
 * The VODownloader class provides the main programming interface for
 * downloading videos.
 */
public class VODownloader {
    // make sure the native library is loaded
    private static boolean libraryLoaded = VOLibraryLoader.loadLibraries();


	static {
		// The native init call runs only if loading succeeded; calling a native method without its
		// library would throw UnsatisfiedLinkError at class init.
		if(true == libraryLoaded)
			SqNfDlDGDFGDHDZARDDEOUA123003();
	}

	/**
	 * Holds native state between calls; native code reads and writes it, so it must keep this name
	 * and type.
	 */
	private long mNativeContext; // accessed by native methods

    /**
     * Every native event is delivered through this handler; while it is null, events are dropped.
     */
    private DownloadHandler handler;

	/**
	 * @hide
	 */
	public static final int DOWNLOADER_INFO_UNKNOWN						= 100; //Unknown info
	/**
	 * Info codes run from 100 to 111 and error codes from 200 up; both are posted as the message
	 * "what" value.
	 */
	public static final int DOWNLOADER_INFO_NETWORK_DOWN				= 101; //Network not available anymore
	public static final int DOWNLOADER_INFO_NETWORK_BACK				= 102; //Network available again
	public static final int DOWNLOADER_INFO_DOWNLOAD_PROGRESS			= 103; //Progress report
	public static final int DOWNLOADER_INFO_DOWNLOAD_COMPLETED			= 104; //Download task completed
	public static final int DOWNLOADER_INFO_LOWSPACE					= 105; //Low space available
	public static final int DOWNLOADER_INFO_DOWNLOAD_SPEED				= 106; //Download speed report
	public static final int DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED			= 107; //Offline not allowed
	public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_STARTED = 108; //Offline renewal started
	public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_COMPLETED= 109; //Offline renewal completed successfully
	public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_INTERRUPTED= 110; //Offline renewal interrupted
	public static final int DOWNLOADER_INFO_FRAGMENT_SKIPPED			= 111; //Download task completed but some fragment was not available

    public static final int DOWNLOADER_ERROR_UNKNOWN					= 200; //Something unexpected happened
	public static final int DOWNLOADER_ERROR_NETWORK_BROKEN				= 201; //Unable to reconnect after network loss
    public static final int DOWNLOADER_ERROR_NOMORESPACE				= 202; //No more space to download data
    public static final int DOWNLOADER_ERROR_VERSION_UNSUPPORTED        = 203; //This feature is not supported in current version
    public static final int DOWNLOADER_ERROR_LIVE_UNSUPPORTED           = 204; //Live download is not supported
    public static final int DOWNLOADER_ERROR_BAD_URL					= 205; //URL is not supported or not recognized
    public static final int DOWNLOADER_ERROR_CACHEALLOWFLAG_NO			= 206; //Caching not allowed in DRM Policy
    /**
     * Codes 207 to 211 are not defined here; 212 stands apart from the run before it.
     */
    public static final int DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED			= 212; //Offline play not allowed


    /**
	 * Download record returned by native code
	 */
    private static final class DownloadRecord {

    }

    /**
	 * Audio track info class
	 */
    public static final class AudioTrackInfo  {
        /**
         * Fields are public and filled directly by native code, so names and types must match what
         * it expects.
         */
        public String name;                 //!< Audio track name.
        public String language;             //!< Audio track language.
        public boolean isDefault;           //!< True if this audio track is the default one.
        public int      downloadedDuration; //!< Downloaded duration relative to the audio track.
    };

    /**
     * Subtitle track info class
     */
    public static final class SubtitleTrackInfo  {
        public String name;                 //!< Subtitle track name.
        public String language;             //!< Subtitle track language.
        public boolean isDefault;           //!< True if this subtitle track is the default one.
        public boolean isForce;             //!< True if this subtitle track is specified as being "forced"
        public int      downloadedDuration; //!< Downloaded duration relative to the subtitle track.
    };

	/**
	 * Method names and signatures are bound to native symbols; renaming any of them breaks linking
	 * at call time.
	 */
	private native static String[] JarSoAlignedSqNfDl1080808(String url);
	private native static DownloadRecord[] SqNfDlDGDFGDHDZARDDEOUA123002(String url, String path);
    private static final native void SqNfDlDGDFGDHDZARDDEOUA123003();
    private native void SqNfDlDGDFGDHDZARDDEOUA1230032();
    /**
     * The first argument is the object handed back later as the first parameter of
     * postEventFromNative.
     */
    private final native void SqNfDlDGDFGDHDZARDDEOUA123004(Object vodownloader_this, String url, String path) throws IllegalStateException;
    private native  void SqNfDlDGDFGDHDZARDDEOUA123006();
    private native  void SqNfDlDGDFGDHDZARDDEOUA123007();
    private native  void SqNfDlDGDFGDHDZARDDEOUA123008();
    private native  void SqNfDlDGDFGDHDZARDDEOUA123009(boolean pause);
    private native  int SqNfDlDGDFGDHDZARDDEOUA12300F();
    private native void  SqNfDlDGDFGDHDZARDDEOUA12300L(String location);
    private native int SqNfDlDGDFGDHDZARDDEOUA12300a(int maxfiles);
    private native int SqNfDlDGDFGDHDZARDDEOUA12300b();
    private native int SqNfDlDGDFGDHDZARDDEOUA12300c();
    private native int SqNfDlDGDFGDHDZARDDEOUA12300d(String url);
    private native int SqNfDlDGDFGDHDZARDDEOUA12300e();
	private native void SqNfDlDGDFGDHDZARDDEOUA12300g();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300h(int index);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(int index);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300j(String url, int priority);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300k(String url, int priority, String key, int resolution);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300m(String key, String value);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300n(String url);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300o(String url);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300p(String url);
    private native String SqNfDlDGDFGDHDZARDDEOUA12300q();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300r(int priority);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300s();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300t();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300u();
    private native void SqNfDlDGDFGDHDZARDDEOUA12300v(String host, int port, int type, String userName, String passwd);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300w(String key);
    private native void SqNfDlDGDFGDHDZARDDEOUA12300x() throws IllegalStateException, UnsupportedOperationException;
    private native void SqNfDlDGDFGDHDZARDDEOUA12300y();
    private native AudioTrackInfo[] SqNfDlDGDFGDHDZARDDEOUA12300z() throws IllegalStateException;
    private native void SqNfDlDGDFGDHDZARDDEOUA123010(String[] languages) throws IllegalStateException;
    private native SubtitleTrackInfo[] SqNfDlDGDFGDHDZARDDEOUA123011() throws IllegalStateException;
    private native void SqNfDlDGDFGDHDZARDDEOUA123012(String[] languages) throws IllegalStateException;
    private native void SqNfDlDGDFGDHDZARDDEOUA123013(String locauge) throws IllegalStateException;
    private native void SqNfDlDGDFGDHDZARDDEOUA123014(String locauge) throws IllegalStateException;
    private native void SqNfDlDGDFGDHDZARDDEOUA123015(String title);
    private native void SqNfDlDGDFGDHDZARDDEOUA123016(String desc);
    private native void SqNfDlDGDFGDHDZARDDEOUA123017(String cat);
    private native void SqNfDlDGDFGDHDZARDDEOUA123018(String owner);
    private native void SqNfDlDGDFGDHDZARDDEOUA12301E(String language) throws IllegalStateException;
    private native void SqNfDlDGDFGDHDZARDDEOUA12301G(String region) throws IllegalStateException;
    private native void SqNfDlDGDFGDHDZARDDEOUA12301a(Context appContext, String locale, boolean isVAX) throws IllegalStateException;
    private native void SqNfDlDGDFGDHDZARDDEOUA12301b();
    private native int SqNfDlDGDFGDHDZARDDEOUA12301c();
    private native void SqNfDlDGDFGDHDZARDDEOUA12301d(int timeout_ms) throws IllegalArgumentException, IllegalStateException;
    private static native String SqNfDlDGDFGDHDZARDDEOUA12301f();
    private native void SqNfDlDGDFGDHDZARDDEOUA12301h(boolean verbose) throws IllegalStateException;
    private native int[] SqNfDlDGDFGDHDZARDDEOUA12301j(int resolution);

	/**
	 * Releases the native resources when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
	    // The handler is cleared before native release, so late native events find no handler and
	    // are dropped instead of being delivered during teardown.
	    handler = null;
	    SqNfDlDGDFGDHDZARDDEOUA123006();
	    // Runs last, after native resources are released.
	    super.finalize();
	}

	/**
	 * The DownloadHandler class receives the events posted from native code.
	 */
    private final class DownloadHandler extends Handler { }

	/**
	 * Called from native code when an interesting event happens. 
	 *
	 * @param object VODownloader instance
	 * @param status Downloader status
	 * @param arg1 status metadata
	 * @param arg2 status metadata2
	 * @param obj status metadata3
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void postEventFromNative(Object object, int status, int arg1, int arg2, Object obj) {
		// Native code holds this object through a WeakReference, so the downloader can still be
		// collected; a cleared reference means the event is dropped.
		VODownloader vodl = (VODownloader) ((WeakReference) object).get();
		if (vodl == null) {
			return;
		}
        if (vodl.handler != null) {
            // Status, arg1, arg2 and obj map to what, arg1, arg2 and obj of the Message; delivery
            // is on the handler's thread.
            Message m = vodl.handler.obtainMessage(status, arg1, arg2, obj);
            vodl.handler.sendMessage(m);
        }
	}

}
