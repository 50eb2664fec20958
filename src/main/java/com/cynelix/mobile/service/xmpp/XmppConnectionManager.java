/*
 * Declares the operations a connection manager offers over XMPP accounts: account registration and
 * removal, contact changes, presence updates, message sending, connection state queries and
 * listener registration. Callers identify an account either by an XmppAccount or by its numeric
 * id.
 */
package com.cynelix.mobile.service.xmpp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.socialhub.SocialHubEventListener;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

import java.util.List;

public interface XmppConnectionManager {

    void close();
    void attach(Context context);
    void setDatabase(SQLiteDatabase database);
    void removeContact(ChatThread thread);
    void addSocialHubListener(SocialHubEventListener listener);
  
    void addEventListener(XmppEventListener listener);
    
    boolean isAccountConnected(long accountId);
    
    void addContact(XmppAccount account, XmppContact contact);
    
    void updatePresence(XmppAccount account, XmppPresence presence);
    
    /**
     * Reports a send failure by throwing XmppException, whose getError carries the numeric error
     * code.
     */
    void sendMessage(XmppMessage message, long xmppAccountId) throws XmppException;
    
    boolean updateAccount(XmppAccount account);
    
    boolean addAccount(XmppAccount account);
    
    boolean removeAccount(XmppAccount account);
    
    /**
     * Returns a raw List; the signature does not declare the element type.
     */
    List getAccounts();

    ConnectionState getSession(XmppAccount account);
    
    XmppError getLastError(XmppAccount account);
    
    void disconnectAll();
    
    ConnectionState getAccountState(long accountId);

    void reset();
    
    void detach(Context context);
    void removeSocialHubListener(SocialHubEventListener listener);
    
    String getAccountHost(long accountId);
    void registerAll();
}
