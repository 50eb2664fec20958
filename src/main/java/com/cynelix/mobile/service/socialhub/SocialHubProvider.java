/*
 * Links one SocialHubCallback to the shared XMPP service. The constructor registers a
 * SocialHubEventForwarder, so pushed XMPP events reach the callback as soon as it is set. Requests
 * are wrapped in task objects that read xmpp and listener from this provider when they run. Call
 * shutdown when done, which unregisters the forwarder after the queue has drained.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.storage.query.XmppAccountStore;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppConnectionManager;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppPresence;

/**
 * Facade over the XMPP service. Apart from setListener and getAccountCount, each call is queued on
 * the single worker thread from TaskExecutor, so tasks run one at a time in submission order.
 */
public class SocialHubProvider extends TaskExecutor implements SocialHubApi {
    final static String TAG = SocialHubProvider.class.getSimpleName();
    /**
     * Package-private so tasks and the forwarder read it at run time. Changing it affects tasks
     * already queued, and null makes them finish without reporting.
     */
    SocialHubCallback listener;
    /**
     * Set to null by shutdown. Queued tasks finish before that happens, because the drain comes
     * first.
     */
    XmppConnectionManager xmpp;
    private SocialHubEventListener eventListener;

    public SocialHubProvider() {
        eventListener = new SocialHubEventForwarder(this);

        xmpp = VippieApplication.getXmppService();
        xmpp.addSocialHubListener(eventListener);
    }

    @Override
    public final void setListener(SocialHubCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread and queries the database directly instead of going through the
     * worker.
     */
    @Override
    public final int getAccountCount() {
        return XmppAccountStore.getRowCount(DatabaseHelper.getDatabase());
    }

    @Override
    public final void loadAccounts() {
        execute(new AccountsLoadTask(this));
    }

    @Override
    public final void loadAccountState(XmppAccount entity) {
        execute(new AccountStateTask(this, entity));
    }

    @Override
    public final void addAccount(XmppAccount entity) {
        execute(new AccountAddTask(this, entity));
    }

    @Override
    public final void removeAccount(XmppAccount entity) {
        execute(new AccountRemoveTask(this, entity));
    }

    @Override
    public final void updateAccount(XmppAccount entity) {
        execute(new AccountUpdateTask(this, entity));
    }

    /**
     * The arguments are swapped to match PresenceUpdateTask's constructor order of presence, then
     * account.
     */
    @Override
    public final void setPresence(XmppAccount entity, XmppPresence presence) {
        execute(new PresenceUpdateTask(this, presence, entity));
    }

    @Override
    public final void subscribeContact(XmppAccount entity, XmppContact contact) {
        execute(new ContactSubscribeTask(this, entity, contact));
    }

    /**
     * super.shutdown waits up to five seconds for queued tasks before the listener is removed.
     * Events may still be forwarded during that wait.
     */
    @Override
    public final void shutdown() {
        super.shutdown();
        if (xmpp != null) {
            xmpp.removeSocialHubListener(eventListener);
            xmpp = null;
        }
    }
}
