/*
 * Runs the XMPP service against a local server through XmppTestSupport, whose static helpers
 * custom, peer, await, awaitState and count are imported wholesale. Most tests start the service
 * with one or more accounts, wait for CONNECTED, then act as another user through a plain Smack
 * XMPPConnection from peer and poll the app database with count, or the peer's roster, until the
 * effect shows. The last two tests leave the service aside and drive AsmackConnection and
 * ConnectionNotifier directly. tearDown stops the support object after every test; connections and
 * an AppHost opened by a test are closed in its own finally block.
 */
package com.cynelix.mobile.service.xmpp;

import static com.cynelix.mobile.service.xmpp.XmppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.storage.query.XmppAccountStore;
import com.cynelix.mobile.service.xmpp.connection.AsmackConnection;
import com.cynelix.mobile.service.xmpp.connection.ConnectionNotifier;
import com.cynelix.mobile.service.xmpp.connection2.XmppClientListener;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;
import com.cynelix.mobile.service.xmpp.core.XmppManagerImpl;

import com.jalvatra.sip.SipCallsManager;
import com.jalvatra.sip.SipUri;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = VippieApplication.class)
public class XmppServiceTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own support object and alice
     * account.
     */
    private final XmppTestSupport xmpp = new XmppTestSupport();
    private final XmppAccount alice = custom("alice", "pw");

    @After
    public void tearDown() {
        xmpp.stop();
    }

    @Test
    public void storedAccountConnectsAtStartAndSyncsRoster() throws Exception {
        // The nanoTime suffix makes the roster entry unique to this run, and the finally block
        // removes it again.
        String friend = "friend" + System.nanoTime() + "@localhost";
        XMPPConnection server = peer("alice");
        // The entry exists on the server before the app connects, so the app must pull it in
        // during its roster sync.
        server.getRoster().createEntry(friend, "Friend", null);
        try {
            xmpp.start(alice);
            awaitState(alice, ConnectionState.CONNECTED);
            // Waits for exactly one hub_contact row with this jid, the name Friend and alice's
            // account id.
            await(() -> count("SELECT * FROM hub_contact WHERE jid = ? AND name = 'Friend' AND account_id = ?",
                    friend, String.valueOf(alice.getId())) == 1);
        } finally {
            server.getRoster().removeEntry(server.getRoster().getEntry(friend));
            server.disconnect();
        }
    }

    @Test
    public void messageIsReceivedStoredAndNotified() throws Exception {
        xmpp.start(alice);
        awaitState(alice, ConnectionState.CONNECTED);
        XMPPConnection bob = peer("bob");
        try {
            String body = "hello " + System.nanoTime();
            Message message = new Message("alice@localhost", Message.Type.chat);
            message.setBody(body);
            // The message must be stored in xmpp_messages under bob@localhost and a notification
            // with id 3 posted.
            bob.sendPacket(message);
            await(() -> count("SELECT * FROM xmpp_messages WHERE address = 'bob@localhost' AND body = ?", body) == 1);
            NotificationManager nm = (NotificationManager) VippieApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            await(() -> shadowOf(nm).getNotification(3) != null);
        } finally {
            bob.disconnect();
        }
    }

    @Test
    public void presenceSetInAppReachesOtherAccount() throws Exception {
        xmpp.start(alice);
        awaitState(alice, ConnectionState.CONNECTED);
        XMPPConnection bob = peer("bob");
        try {
            Roster roster = bob.getRoster();
            // Bob adds alice to his roster so her presence changes reach him.
            roster.createEntry("alice@localhost", "Alice", null);
            String status = "In a call " + System.nanoTime();
            // The presence set here must reach bob as mode dnd carrying the same status text.
            XmppManagerImpl.getInstance().updatePresence(alice, new XmppPresence(alice.getJid(), 5, status));
            await(() -> {
                Presence p = roster.getPresence("alice@localhost");
                return p.getMode() == Presence.Mode.dnd && status.equals(p.getStatus());
            });
        } finally {
            bob.disconnect();
        }
    }

    @Test
    public void sipCallMakesTheAccountBusyUntilItEnds() throws Exception {
        // The SIP call needs an AppHost of its own, stopped in the finally block.
        AppHost host = new AppHost();
        XMPPConnection bob = null;
        try {
            host.register("alice", "alice-pw");
            xmpp.start(alice);
            awaitState(alice, ConnectionState.CONNECTED);
            bob = peer("bob");
            Roster roster = bob.getRoster();
            roster.createEntry("alice@localhost", "Alice", null);
            // Before the call alice must look available and not away to bob.
            await(() -> roster.getPresence("alice@localhost").isAvailable() && !roster.getPresence("alice@localhost").isAway());
            SipCallsManager calls = VippieApplication.getSipManager().getCallsManager();
            calls.makeCall(SipUri.parse("sip:bob@127.0.0.1"), 0);
            // While the SIP call is up alice's presence must turn dnd, and after hang-up return to
            // available and not away.
            await(() -> roster.getPresence("alice@localhost").getMode() == Presence.Mode.dnd);
            calls.hangup(calls.getCurrentCall());
            await(() -> roster.getPresence("alice@localhost").isAvailable() && !roster.getPresence("alice@localhost").isAway());
        } finally {
            if (bob != null)
                bob.disconnect();
            host.stop();
        }
    }

    @Test
    public void googleAccountConnectsAndReceivesMessage() throws Exception {
        xmpp.startChatServer();
        XmppAccount google = XmppAccount.createForAccountType(AccountType.GOOGLE);
        google.setLogin("alice");
        google.setPassword("pw");
        xmpp.start(google);
        awaitState(google, ConnectionState.CONNECTED);
        XMPPConnection bob = new XMPPConnection(new ConnectionConfiguration("talk.google.com", 5222, "gmail.com"));
        bob.connect();
        bob.login("bob@gmail.com", "pw", "peer");
        try {
            String body = "hello " + System.nanoTime();
            Message message = new Message("alice@gmail.com", Message.Type.chat);
            message.setBody(body);
            bob.sendPacket(message);
            await(() -> count("SELECT * FROM xmpp_messages WHERE address = 'bob@gmail.com' AND body = ?", body) == 1);
        } finally {
            bob.disconnect();
        }
    }

    @Test
    public void accountWithoutHostKeepsNoOtherFromConnecting() {
        XmppAccount unfinished = custom("carol", "pw");
        // carol's host is empty and she is started ahead of alice; alice must still reach
        // CONNECTED.
        unfinished.setHost("");
        xmpp.start(unfinished, alice);
        awaitState(alice, ConnectionState.CONNECTED);
    }

    @Test
    public void editedAccountKeepsItsState() {
        xmpp.start(alice);
        awaitState(alice, ConnectionState.CONNECTED);
        // The account is read back by id and its port and service name changed without saving;
        // getSession must still find alice's CONNECTED session for this edited copy.
        XmppAccount edited = XmppAccountStore.findAccountById(DatabaseHelper.getDatabase(), alice.getId());
        edited.setPort(5223);
        edited.setServiceName("example.org");
        assertEquals(ConnectionState.CONNECTED, XmppManagerImpl.getInstance().getSession(edited));
    }

    @Test
    public void loginErrorWithoutMessageIsReportedAndConnectCanBeTriedAgain() {
        // login always throws an XMPPException that wraps an IOException and carries no message of
        // its own.
        AsmackConnection client = new AsmackConnection() {
            @Override
            protected void login() throws XMPPException {
                throw new XMPPException(new IOException("stream closed"));
            }
        };
        try {
            // Two rounds: both must throw XmppException with error code 4, and the second shows a
            // failed connect leaves the client able to try again.
            for (int i = 0; i < 2; i++) {
                try {
                    client.connect("127.0.0.1", 5222, "localhost", "alice", "pw", null, false);
                    fail();
                } catch (XmppException e) {
                    assertEquals(4, e.getError().getCode());
                }
            }
        } finally {
            client.disconnect();
        }
    }

    @Test
    public void avatarEventsReachTheClientListeners() {
        AsmackConnection client = new AsmackConnection();
        AvatarInfo info = new AvatarInfo("bob@localhost", "hash");
        List<String> events = new ArrayList<String>();
        // Only avatar and info events are recorded, each noting whether the client and the
        // AvatarInfo passed are the very objects used here.
        client.addListener(new XmppClientListener() {
            public void onDisconnected(XmppClient c) { }
            public void onError(XmppClient c, XmppError error) { }
            public void onMessage(XmppClient c, XmppMessage message) { }
            public void onSubscriptionRequest(XmppClient c, String from) { }
            public void onAvatarReceived(XmppClient c, AvatarInfo i, byte[] data) {
                events.add("avatar " + (c == client && i == info) + " " + data.length);
            }
            public void onIqReceived(XmppClient c, AvatarInfo i) {
                events.add("info " + (c == client && i == info));
            }
        });
        // notifyEvent with only the info must reach onIqReceived, and with data onAvatarReceived
        // with its length, in call order.
        ConnectionNotifier notifier = new ConnectionNotifier(client);
        notifier.notifyEvent(info);
        notifier.notifyEvent(info, new byte[3]);
        assertEquals(Arrays.asList("info true", "avatar true 3"), events);
    }
}
