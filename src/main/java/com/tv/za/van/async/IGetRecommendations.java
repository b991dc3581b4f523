/*
 * Callbacks that deliver a list of EpgEntry items on success, or signal error or no results.
 */
package com.tv.za.van.async;

import app.ui.EpgEntry;

import java.util.ArrayList;

public interface IGetRecommendations {

    void GetRecommendationOK(ArrayList<EpgEntry> results);

    void showRecommendationError();

    void showRecommendationNoResults();

}
