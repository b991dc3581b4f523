/*
 * Success delivers a cEmission list with an int argument; the error and no-results callbacks take
 * nothing.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cEmission;

import java.util.ArrayList;

public interface IGetPPV {

    void GetPPVOK(ArrayList<cEmission> result, int sucess);

    void showPPVError();

    void showPPVNoResults();
}
