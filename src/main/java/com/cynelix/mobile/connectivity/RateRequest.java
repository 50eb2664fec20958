package com.cynelix.mobile.connectivity;

import com.cynelix.mobile.activation.ActivationResult;
import com.cynelix.mobile.activation.ActivationStatus;
import com.cynelix.mobile.activation.ActivationTask;
import com.cynelix.mobile.activation.RequestType;

/**
 * Asks the provider server for the rate of a number (GET base/rate?user&number, answered with the
 * lines prefix, name, price) in the background and hands the answer to the listener.
 */
public final class RateRequest extends Thread implements RequestType {

	private final String number;
	private final RateListener listener;

	public RateRequest(String number, RateListener listener) {
		this.number = number;
		this.listener = listener;
	}

	@Override
	public String getPath() {
		return "rate";
	}

	@Override
	public void run() {
		ActivationResult result = ActivationTask.request(this, "number", number);
		String[] data = result.getData();
		if (ActivationStatus.OK.equals(result.getStatus()) && data.length >= 3) {
			listener.onRateUpdate(new RateInfo(data[0], data[1], Double.parseDouble(data[2])));
		} else {
			listener.onRateUpdate(new RateInfo(number, null, -1));
		}
	}
}
