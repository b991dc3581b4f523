/*
 * Callbacks that deliver one cEmission on success, or signal error or no results.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cEmission;

public interface IGetEpgDetails {
	
	public void GetEPGDetailsOK(cEmission result);
	
	public void showEPGDetailsError();
	
	public void showEPGDetailsNoResults();

}
