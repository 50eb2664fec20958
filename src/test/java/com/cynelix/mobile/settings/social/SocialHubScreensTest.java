/*
 * Runs the social hub screens end to end against a live XMPP server. XmppTestSupport stores
 * accounts and starts the app's XMPP service, open() launches activities and records their
 * controllers, and plain Smack connections from peer() act as the other side of a roster or chat.
 * Tests add accounts through the accounts screen's dialogs, poll with await() for row text, roster
 * rows or connection state, and check what reaches the peer or the stored message thread. tearDown
 * pauses, stops and destroys every opened screen, newest first, before xmpp.stop() destroys the
 * service, closes the database and shuts down any chat server.
 */
package com.cynelix.mobile.settings.social;

import static com.cynelix.mobile.service.xmpp.XmppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.storage.query.XmppAccountStore;
import com.cynelix.mobile.service.xmpp.AccountType;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppTestSupport;
import com.cynelix.mobile.service.xmpp.XmppUri;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;
import com.jalvatra.messages.StoredMessage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(application = VippieApplication.class)
public class SocialHubScreensTest {
    /**
     * One support instance per test holds its service and chat server, so xmpp.stop() ends only
     * what this test started.
     */
    private final XmppTestSupport xmpp = new XmppTestSupport();

    /**
     * Holds the controllers of every activity opened through open(), so tearDown can end their
     * lifecycles.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        xmpp.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Inserting at the front makes tearDown close later screens before the screens that opened
        // them.
        screens.add(0, screen);
        return screen.get();
    }

    /** Accounts screen: Add, the account type at position, and (for the edit dialog) its fields. */
    private AccountsActivity add(int type, String password) {
        // The service starts with no stored account, and the dialog below creates the account
        // under test.
        xmpp.start();
        AccountsActivity activity = open(AccountsActivity.class, null);
        activity.findViewById(R.id.sh_add_account_btn).performClick();
        // Clicks the item at position type, and callers pass an AccountType ordinal as that
        // position.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(type);
        // A null password skips the edit dialog, as the Facebook test does, since it needs no
        // typed fields.
        if (password != null) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.account_username)).setText("alice");
            ((EditText) dialog.findViewById(R.id.account_password)).setText(password);
            ((EditText) dialog.findViewById(R.id.account_host)).setText("localhost");
            ((EditText) dialog.findViewById(R.id.account_port)).setText("5222");
            // The positive button submits the typed username, password, host and port.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return activity;
    }

    private static String rowText(AccountsActivity activity, int id) {
        // An empty adapter gives "", so await conditions keep polling instead of throwing. Only
        // the first row is read.
        if (activity.accountsAdapter.getCount() == 0)
            return "";
        View row = activity.accountsAdapter.getView(0, null, new ListView(activity));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void removeFromRoster(String owner, String jid) throws Exception {
        // The roster is edited over a separate login as the owner, so the app's account starts
        // without that contact.
        XMPPConnection connection = peer(owner);
        RosterEntry entry = connection.getRoster().getEntry(jid);
        // An absent entry is left alone, so the cleanup also works on a server that never had it.
        if (entry != null)
            connection.getRoster().removeEntry(entry);
        connection.disconnect();
    }

    @Test
    public void accountAddedThroughDialogConnects() {
        // The right password must bring the first row to the Connected text, with the login shown
        // as the name.
        AccountsActivity activity = add(AccountType.CUSTOM.ordinal(), "pw");
        await(() -> "Connected".equals(rowText(activity, R.id.sh_connection_state)));
        assertEquals("alice", rowText(activity, R.id.sh_account_name));
    }

    @Test
    public void wrongPasswordShowsLoginErrorOnRow() {
        AccountsActivity activity = add(AccountType.CUSTOM.ordinal(), "wrong");
        // A wrong password leaves the row at Connection error, with the login message in the
        // presence text.
        await(() -> "Invalid login or password".equals(rowText(activity, R.id.sh_account_presence_text)));
        assertEquals("Connection error", rowText(activity, R.id.sh_connection_state));
    }

    @Test
    public void contactAddedFromAccountsAppearsInHubWithPresence() throws Exception {
        // The contact is removed first so that adding it below is a real change to the roster.
        removeFromRoster("alice", "bob@localhost");
        // The contact is logged in before the app connects, so it has a presence the hub can show
        // as online.
        XMPPConnection bob = peer("bob");
        try {
            AccountsActivity activity = add(AccountType.CUSTOM.ordinal(), "pw");
            await(() -> "Connected".equals(rowText(activity, R.id.sh_connection_state)));
            // Selects context item 0 on row 0, with the overridden getMenuInfo supplying the
            // position the activity reads.
            activity.onContextItemSelected(new RoboMenuItem(0) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
                }
            });
            // The screen asks another activity for a contact and passes the account id, and the
            // test answers with the same id and an XmppContact.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent result = new Intent().putExtra("account_id", request.getLongExtra("account_id", -1))
                    .putExtra("contact", new XmppContact(XmppUri.parse("bob@localhost"), "Bob"));
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);

            // The hub is polled: refresh reloads the contacts, and the wait ends only when a row
            // named Bob shows the online presence icon.
            SocialHubActivity hub = open(SocialHubActivity.class, null);
            await(() -> {
                hub.socialHubManager.refresh();
                for (int i = 0; i < hub.contactsAdapter.getCount(); i++) {
                    View row = hub.contactsAdapter.getView(i, null, new ListView(hub));
                    TextView name = row.findViewById(R.id.sh_contact_name);
                    if (name != null && "Bob".equals(name.getText().toString()))
                        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.sh_contact_presence_icon)).getDrawable())
                                .getCreatedFromResId() == R.drawable.ic_list_contact_online;
                }
                return false;
            });
        } finally {
            bob.disconnect();
        }
    }

    @Test
    public void chatFromHubReachesContactAndReplyShowsInChat() throws Exception {
        // The roster entry is created over a separate owner login that is closed before the app
        // signs in, so the app finds the contact already on its roster.
        XMPPConnection owner = peer("alice");
        owner.getRoster().createEntry("bob@localhost", "Bob", null);
        owner.disconnect();
        XMPPConnection bob = peer("bob");
        // The collector is opened before anything is sent, so chat messages to the peer queue up
        // for nextResult.
        PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        try {
            XmppAccount alice = custom("alice", "pw");
            xmpp.start(alice);
            SocialHubActivity hub = open(SocialHubActivity.class, null);
            ListView list = hub.findViewById(R.id.sh_contact_list);
            await(() -> {
                hub.socialHubManager.refresh();
                // Two rows are expected once the roster has loaded, and the click below picks
                // position 1. The connection check keeps the send from running before the account
                // is online.
                return hub.contactsAdapter.getCount() == 2 && isConnected(alice);
            });
            list.performItemClick(null, 1, 0);
            // Robolectric only records the started intent, so it is replayed into a real chat
            // activity.
            Intent open = shadowOf(hub).getNextStartedActivity();
            SocialHubMessagesActivity chat = open(SocialHubMessagesActivity.class, open);
            // nanoTime makes the text unique, so no message left on the server can match it.
            String text = "hi bob " + System.nanoTime();
            chat.messageInput.setText(text);
            chat.findViewById(R.id.btn_message_send).performClick();
            // Waits up to 20000 ms for the peer to receive a chat message.
            Message sent = (Message) inbox.nextResult(20000);
            assertEquals(text, sent.getBody());

            String reply = "hi alice " + System.nanoTime();
            // The reply goes to the app user's bare address, with no resource.
            Message message = new Message("alice@localhost", Message.Type.chat);
            message.setBody(reply);
            bob.sendPacket(message);
            await(() -> {
                // Row views are rebuilt on each poll, and the wait ends once any row shows the
                // reply text.
                for (int i = 0; i < chat.messagesAdapter.getCount(); i++) {
                    TextView body = chat.messagesAdapter.getView(i, null, chat.getListView()).findViewById(R.id.sh_message_text);
                    if (body != null && reply.equals(body.getText().toString()))
                        return true;
                }
                return false;
            });
        } finally {
            bob.disconnect();
        }
    }

    @Test
    public void chatMessageTheServiceCannotSendIsStoredAsFailed() {
        // without a host the account never gets a connection, and the service refuses to send
        XmppAccount alice = custom("alice", "pw");
        alice.setHost("");
        xmpp.start(alice);
        // The stored account id that start() assigned picks the sending account.
        VippieApplication.getMessagesHelper().sendMessage("bob@localhost", "hi bob", alice.getId());
        await(() -> {
            // findMessages is called with 1 and the peer address, and the wait needs exactly one
            // message in that thread with flag 32 set.
            Vector thread = VippieApplication.getMessagesStore().findMessages(1, "bob@localhost");
            return thread.size() == 1 && ((StoredMessage) thread.get(0)).hasFlag(32);
        });
    }

    private static boolean isConnected(XmppAccount account) {
        // Asks the running service by the stored id that xmpp.start() assigned.
        return VippieApplication.getXmppService().isAccountConnected(account.getId());
    }

    @Test
    public void facebookSignInCreatesAccountThatLogsIntoChat() throws Exception {
        // A temporary file holding a few bytes serves as the profile picture and is passed as a
        // file URI.
        File picture = File.createTempFile("avatar", ".png");
        Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        // These properties supply the user id, name and picture for the sign-in, and finally
        // clears them so later tests do not inherit them.
        System.setProperty("com.facebook.android.user.id", "100001");
        System.setProperty("com.facebook.android.user.name", "Fiona Example");
        System.setProperty("com.facebook.android.user.picture", picture.toURI().toString());
        // The chat server is started before the account exists, so the first connection attempt
        // finds it.
        xmpp.startChatServer();
        try {
            AccountsActivity activity = add(AccountType.FACEBOOK.ordinal(), null);
            await(() -> {
                // The stored Facebook account must get the name and an avatar before the row text
                // and the connection state are checked.
                XmppAccount account = XmppAccountStore.findAccountByType(DatabaseHelper.getDatabase(), AccountType.FACEBOOK);
                return account != null && "Fiona Example".equals(account.getName()) && account.getAvatar() != null;
            });
            await(() -> "Fiona Example".equals(rowText(activity, R.id.sh_account_name)));
            // the chat server takes the SDK's access token (X-FACEBOOK-PLATFORM)
            awaitState(XmppAccountStore.findAccountByType(DatabaseHelper.getDatabase(), AccountType.FACEBOOK), ConnectionState.CONNECTED);
        } finally {
            System.clearProperty("com.facebook.android.user.id");
            System.clearProperty("com.facebook.android.user.name");
            System.clearProperty("com.facebook.android.user.picture");
        }
    }
}
