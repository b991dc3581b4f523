/*
 * GetSkinUrl calls exactly one of these; getSkinUrlOK always gets a non-empty string.
 */
package com.tv.za.van.async;

public interface IGetSkinUrl {

    void getSkinUrlOK(String result);

    void showGetSkinUrlError();

    void showGetSkinUrlNoResults();

}
