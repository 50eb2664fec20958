/*
 * Orders commands by ascending priority value. For example, a priority 0 command against a
 * priority 2 one gives 0 - 2 = -2, so the priority 0 command leaves the queue first.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.command.XmppCommand;

import java.util.Comparator;

final class CommandPriorityComparator implements Comparator {
  CommandPriorityComparator() {
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    XmppCommand first = (XmppCommand) lhs;
    XmppCommand second = (XmppCommand) rhs;
    return (first.getPriority() - second.getPriority());
  }
}
