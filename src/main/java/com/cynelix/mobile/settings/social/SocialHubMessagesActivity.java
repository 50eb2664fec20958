/*
 * Shows one chat thread as a list of messages and lets the user send, copy and delete them. The
 * thread arrives as a ChatThread in the "EXTRA_CONTACT" extra, and onNewIntent stores it and sets
 * the title panel. Each onResume shows a loading status, asks the MessageListProvider to open that
 * thread and cancels the message notification. Provider events go to a MessagesContactListener,
 * and sending goes through SendMessageClickListener, with static helpers here for an error toast
 * and for clearing the input. onPause detaches the adapter's cursor, and onDestroy shuts the
 * provider down.
 */
package com.cynelix.mobile.settings.social;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelix.mobile.R;
import com.cynelix.mobile.contacts.ActivityTitleHolder;
import com.cynelix.mobile.messages.SendButtonEnabler;
import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.socialhub.ConversationListener;
import com.cynelix.mobile.service.socialhub.MessageItem;
import com.cynelix.mobile.service.socialhub.MessageListProvider;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.widget.Button;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.util.Logger;

public class SocialHubMessagesActivity extends ListActivity {
    MessageAdapter messagesAdapter;
    MessageListProvider messagesService;
    ActivityTitleHolder titlePanel;
    EditText messageInput;
    ChatThread currentContact;
    private SendButtonEnabler sendButtonEnabler;
    private Button sendButton;
    private ConversationListener serviceListener = new MessagesContactListener(this);
    private TextView statusView;

    static void showNotRegisteredError(SocialHubMessagesActivity activity) {
        Toast.makeText(activity, R.string.xmpp_not_registered_error, Toast.LENGTH_LONG).show();
    }

    static void hideKeyboardAndClearInput(SocialHubMessagesActivity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.messageInput.getWindowToken(), 0);
        activity.messageInput.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
        // the custom title layout to take effect.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sh_messages);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_activity_title);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        statusView = (TextView) findViewById(R.id.messages_message);
        sendButton = (Button) findViewById(R.id.btn_message_send);
        sendButton.setOnClickListener(new SendMessageClickListener(this));
        messageInput = (EditText) findViewById(R.id.edt_message_content);
        sendButtonEnabler = new SendButtonEnabler(sendButton);
        sendButtonEnabler.watch(messageInput);

        messagesAdapter = new MessageAdapter(this);
        setListAdapter(messagesAdapter);
        // The title panel must exist before the onNewIntent call at the end of onCreate, which
        // writes to it.
        titlePanel = new ActivityTitleHolder(findViewById(R.id.activity_title_panel));
        messagesService = new MessageListProvider();
        messagesService.setListener(serviceListener);
        registerForContextMenu(getListView());

        // The launch intent goes through the same path as later intents, so currentContact is set
        // before the first onResume opens the thread.
        onNewIntent(this.getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        showStatus(R.string.msg_loading);
        messagesService.openThread(currentContact);
        clearMessagesNotification();
    }

    @Override
    protected void onPause() {
        if (messagesAdapter != null)
            messagesAdapter.changeCursor(null);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (messagesService != null) {
            messagesService.shutdown();
            messagesService = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChatThread contactChat = (ChatThread) intent.getSerializableExtra("EXTRA_CONTACT");
        // The extra must be present, because equals is called on it directly. A repeated intent
        // for the same thread leaves the title as it is.
        if (!contactChat.equals(currentContact)) {
            Logger.debug("MessagesActivity: Loading messages for addres: " + contactChat.getJid());
            currentContact = contactChat;
            // The title falls back to the JID when the thread has none.
            if (currentContact.getTitle() != null) {
                titlePanel.setTitle(currentContact.getTitle());
            } else {
                titlePanel.setTitle(currentContact.getJid());
            }
            int iconId = XmppPresence.getPresenceIcon(currentContact.getPresence());
            titlePanel.setIconResource(iconId);
        }
        Logger.info(String.format("MessagesActivity address: %s ", contactChat.getJid()));
    }

    private void clearMessagesNotification() {
        Context applicationContext = getApplicationContext();
        Logger.debug("clearMessageNotification...");
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // A failure here is logged and swallowed so that resuming continues.
            notificationManager.cancel(3);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(currentContact.getTitle());
        // Ids 2 and 1 must match the cases in onMenuItemSelected. Copy is added first, so it is
        // listed first.
        menu.add(0, 2, 0, R.string.menu_copy_to_clipboard);
        menu.add(0, 1, 0, R.string.menu_delete);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Only context-menu items carry AdapterContextMenuInfo. Other menu items return null here
        // and get the default handling.
        if (info == null) {
            return super.onMenuItemSelected(featureId, item);
        }

        Cursor cursor = (Cursor) messagesAdapter.getItem(info.position);
        // The pressed row is read into a MessageItem, and both actions below use its stored
        // message.
        MessageItem selectedMessage = MessageItem.fromCursor(cursor);

        switch (item.getItemId()) {
            case 1: {
                messagesService.deleteMessage(selectedMessage.getMessage());
                return true;
            }
            case 2: {
                StoredMessage message = selectedMessage.getMessage();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The older android.text.ClipboardManager is used, which takes plain text.
                clipboard.setText(message.getBody());
                return true;
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    protected final void showStatus(int messageId) {
        // 0 hides the status line, and any other value is shown as a string resource id.
        if (messageId == 0) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(messageId);
        }
    }
}
