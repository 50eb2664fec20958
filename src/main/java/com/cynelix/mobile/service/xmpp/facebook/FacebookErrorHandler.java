package com.cynelix.mobile.service.xmpp.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.jalvatra.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Shared failure handling for Facebook requests: every error kind is only logged and no listener
 * hears of it. These methods are final, so subclasses add only onComplete(String).
 */
abstract class FacebookErrorHandler implements AsyncFacebookRunner.RequestListener {

	final FacebookPresenceCommand command;

	FacebookErrorHandler(final FacebookPresenceCommand command) {
		this.command = command;
	}

	@Override
	public final void onFacebookError(final FacebookError error) {
		Logger.error("Facebook Error:" + error.getMessage());
	}

	@Override
	public final void onFileNotFoundException(final FileNotFoundException exception) {
		Logger.error("Resource not found:" + exception.getMessage());
	}

	@Override
	public final void onIOException(final IOException exception) {
		Logger.error("Network Error:" + exception.getMessage());
	}

	@Override
	public final void onMalformedURLException(final MalformedURLException exception) {
		Logger.error("Invalid URL:" + exception.getMessage());
	}

}
