package com.cynelix.mobile.service.xmpp.facebook;

import com.a.a.i;
import com.jalvatra.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Shared failure handling for Facebook requests: every error kind is only logged and no listener
 * hears of it. These methods are final, so subclasses add only a(String).
 */
abstract class FacebookErrorHandler implements com.a.a.d {

	final FacebookPresenceCommand command;

	FacebookErrorHandler(final FacebookPresenceCommand command) {
		this.command = command;
	}

	@Override
	public final void a(final i error) {
		Logger.error("Facebook Error:" + error.getMessage());
	}

	@Override
	public final void a(final FileNotFoundException exception) {
		Logger.error("Resource not found:" + exception.getMessage());
	}

	@Override
	public final void a(final IOException exception) {
		Logger.error("Network Error:" + exception.getMessage());
	}

	@Override
	public final void a(final MalformedURLException exception) {
		Logger.error("Invalid URL:" + exception.getMessage());
	}

}
