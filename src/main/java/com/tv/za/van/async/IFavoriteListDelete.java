/*
 * No-argument callbacks for the success, error or no results of a delete.
 */
package com.tv.za.van.async;

public interface IFavoriteListDelete {

    void favoriteListDeleteOK();

    void showFavoriteListDeleteError();

    void showFavoriteListDeleteNoResults();
}
