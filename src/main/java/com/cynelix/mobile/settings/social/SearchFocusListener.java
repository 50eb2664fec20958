/*
 * When the search box gains focus, copies its text into the activity's searchText; losing focus
 * changes nothing.
 */
package com.cynelix.mobile.settings.social;

import android.view.View;

final class SearchFocusListener implements View.OnFocusChangeListener {
	
	private final SocialHubActivity activity;

	public SearchFocusListener(SocialHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.searchText = activity.searchInput.getText().toString();
		}
		
	}

}
