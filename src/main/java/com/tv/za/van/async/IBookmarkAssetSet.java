/*
 * Success passes back a Boolean, a message and an int position; the others take no arguments.
 */
package com.tv.za.van.async;

public interface IBookmarkAssetSet {

    void bookmarkAssetSetOK(Boolean result, String message, int position);

    void bookmarkAssetSetError();

    void bookmarkAssetSetNoResults();

}
