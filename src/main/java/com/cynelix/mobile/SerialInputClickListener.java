package com.cynelix.mobile;

import android.view.View;

/**
 * This class is used to handle clicking on activate button.
 *
 */
final class SerialInputClickListener implements View.OnClickListener {

	final SerialInput serialInput;

	SerialInputClickListener(SerialInput serialInput) {

		this.serialInput = serialInput;
	}

	@Override
	public final void onClick(View v) {
		// Activation runs for any click on the button.
		serialInput.activate();

	}
	
}
