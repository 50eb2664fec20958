/*
 * Runs one connection attempt for ConnectionManager on its own thread. It sleeps for the backoff
 * delay if one is given, tells the state listener it is connecting, builds parameters from the
 * account and calls the client's connect. On success it waits two seconds; then, if its client is
 * still the manager's current client, it resets the backoff and reports connected. Any failure
 * goes to ConnectionEvents.handleError, which may start the next attempt.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.core.ConnectionParams;
import com.cynelix.mobile.service.xmpp.core.XmppConfigFactory;
import com.jalvatra.util.Logger;

/** Connection thread. */
final class ConnectThread extends Thread {

  private long delayMs;

  private XmppClient client;

  private XmppAccount account;

  private ConnectionEvents callbacks;

  /**
  * Connects the client after the given delay.
  * @param delayMs delay ms
  * @param client client
  * @param account account
  * @param callbacks callbacks
  */
  public ConnectThread(long delayMs, XmppClient client, XmppAccount account,
      ConnectionEvents callbacks) {
    this.delayMs = delayMs;
    this.client = client;
    this.account = account;
    this.callbacks = callbacks;
  }

  @Override
  public boolean isInterrupted() {
    boolean rtn = super.isInterrupted();
    if (rtn) {
      Logger.warn("XMPP connection state handler - connection open thread intrerrupted");
    }
    return rtn;
  }

  @Override
  public void run() {
    if (!isInterrupted()) {
      // This label is on the try block. The break below leaves the whole attempt, skipping connect
      // and error handling, when the thread is interrupted during the delay, as stopConnectThread
      // does.
      connecting:
      try {
        if (delayMs > 0L) {
          Logger.debug(String.format("XMPP connection state handler - connecting in %d ms: %s:%d",
              delayMs, account.getHost(), account.getPort()));
          try {
            Thread.sleep(delayMs);
          } catch (InterruptedException exc) {
            break connecting;
          }
        } else {
          Logger.debug(String.format("XMPP connection state handler - connecting: %s:%d",
              account.getHost(), account.getPort()));
        }

        ConnectionStateListener stateListenerProxy;
        synchronized (callbacks.manager) {
          stateListenerProxy = callbacks.manager.stateListener;
        }
        if (stateListenerProxy != null) {
          stateListenerProxy.onConnecting();
        }

        XmppAccount currentAccount = account;
        Logger.debug(String.format("XMPP connection state handler - connecting to account: %s",
            currentAccount));

        ConnectionParams config = XmppConfigFactory.create(
            currentAccount.getLogin(), currentAccount.getHost(),
            currentAccount.getPort(), currentAccount.getServiceName());
        // The resource is always "mobile". The password and SSL flag come straight from the
        // account, not from the built parameters.
        client.connect(config.getHost(), config.getPort(), config.getServiceName(),
            config.getLogin(), currentAccount.getPassword(), "mobile",
            currentAccount.isSslEnabled());

        try {
          // Catching InterruptedException clears the interrupt flag and the exception is
          // swallowed, so an interrupt here does not stop the success path below.
          Thread.sleep(2000L);
        } catch (InterruptedException exc) {
        }

        XmppClient clientProxy = client;
        stateListenerProxy = null;
        synchronized (callbacks.manager) {
          // A client that a later connect replaced, or that disconnect cleared, fails this check,
          // so a stale thread neither resets the backoff nor reports connected.
          if (clientProxy == callbacks.manager.client) {
            stateListenerProxy = callbacks.manager.stateListener;
            callbacks.manager.backoff.reset();
          }
        }

        if (stateListenerProxy != null) {
          try {
            stateListenerProxy.onConnected();
          } catch (Exception e) {
            Logger.debug(e);
          }
        }
      } catch (XmppException exc) {
        Logger.warn(String.format("XMPP connection state handler - connection error: %s", exc));
        // handleError runs on this thread. For a current client it clears the manager's thread
        // reference, which lets startConnecting create the next attempt.
        callbacks.handleError(client, exc.getError());

        // logs if the thread was interrupted
        isInterrupted();
      } catch (Exception exc) {
        Logger.debug(String.format("XMPP connection state handler - general connection error: %s",
            exc), exc);
        // Any other failure is reported as error code 0, one of the codes that ConnectionEvents
        // retries.
        callbacks.handleError(client, new XmppError(0));
      }
    }
    Logger.debug("XMPP connection state handler - connection open thread finished");
  }
}
