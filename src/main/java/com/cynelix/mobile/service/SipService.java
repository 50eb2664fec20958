/*
 * Runs the SIP stack inside an Android service and holds a partial wake lock and two Wi-Fi locks
 * while it is up. Start requests and the deinit broadcast queue handler messages: INIT runs init,
 * DEINIT runs deinit, and FINISH stops the service once nothing else is queued. The schedule
 * methods coordinate these through the queue and initPending: INIT drops a queued FINISH or waits
 * behind a queued DEINIT, and FINISH is not sent while INIT is queued. onDestroy calls deinit
 * directly. Binding clients receive a SipServiceBinder.
 */
package com.cynelix.mobile.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.sip.SipException;
import com.cynelix.mobile.service.sip.PJSIPManager;
import com.cynelix.mobile.service.sip.SipServiceBinder;
import com.jalvatra.settings.SettingsProvider;
import com.jalvatra.settings.TransportNames;
import com.jalvatra.util.Logger;

import java.lang.Thread.UncaughtExceptionHandler;

public class SipService extends Service {
	
	/**
	 * Static, so a later service instance reuses these locks instead of creating more; the wake
	 * lock is per instance.
	 */
	private static android.net.wifi.WifiManager.WifiLock fullWifiLock;
    private static android.net.wifi.WifiManager.WifiLock highPerfWifiLock;
    private PowerManager.WakeLock wakeLock;

	private final SipServiceBinder binder = new SipServiceBinder();
	
	private BroadcastReceiver deinitReceiver;
	
	private Handler handler;
	
	/**
	 * Set when INIT is requested while DEINIT is queued, so deinit schedules the INIT afterwards;
	 * a newer scheduleDeinit clears it.
	 */
	private boolean initPending;
	
	public SipService() {
		// Created without a Looper argument, so it uses the creating thread's looper, which for a
		// service is the main thread.
		handler = new ServiceHandler(this);
	}
	
	public static Intent createDeinitIntent() {
		Intent deinitIntent = new Intent("com.cynelix.mobile.service.SERVICE_DEINIT");		
		// The delay is in milliseconds and DeinitReceiver reads it, so this intent delays DEINIT
		// by five seconds.
		deinitIntent.putExtra("delay", 5000);
		return deinitIntent;
	}
	
	@Override
	public void onCreate() {
		Logger.verbose("SipService: onCreate");
		super.onCreate();
		UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Process-wide: LoggingExceptionHandler is given the previous default handler and now
		// serves every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(this, handler));
		// onStartCommand also schedules INIT, so a fresh start can queue it twice; init checks
		// isInited before doing any setup.
		scheduleInit();
	}
	
	synchronized private void scheduleInit() {
		if (handler.hasMessages(MSG_FINISH)) {
			Logger.debug("SipService removed FINISH requests");
			handler.removeMessages(MSG_FINISH);
		}
		if (handler.hasMessages(MSG_DEINIT)) {
			initPending = true;
			Logger.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
		} else {
			handler.sendEmptyMessage(MSG_INIT);
		}
	}

	synchronized private void scheduleDeinit(int delay) {
		Logger.debug("SipService scheduling DEINIT - delay:" + delay);
		initPending = false;
		// A second request while DEINIT is queued keeps the first delay, so a 0 ms request after a
		// 5000 ms one still waits 5000 ms.
		if (!handler.hasMessages(MSG_DEINIT)) {
			handler.sendEmptyMessageDelayed(MSG_DEINIT, delay);
			Logger.debug("SipService scheduled DEINIT");
		} else {
			Logger.error("SipService DEINIT already scheduled");
		}
	}
	
    final synchronized void scheduleFinish() {
    	Logger.debug("SipService scheduling FINISH");
    	if (!handler.hasMessages(MSG_INIT)) {		
    		handler.sendEmptyMessage(MSG_FINISH);
    		Logger.debug("SipService scheduled finish");
    	} else {
    		Logger.debug("SipService FINISH not scheduled because of pending INIT");
    	}
	}
    
    synchronized private boolean isInited() {
    	return PJSIPManager.isInitialized();
    }
	
