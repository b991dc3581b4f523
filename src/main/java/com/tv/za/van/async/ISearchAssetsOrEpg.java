/*
 * Callback for an asset or EPG search: matches found, nothing found, or the search failed.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cSearchResult;

import java.util.ArrayList;

public interface ISearchAssetsOrEpg {
	void GetEpgOrAssetsResultOK(ArrayList<cSearchResult> results);
	void showGetEpgOrAssetsNoResults();
	void showGetEpgOrAssetstError();
}
