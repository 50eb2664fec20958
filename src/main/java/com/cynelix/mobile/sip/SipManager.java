/*
 * Process-wide singleton that owns the SIP sub-managers and drives the remote SIP service. open
 * initializes the sub-managers, starts the media manager, installs bindHandler as
 * SipServiceReceiver's static handler and starts SipService. SipServiceReceiver passes each
 * service broadcast's action to that handler, and onServiceBroadcast registers the
 * registration-state receiver and initializes codecs when the action is SERVICE_INITED. register
 * and unregister use the superclass's registering and registered flags to ignore repeated
 * requests. close tears down every part in its own try block, sends the service a deinit broadcast
 * and clears the static service reference.
 */
package com.cynelix.mobile.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.SipService;
import com.cynelix.mobile.service.SipServiceRemote;
import com.jalvatra.sip.AbstractAudioManager;
import com.jalvatra.sip.CodecManager;
import com.jalvatra.sip.MediaControl;
import com.jalvatra.sip.MessagesManager;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.SipAccountInfo;
import com.jalvatra.sip.SipManagerException;
import com.jalvatra.sip.PresenceManager;
import com.jalvatra.sip.Registrar;

/**
 * Implementation of {@link com.jalvatra.sip.AbstractSipManager}.
 */
public class SipManager extends com.jalvatra.sip.AbstractSipManager {
	protected final Context context;
	
	/**
	 * Set as SipServiceReceiver.handler in open, so service broadcasts reach this manager.
	 */
	private Handler bindHandler = new SipManagerHandler(this);
	
	private BroadcastReceiver regStateReceiver = new RegistrationReceiver(this);
	private SipRegistrar registrar;
	private SipCallsManager callsManager;
	private SipCodecManager codecManager;
	private SipAudioManager audioManager;
	private SipMessagesManager messagesManager;
	private SipPresenceManager presenceManager;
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
		codecManager = new SipCodecManager();
		audioManager = new SipAudioManager(this.context);
		messagesManager = new SipMessagesManager();
		registrar = new SipRegistrar();
		presenceManager = new SipPresenceManager(this.context);
		mediaManager = new MediaManager(this.context);
		
