package com.koushikdutta.async.callback;

import com.koushikdutta.async.ByteBufferList;

/**
 * ValueCallback is a callback that receives a single value.
 */
public interface ValueCallback extends CompletionCallback {
    /**
     * Delivers a buffer; the inherited onCompleted signals the end of the values.
     */
    public void onValue(ByteBufferList bb);
}
