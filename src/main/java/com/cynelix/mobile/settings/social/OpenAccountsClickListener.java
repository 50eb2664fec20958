/*
 * Opens AccountsActivity from the social hub screen, passing no extras.
 */
package com.cynelix.mobile.settings.social;

import android.content.Intent;
import android.view.View;

final class OpenAccountsClickListener implements View.OnClickListener {
	
	private final SocialHubActivity activity;
	
	public OpenAccountsClickListener(SocialHubActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, AccountsActivity.class);
		activity.startActivity(intent);

	}

}
