/*
 * Declares a callback with no arguments and no return value.
 */
package com.koushikdutta.async.callback;

public interface VoidCallback {
    public void invoke();
}
