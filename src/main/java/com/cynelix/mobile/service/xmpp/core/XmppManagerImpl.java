/*
 * Manages the XMPP accounts for the whole process: one AccountHandler per account, a connection
 * state and last error per account, and a set of social hub listeners, with the SQLite database
 * holding the stored accounts. setDatabase must run first: it builds the handler factory, hooks
 * into the message store and SIP listeners, creates handlers for the stored accounts and registers
 * them. close undoes that setup. The add, update and remove calls write to the database first and
 * then create, replace or unregister handlers. Handler register and unregister calls run outside
 * lock; the map reads and writes run inside it.
 */
package com.cynelix.mobile.service.xmpp.core;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.socialhub.SocialHubEventListener;
import com.cynelix.mobile.service.storage.query.XmppAccountStore;
import com.cynelix.mobile.service.storage.query.ContactCursorMapper;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppConnectionManager;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppEventListener;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.XmppUri;
import com.cynelix.mobile.service.xmpp.core.phonepresence.PhonePresenceManager;
import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class XmppManagerImpl implements XmppConnectionManager{

	/**
	 * Eagerly created instance handed out by getInstance.
	 */
	private static final XmppManagerImpl		instance = new XmppManagerImpl();

	/**
	 * Null until setDatabase runs; addAccount, registerAccount and replaceAccount use it without a
	 * check.
	 */
	private AccountHandlerFactory 				handlerFactory;
	private MessageStore 						messageStore;
    /**
     * Passed to every handler the factory builds; accountListener is added to it in setDatabase
     * and removed in close.
     */
    private final ListenerBroadcaster 			listenerRegistry = new ListenerBroadcaster();
    private final ManagerEventHandler 			accountListener = new ManagerEventHandler(this);
    /**
     * Keyed by account object. Lookups go by equals in findHandler or by stored id in
     * findHandlerById. Guarded by lock.
     */
    private Map<XmppAccount, AccountHandler>	accountHandlers = new HashMap<XmppAccount, AccountHandler>();
    /**
     * XmppAccount & ConnectionState map.
     */
    Map 					                    accountStates = new HashMap();
    /**
     * Last XmppError per account, as read by getLastError. Cleared in setDatabase and close.
     * Guarded by lock.
     */
    Map 		   			                    accountDetails = new HashMap();
    /**
     * Copy-on-write, so notifyStateChanged and MessageStoreListener can iterate while listeners
     * are added or removed, without taking lock.
     */
    CopyOnWriteArraySet<SocialHubEventListener> listeners = new CopyOnWriteArraySet<SocialHubEventListener>();
    private PhonePresenceManager 				connectionMonitor = null;
    private PredefinedAccountUpdater 			predefinedAccountUpdater = null;
    private MessageListener 					messageListener;
    /**
     * Set in setDatabase and nulled in close; every store query in this class reads it.
     */
    SQLiteDatabase 								database;
    /**
     * Monitor for accountHandlers, accountStates and accountDetails.
     */
    final Object								lock = new Object(); 


    public XmppManagerImpl(){
        // Only created here; it is registered with the message store in setDatabase and
        // unregistered in close.
        messageListener = new MessageStoreListener(this);
    }

    @Override
    public final List getAccounts(){
        // Read from the database on each call, not from accountHandlers.
        return XmppAccountStore.loadAccounts(database);
    }

    /**
     * Add account, if account is not already added.
     * @param account Account to add.
     * @return true - on success, false - when failed.
     */
    @Override
    public final boolean addAccount(XmppAccount account ){
    	boolean result = false;
        // The duplicate check is left to the store and runs before any insert.
        if(XmppAccountStore.hasAccount(database, account)){
            Logger.error("Account "+account+" already exists!");
            return result;
        }

        long dbId = XmppAccountStore.insertAccount(database, account);
        // Only a positive row id counts as success. The id is set on the account before the
        // handler is built, so findHandlerById can match it later.
        if(dbId > 0){
            account.setId(dbId);
            AccountHandler handler = handlerFactory.createHandler(account);
            synchronized(lock){
            	accountHandlers.put(account,handler);
            }
            // Registration runs outside lock. A register failure is only printed, so the method
            // still returns true.
            registerHandler(handler);
            result = true;
        }
        return result;
    }

    @Override
    public final boolean removeAccount(XmppAccount account ){
    	boolean result = false;
        Logger.info((new StringBuilder()).append("Removing account: ").append(account).toString());
        // Contacts and the handler are removed only when the store reports at least one deleted
        // row; otherwise nothing changes and false is returned.
        if(XmppAccountStore.deleteAccount(database, account)>0){
            ContactCursorMapper.deleteContactsForAccount(database, account.getId());
            // The handler is looked up by equals, so the account passed in must equal the key used
            // when the handler was stored.
            removeHandler(account);
            result = true;
        }
        return result;
    }

    @Override
    public final boolean updateAccount(XmppAccount account ){
    	boolean result = false;
        // The stored copy decides the path. With login and password unchanged, only presence is
        // applied. With changed credentials, the account is saved and its handler rebuilt.
        XmppAccount oldAccount = XmppAccountStore.findAccountById(database, account.getId());
        if(account.getLogin().equals(oldAccount.getLogin()) && account.getPassword().equals(oldAccount.getPassword())){
            // On this path the method returns false, even though presence is applied.
            updatePresence(account, new XmppPresence(account.getJid(), account.getPresence(), account.getPresenceText()));
        } else if (XmppAccountStore.updateAccount(database, account)){
            // result stays false when the store update fails.
            result=replaceAccount(account, oldAccount);
        }
        return result;
    }

    @Override
    public final void updatePresence(XmppAccount account, XmppPresence presence){
        // For presence value 7 the handler is unregistered and dropped and the presence is stored.
        // The state is then set to DISCONNECTED and listeners are told, with a null error.
        if(presence.getPresence()==7){
            removeHandler(account);
            XmppAccountStore.updateAccountPresence(database,account, presence.getPresence(), presence.getStatus());
            synchronized(lock){
            	accountStates.put(account, ConnectionState.DISCONNECTED);
            }
            notifyStateChanged(account, ConnectionState.DISCONNECTED, null);
        } else{
            // For any other presence there are three cases. With no handler, a new one is built
            // and registered. With a disconnected handler, that handler is registered again. Only
            // a connected handler is sent the presence and status.
            AccountHandler handler = findHandler(account);
            if(handler == null){
                account.setPresence(presence.getPresence());
                registerAccount(account);
            } else{
                if(!handler.isConnected()){
                    registerHandler(handler);
                } else{
                    try {
                        // A failure to send the presence is only printed; the caller is not told.
                        handler.setPresence(presence.getPresence(), presence.getStatus());
                    } catch (XmppException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    boolean replaceAccount(XmppAccount account, XmppAccount oldXmppAccount){
    	// Drops the contacts stored under the new account's id and unregisters the handler matched
    	// to oldXmppAccount. It then registers a fresh handler for account, reset to DISCONNECTED.
    	// Returns true in every case; a missing old handler only logs a warning.
    	boolean result = false;
        ContactCursorMapper.deleteContactsForAccount(database, account.getId());
        removeHandler(oldXmppAccount);
        registerAccount(account);
        result = true;
        return result;
    }

    private void registerAccount(XmppAccount account){
        // Any map entry equal to account is replaced and its state reset to DISCONNECTED under
        // lock. register then runs after the lock is released.
        AccountHandler handler = handlerFactory.createHandler(account);
        synchronized(lock){
        	accountHandlers.put(account, handler);
        	accountStates.put(account, ConnectionState.DISCONNECTED);
        }
        registerHandler(handler);
    }

    private void removeHandler(XmppAccount account){
        Logger.info((new StringBuilder()).append("Removing handler for account ").append(account).toString());
        AccountHandler handler = findHandler(account);
        if(handler!=null){
            // Unregister runs outside lock and before the entry is removed; accountStates keeps
            // its entry for the account.
            handler.unregister();
            synchronized(lock){
            	accountHandlers.remove(account);
                Logger.info("XmppAccountHandler removed succesfully!");
            }
        } else {
            Logger.warn("Removing XmppAccountHandler failed! Handler does not exist!");
        }
    }

    /**
     * Linear scan by equals under lock; null when nothing matches.
     */
    private AccountHandler findHandler(XmppAccount account) {
        AccountHandler handler = null;
        synchronized(lock){
            Set entrySet = accountHandlers.entrySet();
            java.util.Map.Entry entry;
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                entry = (java.util.Map.Entry) iterator.next();
                if(!account.equals(entry.getKey()))
                    continue;
                handler = (AccountHandler)entry.getValue();
                break;
            }
        }

        return handler;
    }

    @Override
    public final void sendMessage(XmppMessage message, long accountId) throws XmppException{
        Logger.error((new StringBuilder()).append("accountId: ").append(accountId).append(", sending message: ").append(message).toString());
        // An unknown id is ignored without notice; only an XmppException from a found handler
        // reaches the caller.
        AccountHandler handler = findHandlerById(accountId);
        if(handler != null){
            handler.sendMessage(message);
        }
    }

    private static void registerHandler(AccountHandler handler){
        // Swallows XmppException by printing it, so callers cannot tell a failed register from a
        // successful one.
        try {
            handler.register();
        } catch (XmppException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isAccountConnected(long accountId){
        AccountHandler handler = findHandlerById(accountId);
        // An unknown id counts as not connected.
        return handler==null ? false : handler.isConnected();
    }

    AccountHandler findHandlerById(long id){
    	// Linear scan under lock that returns the first key whose id matches, or falls out of the
    	// loop to null.
    	synchronized (lock) {
    		Iterator iterator = accountHandlers.entrySet().iterator();
            do{
                if(!iterator.hasNext())
                break;
                Map.Entry next = (Map.Entry)iterator.next();
                if(((XmppAccount)next.getKey()).getId() == id){
                    return (AccountHandler) next.getValue();
                }
            }while(true);
		}
        return null;
    }

    public static XmppConnectionManager getInstance(){
        return instance;
    }

    @Override
    public final String getAccountHost(long id){
        // Looked up in the database, not in the handler map.
        XmppAccount account = XmppAccountStore.findAccountById(database, id);
        return account.getHost();
    }


    @Override
    public final void registerAll(){
        try {
            Set entries;
            synchronized(lock){
                // A copy taken under lock, so it is iterated after lock is released.
                entries = new HashMap<XmppAccount, AccountHandler>(accountHandlers).entrySet();
            }
            for(Iterator iterator = entries.iterator(); iterator.hasNext();){
                java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                AccountHandler handler = (AccountHandler)entry.getValue();
                // Only handlers that are not connected are registered. A failed register is only
                // printed, so the remaining handlers are still registered.
                if(!handler.isConnected())
                    registerHandler(handler);
            }
        } catch(Exception exception) {
            Logger.error((new StringBuilder()).append("Registering accounts failed. Reason: ").append(exception.getMessage()).toString());
        }
    }

    /**
     * Runs on the caller's thread with no lock held. error is passed on as given and may be null,
     * as updatePresence passes it.
     */
    void notifyStateChanged(XmppAccount xmppAccount, ConnectionState connectionState, XmppError error){
        for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            SocialHubEventListener socialHubEventListener = (SocialHubEventListener)iterator.next();
            socialHubEventListener.onAccountStateChanged(xmppAccount, connectionState, error);
        }
    }

    @Override
    public final ConnectionState getSession(XmppAccount account){
    	return getState(account);
    }

    private ConnectionState getState(XmppAccount account) {
    	ConnectionState result = ConnectionState.DISCONNECTED;
        synchronized(lock){
             // An account with no entry keeps the DISCONNECTED default.
             if(accountStates.containsKey(account))
                 result = (ConnectionState)accountStates.get(account);
        }
        return result;
	}

	@Override
	public final ConnectionState getAccountState(long id){
        // The account is loaded from the database by id and then looked up by equals in
        // accountStates. If the loaded object does not equal a stored key, the result is
        // DISCONNECTED.
        return getState(XmppAccountStore.findAccountById(database, id));
    }

    @Override
    public final void addSocialHubListener(SocialHubEventListener socialHubEventListener){
        // Set semantics: adding the same listener twice keeps one entry.
        listeners.add(socialHubEventListener);
    }

    @Override
    public final void removeSocialHubListener(SocialHubEventListener socialHubEventListener){
        listeners.remove(socialHubEventListener);
    }

    @Override
    public final void addEventListener(XmppEventListener listener){
        listenerRegistry.addListener(listener);
    }

    @Override
    public final XmppError getLastError(XmppAccount xmppAccount){
    	synchronized (lock){
    		// Null when no error is recorded for the account.
    		return (XmppError)accountDetails.get(xmppAccount);
		}
    }

    @Override
    public final void attach(Context context){
        Logger.info("XMPP manager - service starting");
        // Only starts XmppService; no account setup happens in this method.
        context.startService(new Intent(context, XmppService.class));
    }

    @Override
    public final void detach(Context context){
        Logger.info("XMPP manager - service stopping");
        context.stopService(new Intent(context, XmppService.class));
    }

    @Override
    public final void addContact(XmppAccount xmppAccount, XmppContact xmppContact){
        // An unknown account is skipped without notice.
        AccountHandler handler = findHandlerById(xmppAccount.getId());
        try{
            if(handler != null){
                String jid = xmppContact.getUri().getAddress();
                // A contact with no name is added with the jid string as its name.
                String name = xmppContact.getName()==null ? jid : xmppContact.getName();
                // The contact is rebuilt from the parsed address, so only the address and name are
                // passed to the handler.
                XmppContact contact = new XmppContact(XmppUri.parse(jid), name);
                handler.addContact(contact);
            }
        } catch( XmppException exception){
            exception.printStackTrace();
        }
    }

    @Override
    public final void removeContact(ChatThread thread){
        AccountHandler handler = findHandlerById(thread.getAccountId());
        if(handler == null){
            Logger.error((new StringBuilder()).append("Account with id: ").append(thread.getAccountId()).append(" does not exist! Failure!!!").toString());
            return;
        }
        try{
            // Only the jid stored on the thread identifies the contact to remove.
            XmppContact contact = new XmppContact(XmppUri.parse(thread.getJid()));
            handler.removeContact(contact);
        } catch(XmppException exception){
            exception.printStackTrace();
        }
    }

    @Override
    public final void setDatabase(SQLiteDatabase sqlitedatabase){
    	// The whole setup runs under lock, so the lookups that take lock wait until it is
    	// complete.
    	synchronized (lock) {
			this.database = sqlitedatabase;
		    handlerFactory = new AccountHandlerFactoryImpl(listenerRegistry);
		    listenerRegistry.addListener(accountListener);
		    messageStore = VippieApplication.getMessagesStore();
		    messageStore.registerListener(messageListener);
		    connectionMonitor = new PhonePresenceManager(this);
		    List accountList =  XmppAccountStore.loadAccounts(this.database);
		    for(Iterator iterator = accountList.iterator(); iterator.hasNext();){
		        XmppAccount xmppAccount = (XmppAccount)iterator.next();
		        // Accounts with presence 7 get a DISCONNECTED state but no handler. The handlers
		        // created here are registered by registerAll below.
		        if(xmppAccount.getPresence()!=7){
		            AccountHandler handler =handlerFactory.createHandler(xmppAccount);
		            accountHandlers.put(xmppAccount, handler);
		        }
		        accountStates.put(xmppAccount, ConnectionState.DISCONNECTED);
		    }
		    // Errors from an earlier session are dropped.
		    accountDetails.clear();
		    predefinedAccountUpdater = new PredefinedAccountUpdater(this);
		    // From here on, SIP registration results can rewrite the predefined account.
		    VippieApplication.getSipManager().addListener(predefinedAccountUpdater);
		}
    	// The stored accounts connect as soon as the service has its database.
    	registerAll();
    }

    @Override
    public final void close(){
    	Logger.info("XMPP manager - closing");
        // Undoes what setDatabase built. messageStore is used without a null check, so setDatabase
        // must have run first.
        synchronized (lock) {
			if (accountHandlers != null) {
				for (Map.Entry<XmppAccount, AccountHandler> entry : ((Map<XmppAccount, AccountHandler>) accountHandlers)
						.entrySet()) {
					((AccountHandler) entry.getValue()).unregister();
				}
				// Unlike removeHandler, this unregisters handlers while lock is held.
				accountHandlers.clear();
			}
			if (accountStates != null)
				accountStates.clear();
			if (accountDetails != null)
				accountDetails.clear();
			if (database != null)
				database = null;
			listenerRegistry.removeListener(accountListener);
			messageStore.unregisterListener(messageListener);
			if (connectionMonitor != null)
				connectionMonitor.release();
			// The updater and monitor fields keep their objects after close; setDatabase replaces
			// them with new ones.
			if (predefinedAccountUpdater != null)
				VippieApplication.getSipManager().removeListener(
						predefinedAccountUpdater);
		}
    }

    @Override
    public final void disconnectAll(){
        throw new IllegalStateException("method not supported!");
    }

    @Override
    public final void reset(){
        synchronized(lock){
        	synchronized(lock){
        		// reconnect is called on every handler while lock is held, so other calls that
        		// take lock wait until all handlers have returned.
        		for(Iterator iterator = accountHandlers.entrySet().iterator(); iterator.hasNext();) {
                    java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                    AccountHandler phoneHandler = (AccountHandler)entry.getValue();
                    phoneHandler.reconnect();
                }
        	}
        }
    }

    public final Map<XmppAccount, AccountHandler> getAccountHandlers() {
    	synchronized(lock){
    		// The view is read-only but live: later changes to accountHandlers show through it,
    		// and reading it does not take lock.
    		return Collections.unmodifiableMap(accountHandlers);
    	}
    }

}
