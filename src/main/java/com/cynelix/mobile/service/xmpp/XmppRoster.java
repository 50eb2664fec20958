/*
 * Keeps a list of roster items and notifies registered XmppRosterListener objects when items are
 * added, replaced or removed or when a presence changes. The item list is guarded by a private
 * lock object, while listeners sit in a CopyOnWriteArraySet that can be iterated without locking.
 * Each bulk method changes the list under the lock and notifies listeners only after releasing it,
 * so these methods do not hold the lock while listener code runs.
 */
package com.cynelix.mobile.service.xmpp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class XmppRoster {
    protected final ArrayList items = new ArrayList(50);
    protected final CopyOnWriteArraySet listeners     = new CopyOnWriteArraySet();
    protected final Object lock          = new Object();
    
    public XmppRoster() {}
    
    /**
     * Adds one item without notifying listeners, unlike addItems.
     */
    protected void addItem(XmppRosterItem item) {
        synchronized (lock) {
            items.add(item);
        }
    }
    
    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() minus one.
     */
    public final XmppRosterItem getItem(int position) {
        XmppRosterItem item;
        synchronized(lock) {
            item = (XmppRosterItem)items.get(position);
        }
        return item;
    }
    
    public final int getItemCount() {
        int count;
        synchronized(lock) {
            count = items.size();
        }
        return count;
    }
    
    public final void addListener(XmppRosterListener listener) {
        listeners.add(listener);
    }
    
    public final void removeListener(XmppRosterListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Creates a placeholder presence with code -1 and an empty status.
     */
    public XmppPresence createPresence(String jid) {
        return new XmppPresence(jid, -1, "");       
    }
        
    /**
     * Listeners receive the collection passed in, not a copy of the roster list.
     */
    public final void addItems(Collection items) {
        synchronized(lock) {
            this.items.addAll(items);
        }
        Iterator i = listeners.iterator();
        while(i.hasNext()) {
            XmppRosterListener listener = (XmppRosterListener)i.next();
            listener.onItemsAdded(this, items);
        }        
    }
    
    /**
     * Removes every item whose jid equals one of the given strings, checking each jid against the
     * whole list; listeners then receive the jid collection even when nothing matched.
     */
    public final void removeItems(Collection jids) {
        synchronized (lock) {            
            Iterator i1 = jids.iterator(); 
              String jid; 
            XmppRosterItem item; 
            while(i1.hasNext()) { 
                jid = (String)i1.next();
                Iterator i2 = items.iterator();
                while(i2.hasNext()) {
                    item = (XmppRosterItem)i2.next();
                    if (item.getJid().equals(jid))
                    {
                        i2.remove();
                    }
                }
            }
        }
        for(Iterator i3 = listeners.iterator(); i3.hasNext();) {
            XmppRosterListener listener = (XmppRosterListener)i3.next();
            listener.onItemsRemoved(jids);
        }
    }        
    
    // Thread safe update of the collection items. 
    public final void updateItems(Collection c) {
      // Each updated item replaces every list entry equal to it, which XmppRosterItem defines as
      // having the same jid; items not already present are not added, and listeners still receive
      // the whole collection.
      synchronized (lock)  {  
            Iterator i1 = c.iterator();
                  XmppRosterItem updated; 
                  while (i1.hasNext()) { 
                           updated = (XmppRosterItem) i1.next();  
                           for (int i = 0; i < items.size(); i++) {
                                 if (updated.equals(items.get(i))) {  
                                       items.set(i, updated);
                                 }
                           } 
                     } 
            }
      for(Iterator iter = listeners.iterator(); iter.hasNext();) {
          XmppRosterListener listener =  (XmppRosterListener)iter.next();
          listener.onItemsUpdated(this, c);
      }
    }
    
    public final void notifyPresenceChanged(XmppPresence presence) {        
        Iterator i = listeners.iterator();
        while(i.hasNext()) {
            XmppRosterListener listener = (XmppRosterListener)i.next();
            listener.onPresenceChanged(presence);
        }                  
    }
}
