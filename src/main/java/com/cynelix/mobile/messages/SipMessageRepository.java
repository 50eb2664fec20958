/*
 * Binds the base repository to table "messages", folder 0 and prefix "sip", so "alice" also
 * matches "sip:alice".
 */
package com.cynelix.mobile.messages;

public final class SipMessageRepository extends DbMessageRepository {

	@Override
	protected final String getTableName() {
		return "messages";
	}

	@Override
	protected final int getFolder() {
		return 0;
	}

	@Override
	protected final String getPrefix() {
		return "sip";
	}
}
