/*
 * Immutable record of one call log entry, set once through the constructor; getDate returns the
 * same Date object that was passed in.
 */
package com.jalvatra.calls;

import java.util.Date;

/**
 * One call log entry. Types: 0 incoming, 1 outgoing, 2 missed.
 */
public final class CallRecord {

	private final String number;
	private final int type;
	private final long duration;
	private final Date date;

	public CallRecord(String number, int type, long duration, Date date) {
		this.number = number;
		this.type = type;
		this.duration = duration;
		this.date = date;
	}

	public String getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}

	public long getDuration() {
		return duration;
	}

	public Date getDate() {
		return date;
	}
}
