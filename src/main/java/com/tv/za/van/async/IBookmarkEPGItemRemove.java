/*
 * Removal outcome callbacks; success carries a Boolean and a message string.
 */
package com.tv.za.van.async;

public interface IBookmarkEPGItemRemove {

    void bookmarkEPGItemRemoveOK(Boolean success, String message);

    void bookmarkEPGItemRemoveError();

    void bookmarkEPGItemRemoveNoResults();

}
