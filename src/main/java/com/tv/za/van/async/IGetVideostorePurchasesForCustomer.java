/*
 * GetVideostorePurchasesForCustomer calls exactly one of these, and the OK callback always
 * receives a non-empty cAsset list.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cAsset;

import java.util.ArrayList;

public interface IGetVideostorePurchasesForCustomer {

    void getVideostorePurchasesOK(ArrayList<cAsset> result);

    void showVideostorePurchasesError();

    void showVideostorePurchasesNoResults();

}
