/*
 * Holds process-wide static state and helpers: accessors for the SIP stack, settings, session,
 * XMPP and stores; routing of a number or contact to a SIP call, the call-type chooser or
 * messaging; SIP open, register and unregister; the registration error dialog; and shutdown.
 * Register and unregister requests are posted through registrationManager, created in onCreate.
 * registerSipProfile reads the account from settings. The two nested receivers handle outgoing
 * native calls and connectivity changes. The static helpers rely on appContext, which the
 * constructor sets, and share lastNativeTel, forceCallPending and errorDialog.
 */
package com.cynelix.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cynelix.mobile.callslog.CallLogStoreImpl;
import com.cynelix.mobile.contacts.ContactPhoneNumbers;
import com.cynelix.mobile.contacts.ContactsRepository;
import com.cynelix.mobile.dialer.CallTypeChooseActivity;
import com.cynelix.mobile.dialer.DialerActivity;
import com.cynelix.mobile.dialer.NativeCallmodeActivity;
import com.cynelix.mobile.messages.MessagesActivity;
import com.cynelix.mobile.messages.MessagesRepository;
import com.cynelix.mobile.messages.XmppSender;
import com.cynelix.mobile.service.xmpp.XmppConnectionManager;
import com.cynelix.mobile.service.xmpp.core.XmppManagerImpl;
import com.cynelix.mobile.session.SessionHelper;
import com.cynelix.mobile.session.SessionHelperFactory;
import com.cynelix.mobile.settings.AppSettings;
import com.cynelix.mobile.settings.SettingsManagerImpl;
import com.cynelix.mobile.sip.SipManager;
import com.cynelix.mobile.util.NotificationHelper;
import com.cynelix.mobile.util.StringUtil;
import com.jalvatra.calllog.CallLogStore;
import com.jalvatra.contacts.AddressBook;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.log.LogStorage;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.settings.SettingsProvider;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.SipAccountInfo;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipManagerException;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.LogHandler;
import com.jalvatra.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VippieApplication extends Application
{

    private static XmppSender messagesHelper = new XmppSender();

    static boolean initialized;

    /**
     * One-shot flag set by forceCallNext. It lets the next call action dial a sip URI directly
     * even with call-through on, and is cleared only after that dial.
     */
    private static boolean forceCallPending = false;

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static LogStorage logStorage;
    private static LogHandler sipLogger;

    /**
     * Read and written only through the synchronized accessors. Main and ConnectionReceiver use it
     * to tell a fresh start from a running app.
     */
    private static boolean appRunning;

    /**
     * Non-null while a registration error dialog exists. showRegistrationError builds no new
     * dialog until resetAccount or dismissErrorDialog sets this back to null.
     */
    static AlertDialog errorDialog;

    /**
     * Set only in the constructor, to the application object itself. The static helpers use it for
     * toasts, system services and starting activities.
     */
    static Context appContext;

    static BackgroundHandlerHolder registrationManager;

    static protected final SipEventListener sipListener = new SipEventListener();

    /**
     * Last outgoing number taken over by NativeCallReceiver. dialSip and clearLastNativeTel also
     * set it to null.
     */
    static String lastNativeTel;

    /**
     * Set to zero by resetAccount and resetRegistrationState.
     */
    static int registrationRetryCount = 0;

    static protected MessageHandler sipEventHandler = new MessageHandler();

    /**
     * An outgoing number containing this marker is never taken over by NativeCallReceiver.
     * setNumberSeparator replaces it.
     */
    static String numberSeparator = "number!@#";

    public static void placeCall(String number)
    {
        // The number is URI-decoded before it is wrapped as a tel URI. NEW_TASK is required
        // because the application context, not an activity, starts the call.
        Intent i = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Uri.decode(number), null));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VippieApplication.appContext.startActivity(i);
    }

    public static void clearLastNativeTel()
    {
        lastNativeTel = null;
    }

    public VippieApplication()
    {
        // The handler is installed before the first trace so that trace already goes through it.
        // appContext is set here, before onCreate runs.
        Logger.setHandler(new LogHandler());
        Logger.trace("VippieApplication()");

        appContext = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Logger.trace("VippieApplication.onCreate()");
        // The database is set up before the registration holder exists. registerIfPossible,
        // pauseRegistration and ConnectionReceiver use registrationManager without a null check,
        // so they need onCreate to have run.
        DatabaseHelper.initialize(this);
        registrationManager = new BackgroundHandlerHolder();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Logger.error("VippieApplication.onLowMemory()");
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();

        Logger.trace("VippieApplication.onTerminate()");
        VippieApplication.setAppRunning(false);

        // The same close-then-remove steps as closeSipManager.
        SipStack sipManager = SipManager.getInstance();
        sipManager.close();
        sipManager.removeListener(sipListener);

        DatabaseHelper.closeDatabase();

        try
        {
            // Exceptions from shutdown are ignored so the remaining cleanup still runs.
            executor.shutdownNow();
        }
        catch (Exception e)
        {
        }

        // The null check covers termination before onCreate created the holder.
        if (registrationManager != null)
        {
            registrationManager.quitLooper();
        }

        closeLogStorage();
    }

    public static VippieApplication getInstance()
    {
        // The cast holds because the only assignment to appContext is this instance. The result is
        // null before the constructor runs.
        return (VippieApplication) appContext;
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public static SipStack getSipManager()
    {
        return SipManager.getInstance();
    }

    public static SessionHelper getSessionHelper()
    {
        return SessionHelperFactory.getInstance();
    }

    public static XmppConnectionManager getXmppService()
    {
        return XmppManagerImpl.getInstance();
    }

    public static AppSettings getSettings()
    {
        return SettingsManagerImpl.getInstance();
    }

    public static void reloadSettings()
    {
        SettingsManagerImpl.clearInstance();
    }

    public static ContentResolver getResolver()
    {
        return appContext.getContentResolver();
    }

    public static AddressBook getContactsStore()
    {
        return ContactsRepository.getInstance();
    }

    public static MessageStore getMessagesStore()
    {
        return MessagesRepository.getInstance();
    }

    public static CallLogStore getCallLogStore()
    {
        return CallLogStoreImpl.getInstance();
    }

    /**
     * True only when both username and password are non-empty by StringUtil.isEmpty. The proxy and
     * port are checked later, in registerSipProfile.
     */
    public static boolean isRegisterPossible()
    {
        final AppSettings settings = SettingsManagerImpl.getInstance();
        final String user = settings.getUsername();
        final String pass = settings.getPassword();

        final boolean userValid = !StringUtil.isEmpty(user);
        final boolean passwordValid = !StringUtil.isEmpty(pass);

        final boolean retValue = userValid && passwordValid;
        Logger.debug(String.format("registerPossible: %b userValid: %b passwordValid: %b", retValue, userValid, passwordValid));

        return retValue;
    }

    /**
     * Starting at boot needs an activated app that has registered before.
     */
    public static boolean canAutoStart()
    {
        // Short-circuits, so the wasRegistered flag is not read (or logged) when the app is not
        // activated.
        return getSessionHelper().getActivation().isActivated() && isAutoRegisterPossible();
    }

    public static boolean isAutoRegisterPossible()
    {
        // Depends only on the settings' wasRegistered flag. resetRegistrationState calls
        // markRegistered on the same settings object.
        final boolean retValue =
                SettingsManagerImpl.getInstance().wasRegistered();
        Logger.debug(String.format("autoRegisterPossible: %b", retValue));

        return retValue;
    }

    /**
     * Checks if there is any network interface connected to internet
     *
     * @return true if internet is available, false otherwise
     */
    public static boolean isInternetAvailable()
    {
        try
        {
            final ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo currentInfo = connectivityManager.getActiveNetworkInfo();

            // All three checks must pass: state CONNECTED, isConnected and isAvailable. No active
            // network, or any exception while querying, gives false.
            if (currentInfo != null)
            {
                final NetworkInfo.State state = currentInfo.getState();
                final boolean connected = currentInfo.isConnected();
                final boolean available = currentInfo.isAvailable();

                Logger.debug(String.format("Internet connection state: %s connected: %b available: %b",
                        state, connected, available));

                if (state == NetworkInfo.State.CONNECTED && connected && available)
                {
                    return true;
                }
            }
        }
        catch (final Exception e)
        {
            Logger.error("Error while checking internet connection availability: " + e);
        }
        return false;
    }

    public static SipUri toProxiedSipUri(SipUri uri)
    {
        SipAccountInfo info = SipManager.getInstance().getAccountInfo();
        // The host is rewritten only when the URI needs a proxy and account info exists. Otherwise
        // the same URI object is returned.
        if (uri.needsProxy() && info != null)
        {
            String proxy = info.proxy;
            // The standard SIP port 5060 is left implicit. Example: proxy "p" with port 5080
            // becomes "p:5080", while port 5060 keeps just "p".
            if (info.port != 5060)
            {
                proxy += ":" + info.port;
            }

            uri = SipUri.withHost(uri, proxy);
        }

        return uri;
    }

    public static String resolveContactName(String jid)
    {
        Contact c = ContactsRepository.getInstance().getContactByJid(jid, true);
        // The jid is also the fallback, so a non-null jid always yields either a usable display
        // name or the jid itself.
        return resolveDisplayName(c, jid);
    }

    /**
     * Uses the display name only for an existing contact (id >= 0) whose name is not blank.
     * Otherwise returns the default. With a null default, it returns the contact's address number,
     * or null when there is no contact or address.
     */
    public static String resolveDisplayName(Contact contact, String returnByDefault)
    {
        if (contact != null && contact.getId() >= 0 && contact.getDisplayName() != null &&
                !contact.getDisplayName().trim().equals(""))
        {
            return contact.getDisplayName();
        }
        else if (returnByDefault == null && contact != null)
        {
            ContactAddress address = contact.getPrimaryAddress();
            return address != null ? address.getUri().getUser() : null;
        }

        return returnByDefault;
    }

    public static SipUri resolveSipUri(SipUri uri)
    {
        Contact c = ContactsRepository.getInstance().getContactByJid(uri.getUser(), true);
        // A missing contact, or one with a negative id, leaves the URI unchanged. Otherwise the
        // new URI keeps the user, host and parameters and takes the contact's display name.
        if (c == null || c.getId() < 0)
        {
            return uri;
        }

        return SipUri.create(uri.getUser(), uri.getHost(), c.getDisplayName(), uri.getParameters());
    }

    public static String getTelephonyDeviceId()
    {
        TelephonyManager telephonyManager =
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Action 0 chooses by scheme, 1 places a call, 2 opens messages, and any other value does
     * nothing. The number is normalized in place before validation. An invalid number only shows a
     * toast.
     */
    public static void handleNumber(final Context context, final com.jalvatra.util.Uri number, final int action)
    {
        number.normalize();

        if (number == null || !number.isValid())
        {
            Toast.makeText(appContext, R.string.empty_number_error, Toast.LENGTH_LONG).show();
            return;
        }
        switch (action)
        {
            case 0:
            {
                Logger.debug("Uri in handle number" + number+ "Action default");
                // Call-through takes priority over the scheme: with it on, even an xmpp address
                // goes to the chooser, carried as EXTRA_NUMBER in its string form.
                if (SettingsManagerImpl.getInstance().isCallthruEnabled())
                {
                    Intent i = new Intent(context, CallTypeChooseActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("EXTRA_NUMBER", number.toString());
                    context.startActivity(i);
                    return;
                }
                String scheme = number.getScheme();
                // A null scheme ends silently, with no toast and no log.
                if (scheme == null)
                {
                    return;
                }
                if (isSipUri(number))
                {
                    dialSip(context, (SipUri) number);
                    return;
                }
                // Reached only for non-sip schemes, so xmpp falls through to messages and anything
                // else is logged as unsupported.
                if (!scheme.equals("xmpp"))
                {
                    logUnsupportedAction(action, number);
                    return;
                }
                openMessages(context, number);
                break;
            }
            case 1:
            {
                Logger.debug("Uri in handle number" + number+ "Action call "+((number.getScheme()== "sip") && ((SettingsManagerImpl.getInstance().isCallthruEnabled() == false) || forceCallPending)));
                // Dials directly when call-through is off, or once after forceCallNext. Example:
                // call-through on, flag set, sip URI: it dials and the flag becomes false. A
                // non-sip URI with call-through on goes to the chooser and leaves the flag set.
                if (isSipUri(number)
                        && (SettingsManagerImpl.getInstance().isCallthruEnabled() == false || forceCallPending))
                {
                    dialSip(context, (SipUri) number);
                    forceCallPending = false;
                }
                else if (SettingsManagerImpl.getInstance().isCallthruEnabled())
                {
                    final Intent intent = new Intent(context, CallTypeChooseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EXTRA_NUMBER", number.toString());
                    appContext.startActivity(intent);
                }
                else
                {
                    logUnsupportedAction(action, number);
                }

                break;
            }
            case 2:
            {
                openMessages(context, number);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    private static boolean isSipUri(final com.jalvatra.util.Uri uri)
    {
        return "sip".equals(uri.getScheme());
    }

    private static void logUnsupportedAction(int action, com.jalvatra.util.Uri number)
    {
        Logger.error(String.format("Can't perform action %d for uri: %s", action, number));
    }

    /**
     * Needs an active registration. Without one it only shows a toast. On success it clears
     * lastNativeTel and finishes the calling activity unless that activity is the dialer. A
     * SipException shows a call error toast and leaves the caller open.
     */
    private static void dialSip(final Context context, final SipUri number)
    {
        SipStack sipManager = SipManager.getInstance();
        AppSettings settings = SettingsManagerImpl.getInstance();
        
        sipManager.getConfig().setTransport(settings.getEchoCancellation());
        
        if (sipManager.isRegistered())
        {
            SipUri uri = VippieApplication.toProxiedSipUri(number);
            try
            {
                // Pending entries in the calls manager are cleared before the new call is placed.
                sipManager.getCallsManager().clearPending();
                sipManager.getCallsManager().makeCall(uri, 0);
                VippieApplication.lastNativeTel = null;

                if (context instanceof Activity && (!(context instanceof DialerActivity)))
                {
                    ((Activity) context).finish();
                }
            }
            catch (SipException e)
            {
                Logger.error("Error while making call: " + e);
                Toast.makeText(appContext, R.string.call_error, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(appContext, R.string.regstate_default_error, Toast.LENGTH_LONG).show();
        }
    }

    private static void openMessages(final Context context, final com.jalvatra.util.Uri uri)
    {
        final Intent intent = new Intent(context, MessagesActivity.class);
        intent.putExtra("EXTRA_ADDRESS", uri.getAddress());
        // MESSAGES_TYPE is 1 for xmpp and 0 for any other scheme.
        intent.putExtra("MESSAGES_TYPE", "xmpp".equals(uri.getScheme()) ? 1 : 0);

        context.startActivity(intent);
    }

    public static void dialContact(final Context context, final Contact contact, final int action)
    {
        // Action 2, the messages action, maps to contact kind 3. Every other action maps to kind
        // 1.
        final int contactKind = mapContactKind(action);
        dialContactKind(context, contact, action, contactKind);
    }

    public static void dialContactKind(final Context context, final Contact contact, final int action, final int contactKind)
    {
        // With more than one matching entry, the user chooses from a labelled dialog whose
        // listener receives the loaded numbers, the context and the action. With one match it is
        // handled at once. With none, nothing happens.
        if (ContactPhoneNumbers.countMatches(contact, contactKind) > 1)
        {
            final ContactPhoneNumbers contactPhoneNumbers = new ContactPhoneNumbers();
            contactPhoneNumbers.loadLabels(context, contact, contactKind);
            showChoiceDialog(context, contact.getDisplayName(),
                    contactPhoneNumbers.getLabels(),
                    new ContactUriDialogListener(contactPhoneNumbers, context, action));
        }
        else
        {
            final com.jalvatra.util.Uri uri = ContactPhoneNumbers.findFirstUri(contact, contactKind);
            if (uri != null)
            {
                handleNumber(context, uri, action);
            }
        }
    }

    private static int mapContactKind(final int action)
    {
        final int contactKind;
        switch (action)
        {
            case 2:
                contactKind = 3;
                break;

            default:
                contactKind = 1;
                break;

        }
        return contactKind;
    }

    public static void showChoiceDialog(final Context context, final String title,
                                        final String[] labels, final DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(labels, listener);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Always returns true. It only posts a register request to registrationManager.
     */
    public static boolean registerIfPossible()
    {
        registrationManager.postRegister();
        return true;
    }

    public static void startRegistration()
    {
        Logger.info("Registration started...");
        // The flag is set before opening, so it is true even when opening fails. Open failures are
        // only logged.
        initialized = true;
        openSipManager();
    }

    synchronized private static void openSipManager()
    {
        Logger.debug("Handling sipManager open...");
        try
        {
            SipStack sipManager = SipManager.getInstance();
            // The listener is added before open() so events raised during opening reach it.
            sipManager.addListener(sipListener);
            sipManager.open();
        }
        catch (SipManagerException e)
        {
            Logger.error("Opening sip manager error: " + e);
        }
    }

    /**
     * Registers only when user, password, proxy and a port above zero are all present. Otherwise
     * it unregisters and shows a toast. The port is read from getSipPort().
     */
    synchronized static void registerSipProfile()
    {
        Logger.debug("Handling sipManager registration...");
        try
        {
            SipStack sipManager = SipManager.getInstance();
            final SettingsProvider settings = SettingsManagerImpl.getInstance();
        	final String user = settings.getUsername();
            final String password = settings.getPassword();
            final String proxy = settings.getSipServer();
            final int port = settings.getSipPort();
            final String authUser = settings.getAuthUserName();
            final String displayName = settings.getDisplayName();
            final String outboundProxy = settings.getOutboundProxy();
            final boolean allowContactRewrite = settings.isContactRewriteAllowed();

            final boolean userProvided = !isBlank(user);
            final boolean passwordProvided = !isBlank(password);
            final boolean proxyProvided = !VippieApplication.isBlank(proxy);
            final boolean portProvided = port > 0;
            Logger.trace(String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b",
                    userProvided, passwordProvided, proxyProvided, portProvided));

            if (userProvided && passwordProvided && proxyProvided && portProvided)
            {
                try
                {
                    SipAccountInfo account = new SipAccountInfo();
                    account.username = user;
                    account.password = password;
                    account.proxy = proxy;
                    account.port = port;
                    account.authUser = authUser;
                    account.displayName = displayName;
                    account.outboundProxy = outboundProxy;
                    account.allowContactRewrite = allowContactRewrite;
                    Logger.debug("Registering using current profile");
                    // authUser, displayName and outboundProxy are passed even when blank. Only the
                    // four checked values gate registration.
                    sipManager.register(account);
                }
                catch (SipManagerException e)
                {
                    Logger.error("Error while registering: " + e);
                }
            }
            else
            {
                // Missing data unregisters any current registration before the configuration
                // warning appears.
                unregisterSip();
                Toast.makeText(appContext, appContext.getString(R.string.error_configure_account), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
        	// Any other exception is only logged at debug level, so callers never see a failure.
        	Logger.debug(e);
        }
    }

    /**
     * Posts an unregister request. ConnectionReceiver calls this whenever no connected active
     * network is found.
     */
    public static void pauseRegistration()
    {
        registrationManager.postUnregister();
    }

    public static void unregisterSip()
    {
        SipStack sipManager = SipManager.getInstance();

        try
        {
            sipManager.unregister();
        }
        catch (SipManagerException e)
        {
            Logger.error("Error while unregistering: " + e);
        }
    }

    public static void showRegistrationError(final Context context, int regstate)
    {
        // At most one dialog exists at a time: while errorDialog is set, later errors are dropped.
        if (errorDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.regstate_error_title);

            int text;
            switch (regstate)
            {
                // 502 and 408 both show the server error, 403 the authentication error, and any
                // other code the unknown error.
                case 502:
                {
                    text = R.string.regstate_server_error;
                    break;
                }
                case 403:
                {
                    text = R.string.regstate_authentification_error;
                    break;
                }
                case 408:
                {
                    text = R.string.regstate_server_error;
                    break;
                }
                default:
                {
                    text = R.string.regstate_unknown_error;
                    break;
                }
            }
            builder.setMessage(text);

            builder.setNeutralButton(R.string.regstate_ok_button, new ResetConfirmDialogListener());

            builder.setPositiveButton(R.string.regstate_settings_button, new SettingsDialogListener(
                    context));
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    /**
     * Lets the next registration error show its dialog and restarts the retry back-off.
     */
    public static void resetAccount()
    {
        errorDialog = null;
        registrationRetryCount = 0;
    }

    /**
     * Registered: the retry back-off starts again and the account counts as registered before.
     */
    public static void resetRegistrationState()
    {
        registrationRetryCount = 0;
        getSettings().markRegistered();
    }

    public static void dismissErrorDialog()
    {
        // Cancelling and then clearing the field lets the next registration error show a new
        // dialog.
        if (errorDialog != null)
        {
            errorDialog.cancel();
            errorDialog = null;
        }
    }

    public static void openNativeCall(final Context context, final String uri)
    {
        Intent intent = new Intent(context, NativeCallmodeActivity.class);
        intent.putExtra("EXTRA_NUMBER", uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    private static boolean isBlank(String value)
    {
        // Only null or the exact empty string counts as blank, so whitespace-only values count as
        // provided.
        return value == null || value.equals("");
    }

    public static void restartXmpp()
    {
        XmppManagerImpl.getInstance().attach(appContext);
    }

    public static XmppSender getMessagesHelper()
    {
        return messagesHelper;
    }

    public static void exitApplication()
    {
        Logger.debug("Application exit");
        // The app is marked not running first, so ConnectionReceiver stops posting registrations.
        // Notifications are cleared both before and after SIP and XMPP shut down.
        VippieApplication.setAppRunning(false);
        NotificationHelper.clearNotifications(appContext);

        closeSipManager();
        XmppManagerImpl.getInstance().detach(appContext);
        NotificationHelper.clearNotifications(appContext);
        
        closeLogStorage();
    }

    public static void closeSipManager()
    {
        Logger.trace("Handling sipManger close...");

        SipStack sipManager = SipManager.getInstance();
        // The stack is closed before the listener is removed, so events raised while closing still
        // reach sipListener.
        sipManager.close();
        sipManager.removeListener(sipListener);
    }

    synchronized public static void setAppRunning(final boolean appRunning)
    {
        VippieApplication.appRunning = appRunning;
    }

    synchronized public static boolean isAppRunning()
    {
        return appRunning;
    }

    public static void forceCallNext()
    {
        // Affects only the next call action (1) in handleNumber that dials a sip URI.
        forceCallPending = true;
    }

    public static void setNumberSeparator(String nsep)
    {
        numberSeparator = nsep;
    }

    public static String stripNonDialChars(final String number)
    {
        // Keeps only digits and '+'. Example: "+12 (34) 5-6" becomes "+123456".
        return number.replaceAll("[^+0-9]", "");
    }

    synchronized private static void closeLogStorage()
    {
        // The fields are cleared under the lock before close, so getLogStorage returns null even
        // if close throws. A close error is only logged.
        LogStorage storage = logStorage;
        logStorage = null;
        sipLogger = null;
        if (storage != null)
        {
            try
            {
                storage.close();
            }
            catch (Exception e)
            {
                Logger.error("VippieApplication error closing log storage : " + e);
            }
        }
    }

    synchronized public static LogStorage getLogStorage()
    {
        return logStorage;
    }

    public static class NativeCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The number comes from the broadcast's result data. Replacing that data with null
            // below removes the number from the native call.
            final String tel = getResultData();
            final int nativeCallMode = VippieApplication.getSettings().getNativeCallMode();
            Logger.warn(String.format("NativeCallReceiver: %s tel: %s lastNativeTel: %s", intent.getAction(), tel, VippieApplication.lastNativeTel));
            // Takes over only a new number, with nativeCallMode 0, SIP registered and no separator
            // present. setResultData(null) cancels the native call. Any skipped call resets
            // lastNativeTel.
            if (tel != null && !tel.equals(VippieApplication.lastNativeTel) && nativeCallMode == 0
                    && VippieApplication.getSipManager().isRegistered() && !tel.contains(VippieApplication.numberSeparator)) {
                // remember last tel
                setResultData(null);
                // Example: 123 is taken over and remembered. A second broadcast for 123 is skipped
                // and clears the memory, so a third 123 is taken over again.
                VippieApplication.lastNativeTel = tel;
                VippieApplication.openNativeCall(context, tel);
            } else {
                VippieApplication.lastNativeTel = null;
            }
        }

    }

    /**
     * With a connected active network and a running app, it posts a register request. A second
     * request may follow through registerIfPossible when credentials exist and the account
     * registered before, and then XMPP is reset. Any other network state posts an unregister
     * whether or not the app is running.
     */
    public static class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent)  
        {
            final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            final String currentNetworkInfo = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            final boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            // The connection state is decided from the active network queried here. The intent
            // extras are only logged.
            final NetworkInfo currentInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            final NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            Logger.info("ConnectionReceiver: noConnectivity=" + noConnectivity);
            Logger.info("ConnectionReceiver: currentNetworkInfo=" + currentNetworkInfo);  
            Logger.info("ConnectionReceiver: isFailover=" + isFailover);    
            Logger.info("ConnectionReceiver: currentNetworkInfo=" + currentInfo);  
            Logger.info("ConnectionReceiver: otherNetworkInfo=" + otherNetworkInfo);
            try {
                if(currentInfo != null && currentInfo.getState() == NetworkInfo.State.CONNECTED) {
                    boolean appRunning = VippieApplication.isAppRunning();
                    Logger.debug("Connection established appRunning: " + appRunning);
                    if(appRunning) {
                        // resume registration process
                        Logger.debug("Register triggered by connection reestablish");
                        VippieApplication.registrationManager.postRegister();
                        if(VippieApplication.isRegisterPossible())
                        {
                            if(VippieApplication.isAutoRegisterPossible())
                                VippieApplication.registerIfPossible();
                        }
                        XmppManagerImpl.getInstance().reset();
                    }
                }
                else
                {
                    VippieApplication.pauseRegistration();
                }
            }
            catch(Exception e)
            {
                // Every failure is logged and swallowed, including a null registrationManager
                // before onCreate.
                Logger.error("Error while handling connectivity state change: " + e);
            }
        }

    }

}
