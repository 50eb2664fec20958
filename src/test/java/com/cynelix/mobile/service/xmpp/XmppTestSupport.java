package com.cynelix.mobile.service.xmpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.messages.MessagesRepository;
import com.cynelix.mobile.service.storage.query.XmppAccountStore;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;
import com.cynelix.mobile.service.xmpp.core.XmppManagerImpl;
import com.cynelix.mobile.service.xmpp.core.XmppService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import xmpp.ChatServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The XMPP service against prosody on 127.0.0.1:5222 (.ci/prosody: users alice and bob, password
 * pw): the app's service is started as the system would, the other account is a plain Smack client.
 */
public final class XmppTestSupport {
    private ServiceController<XmppService> service;
    private ChatServer chatServer;

    public static XmppAccount custom(String login, String password) {
        XmppAccount account = XmppAccount.createForAccountType(AccountType.CUSTOM);
        account.setHost("localhost");
        account.setLogin(login);
        account.setPassword(password);
        return account;
    }

    /** Starts the Google Talk / Facebook chat stand-in where the tests' hosts file puts their host names; stop() ends it. */
    public void startChatServer() throws IOException {
        chatServer = new ChatServer("127.0.0.2", 5222);
    }

    /** Stores the accounts, then starts the service, which connects them. */
    public void start(XmppAccount... accounts) {
        try {
            // The message store singleton keeps the database of the test that created it.
            Field store = MessagesRepository.class.getDeclaredField("instance");
            store.setAccessible(true);
            store.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (XmppAccount account : accounts)
            account.setId(XmppAccountStore.insertAccount(DatabaseHelper.getDatabase(), account));
        service = Robolectric.buildService(XmppService.class).create();
    }

    public void stop() {
        if (service != null)
            service.destroy();
        DatabaseHelper.closeDatabase();
        try {
            if (chatServer != null)
                chatServer.close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static ConnectionState state(XmppAccount account) {
        return XmppManagerImpl.getInstance().getSession(XmppAccountStore.findAccountById(DatabaseHelper.getDatabase(), account.getId()));
    }

    public static void awaitState(XmppAccount account, ConnectionState state) {
        await(() -> state(account) == state);
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int count(String sql, String... args) {
        Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, args);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The other account, logged in with a plain Smack client that announces its presence. */
    public static XMPPConnection peer(String login) throws Exception {
        XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        connection.connect();
        connection.login(login, "pw", "peer");
        return connection;
    }
}
