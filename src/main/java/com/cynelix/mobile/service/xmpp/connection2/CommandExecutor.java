/*
 * Keeps a queue of commands ordered by priority and one worker thread that runs them against the
 * client. enqueue starts the worker on first use, adds the command and wakes the worker; shutdown
 * empties the queue and interrupts the worker. The queue, the client and the listener holder are
 * shared with CommandLoopThread, which reads them under the same lock.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.command.XmppCommand;
import com.cynelix.mobile.service.xmpp.core.ListenerHolder;
import com.jalvatra.util.Logger;

import java.util.PriorityQueue;

/** Executes queued commands by priority on a worker thread. */
public final class CommandExecutor {
  private final CommandPriorityComparator priorityComparator = new CommandPriorityComparator();

  final Object lock = new Object();

  /**
   * The lowest priority value comes out first, and among equal priorities PriorityQueue keeps no
   * insertion order.
   */
  final PriorityQueue pendingCommands = new PriorityQueue(30, priorityComparator);

  XmppClient client;

  ListenerHolder sessionFactory;

  private CommandLoopThread worker;

  /**
  * Creates command executor.
  * @param client client
  * @param sessionFactory session factory
  */
  public CommandExecutor(XmppClient client, ListenerHolder sessionFactory) {
    this.client = client;
    this.sessionFactory = sessionFactory;
  }

  public final void enqueue(XmppCommand command) {
    synchronized (lock) {
      if (worker == null) {
        worker = new CommandLoopThread(this);
        worker.start();
      }
      pendingCommands.add(command);
      lock.notifyAll();
    }
  }

  /** Shutdown executor and clear queue. */
  public void shutdown() {
    Logger.debug("XMPP command executor - closing");
    synchronized (lock) {
      // remove all pending commands
      synchronized (lock) {
        Logger.debug("XMPP command executor - removing all pending commands");
        pendingCommands.clear();
      }
      if (worker != null) {
        worker.interrupt();
        lock.notifyAll();
      }
    }
  }
}
