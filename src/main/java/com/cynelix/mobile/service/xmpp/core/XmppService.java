/*
 * Android service that, on create, hands the application's database to the application's XMPP
 * service object and, on destroy, closes that object.
 */
package com.cynelix.mobile.service.xmpp.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.util.Logger;

public class XmppService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		
		Logger.info("XMPP service - started");
		PreferenceManager.getDefaultSharedPreferences(this);
		
		// make the database available
		VippieApplication.getXmppService().setDatabase(DatabaseHelper.getDatabase());
	}
	
	@Override
	public void onDestroy() {
		VippieApplication.getXmppService().close();
		
		Logger.info("XMPP service - stopped");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service; it can only be started.
		return null;
	}
}
