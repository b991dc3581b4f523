/*
 * Result callbacks for a cAsset request; all three carry an int position.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cAsset;

public interface IAssetGetAssetDetails {

    void GetAssetResultOK(cAsset result, int pos);

    void showAssetError(int pos);

    void showAssetNoResults(int pos);
}
