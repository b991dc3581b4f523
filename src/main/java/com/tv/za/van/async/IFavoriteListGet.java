/*
 * Callbacks that deliver cChannelFavouriteList entries on success, or signal error or no results.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cChannelFavouriteList;

import java.util.ArrayList;

public interface IFavoriteListGet {

    void GetFavoriteListOK(ArrayList<cChannelFavouriteList> results);

    void showFavoriteListError();

    void showFavoriteListNoResults();
}
