/*
 * Paged fetch callbacks: success returns a cVideoStoreItem list together with its page number,
 * otherwise error or no results.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cVideoStoreItem;

import java.util.ArrayList;

public interface ICallGetAssets {

    void getAssetsResultOK(ArrayList<cVideoStoreItem> results, int pageNr);

    void showGetAssetsError();

    void showGetassetsNoResults();
}
