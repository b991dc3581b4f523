/*
 * Callback for query autocomplete: suggestion strings, no suggestions, or a failed request.
 */
package com.tv.za.van.async;

import java.util.ArrayList;

public interface ISearchByQueryAutoComplete {
	void searchByQueryAutoCompleteOK(ArrayList<String> results);
	void searchByQueryAutoCompleteNoResults();
	void searchByQueryAutoCompleteError();
}
