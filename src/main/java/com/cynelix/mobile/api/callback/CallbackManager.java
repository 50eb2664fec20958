/*
 * Runs at most one callback request at a time on its own thread and turns each answer line into
 * calls on every registered listener. start builds the query and starts the thread. run streams
 * the reply until it ends, an ERROR line arrives or stop is set. stop aborts by disconnecting the
 * connection that run publishes in a volatile field. release stops the request and waits up to a
 * second for the thread, then clears it so a later start is not blocked.
 */
package com.cynelix.mobile.api.callback;

import com.cynelix.mobile.activation.ActivationTask;
import com.jalvatra.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the provider's callback service: GET base/callback?user&pass&src&dst&type, answered
 * line by line while the callback runs ("STATUS text", "CONNECTED", "HANGUP", "ERROR text").
 * The end of the answer ends the request.
 */
public class CallbackManager implements Runnable {

	/**
	 * Copy-on-write, so listeners can be added or removed from other threads while run iterates
	 * over them.
	 */
	private final List<CallbackListener> listeners = new CopyOnWriteArrayList<CallbackListener>();

	private volatile HttpURLConnection connection;
	private volatile boolean stopped;
	private Thread thread;
	private String query;

	public void addListener(CallbackListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CallbackListener listener) {
		listeners.remove(listener);
	}

	public synchronized boolean isRunning() {
		return thread != null && thread.isAlive();
	}

	public synchronized void start(String user, String pass, String src, String dst, int type) {
		// A second start while the thread is alive is ignored, and the earlier query stays in use.
		if (isRunning())
			return;
		try {
			query = "user=" + URLEncoder.encode(user, "UTF-8") + "&pass=" + URLEncoder.encode(pass, "UTF-8")
					+ "&src=" + URLEncoder.encode(src, "UTF-8") + "&dst=" + URLEncoder.encode(dst, "UTF-8")
					+ "&type=" + type;
		} catch (IOException e) {
			// UTF-8 support is required on every Java platform, so this only wraps the checked
			// exception.
			throw new IllegalStateException(e);
		}
		stopped = false;
		thread = new Thread(this, "callback");
		thread.start();
	}

	/**
	 * Drops the request; the server ends the callback when its answer can no longer be sent.
	 */
	public void stop() {
		stopped = true;
		// Read once into a local because run clears the field from its own thread when it
		// finishes.
		HttpURLConnection c = connection;
		if (c != null)
			c.disconnect();
	}

	public synchronized void release() {
		stop();
		if (thread != null) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Logger.debug(e);
			}
			thread = null;
		}
	}

	@Override
	public void run() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(ActivationTask.getServerUrl() + "/callback?" + query)
					.openConnection();
			connection = c;
			c.setConnectTimeout(10000);
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Callback server answered " + c.getResponseCode());
			BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			// stopped is tested before each read, so a stop between lines ends the loop without
			// dispatching more lines.
			for (String line; !stopped && (line = reader.readLine()) != null;) {
				int sp = line.indexOf(' ');
				String cmd = sp < 0 ? line : line.substring(0, sp);
				String arg = sp < 0 ? null : line.substring(sp + 1);
				for (CallbackListener l : listeners) {
					if ("STATUS".equals(cmd))
						l.onStatusChanged(arg);
					else if ("CONNECTED".equals(cmd))
						l.onConnected();
					else if ("HANGUP".equals(cmd))
						l.onHangUp();
					else if ("ERROR".equals(cmd))
						l.onError(arg);
				}
				// An ERROR line ends the request without onReset; listeners have already received
				// onError.
				if ("ERROR".equals(cmd))
					return;
			}
			// onReset fires only when the server closed the answer normally, not after stop.
			if (!stopped)
				for (CallbackListener l : listeners)
					l.onReset();
		} catch (IOException e) {
			// Disconnecting from stop makes the blocked read throw; stopped keeps that exception
			// from being reported as an error.
			if (!stopped) {
				Logger.error("Callback request failed: " + e);
				for (CallbackListener l : listeners)
					l.onError(e.getMessage());
			}
		} finally {
			HttpURLConnection c = connection;
			connection = null;
			if (c != null)
				c.disconnect();
		}
	}
}
