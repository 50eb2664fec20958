/*
 * Holds the reconnect delay and attempt count; every caller reads and changes them under the
 * manager lock. Each nextDelay doubles the delay while it is below 60000 ms, so from a reset it
 * returns 4000, 8000, 16000, 32000, 64000, then 60000 each time.
 */
package com.cynelix.mobile.service.xmpp.connection2;

final class ReconnectBackoff {
  /** Connection manager. */
  final ConnectionManager manager;

  private long delay = 2000L;

  private long attempts;

  ReconnectBackoff(ConnectionManager manager) {
    this.manager = manager;
    this.delay = 2000L;
    this.attempts = 0;
  }

  /**
  * Get next delay.
  * @return delay ms
  */
  public long nextDelay() {
    delay = (delay < 60000L
        ? (long) (2.0 * delay) : 60000L);
    attempts++;
    return delay;
  }

  public long getAttempts() {
    return attempts;
  }

  public void reset() {
    delay = 2000L;
    attempts = 0;
  }
}
