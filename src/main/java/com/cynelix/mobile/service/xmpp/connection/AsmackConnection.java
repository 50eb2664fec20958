/*
 * Adapts a Smack XMPPConnection to the XmppClient interface. connect stores the server settings
 * and builds a connection with reconnection and automatic presence turned off. It then attaches
 * the message, presence and vCard-update listeners, connects and logs in, and turns Smack failures
 * into XmppException codes. The lock object guards the connecting flag and the connection
 * reference. isConnected is true only when a connection exists, no connect is in progress, and
 * Smack reports it connected and authenticated, and every send or roster call checks that first.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.cynelix.mobile.service.xmpp.XmppRoster;
import com.cynelix.mobile.service.xmpp.XmppVCard;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.util.StringUtil;

import java.io.IOException;
import java.util.Collection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.VCard;

public class AsmackConnection extends XmppClient {

	String host;
	private int port;
	private String serviceName;
	String username;
	private String password;
	private String resource;

	private XMPPConnection connection;

	private boolean secure;
	private boolean connecting;

	/**
	 * Attached to the connection only after a successful socket connect in connectAndLogin, and
	 * detached in disconnect.
	 */
	private final ConnectionEventListener connectionListener = new ConnectionEventListener(this);
	private final Object lock = new Object();

	private final ChatMessageListener messageListener = new ChatMessageListener(this);
	private final PresenceListener presenceListener = new PresenceListener(this);
	/**
	 * Receives presence packets carrying a vcard-temp:x:update extension, which the provider
	 * registered in connect has parsed.
	 */
	private PacketListener vCardListener = new VCardUpdateListener(this);

	private PendingTask pendingTask;
	private SecondaryTask secondaryTask;

	private static SharedHelper sharedHelper = new SharedHelper();

	@Override 
	public final void connect(
			String host, 
			int port, 
			String serviceName, 
			String username, 
			String password, 
			String resource,
			boolean secure) throws XmppException {
		// The check and the flag set happen under one lock, so two concurrent connect calls cannot
		// both pass: the second caller gets code 1, and an already connected client gets code 6.
		// The flag stays true until connectAndLogin finishes or reportError clears it.
		synchronized(lock){			
			if(connecting) 
    			throw new XmppException(new XmppError(1));
    		if(isConnected()) 
    			throw new XmppException(new XmppError(6));
			connecting = true;
		}

        // These fields must be set before createConnection, which reads host, port and serviceName
        // from them. flush reuses them too.
        this.host = host;
        this.port = port;
		this.serviceName = serviceName;
		this.username = username;
		this.password = password;
		this.resource = resource;
		this.secure = secure;
		
		connection = createConnection();
		connection.addPacketListener(messageListener, ChatMessageListener.chatFilter());
		connection.addPacketListener(presenceListener, PresenceListener.subscriptionFilter());
		// Registers the parser for the x element in the vcard-temp:x:update namespace, so incoming
		// extensions are built as VCardUpdateExtension objects, which VCardUpdateListener casts
		// to.
		ProviderManager.getInstance().addExtensionProvider("x", 
	              "vcard-temp:x:update", 
	              new VCardUpdateProvider());
		connection.addPacketListener(vCardListener, new PacketExtensionFilter("x","vcard-temp:x:update"));
		connectAndLogin();
	}

	@Override 
	public final void flush() throws XmppException {
		// Does nothing while a connect is in progress or when there is no live authenticated
		// connection. Otherwise it builds the new connection from the fields stored by connect,
		// attaches the message and presence listeners, and logs in again. Failures surface as
		// XmppException from connectAndLogin.
		if(!connecting) {
			// Replaces an established connection with a fresh one
			if(isConnected()){
				connection = createConnection();
				connection.addPacketListener(messageListener, ChatMessageListener.chatFilter());
				connection.addPacketListener(presenceListener, PresenceListener.subscriptionFilter());
				connectAndLogin();
			}
		}
	}

	/**
	 * A null or empty serviceName uses the two-argument configuration. Reconnection is off, so a
	 * dropped link reaches ConnectionEventListener as an error. No presence is sent on login;
	 * setPresence sends it explicitly.
	 */
	private XMPPConnection createConnection(){
		com.jalvatra.util.Logger.info(String.format("XMPP asmack - creating connection: %s:%s", host, port));
		ConnectionConfiguration configuration;
		if(StringUtil.isEmpty(serviceName)){
			configuration = new ConnectionConfiguration(host, port);
		}
		else configuration = new ConnectionConfiguration(host, port, serviceName);
		configuration.setSASLAuthenticationEnabled(true);
		configuration.setReconnectionAllowed(false);
		configuration.setSendPresence(false);
		return new XMPPConnection(configuration);
	}
	
	private void connectAndLogin() throws XmppException{
		try {
			com.jalvatra.util.Logger.info(String.format("XMPP asmack - connecting: %s@%s:%d service: %s", username, host, port, serviceName));
			// A failure here is mapped to a code: 2 if an IOException is wrapped inside, 2 if the
			// server error code is 408, and 3 otherwise. reportError always throws, so login is
			// reached only after a successful connect.
			connection.connect();
			connection.addConnectionListener(connectionListener);

		} catch (XMPPException e) {
			com.jalvatra.util.Logger.warn(String.format("XMPP asmack - exception: %s", e));
			int error = 3;
			Throwable innerException = e.getWrappedThrowable();
			if(innerException != null && innerException instanceof IOException){
				error = 2;				
			}
			else {
				XMPPError xmppError = e.getXMPPError();
				if(xmppError != null){
					switch(xmppError.getCode()){
						case 408:
							error = 2; break;
					}
				}
			}
			reportError(error, e);
		}
		
		// Login failures whose message starts with "No response from the server" map to code 2,
		// other XMPPExceptions map to 4, and an IllegalStateException maps to 6. Each goes through
		// reportError, which clears connecting and throws.
		try {
			login();
		} catch (XMPPException e) {
			if(e.getMessage() != null && e.getMessage().startsWith("No response from the server")){
				reportError(2, e);
			}
			else {
				com.jalvatra.util.Logger.warn(String.format("XMPP asmack - exception: %s", e));
				reportError(4, e);
			}
			return;
		}catch (IllegalStateException e){
			com.jalvatra.util.Logger.warn(String.format("XMPP asmack - exception: %s", e));
			reportError(6, e);
		}
		com.jalvatra.util.Logger.info(String.format("XMPP asmack - connected: %s@%s", username, host));
		// Clearing the flag under the lock is what lets isConnected, and so checkConnected, start
		// returning true.
		synchronized(lock){
			connecting = false;
		}
	}

	protected final XMPPConnection getConnection(){
		return connection;
	}

	protected void login() throws XMPPException{
		com.jalvatra.util.Logger.info(String.format("XMPP asmack - sending credentials: %s@%s", username, host));
		// The resource sent is a random whole number from 0 to 999 as text. For example,
		// Math.random() returning 0.4271 gives "427". This runs only after connection.connect has
		// succeeded.
		connection.login(username, password, Integer.toString((int)(Math.random() * 1000)));
	}

	/**
	 * Logs the cause and clears connecting so a later connect call is accepted, then always ends
	 * by throwing XmppException with the given code.
	 */
	private void reportError(int errorCode, Exception e) throws XmppException {
		com.jalvatra.util.Logger.error(e);
		synchronized(lock){
			connecting = false;
		}
		throw new XmppException(new XmppError(errorCode));
	}

	@Override 
	public final void disconnect(){
		synchronized(lock){
			// Both tasks are cancelled and all listeners removed before the socket closes, so
			// events raised by the close do not reach the owner's listeners. Close errors are only
			// logged, and connection is set to null either way, which makes isConnected false.
			if(connection != null){
				com.jalvatra.util.Logger.info(String.format("XMPP asmack - connection closing: %s@%s connecting: %b", username, host, connecting));
				if(secondaryTask != null) secondaryTask.cancel();
				if(pendingTask != null) pendingTask.cancel();
				connection.removePacketListener(messageListener);
				connection.removePacketListener(presenceListener);
				connection.removePacketListener(vCardListener);
				connection.removeConnectionListener(connectionListener);
				try {
					connection.disconnect();
					com.jalvatra.util.Logger.info(String.format("XMPP asmack - connection closed: %s@%s", username, host));
				} catch (Exception e) {
					com.jalvatra.util.Logger.error(e);
				}
				connection = null;
			}
			else com.jalvatra.util.Logger.info("XMPP asmack - connection close ignored - not connected");
		}
	}

	@Override
	public final boolean isConnected() {
		synchronized(lock) {
			// Returns false while connecting is true, even if Smack already reports an
			// authenticated session, so callers cannot use a connection before connectAndLogin has
			// finished.
			return (connection != null && !connecting && connection.isConnected() && connection.isAuthenticated());
		}
	}

	@Override public final void setPresence(int presence, String status) throws XmppException {
		Presence presence_xmpp = new Presence(Presence.Type.available);
		Presence.Type type = Presence.Type.available;
		Presence.Mode mode = Presence.Mode.available;

		// Maps the app's presence codes to Smack modes: 2 available, 3 away, 4 chat, 5 dnd and 6
		// xa. Codes 7 and -1 send type unavailable with no mode, and any other value leaves type
		// and mode both available. Priority is always 0, and the status is set only when it is
		// non-null.
		switch(presence){
		case 3: mode = Presence.Mode.away; break;
		case 2: mode = Presence.Mode.available; break;
		case 6: mode = Presence.Mode.xa; break;
		case 5: mode = Presence.Mode.dnd; break;
		case 4: mode = Presence.Mode.chat; break;
		case 7:
		case -1: type = Presence.Type.unavailable; mode = null; break;
		}

		presence_xmpp.setType(type);
		presence_xmpp.setMode(mode);
		if(status != null) presence_xmpp.setStatus(status);
		presence_xmpp.setPriority(0);

		// The check and the send share the lock, so disconnect cannot null the connection between
		// them.
		synchronized(lock) {
			checkConnected();
			presence_xmpp.setFrom(connection.getUser());
			com.jalvatra.util.Logger.info(String.format("XMPP asmack - sending presence: %s", presence_xmpp));
			connection.sendPacket(presence_xmpp);
		}
	}

	@Override 
	public final void requestSubscription(String user) throws XmppException {
		Presence presence = new Presence(Presence.Type.subscribe);
		presence.setTo(user);
		com.jalvatra.util.Logger.info(String.format("XMPP asmack - sending subscription request to: %s", user));
		synchronized(lock) {
			checkConnected();
			connection.sendPacket(presence);
		}
	}

	@Override 
	public final XmppRoster getRoster() throws XmppException {
		synchronized(lock) {
			checkConnected();
			// The returned RosterContacts holds the current entries and keeps following later
			// roster changes through the listener its constructor registers.
			Roster roster = connection.getRoster();
			Collection<RosterEntry> rosterEntries = roster.getEntries();
			RosterContacts contacts = new RosterContacts(roster);
			for (RosterEntry rosterEntry : rosterEntries) {
				contacts.addItem(new RosterContact(rosterEntry));
			}
			return contacts;
		}
	}
	@Override 
	public final XmppVCard retrieveVcard(String contact) throws XmppException{
		VCard vCard = null;
		synchronized(lock) {
			checkConnected();
			vCard = new VCard();
			try {
				// Loads the contact's vCard synchronously while holding the lock, and any
				// XMPPException becomes code 0.
				vCard.load(connection, contact);
				return new VCardAdapter(vCard, contact);
			} catch (XMPPException e) {
				com.jalvatra.util.Logger.error(e);
				throw new XmppException(new XmppError(0));
			}
		}
	}
	@Override 
	public final void sendMessage(XmppMessage xmppMessage)  throws XmppException{
		synchronized(lock) {
			checkConnected();
			// Sends a chat-type message with only a body, addressed to the message's bare JID.
			Message message = new Message(xmppMessage.getBareJid(), Message.Type.chat);
			message.setBody(xmppMessage.getBody());
			connection.sendPacket(message);
		}
	}

	private void checkConnected() throws XmppException {
		// Code 7 covers every not-ready state: no connection, a connect in progress, or a session
		// that is not authenticated.
		if(!isConnected()) throw new XmppException(new XmppError(7));
	}

	@Override
	public final void addContact(XmppContact contact) throws XmppException {
		synchronized(lock) {
			checkConnected();
			try {
				// Creates the entry under the contact's display name with no groups, and any Smack
				// failure becomes code 0.
				connection.getRoster().createEntry(contact.getUri().getAddress(), contact.getName(), null);
			} catch (XMPPException e) {
				com.jalvatra.util.Logger.logException(e);				
				throw new XmppException(new XmppError(0));
			}
		}
	}
	
	@Override
	public final void deleteContact(XmppContact contact) throws XmppException {
		synchronized(lock) {
			checkConnected();
			try {
				Roster roster = connection.getRoster();
				RosterEntry rosterEntry = null;
				Collection<RosterEntry> entries = roster.getEntries();
				// Finds the entry by exact string match of its user JID against the contact's
				// address. No match throws code 11, and a Smack failure while removing the entry
				// becomes code 0.
				for (RosterEntry entry : entries)
				{
					if (entry.getUser().equals(contact.getUri().getAddress()))
					{
						rosterEntry = entry;
						break;
					}
				}
				if (rosterEntry == null)
					throw new XmppException(new XmppError(11));
				roster.removeEntry(rosterEntry);
			} catch (XMPPException e) {
				com.jalvatra.util.Logger.logException(e);
				throw new XmppException(new XmppError(0));
			}
		}
	}
}