		// The media manager is both a sub-manager and the media control exposed through
		// getMediaControl.
		setMediaControl(mediaManager);
	}

	/**
	 * Static method for retrieving singleton instance of this class.
	 * @return instance of SipManager
	 */
	public static SipStack getInstance() {
		// Creation is locked on the class so two threads cannot each build an instance.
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
		// Returns null until the service has been bound and again after close.
		return service;
	}
	
	@Override
	public synchronized final void open() {
		com.jalvatra.util.Logger.debug("SipManager opening...");
		
		
		// The presence manager is not initialized here; it is started in register and stopped in
		// unregister and close.
		callsManager.initialize(this);
		codecManager.initialize(this);
		audioManager.initialize(this);
		messagesManager.initialize(this);
		registrar.initialize(this);
		mediaManager.start();
			
		VippieApplication.getSessionHelper().clear();

			// start SIP service
					
		SipServiceReceiver.handler = bindHandler; // wait for service initialization and bind to it
		
		try {
			com.jalvatra.util.Logger.debug("SipManager starting service...");
			context.startService(new Intent(context, SipService.class));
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
			// A second bind while the reference is still set throws; close clears the reference so
			// binding can happen again after a reopen.
			throw new IllegalStateException("SipManager already bound");
		}
		context.bindService(new Intent(context, SipService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Handles an action broadcast by the SIP service.
	 * @param action action of the received broadcast
	 */
	final void onServiceBroadcast(String action) {
		// onInitialized runs only for SERVICE_INITED, but fireOpened runs for every action that
		// arrives here.
		if ("com.cynelix.mobile.SERVICE_INITED".equals(action)) {
			onInitialized();
		}
		fireOpened();
	}
	
	@Override
	public final void close() {
		com.jalvatra.util.Logger.debug("SipManager closing");
		
		// Each release step below has its own try block, so one failing part does not stop the
		// rest from shutting down.
		clearRegistering();
		
		try {
			callsManager.release();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			codecManager.release();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			audioManager.release();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			messagesManager.release();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			registrar.release();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			mediaManager.stop();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			presenceManager.stop();
		} catch (Exception e) {
			com.jalvatra.util.Logger.debug(e);
		}
		
		try {
			// Runs after the presence manager has already been stopped; it does nothing unless the
			// superclass still reports the account as registered.
			unregister();
		} catch (SipManagerException e) {
			com.jalvatra.util.Logger.debug("SipManager error while unregistering: " + e);			
		}
		
		try {
			context.unregisterReceiver(regStateReceiver);
		} catch (final IllegalArgumentException e) {
			// An IllegalArgumentException here means the receiver was never registered, for
			// example when SERVICE_INITED never arrived.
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
		
		// The service is told to shut itself down through a broadcast, not through the bound
		// interface.
		context.sendBroadcast(intent);
		
		// Clearing the reference lets bindSipService bind again after a later open.
		service = null;
		
		fireClosed();
				
		super.close();
	}
	
	/**
	 * Handle registration process and notifications.
	 * {@inheritDoc} 
	 */
	@Override
	public final void register(final SipAccountInfo info) throws SipManagerException {
		// try to handle two register requests
		synchronized (this) {
			// The check and the setting of the flag happen under one lock, so of two concurrent
			// calls only the first proceeds; the slower service calls below run outside the lock.
			if (isRegistering()) {
				com.jalvatra.util.Logger.warn("SipManager - register call ignored, already registering");
				return;
			}
			
			if (isRegistered()) {
				com.jalvatra.util.Logger.warn("SipManager - register call ignored, already registered");
				return;
			}
			
			// mark as registering
			setRegistering(true);	
		}
		
		try {
			// notify superclass
			super.register(info);
			
			// register to SIP
			service.register(info.username, info.password, info.proxy, info.port, info.authUser,
							  info.displayName, info.allowContactRewrite);
			
			presenceManager.start(this);
		} catch (Exception e) {
			// On any failure the registering flag is cleared so a later attempt is not ignored,
			// and the cause is wrapped in SipManagerException.
			clearRegistering();
			throw new SipManagerException(e);
		}
	}	

	@Override
	public synchronized final void unregister() throws SipManagerException {
		// Does nothing when the account is not registered.
		if (isRegistered()) {
			com.jalvatra.util.Logger.debug("SipManager - unregistering...");
			
			try {
                // A null service is skipped, so the superclass state is still cleared when the
                // service was never bound.
                if (service != null)
                    service.unregister();
				super.unregister();
				
				com.jalvatra.util.Logger.debug("SipManager - unregistered");
				
				presenceManager.stop();
			} catch (Exception e) {
				clearRegistering();
				
				throw new SipManagerException(e);
			}
			
	    	clearRegistering();
		}
	}
	
	@Override
	public final com.jalvatra.sip.SipCallsManager getCallsManager() {
		return callsManager;
	}
	
	@Override
	public final CodecManager getCodecManager() {
		return codecManager;
	}
	
	@Override
	public final AbstractAudioManager getAudioManager() {
		return audioManager;
	}
	
	@Override
	public final MessagesManager getMessagesManager() {
		return messagesManager;
	}
	
	@Override
	public final Registrar getRegistrar() {
		return registrar;
	}

	@Override
	public final PresenceManager getPresenceManager() {
		return presenceManager;
	}
	
	@Override
	public final MediaControl getMediaControl() {
		return mediaManager;
	}
	
	@Override
	protected final void onInitialized() {
		try {
			// The registration-state receiver is only registered once the service reports it is
			// initialized; close tolerates the case where that never happened.
			context.registerReceiver(regStateReceiver, new IntentFilter("com.cynelix.mobile.REGSTATE_CHANGED"));
		} catch ( final Exception e ) {
			com.jalvatra.util.Logger.warn("SipManager regStateReceiver registration error: " + e );
		}
		
		// Codecs are initialized before the superclass is told that initialization has finished.
		codecManager.initCodecs();
		super.onInitialized();
	}

	public static class SipServiceReceiver extends BroadcastReceiver {
	    public static Handler handler;
    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        com.jalvatra.util.Logger.debug("SipManager service broadcast received: " + intent);
        
	        // pass the broadcast action to the bind handler
	        if (handler != null) {
	            // The message's what is 0 and its obj is the broadcast's action string; with no
	            // handler set, for example before open, the broadcast is only logged.
	            Message message = handler.obtainMessage(0, intent.getAction());
	            handler.sendMessage(message);
	        } else {
	            com.jalvatra.util.Logger.warn("SipManager: no bind handler set");
	        }
	    }
	}
}
