/*
 * No-argument callbacks for success, error or no results.
 */
package com.tv.za.van.async;

public interface IGetFileFromUrl {

    void getFileFromUrlOK();

    void showGetFileFromUrlError();

    void showGetFileFromUrlNoResults();
}
