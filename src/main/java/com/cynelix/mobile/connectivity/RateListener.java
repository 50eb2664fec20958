/*
 * RateRequest calls this on its own thread with the found rate, or with a fallback whose price is
 * -1.
 */
package com.cynelix.mobile.connectivity;

public interface RateListener {

	void onRateUpdate(RateInfo info);
}
