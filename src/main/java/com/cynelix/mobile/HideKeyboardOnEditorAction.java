package com.cynelix.mobile;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * This class is used to handle action events triggered on the login screen.
 * It requests to hide virtual keyboard and submits the login screen.
 *
 */
final class HideKeyboardOnEditorAction implements TextView.OnEditorActionListener {

	/**
	 * The screen whose password field and submit method this listener uses.
	 */
	final LoginScreen loginScreen;

	HideKeyboardOnEditorAction(LoginScreen loginScreen) {
		this.loginScreen = loginScreen;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// hide keyboard before submitting
		((InputMethodManager) loginScreen.getSystemService(
		        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(loginScreen.passwordInput.getWindowToken(), 
		            0);
		// Any editor action submits, whatever its actionId and whether or not a key event came
		// with it.
		loginScreen.saveAndOpenDialer();
		// False leaves the action unconsumed, so the TextView's default handling still runs.
		return false;
	}
}
