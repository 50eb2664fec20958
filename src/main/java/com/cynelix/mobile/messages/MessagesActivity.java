/*
 * Shows and drives one conversation. readIntent takes the peer and folder from the launching
 * intent. onResume registers store, presence and registration listeners and starts a
 * ConversationLoader, and onPause removes them again. Store changes for this peer are posted to
 * the MessagesHandler as what 1 for one message or what 3 for a reload. Sending goes through the
 * reply, send and resend callbacks, which use the static helpers here to store the typed text and
 * send it over SIP with a delivery id.
 */
package com.cynelix.mobile.messages;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.messages.widget.MessageListAdapter;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.sip.SipStackListener;
import com.jalvatra.sip.PresenceListener;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

import java.util.Calendar;
import java.util.Vector;

/**
 * One conversation: the messages with "EXTRA_ADDRESS" from folder "MESSAGES_TYPE" (0 SIP, 1 XMPP),
 * oldest first. Only SIP conversations can be written to.
 */
public class MessagesActivity extends ListActivity {

	/**
	 * The package-visible state below is read and written by the loader, handler and callback
	 * classes, which receive the activity as an argument.
	 */
	String peerAddress;
	int folder;
	Vector messages;
	Contact contact;
	MessageStore messageStore;
	Handler handler;
	MessageListAdapter adapter;

	private EditText input;
	private TextView headerName;
	private TextView headerState;
	private View footer;
	private final SendCallback sendCallback = new SendCallback(this);
	private final ReplyCallback replyCallback = new ReplyCallback(this);
	private final ResendCallback resendCallback = new ResendCallback(this);
	private final PresenceListener registrationListener = new RegistrationListener(this);

	/**
	 * The header follows each registration result.
	 */
	private final SipStackListener registrationResults = new SipStackListener() {
		public void onOpen(SipStack stack) {
		}

		public void onReady() {
		}

		public void onClose() {
			refreshRegistration();
		}

		public void onRegistrationStarted() {
		}

		public void onRegistrationResult(int code, int previousCode, String[] info) {
			refreshRegistration();
		}
	};

