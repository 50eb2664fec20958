package com.jalvatra.account;

/**
 * Told when the call log changes.
 */
public interface AccountObserver {
	void onCallLogChanged();
}