	@Override
	public void onDestroy() {
		Logger.verbose("SipService: onDestroy");
		deinit();
		super.onDestroy();
		Logger.verbose("SipService: onDestroy finished");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.verbose("SipService: onBind: " + intent);
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.verbose("SipService: onUnbind: " + intent);		
		return super.onUnbind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		scheduleInit();
		// Asks Android to recreate the service after it is killed; scheduleInit runs whatever the
		// intent is, including null.
		return START_STICKY;
	}
	
	final void deinit() {
		try {
		    // Locks are released first and whether or not the stack is initialised, so locks left
		    // by an unfinished init are still freed.
		    releaseWifiLocks();
		    releaseWakeLock();		    		    
			Logger.debug("SipService deiniting...");
			if (isInited()) {
				//delete receiver
				if (deinitReceiver != null) {
		    		try {
		    			unregisterReceiver(deinitReceiver);
		    		} catch (Exception e) {
						Logger.error("SipService error while unregistering receiver");
					}
			    	deinitReceiver = null;
				}
			    
			    Logger.verbose("SipService: Releasing...");
			    try {
			    	PJSIPManager.shutdown();
			    } catch (SipException e) {
			    	Logger.debug(e);
			    }
			    Logger.verbose("SipService: Releasing - finished");

		    	Logger.debug("SipService deinited");
			} else
				Logger.warn("SipService deinit skipped - service not inited");
			
			// Runs on both paths, so an INIT that waited behind this DEINIT is queued even when
			// there was nothing to shut down.
			if (initPending) {
				Logger.debug("SipService scheduling waiting INIT");
				initPending = false;
				scheduleInit();
			}
		} catch (Exception e) {
			Logger.error("SipService: Error while deiniting:" + e);
		}
	}
	
	final synchronized void init() {
		PJSIPManager.setContext(this);
		try {
			if (!isInited()) {
				Logger.verbose("SipService: Initializing...");
			    
			    //gets wake and wifi locks
			    acquireWakeLock();
			    acquireWifiLocks();
				
				// A failed registration leaves the field null, so the next init that finds the
				// stack stopped tries again.
				if (deinitReceiver == null) {
					try {
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.cynelix.mobile.service.SERVICE_DEINIT");
						deinitReceiver = new DeinitReceiver();
			    		registerReceiver(deinitReceiver, filter);
			    	} catch (Exception e) {
			    		Logger.error("SipService error while registering receiver");
			    		deinitReceiver = null;
					}
				}
				
				// Settings are prepared and stored before they are reloaded and before
				// PJSIPManager.init reads them.
				SettingsProvider state = VippieApplication.getSettings();
				state.prepareNetworkSettings();
				state.prepareAccounts();
				state.storeSettings();
				final int transport = state.getTransport();
				Logger.verbose("SipService: Transport mode: " + TransportNames.getTransportName(transport));
				final boolean tunnel = state.isTunnelEnabled();
				Logger.debug("SipService Tunnel is enabled");
				PJSIPManager.applyTunnelSettings();
				VippieApplication.reloadSettings();
				PJSIPManager.init(transport, null, tunnel );
				
				Logger.info("SipService: Initialized");
				// Broadcasts are posted, not sent inline, so they go out after init returns and
				// count as queued work for FINISH.
				broadcastAction("com.cynelix.mobile.SERVICE_INITED");
			} else {
				Logger.warn("SipService: Already inited");
				broadcastAction("com.cynelix.mobile.SERVICE_ALREADY_INITED");
			} 
		} catch (SipException e) {
			// Only SipException is caught here; other exceptions leave init on the handler's
			// thread.
			Logger.debug(e);
		}
	}
	
	private void broadcastAction(String action) {
		handler.post(new BroadcastRunnable(this, action));
	}
	
	private final static int MSG_INIT = 1;
	private final static int MSG_DEINIT = 2;
	private final static int MSG_FINISH = 3;
	
	//Handler for scheduling service deinitialization to singleton method
	private static class ServiceHandler extends Handler {
		
		/**
		 * Goes up on every send, since sendEmptyMessage, sendEmptyMessageDelayed and post all go
		 * through sendMessageAtTime. Goes down as each message or posted runnable is dispatched,
		 * before it runs, so FINISH sees only the others still queued.
		 */
		private int count;
		
