package com.cynelix.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Logger;

/**
 * Intercepts outgoing native calls and reroutes them to NativeCallmodeActivity.
 */
public class VippieApplication$NativeCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String tel = getResultData();
		final int maxRetries = VippieApplication.getSettings().getMaxRetries();
		Logger.warn(String.format("NativeCallReceiver: %s tel: %s lastNativeTel: %s", intent.getAction(), tel, VippieApplication.lastNativeTel));
		// Takes over only a new number, with maxRetries 0, SIP registered and no separator
		// present. setResultData(null) cancels the native call. Any skipped call resets
		// lastNativeTel.
		if (tel != null && !tel.equals(VippieApplication.lastNativeTel) && maxRetries == 0
				&& VippieApplication.getSipManager().isRegistered() && !tel.contains(VippieApplication.numberSeparator)) {
			// remember last tel
			setResultData(null);
			VippieApplication.lastNativeTel = tel;
			VippieApplication.openNativeCall(context, tel);
		} else {
			VippieApplication.lastNativeTel = null;
		}
	}

}
