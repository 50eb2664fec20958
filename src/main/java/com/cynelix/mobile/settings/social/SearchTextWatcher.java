/*
 * Runs contact searches as the search box text changes.
 */
package com.cynelix.mobile.settings.social;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	
	private final SocialHubActivity activity;

	public SearchTextWatcher(SocialHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Only edits made while the box has focus start a search. Empty text clears the search,
		// and any other text is searched for.
		if (activity.searchInput.isFocused()) {
			
			activity.searchText = s.toString();
			
			if (activity.searchText.equals("")) {
				activity.socialHubManager.clearSearch();
			} else {
				activity.socialHubManager.search(activity.searchText);
			}
		}
	}
	
}
