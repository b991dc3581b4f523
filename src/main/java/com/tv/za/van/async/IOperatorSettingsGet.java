/*
 * Callbacks that deliver a String-to-String HashMap on success, or signal error or no results.
 */
package com.tv.za.van.async;

import java.util.HashMap;

public interface IOperatorSettingsGet {

    void getOperatorSettingsOK(HashMap<String, String> result);

    void showOperatorSettingsGetGetError();

    void showOperatorSettingsNoResults();
}
