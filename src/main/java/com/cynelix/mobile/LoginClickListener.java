package com.cynelix.mobile;

import android.view.View;

/**
 * This class is used to handle clicking on login button.
 *
 */
final class LoginClickListener implements View.OnClickListener {

	final LoginScreen loginScreen;

	LoginClickListener(LoginScreen loginScreen) {

		this.loginScreen = loginScreen;
	}

	@Override
	public final void onClick(View v) {

		// Same submit path as the keyboard's editor action.
		loginScreen.saveAndOpenDialer();

	}
}
