/*
 * No-argument callbacks that report success, error or no results.
 */
package com.tv.za.van.async;

public interface IFavoriteListSetActive {

    void showFavoriteListSetActiveOK();

    void showFavoriteListSetActiveError();

    void showFavoriteListSetActiveNoResults();
}
