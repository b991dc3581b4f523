/*
 * Declares a completion callback that receives an exception; the nested implementation ignores
 * every call.
 */
package com.koushikdutta.async.callback;

public interface CompletionCallback {
    public void onCompleted(Exception ex);

    public static class NoOpCompletionCallback implements CompletionCallback {
        @Override
        public void onCompleted(Exception ex) {
        }
    }
}
