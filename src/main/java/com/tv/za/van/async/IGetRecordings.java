/*
 * GetRecordings' onPostExecute calls exactly one of these, and calls the OK callback only with a
 * non-empty list.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cEmission;

import java.util.ArrayList;

public interface IGetRecordings {

    void GetRecordingsOK(ArrayList<cEmission> results);

    void showRecordingsError();

    void showRecordingsNoResults();

}
