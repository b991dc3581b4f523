package com.koushikdutta.async.callback;

import com.koushikdutta.async.ByteBufferList;

/**
 * Result callback receives an exception and a result.
 */
public interface ResultCallback {
    /**
     * Receives either an exception or a result buffer from one operation.
     */
    public void onResult(Exception ex, ByteBufferList result);
}
