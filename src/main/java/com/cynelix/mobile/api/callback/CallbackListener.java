package com.cynelix.mobile.api.callback;

/**
 * Progress of an operator callback: status texts, both sides connected, hang-up, the request
 * over (controls may be used again) and errors.
 */
public interface CallbackListener {

	void onStatusChanged(String status);

	void onConnected();

	void onHangUp();

	void onReset();

	void onError(String message);
}
