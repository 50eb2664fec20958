/*
 * Handles the result of a serial activation request for the SerialInput screen. Success opens Main
 * and closes the input screen, while failure re-enables the activate button, restores its label
 * and tells the user why with a short toast.
 */
package com.cynelix.mobile;

import android.content.Intent;
import android.widget.Toast;

import com.cynelix.mobile.activation.ActivationListener;
import com.cynelix.mobile.activation.ActivationResult;
import com.cynelix.mobile.activation.ActivationStatus;

/**
 * Callback class for serial activation request.
 *
 */
final class SerialActivationCallback implements ActivationListener {

	final SerialInput serialInput;

	private SerialActivationCallback(SerialInput serialInput) {

		this.serialInput = serialInput;
	}

	SerialActivationCallback(SerialInput serialInput, byte unused) {

		this(serialInput);
	}

	@Override
	public final void onActivationResult(boolean success, ActivationResult result) {
	    if (success) {
	        serialInput.startActivity(new Intent(serialInput, Main.class));
	        serialInput.finish();
        } else {
            serialInput.activateButton.setEnabled(true);
            serialInput.activateButton.setText(R.string.serial_input_button);
            // A failed activation whose result status is still OK means the server answered but
            // rejected the serial; any other status is shown as a server error. result must be
            // non-null whenever success is false.
            if (ActivationStatus.OK.equals(result.getStatus())) { 
                Toast.makeText(serialInput, R.string.toast_serial_incorrect, Toast.LENGTH_SHORT).show();
            } else {
                serialInput.activateButton.setEnabled(true);
                serialInput.activateButton.setText(R.string.serial_input_button);
                Toast.makeText(serialInput, R.string.regstate_server_error, Toast.LENGTH_SHORT).show();
            }
        }
	}

}
