/*
 * Worker loop for CommandExecutor. Under the executor's lock it waits until a command is queued,
 * the client reports connected and the thread is not interrupted. It then takes the command with
 * the lowest priority value and runs it outside the lock. A failure is logged and the loop moves
 * on to the next command; an interrupt ends the loop.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.command.XmppCommand;
import com.jalvatra.util.Logger;

final class CommandLoopThread extends Thread {
  final CommandExecutor executor;

  CommandLoopThread(CommandExecutor executor) {
    this.executor = executor;
  }

  @Override
  public void run() {
    while (!isInterrupted()) {
      XmppCommand command;
      synchronized (executor.lock) {
        // sleep if there is no commands to execute or client is not connected
        while (true) {
          int size = executor.pendingCommands.size();
          boolean connected = executor.client.isConnected();
          boolean interrupted = isInterrupted();
          if (size > 0 && connected && !interrupted) {
            command = (XmppCommand) executor.pendingCommands.poll();
            break;
          }
          try {
            // Woken by enqueue or shutdown. An interrupt while waiting ends the thread and leaves
            // any queued commands in place.
            executor.lock.wait();
          } catch (InterruptedException ignored) {
            Logger.warn("XMPP command loop thread interrupted");
            return;
          }
        }
      }
      // now we execute command from queue
      if (!isInterrupted()) {
        try {
          // This runs without the lock, so enqueue is not blocked while a command runs. A command
          // that fails is not requeued.
          command.execute(executor.client, executor.sessionFactory.getListener());
        } catch (XmppException exc) {
          Logger.error(String.format("XMPP error while executing command: %s", command), exc);
        } catch (Exception exc) {
          Logger.error(String.format("Error while executing command: %s", command), exc);
        }
      } else {
        Logger.warn("XMPP command loop thread interrupted");
        return;
      }
    }
    Logger.debug("XMPP command loop thread finished");
  }
}
