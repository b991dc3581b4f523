/*
 * GetSkinXmlFromUrl calls only the OK callback, possibly with null.
 */
package com.tv.za.van.async;

public interface IGetSkinXmlFromUrl {

    void getGetSkinXmlFromUrlOK(String result);

    void showGetSkinXmlFromUrlError();

    void showGetSkinXmlFromUrlNoResults();

}
