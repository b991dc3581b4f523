/*
 * Its method signatures match IGetPPV, so one class implementing both shares a single set of
 * handlers.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cEmission;

import java.util.ArrayList;

public interface IGetPPVPurchases {

    void GetPPVOK(ArrayList<cEmission> result, int success);

    void showPPVError();

    void showPPVNoResults();
}
