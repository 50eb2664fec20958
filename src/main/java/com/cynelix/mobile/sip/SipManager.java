package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.SipService;
import com.cynelix.mobile.service.SipServiceRemote;
import com.jalvatra.sip.aa;
import com.jalvatra.sip.ac;
import com.jalvatra.sip.ae;
import com.jalvatra.sip.ah;
import com.jalvatra.sip.ap;
import com.jalvatra.sip.v;
import com.jalvatra.sip.x;
import com.jalvatra.sip.y;

/**
 * Implementation of {@link com.jalvatra.sip.g}.
 */
public class SipManager extends com.jalvatra.sip.g {
	protected final Context context;
	
	private Handler bindHandler = new SipManagerHandler(this);
	
	private BroadcastReceiver regStateReceiver = new RegistrationReceiver(this);
	private KeepAliveManager keepAliveManager;
	private SipCallsManager callsManager;
	private SipCodecManager registrationManager;
	private SipAudioManager subscriptionManager;
	private SipMessagesManager messagesManager;
	private ContactManager contactManager;
	private MediaManager mediaManager;
	
	private ServiceConnection serviceConnection = new SipServiceConnection(this);
	
	/**
	 * Holds reference to the instance of remote SIP service.
	 */
	static SipServiceRemote service;
	
	private static SipManager instance;	// singleton

	/**
	 * C'tor.
	 * Initialize all SIP managers.
	 * @param context where this object lives
	 */
	private SipManager(Context context) {
		com.jalvatra.util.Logger.trace("SipManager.create()");
		
		this.context = context;
		
		callsManager = new SipCallsManager(this.context);
		registrationManager = new SipCodecManager();
		subscriptionManager = new SipAudioManager(this.context);
		messagesManager = new SipMessagesManager();
		keepAliveManager = new KeepAliveManager();
		contactManager = new ContactManager(this.context);
		mediaManager = new MediaManager(this.context);
		
		a(mediaManager);
	}

	/**
	 * Static method for retrieving singleton instance of this class.
	 * @return instance of SipManager
	 */
	public static x getInstance() {
		synchronized (SipManager.class) {
			if (instance == null) {
				instance = new SipManager(VippieApplication.getAppContext());
			}
		}
		
		return instance;
	}

	/**
	 * Remote service instance. Will be non null when bound.
	 * @return instance of SipServiceRemote
	 */
	public static SipServiceRemote getService() {
		return service;
	}
	
	@Override
	public synchronized final void c() {
		com.jalvatra.util.Logger.debug("SipManager opening...");
		
		
		callsManager.a(this);
		registrationManager.a(this);
		subscriptionManager.a(this);
		messagesManager.a(this);
		keepAliveManager.a(this);
		mediaManager.d();
			
		VippieApplication.getSessionHelper().f();

			// start SIP service
		final String intentName = SipService.class.getName();
			
		SipManager$SipServiceReceiver.handler = bindHandler; // wait for service initialization and bind to it
		
		try {
			com.jalvatra.util.Logger.debug("SipManager starting service...");
			context.startService(new Intent(intentName));
		} catch ( final Exception e ) {
			com.jalvatra.util.Logger.debug( e );
		}
	}

	/**
	 * Binds to the SIP service.
	 */
	final synchronized void bindSipService() {
		com.jalvatra.util.Logger.trace("SipManager service initialized, binding to service...");
		
		//	ACQUIRE INTERFACE TO SIP SERVICE
		if ( service != null ) {
			throw new IllegalStateException("SipManager already bound");
		}
		context.bindService(new Intent(SipService.class.getName()), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Handles an action broadcast by the SIP service.
	 * @param action action of the received broadcast
	 */
	final void onServiceBroadcast(String action) {
		if ("com.cynelix.mobile.SERVICE_INITED".equals(action)) {
			m();
		}
		s();
	}
	
	@Override
	public final void d() {
		com.jalvatra.util.Logger.debug("SipManager closing");
		
		r();
		
		try {
			callsManager.b();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			registrationManager.a();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			subscriptionManager.l();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			messagesManager.a();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			keepAliveManager.a();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			mediaManager.e();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			contactManager.a();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			e();
		} catch (y e) {
			com.jalvatra.util.Logger.debug("SipManager error while unregistering: " + e);			
		}
		
		try {
			context.unregisterReceiver(regStateReceiver);
		} catch (final IllegalArgumentException e) {
			com.jalvatra.util.Logger.debug("Reciver was not registered");
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}

		try {
			context.unbindService(serviceConnection);
		} catch (final IllegalArgumentException e) {
			com.jalvatra.util.Logger.debug("SipManager Unbinding is not possible");
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}

		com.jalvatra.util.Logger.debug(String.format("SipManager deinit service in %d ms", Integer.valueOf(5000)));
		
		final Intent intent = SipService.createDeinitIntent();
		
		context.sendBroadcast(intent);
		
		service = null;
		
		t();
				
		super.d();
	}
	
	/**
	 * Handle registration process and notifications.
	 * {@inheritDoc} 
	 */
	@Override
	public final void a(final ap info) throws y {
		// try to handle two register requests
		synchronized (this) {
			if (o()) {
				com.jalvatra.util.Logger.warn("SipManager - register call ignored, already registering");
				return;
			}
			
			if (n()) {
				com.jalvatra.util.Logger.warn("SipManager - register call ignored, already registered");
				return;
			}
			
			// mark as registering
			a(true);	
		}
		
		try {
			// notify superclass
			super.a(info);
			
			// register to SIP
			service.startSession(info.a, info.c, info.d, info.e, info.b,
							  info.g, info.h);
			
			contactManager.a(this);
		} catch (Exception e) {
			r();
			throw new y(e);
		}
	}	

	@Override
	public synchronized final void e() throws y {
		if (n()) {
			com.jalvatra.util.Logger.debug("SipManager - unregistering...");
			
			try {
                if (service != null)
                    service.reset();
				super.e();
				
				com.jalvatra.util.Logger.debug("SipManager - unregistered");
				
				contactManager.a();
			} catch (Exception e) {
				r();
				
				throw new y(e);
			}
			
	    	r();
		}
	}
	
	@Override
	public final com.jalvatra.sip.s f() {
		return callsManager;
	}
	
	@Override
	public final v g() {
		return registrationManager;
	}
	
	@Override
	public final com.jalvatra.sip.p h() {
		return subscriptionManager;
	}
	
	@Override
	public final aa i() {
		return messagesManager;
	}
	
	@Override
	public final ah j() {
		return keepAliveManager;
	}

	@Override
	public final ac k() {
		return contactManager;
	}
	
	@Override
	public final ae l() {
		return mediaManager;
	}
	
	@Override
	protected final void m() {
		try {
			context.registerReceiver(regStateReceiver, new IntentFilter("com.cynelix.mobile.REGSTATE_CHANGED"));
		} catch ( final Exception e ) {
			com.jalvatra.util.Logger.warn("SipManager regStateReceiver registration error: " + e );
		}
		
		super.m();
	}
}
