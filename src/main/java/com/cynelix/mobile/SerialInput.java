/*
 * Collects an activation code and an operator code and sends them, with the ACTIVATION_PAGE event,
 * to the session's activation object. The button listener is given this activity. activate()
 * forwards to the static startActivation, which sets a new callback as the activation listener,
 * starts activation, then disables the button and shows a connecting label. The call key is
 * swallowed while this screen is shown.
 */
package com.cynelix.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.cynelix.mobile.activation.Activatable;
import com.cynelix.mobile.activation.ActivationEvent;
import com.cynelix.mobile.activation.ActivationSource;

public class SerialInput extends Activity {
	EditText activationCodeInput;
	EditText operatorCodeInput;
	Button activateButton;

	private ActivationSource activationHelper = new ActivationSource();

	static void startActivation(SerialInput input) {
		String activationCode = input.activationCodeInput.getText().toString();
		String operatorCode = input.operatorCodeInput.getText().toString();
		Activatable activation = VippieApplication.getSessionHelper().getActivation();
		// The listener is set before activate(), so any result reported while activate() runs
		// already reaches the new callback.
		activation.setListener(new SerialActivationCallback(input, (byte) 0));
		activation.activate(ActivationEvent.ACTIVATION_PAGE, activationCode, operatorCode);
		// block further clicks while the activation request runs
		input.activateButton.setEnabled(false);
		// The button stays disabled after this. Nothing in this class enables it again.
		input.activateButton.setText(R.string.callback_status_connecting);
	}

	final void activate() {
		startActivation(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serial_input);
		activationCodeInput = (EditText) findViewById(R.id.serial_activation_code);
		operatorCodeInput = (EditText) findViewById(R.id.seria_operator_code);
		findViewById(R.id.serial_input_desc);

		activateButton = (Button) findViewById(R.id.serial_input_button);
		activateButton.setOnClickListener(new SerialInputClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the call key so it does nothing here. Other keys get default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
