/*
 * Callbacks that deliver a cEmission list plus an identifier string, or signal error or no
 * results.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cEmission;

import java.util.ArrayList;

public interface IGetEPG {

    void GetEPGOK(ArrayList<cEmission> results, String identifier);

    void showEPGError();

    void showEPGNoResults();
}
