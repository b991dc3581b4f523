/* Stand-in for the Google Cast API (a Cast device is not present here); only the members the player calls. */
package com.google.android.gms.common.api;

/**
 * A result that is already known; the callback runs at once.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * This stub calls back at once on the caller's thread, whereas Google Play services delivers
     * the result on the main thread.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
