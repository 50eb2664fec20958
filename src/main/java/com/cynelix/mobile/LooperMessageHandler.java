package com.cynelix.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler implementation running on background thread.
 * It is responsible for SipManager state management.
 *
 */
final class LooperMessageHandler extends Handler
{
	public LooperMessageHandler(Looper looper)
	{
		// Messages are processed on the given looper's thread, not the caller's.
		super(looper);
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// Unknown codes are ignored.
		switch(msg.what)
		{
		case 1:
		{
			VippieApplication.startRegistration();
			break;
		}
		case 2:
		{
		    VippieApplication.unregisterSip();
			break;
		}
		case 3:
		{
		    VippieApplication.closeSipManager();
			break;
		}
		}
	}
}
