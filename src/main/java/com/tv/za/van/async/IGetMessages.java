/*
 * Callbacks that deliver a cMessage list on success, or signal error or no results.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cMessage;

import java.util.ArrayList;

public interface IGetMessages {
	
	public void GetMessagesOK(ArrayList<cMessage> results);
	
	public void showMessagesError();
	
	public void showMessagesNoResults();
}
