package com.cynelix.mobile;

import android.os.Handler;

import com.cynelix.mobile.util.LooperHolder;

/**
 * Implement a handler running on its own thread.
 *
 */
final class BackgroundHandlerHolder {

	private Handler handler = null;

	BackgroundHandlerHolder() {
	}

	/**
	 * Method triggering registration on background thread.
	 */
	public final void postRegister(){
		// Codes 1, 2 and 3 must match the cases in LooperMessageHandler.
		getHandler().sendEmptyMessage(1);
	}
	
	/**
	 * Method terminating background thread.
	 */
	public final void quitLooper() 
	{
		// If no handler exists yet, this starts the thread first and then quits it.
		getHandler().getLooper().quit();
	}
	
	/**
	 * Method triggering unregister operation on background thread.
	 */
	public final void postUnregister() {
		getHandler().sendEmptyMessage(2);
	}
	
	/**
	 * Method triggering sip manager close operation on background thread. 
	 */
	public final void postCloseSipManager() {
		getHandler().sendEmptyMessage(3);
	}
	
	/**
	 * Returns handler, launching thread if necessary.
	 */
	private synchronized Handler getHandler()
	{
		// Synchronized so concurrent first calls share one background thread instead of each
		// starting one.
		if(handler == null)
		{
		    LooperHolder looper = new LooperHolder();
			handler = new LooperMessageHandler(looper.getLooper());
		}
		
		return handler;
	}
}