	/**
	 * Changed messages of this conversation replace their rows; a changed folder reloads.
	 */
	private final MessageListener storeListener = new MessageListener() {
		@Override
		public void onMessageUpdated(StoredMessage message) {
			// This runs on whatever thread the store notifies from, so the work is handed to the
			// handler. A message belongs to this conversation when its type equals the folder and
			// its address matches the peer, ignoring any scheme prefix.
			if (message.getType() == folder && samePeer(message.getAddress())) handler.obtainMessage(1, message).sendToTarget();
		}

		@Override
		public void onThreadsChanged(int changedFolder) {
			// arg1 carries the folder, and changes in other folders are ignored.
			if (changedFolder == folder) handler.obtainMessage(3, changedFolder, 0).sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);

		messageStore = VippieApplication.getMessagesStore();
		handler = new MessagesHandler(this);
		adapter = new MessageListAdapter(this);
		setListAdapter(adapter);

		headerName = (TextView) findViewById(R.id.messages_header_name);
		headerState = (TextView) findViewById(R.id.messages_header_state);
		footer = findViewById(R.id.messages_footer);
		input = (EditText) findViewById(R.id.messages_input);
		View send = findViewById(R.id.messages_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyCallback.resolveAndReply(true);
			}
		});
		new SendButtonEnabler(send).watch(input);

		readIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is stored so that later getIntent calls see the new conversation rather than
		// the first one.
		setIntent(intent);
		readIntent(intent);
	}

	private void readIntent(Intent intent) {
		peerAddress = intent.getStringExtra("EXTRA_ADDRESS");
		folder = intent.getIntExtra("MESSAGES_TYPE", 0);
		// Cleared because a new intent may name a different peer, so the header is rebuilt with no
		// contact.
		contact = null;
		Logger.info(String.format("MessagesActivity address: %s folder: %d", peerAddress, folder));
		refreshHeader(this);
		refreshFooter(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are added here and removed in onPause, so no callbacks reach a paused screen;
		// the reload then picks up anything that changed while paused.
		messageStore.registerListener(storeListener);
		VippieApplication.getSipManager().getPresenceManager().addListener(registrationListener);
		VippieApplication.getSipManager().addListener(registrationResults);
		refreshHeader(this);
		reload(folder);
	}

	@Override
	protected void onPause() {
		messageStore.unregisterListener(storeListener);
		// A reload still queued would mark what arrives meanwhile read and displayed, unseen.
		handler.removeMessages(3);
		VippieApplication.getSipManager().getPresenceManager().removeListener(registrationListener);
		VippieApplication.getSipManager().removeListener(registrationResults);
		super.onPause();
	}

	/**
	 * A tap on a message that could not be sent sends it again.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		StoredMessage message = (StoredMessage) adapter.getItem(position);
		// Only outgoing messages (sent state 1) that carry flag 32 and lack flag 4 are resent.
		if (message != null && message.getSentState() == 1 && message.hasFlag(32) && !message.hasFlag(4)) {
			resendCallback.resend(message);
		}
	}

	final void reload(int folder) {
		// Each call starts a new loader thread, so several loaders may run at once when reloads
		// come quickly.
		new ConversationLoader(this, folder, peerAddress).start();
	}

	public void refresh() {
		reload(folder);
	}

	public void refreshRegistration() {
		// Registration callbacks can arrive from the SIP stack's thread, so the header is updated
		// on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshHeader(MessagesActivity.this);
			}
		});
	}

	public void showMessages() {
		// Scrolls to the last row; with an empty adapter the position is -1.
		getListView().setSelection(adapter.getCount() - 1);
	}

	public void showEmptyView() {
		((TextView) findViewById(android.R.id.empty)).setText(R.string.messages_empty);
	}

	private boolean samePeer(String address) {
		// Example: sip:user@host and user@host match, because everything up to the first colon is
		// dropped from both. A null on either side never matches.
		return address != null && peerAddress != null && stripScheme(address).equals(stripScheme(peerAddress));
	}

	private static String stripScheme(String address) {
		int colon = address.indexOf(':');
		return colon >= 0 ? address.substring(colon + 1) : address;
	}

	/**
	 * The contact's name, and for SIP whether messages can go out now.
	 */
	static void refreshHeader(MessagesActivity activity) {
		activity.headerName.setText(VippieApplication.resolveDisplayName(activity.contact, activity.peerAddress));
		// Only the SIP folder shows the registration state, in a matching colour; other folders
		// hide the line.
		if (activity.folder == 0) {
			boolean registered = VippieApplication.getSipManager().isRegistered();
			activity.headerState.setVisibility(View.VISIBLE);
			activity.headerState.setText(registered ? R.string.account_registered : R.string.account_not_registered);
			activity.headerState.setTextColor(activity.getResources().getColor(registered ? R.color.messages_registered : R.color.messages_not_registered));
		} else {
			activity.headerState.setVisibility(View.GONE);
		}
	}

	static void refreshFooter(MessagesActivity activity) {
		// The input footer is shown only for folder 0, which leaves XMPP conversations read-only.
		activity.footer.setVisibility(activity.folder == 0 ? View.VISIBLE : View.GONE);
	}

	static String formatAddress(MessagesActivity activity, String address) {
		// Adds the sip: scheme only when it is missing, so user@host becomes sip:user@host.
		return address.startsWith("sip:") ? address : "sip:" + address;
	}

	/**
	 * Sends the text with a delivery request "~[1:id]"; the peer's receipts name the same id.
	 */
	static boolean sendSipMessage(MessagesActivity activity, String text, long msgId) {
		// Example: id 42 and text hi give the body ~[1:42]hi.
		return sendSip(activity, String.format("~[%d:%d]%s", 1, msgId, text), msgId);
	}

	private static boolean sendSip(MessagesActivity activity, String body, long requestId) {
		SipUri uri = SipUri.parse(formatAddress(activity, activity.peerAddress));
		// Returns what the messages manager reports for the send. Receipts pass -1 as the request
		// id.
		return VippieApplication.getSipManager().getMessagesManager().sendMessage(new SipMessage("text/plain", uri, null, body), requestId);
	}

	/**
	 * The newest outgoing message with this body that has not gone out yet.
	 */
	static StoredMessage findPendingMessage(MessagesActivity activity, String body) {
		Vector list = activity.messageStore.findMessages(activity.folder, activity.peerAddress);
		// Searching backwards returns the last matching entry in the store's list; a null list
		// yields null.
		if (list != null) for (int i = list.size() - 1; i >= 0; i--) {
			StoredMessage message = (StoredMessage) list.get(i);
			// A pending message has sent state 1, none of flags 4, 8, 16 or 32 set, and exactly
			// the same body.
			if (message.getSentState() == 1 && !message.hasFlag(4 | 8 | 16 | 32) && body.equals(message.getBody())) return message;
		}
		return null;
	}

	/**
	 * Stores the typed text as an outgoing message and, when send is set, sends it.
	 */
	static void sendReply(MessagesActivity activity, String address, boolean send) {
		String text = activity.input.getText().toString();
		// Blank or whitespace-only text is neither stored nor sent, and the input keeps it.
		if (text.trim().length() == 0) return;
		// The message is stored first, stamped with the current time, so its row exists before any
		// send; the input is cleared only after storing.
		activity.messageStore.storeMessage(LocalMessage.create(activity.folder, activity.peerAddress, text, Calendar.getInstance().getTime()));
		activity.input.setText("");
		if (send) activity.sendCallback.sendTo(text);
	}

	/**
	 * Runs on the loader thread: marks the received messages read and answers those that asked
	 * for receipts with "displayed" (~[3:id]).
	 */
	static void showLoadedMessages(MessagesActivity activity) {
		Vector list = activity.messages;
		if (list == null) return;
		SipStack sip = VippieApplication.getSipManager();
		// Iterating over the toArray copy lets the list change during the loop without breaking
		// it.
		for (Object item : list.toArray()) {
			StoredMessage message = (StoredMessage) item;
			// Only received (sent state 0), unread messages are handled, so each one is marked and
			// answered at most once.
			if (message.getSentState() != 0 || message.isRead()) continue;
			message.markRead();
			activity.messageStore.updateMessage(message);
			// A receipt is sent only for SIP messages with a confirmation id, and only while
			// registered. Otherwise the message is still marked read, and later loads skip it.
			if (message.getType() == 0 && message.getConfirmationId() >= 0 && sip.isRegistered()) {
				sendSip(activity, String.format("~[%d:%d]", 3, message.getConfirmationId()), -1L);
			}
		}
	}
}
