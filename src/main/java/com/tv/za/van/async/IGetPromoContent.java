/*
 * Callbacks that deliver a cVideoStoreItem list on success, or signal error or no results.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cVideoStoreItem;

import java.util.ArrayList;

public interface IGetPromoContent {

    void GetPromoContentOK(ArrayList<cVideoStoreItem> result);

    void showGetPromoContentError();

    void showGetPromoContentNoResults();
}
