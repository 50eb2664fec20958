/*
 * Binds a list of StoredMessage objects to message list rows, one row per entry. The caller hands
 * the list in with setMessages and then changes it in place through addMessage and updateMessage.
 * All three check that they run on the main thread, where getView reads the same list. Each row
 * shows the sender or "me", the body, and a status line that formatStatus or formatTime builds
 * from the message's sent state, flags and date. setContact supplies the contact used to name
 * incoming senders.
 */
package com.cynelix.mobile.messages.widget;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.StoredMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public final class MessageListAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Shared with the caller, because setMessages stores the Vector itself rather than a copy;
	 * null means no rows.
	 */
	private List messages;
	private Contact contact;
	
	/**
	 * Built once per adapter with the default locale and time zone; formatTime joins the two
	 * formats into strings like "MM-dd HH:mm".
	 */
	private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	public MessageListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return (messages != null) ? messages.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return (messages != null) ? messages.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convert, ViewGroup parent) {
		MessageViewHolder holder;
		if (convert == null) {
			// Inflating with a null parent means the row root's XML layout parameters are not
			// applied.
			convert = inflater.inflate(R.layout.messages_list_row, null);
			holder = new MessageViewHolder();
			holder.icon = (ImageView) convert.findViewById(R.id.messages_list_row_icon);
			holder.address = (TextView) convert.findViewById(R.id.messages_list_row_address);
			holder.text = (TextView) convert.findViewById(R.id.messages_list_row_text);
			holder.date = (TextView) convert.findViewById(R.id.messages_list_row_date);
			convert.setTag(holder);
		} else {
			holder = (MessageViewHolder) convert.getTag();
		}
		final StoredMessage msg = (StoredMessage) getItem(position);
		holder.icon.setImageResource(R.drawable.ic_list_contact);
		String address = null;
		// Sent state 0 gets the resolved sender name, or an empty string when the type is 1; sent
		// state 1 gets the messages_me string; any other state leaves address null.
		switch(msg.getSentState()) {
		case 0:
			address = (msg.getType() == 1) ? "" : VippieApplication.resolveDisplayName(contact, msg.getAddress());
			break;
		case 1:
			address = context.getString(R.string.messages_me);
			break;
		}
		holder.address.setText(address);
		holder.text.setText(msg.getBody());
		String statusText;
		// Sent state 0 shows only the time. Other states add a status string picked by flag, with
		// the first match winning in the order 16, 8, 4, 32. For example, flags 36 (4 plus 32)
		// show messages_sent, and a message with none of these flags shows messages_sending.
		if (msg.getSentState() == 0) {
		    statusText = formatTime(msg.getDate());
		} else {
		    if (msg.hasFlag(16)) { 
		    	statusText = formatStatus(R.string.messages_displayed, msg.getDate());
		    } else if (msg.hasFlag(8)) {
		        statusText = formatStatus(R.string.messages_delivered, msg.getDate());
		    } else if (msg.hasFlag(4)) {
		    	statusText = formatStatus(R.string.messages_sent, msg.getDate());
		    } else if (msg.hasFlag(32)) {
		    	statusText = formatStatus(R.string.send_error, msg.getDate());
		    } else {
		    	statusText = formatStatus(R.string.messages_sending, msg.getDate());
		    }
		}
		holder.date.setText(statusText);
		return convert;
	}
	
	private String formatStatus(int resId, Date date) {
		final String printDate = formatTime(date);
		return String.format("%s %s", context.getString(resId), printDate);
	}
	
	private String formatTime(Date date) {
		final Date now = Calendar.getInstance().getTime();
		final String printDate;
	    // Year, month and day of month must all match, so the same date in an earlier year gets
	    // the MM-dd form.
	    if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && date.getDate() == now.getDate()) {
	       printDate = context.getString(R.string.date_today) + " " + timeFormat.format(date);
	    } else {
	       printDate = dayFormat.format(date) + " " + timeFormat.format(date);
	    }
	    return printDate;
	}

	/**
	 * Stores the reference without notifying observers, so the rows change only on the next
	 * notifyDataSetChanged.
	 */
	public final void setMessages(Vector list) {
		checkMainThread();
		messages = list;
	}
	
	public final void setContact(Contact contact) {
		this.contact = contact;
	}
	
	/**
	 * Replaces only the first entry with the same message id. With no list or no match, nothing
	 * changes and the message is not added.
	 */
	public final void updateMessage(final StoredMessage msg) {
		checkMainThread();
		if (messages != null) {
			for (int i = 0; i < messages.size(); ++i) {
			   if (((StoredMessage) messages.get(i)).getMessageId() == msg.getMessageId()) {
				   messages.set(i, msg);
				   return;
			   }
			}
		} 
	}
	
	/**
	 * Replaces the entry with the same message id, or appends the message when there is none.
	 */
	public final void addMessage(final StoredMessage msg) {
		checkMainThread();
		// A first addMessage before setMessages creates a Vector that no caller holds.
		if (messages == null) messages = new Vector();
		for (int i = 0; i < messages.size(); ++i) {
			if (((StoredMessage) messages.get(i)).getMessageId() == msg.getMessageId()) {
				messages.set(i, msg);
				return;
			}
		}
		messages.add(msg);
	}
	
	/**
	 * Throws IllegalStateException on any thread other than the main Looper's; the list itself has
	 * no locking.
	 */
	private static void checkMainThread() {
	    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
	    	throw new IllegalStateException("Access from non-main thread!");
	    }
	}

}
