/*
 * Runs application work on the thread whose Looper this handler is bound to. A message with what 1
 * triggers a postponed registration attempt, and 5 and 6 show a long toast built from a string or
 * from a string resource; other codes are ignored.
 */
package com.cynelix.mobile;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvatra.util.Logger;

public final class MessageHandler extends Handler
{
	/**
	 * With no Looper argument the handler binds to the Looper of the thread constructing it, so it
	 * must be created on a thread that has one.
	 */
	protected MessageHandler()
	{
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		// postponed register
		case 1:
		{
	    	Logger.debug("Register triggered by scheduled MSG_POSTPONED_REGISTER message");
			VippieApplication.registerIfPossible();
			break;
		}
		// toast with text in msg.obj
		case 5:
		{
		    String s = (String) msg.obj;
		    Toast.makeText(VippieApplication.appContext, s, Toast.LENGTH_LONG).show();
		    break;
		}
		// toast with string resource id in msg.arg1 and optional format args in msg.obj
		case 6:
		{
		    int rid = msg.arg1;
		    // obj must be null or an Object[]; when arguments are given, the resource is used as a
		    // format string for them.
		    Object[] args = (Object[]) msg.obj;
		    String text = null;
		    if(args != null)
		        text = VippieApplication.appContext.getString(rid, args);
		    else
		        text = VippieApplication.appContext.getString(rid);
            Toast.makeText(VippieApplication.appContext, text, Toast.LENGTH_LONG).show();
		    break;
		}
		}
	}
}
