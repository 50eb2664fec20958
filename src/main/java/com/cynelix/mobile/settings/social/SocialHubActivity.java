/*
 * Shows the social hub's contact and chat list, fed as a cursor from a PresenceStateProvider into
 * a ContactCursorAdapter, with provider events going to a ContactCursorListener. When the XMPP
 * account table has no rows, onCreate first starts AccountsActivity on top and still builds this
 * screen underneath. Contacts are loaded once in onCreate and refreshed on each resume; onPause
 * detaches the cursor and onDestroy shuts the provider down. A long press removes a contact or
 * deletes its chat thread.
 */
package com.cynelix.mobile.settings.social;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.R;
import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.socialhub.CursorListener;
import com.cynelix.mobile.service.socialhub.PresenceStateProvider;
import com.cynelix.mobile.service.storage.query.XmppAccountStore;
import com.cynelix.mobile.service.storage.query.ContactCursorMapper;

public class SocialHubActivity extends Activity {
    CursorAdapter contactsAdapter;
    EditText searchInput;
    private CursorListener socialHubListener = new ContactCursorListener(this);
    private ListView contactList;
    private ImageButton menuButton;
    PresenceStateProvider socialHubManager;
    String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialHubManager = new PresenceStateProvider();
        socialHubManager.setListener(socialHubListener);

        int accountCount = XmppAccountStore.getRowCount(DatabaseHelper.getDatabase());
        if (accountCount == 0) {
            Intent intent = new Intent(this, AccountsActivity.class);
            // startActivity doesn't stop onCreate, so the layout below is still set up and shows
            // when the user comes back.
            startActivity(intent);
        }

        setContentView(R.layout.social_hub);
        menuButton = (ImageButton) this.findViewById(R.id.sh_menu_btn);
        if (menuButton != null) {
            menuButton.setOnClickListener(new OpenAccountsClickListener(this));
        }

        contactsAdapter = new ContactCursorAdapter(this, socialHubManager);
        contactList = (ListView) this.findViewById(R.id.sh_contact_list);
        if (contactList != null) {
            registerForContextMenu(contactList);
            contactList.setAdapter(contactsAdapter);
            contactList.setOnItemClickListener(new ContactItemClickListener(this));
        }

        searchInput = (EditText) this.findViewById(R.id.sh_search_input);
        if (searchInput != null) {
            searchInput.addTextChangedListener(new SearchTextWatcher(this));
            searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
        }

        socialHubManager.load();
    }

    @Override
    protected void onResume() {
        // onPause drops the adapter's cursor, so each resume asks the provider to refresh.
        socialHubManager.refresh();

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (contactsAdapter != null)
            contactsAdapter.changeCursor(null);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (socialHubManager != null) {
            socialHubManager.shutdown();
            socialHubManager = null;
        }
        unregisterForContextMenu(contactList);
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Ids 0 and 1 must match the branches in onContextItemSelected.
        menu.add(0, 0, 0, this.getResources().getString(R.string.sh_remove_contact));
        menu.add(0, 1, 0, this.getResources().getString(R.string.sh_delete_thread));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // For a CursorAdapter, getItem returns the cursor moved to the pressed row, and the mapper
        // reads that row into a ChatThread.
        Cursor cursor = (Cursor) contactsAdapter.getItem(menuInfo.position);
        ChatThread contact = ContactCursorMapper.fromCursor(cursor);
        if (item.getItemId() == 0) {
            socialHubManager.removeContact(contact);
        } else if (item.getItemId() == 1) {
            socialHubManager.deleteThread(contact);
        }
        // Returns true for any id, so the event is consumed even for items not handled above.
        return true;
    }
}
