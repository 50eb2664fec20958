/*
 * Click handler that sends the owning login screen to the browser: each tap starts an ACTION_VIEW
 * intent for the sign-up address held in LoginScreen.SIGNUP_URL.
 */
package com.cynelix.mobile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the provider's sign-up page in the browser.
 */
final class CreateAccountClickListener implements View.OnClickListener {

	final LoginScreen loginScreen;

	CreateAccountClickListener(LoginScreen loginScreen) {
		this.loginScreen = loginScreen;
	}

	@Override
	public final void onClick(View v) {
		loginScreen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LoginScreen.SIGNUP_URL)));
	}
}
