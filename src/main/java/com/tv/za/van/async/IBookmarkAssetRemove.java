/*
 * Removal outcome callbacks: a success flag with a message, an error, or no results.
 */
package com.tv.za.van.async;

public interface IBookmarkAssetRemove {

    void bookmarkAssetRemoveOK(Boolean success, String message);

    void bookmarkAssetRemoveError();

    void bookmarkAssetRemoveNoResults();

}
