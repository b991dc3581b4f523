/*
 * Callback for a profile list fetch: profiles found, request failed, or none returned.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cProfile;

import java.util.ArrayList;

public interface IProfilesGet {
	void profilesGetSuccess(ArrayList<cProfile> profiles);
	void profilesGetError();
	void profilesGetNoResults();
}
