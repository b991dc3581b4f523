/*
 * Callbacks that deliver a list of cContentRating on success, or otherwise signal an error or an
 * empty result.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cContentRating;

import java.util.ArrayList;

public interface IContentRatingsGet {

    void contentRatingsGetSuccess(ArrayList<cContentRating> contentRatings);

    void contentRatingsGetError();

    void contentRatingsGetNoResults();
}
