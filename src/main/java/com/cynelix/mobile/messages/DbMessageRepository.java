/*
 * Stores messages for one protocol in an SQLite table, with the subclass giving the table, the
 * folder code given to every row read back, and the address prefix. Addresses may be saved with or
 * without the "prefix:" form, so lookups and deletes by address match both forms. Dates are saved
 * as text and parsed back when rows become LocalMessage objects. getThreads lists distinct
 * addresses newest first and builds each thread with a second per-address query.
 */
package com.cynelix.mobile.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynelix.mobile.DatabaseHelper;
import com.jalvatra.messages.MessageThread;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public abstract class DbMessageRepository {

	private SQLiteDatabase database;
	/**
	 * Zero-padded 24-hour text sorts in time order, so the "date asc" and "date desc" orderings on
	 * this text column are chronological. SimpleDateFormat keeps mutable state; the shown
	 * MessagesRepository calls this object only inside its own lock.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * readMessage and getThreads read cursor columns by position, so this order must match their
	 * indexes.
	 */
	private final static String[] columns = { "id", "address", "body", "status", "date", "folder", "conf_id" };

	protected DbMessageRepository() {
		this.database = DatabaseHelper.getDatabase();
	}

	/**
	 * With prefix "sip", "sip:alice" becomes "alice" and "alice" is returned unchanged.
	 */
	private String stripPrefix(String address) {
		String prefix = this.getPrefix() + ":";
		if (address.startsWith(prefix)) return  address.substring(prefix.length());
		return address;
	}

	/**
	 * With prefix "sip", "alice" becomes "sip:alice"; an address already starting with "sip:" is
	 * returned as is.
	 */
	private String addPrefix(String address) {
		String prefix = this.getPrefix() + ":";
		if (!address.startsWith(prefix)) return String.format("%s%s", prefix, address);
		return address;
	}

	protected abstract String getTableName();

	protected abstract int getFolder();

	protected abstract String getPrefix();

	/**
	 * Saves every field but the id and folder, then stores the new row id on the message;
	 * SQLiteDatabase.insert gives -1 on failure, which MessagesRepository checks.
	 */
	public final StoredMessage insert(StoredMessage message) {
		ContentValues values = new ContentValues();
		values.put("address", message.getAddress());
		values.put("body", message.getBody());
		values.put("status", message.getFlags());
		values.put("date", dateFormat.format(message.getDate()));
		values.put("conf_id", message.getConfirmationId());

		long newId = this.database.insert(this.getTableName(), null, values);
		message.setMessageId(newId);
		return message;
	}

	/**
	 * Rewrites the row whose id equals the message's id and returns how many rows changed, so an
	 * unsaved message with id -1 changes 0 rows.
	 */
	public final int update(StoredMessage message) {
		ContentValues values = new ContentValues();
		values.put("address", message.getAddress());
		values.put("body", message.getBody());
		values.put("status", message.getFlags());
		values.put("date", dateFormat.format(message.getDate()));
		values.put("conf_id", message.getConfirmationId());

		return this.database.update(this.getTableName(), values, "id = ?", new String[] { String.valueOf(message.getMessageId()) });
	}

	/**
	 * Returns null when no row, or more than one, has this id.
	 */
	public final StoredMessage findById(long id) {
		Vector messages = this.query("id = ?", new String[] { String.valueOf(id) });
		if (messages.size() == 1) return (StoredMessage) messages.get(0);
		else return null;
	}

	/**
	 * For the SIP subclass "alice" is matched against both "alice" and "sip:alice"; a null address
	 * throws in stripPrefix, unlike deleteByAddress.
	 */
	public final Vector findByAddress(String address) {
		return this.query(String.format("%s = ? OR %s = ?", "address", "address"), new String[] { this.stripPrefix(address), this.addPrefix(address) });
	}

	public final void deleteById(long id) {
		this.database.delete(this.getTableName(), "id = ?", new String[] { String.valueOf(id) });
	}

	public final void deleteByAddress(String address) {
		if (address == null) return;
		this.database.delete(this.getTableName(), String.format("%s = ? OR %s = ?", "address", "address"), new String[] { this.stripPrefix(address), this.addPrefix(address) });
	}

	public final Vector getThreads() {
		long start = System.currentTimeMillis();
		// Distinct rows grouped by address, newest first; only column 1 is read, and each thread's
		// messages come from findByAddress in ascending date order.
		Cursor cursor = this.database.query(true, this.getTableName(), columns, null, null, "address", null, "date desc", null);
		Vector list = new Vector(cursor.getCount());
		while (cursor.moveToNext()) {
			String address = cursor.getString(1);
			if (address != null) {
				MessageThread thread = new MessageThread(this.findByAddress(address), getFolder());
				list.add(thread);
			}
		}

		cursor.close();
		
		long elapsed = System.currentTimeMillis() - start;
		Logger.debug("DbMessageRepository: fetching threads took: " + elapsed + "ms");
		return list;
	}

	private Vector query(String query, String[] args) {
		long start = System.currentTimeMillis();
		Cursor cursor = this.database.query(true, this.getTableName(), columns, query, args, null, null, "date asc", null);
		Vector list = new Vector(cursor.getCount());
		while (cursor.moveToNext()) {
			StoredMessage message = readMessage(cursor);
			list.add(message);
		}

		cursor.close();
		
		long elapsed = System.currentTimeMillis() - start;
		Logger.info(String.format("DbMessageRepository: fetching %s : %s - %d ms", query, Arrays.toString(args), elapsed));
		return list;
	}

	private StoredMessage readMessage(Cursor cursor) {
		Date date = null;
		try {
			// An unparseable date is logged and the message is built with a null date.
			date = dateFormat.parse(cursor.getString(4));
		} catch (ParseException e) {
			Logger.logException(e);
		}

		long messageId = cursor.getLong(0);
		int folder = this.getFolder();
		String address = cursor.getString(1);
		String body = cursor.getString(2);
		int status = cursor.getInt(3);
		cursor.getString(5);
		long confirmationId = cursor.getLong(6);

		return new LocalMessage(messageId, folder, address, body, date, status, confirmationId);
	}
}
