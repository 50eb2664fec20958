/*
 * Lists the stored social-hub XMPP accounts through a SocialHubProvider and an AccountListAdapter,
 * and provider events go to an AccountsEventListener. onCreate wires up the list and the add
 * button, requests the accounts, and then runs onNewIntent, which seeds a predefined account from
 * the SIP credentials when no account exists. The long-press menu adds a contact through
 * XmppContactActivity, whose result comes back in onActivityResult, edits an account in
 * AccountEditDialog, or logs an account out and removes it. The listener is detached when the
 * activity is finishing, and the provider is shut down in onDestroy.
 */
package com.cynelix.mobile.settings.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.cynelix.mobile.R;
import com.cynelix.mobile.contacts.XmppContactActivity;
import com.cynelix.mobile.service.socialhub.SocialHubApi;
import com.cynelix.mobile.service.socialhub.SocialHubCallback;
import com.cynelix.mobile.service.socialhub.SocialHubProvider;
import com.cynelix.mobile.service.xmpp.AccountType;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.settings.SettingsManagerImpl;
import com.jalvatra.util.Logger;

public class AccountsActivity extends Activity {
    protected static final String TAG = AccountsActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult to recognise the result of the add-contact screen.
     */
    private static final int EDIT_CONTACT_REQUEST_CODE = 101;
    SocialHubApi accountsManager;
    AccountListAdapter accountsAdapter;
    static String[] permissions = {
            "offline_access",
            "xmpp_login",
            "user_status",
            "user_online_presence",
            "friends_online_presence",
            "read_stream",
            "publish_stream",
            "publish_actions"
    };
    private ListView accountsList;
    /**
     * Registered on the provider in onCreate, and cleared in onPause only when the activity is
     * finishing.
     */
    private SocialHubCallback accountsListener = new AccountsEventListener(this);
    private ImageButton addAccountButton;

    static void showXmppServerDialog(AccountsActivity activity) {
        // The dialog lists the server names from the xmpp_server_list array, and
        // AddAccountClickListener, which holds this activity, handles the pick.
        String[] servers = activity.getResources().getStringArray(R.array.xmpp_server_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.sh_menu);
        builder.setItems(servers, new AddAccountClickListener(activity));
        builder.create().show();
    }

    static void showMessageOnUiThread(AccountsActivity activity, String message) {
        // runOnUiThread runs the ToastTask at once when called on the UI thread and posts it
        // otherwise, so this can be called from any thread.
        activity.runOnUiThread(new ToastTask(activity, message));
    }

    // Checks that all required account fields are set.
    static boolean isAccountComplete(XmppAccount account) {
        // The getters return "" for unset fields; a port of zero or less also counts as incomplete.
        return !"".equals(account.getHost()) && !"".equals(account.getLogin())
                && !"".equals(account.getPassword()) && account.getPort() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_accounts);
        accountsManager = new SocialHubProvider();
        accountsManager.setListener(accountsListener);
        accountsAdapter = new AccountListAdapter(this, accountsManager);
        accountsList = (ListView) findViewById(R.id.sh_accounts_list);
        if (accountsList != null) {
            registerForContextMenu(accountsList);
            accountsList.setOnItemClickListener(new AccountItemClickListener(this));
            accountsList.setAdapter(accountsAdapter);
        }

        addAccountButton = (ImageButton) findViewById(R.id.sh_add_account_btn);
        if (addAccountButton != null) {
            addAccountButton.setOnClickListener(new AddAccountButtonListener(this));
        }

        accountsManager.setListener(accountsListener);
        // The accounts are requested before onNewIntent runs its getAccountCount check.
        accountsManager.loadAccounts();

        // onCreate forwards its launch intent, so the seeding check in onNewIntent also runs on
        // first launch.
        onNewIntent(this.getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // A pause that isn't finishing keeps the adapter and the listener, so events can still
        // update the list while the activity is in the background.
        if (isFinishing()) {
            accountsAdapter.clear();
            accountsManager.setListener(null);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (accountsManager != null) {
            accountsManager.shutdown();
            accountsManager = null;
        }

        if (accountsAdapter != null) {
            accountsAdapter.clear();
            accountsAdapter = null;
        }

        unregisterForContextMenu(accountsList);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs only when no account is stored yet. The SIP login and password from settings then
        // build a PREDEFINED account.
        if (accountsManager.getAccountCount() == 0) {
            SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
            String login = settings.getUsername();
            String password = settings.getPassword();

            // Both values must be non-empty. The getters return "" for missing entries, so an
            // unset SIP account shows the toast instead.
            if (!"".equals(login) && !"".equals(password)) {
                XmppAccount account = XmppAccount.createForAccountType(AccountType.PREDEFINED);
                account.setLogin(login);
                account.setPassword(password);

                accountsManager.addAccount(account);
            } else {
                Toast.makeText(this, R.string.sh_configure_sip, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Ids 0, 1 and 2 must match the branches in onContextItemSelected.
        menu.add(0, 0, 0, R.string.menu_add_xmpp_contact);
        menu.add(0, 1, 0, R.string.menu_edit_account);
        menu.add(0, 2, 0, R.string.menu_remove_account);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position comes from the list registered for the context menu in onCreate and selects
        // the account that was long-pressed.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        AccountItem accountItem = (AccountItem) accountsAdapter.getItem(menuInfo.position);
        XmppAccount account = accountItem.getAccount();

        switch (item.getItemId()) {
            case 0: {
                Intent intent = new Intent(this, XmppContactActivity.class);
                XmppContactActivity.putEditModeExtra(intent);
                intent.putExtra("account_id", account.getId());
                startActivityForResult(intent, EDIT_CONTACT_REQUEST_CODE);
                break;
            }

            case 1: {
                AccountEditDialog accountEditDialog = new AccountEditDialog(this, account, true,
                        new ActivityAccountCallback(this));
                accountEditDialog.show();
                break;
            }

            case 2: {
                FacebookLogin login = new FacebookLogin(account, accountsManager);
                login.logout(this);
                accountsManager.removeAccount(account);
                break;
            }
        }

        // Returns true for every id, including ids not handled above, so the menu event is always
        // consumed here.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case EDIT_CONTACT_REQUEST_CODE:
                // -1 is the default when the result carries no account id.
                long accountId = data.getLongExtra("account_id", -1);
                XmppContact contact = data.getParcelableExtra("contact");

                XmppAccount account = null;
                // Searches the adapter for the account with that id. If none matches, account
                // stays null and null is passed to subscribeContact.
                for (int i = 0; i < accountsAdapter.getCount(); i++) {
                    AccountItem item = (AccountItem) accountsAdapter.getItem(i);
                    XmppAccount candidate = item.getAccount();
                    if (candidate.getId() == accountId) {
                        account = candidate;
                        break;
                    }
                }

                Logger.debug(String.format("XMPP adding contact: %s", contact));
                accountsManager.subscribeContact(account, contact);

                break;
        }
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
