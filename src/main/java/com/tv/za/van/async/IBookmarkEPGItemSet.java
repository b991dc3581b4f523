/*
 * Success passes back a Boolean, a message and an int position; error and no results take nothing.
 */
package com.tv.za.van.async;

public interface IBookmarkEPGItemSet {

    void bookmarkEPGItemSetOK(Boolean result, String message, int position);

    void bookmarkEPGItemSetError();

    void bookmarkEPGItemSetNoResults();

}
