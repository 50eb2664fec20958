package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.XmppException;
import com.jalvatra.util.Logger;

/** Runs the client's flush on a separate thread. */
final class FlushTask implements Runnable {
  private XmppClient client;

  /**
  * Flush task.
  * @param client client
  */
  public FlushTask(XmppClient client) {
    this.client = client;
  }

  @Override
  public void run() {
    // Only flush is called. An XmppException is logged; any other exception ends this thread.
    try {
      if (client != null) {
        client.flush();
      }
    } catch (XmppException e) {
      Logger.debug(e.getMessage());
    }
  }
}
