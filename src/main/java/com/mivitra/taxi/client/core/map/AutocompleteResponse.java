/*
 * Holds a list of Autocomplete predictions, returned as stored, which can be null.
 */
package com.mivitra.taxi.client.core.map;

import java.util.List;

public class AutocompleteResponse {
	
	List<Autocomplete> predictions;
	
	public List<Autocomplete> getPredictions() {
		return predictions;
	}

}