		private SipService service;
		
		ServiceHandler(SipService service) {
			this.service = service;
		}

		public final void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_INIT:
				service.init();
				break;
			case MSG_DEINIT:
				service.deinit();
				break;
			case MSG_FINISH:
				// For example, when DEINIT (count 1) and then FINISH (count 2) are queued, count
				// is 1 when FINISH runs, so the service stays up.
				Logger.debug("SipService finishing count:" + count);
				//all send messages have been received, because we are in the main thread
				if (count <= 0) {
					service.stopSelf();
				}
				break;
			}
		}
		
		public final void dispatchMessage(Message msg) {
			--count;
			super.dispatchMessage(msg);
		}
		
		public final boolean sendMessageAtTime(Message msg, long time) {
			++count;
			return super.sendMessageAtTime(msg, time);
		}
	}

	/*
     * Deinit BroadcastReceiver
     */
	private class DeinitReceiver extends BroadcastReceiver {
		
		public void onReceive(Context context, Intent intent) {
			// With no intent or another action, the delay stays 0 and DEINIT is queued without
			// delay.
			int delay = 0;
			if (intent != null) {
				final String action = intent.getAction();
			    if ("com.cynelix.mobile.service.SERVICE_DEINIT".equals(action)) {
				   delay = intent.getIntExtra("delay", 0);   	            
			    }
			}
			scheduleDeinit(delay);
		}
		
	}
	
	/*
	 * Locks management
	 */
	
	synchronized private void acquireWifiLocks() {
        // Each lock is created only while its field is null; a failed create or acquire resets the
        // field, so the next init retries.
        WifiManager mgr = (WifiManager)getSystemService(WIFI_SERVICE);
        // adquire locks for wi-fi

	    if (fullWifiLock == null) {
	        try {
	        	Logger.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");
	            fullWifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
	            if (!fullWifiLock.isHeld()) {
	                fullWifiLock.acquire();
	                Logger.debug("SipService WIFI_MODE_FULL wifi lock acquired");
	            }
	        }
	        catch (Exception e) {
	        	Logger.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + e);
	            fullWifiLock = null;
	        }
	    }
	    
	    if (highPerfWifiLock == null)
	    {
	        try {
	        	Logger.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
	            highPerfWifiLock = mgr.createWifiLock(3, VippieApplication.class.getSimpleName());
	            if (!highPerfWifiLock.isHeld()) {
	                highPerfWifiLock.acquire();
	                Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
	            }
	        }
	        catch (Exception e) {
	        	Logger.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
	            highPerfWifiLock = null;
	        }
	    }
	}
	
	synchronized private void releaseWifiLocks() {
		//releases locks
	    if (fullWifiLock != null) {
	        try {
	            if (fullWifiLock.isHeld()) {
	                fullWifiLock.release();
	                fullWifiLock = null;
	                Logger.debug("SipService WIFI_MODE_FULL wifi lock released");
	            }
	        }
	        catch (Exception e) {
	        	Logger.error("SipService Error releasing WIFI_MODE_FULL wifi lock: " + e);
	        }
	    }
	    
	    if (highPerfWifiLock != null) {
	        try {
	            if (highPerfWifiLock.isHeld()) {
	                highPerfWifiLock.release();
	                highPerfWifiLock = null;
	                Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
	            }
	        }
	        catch (Exception e) {
	        	Logger.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
	        }
	    }
	}
	
	synchronized private void acquireWakeLock() {
		if (wakeLock == null) {
			Logger.info("SipService acquiring wake lock");
			try {
				final PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
				// The partial wake lock is acquired without a timeout and is held until
				// releaseWakeLock.
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Vippie");
				wakeLock.acquire();
			} catch (Exception e) {
				Logger.warn("SipService error acquiring wake lock: " + e);
			}
		}
	}

	synchronized private void releaseWakeLock() {
		if (wakeLock != null) { 
			try {
		        wakeLock.release();
		        Logger.info("SipService: released wake lock");
			} catch (Exception e) {
				Logger.warn("SipService error releasing wake lock: " + e);
			}
			// Cleared even when release threw, so the next init creates a fresh lock.
			wakeLock = null;
		}
	}

}
