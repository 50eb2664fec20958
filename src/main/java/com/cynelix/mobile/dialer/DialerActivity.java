package com.cynelix.mobile.dialer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.callslog.CallsLogActivity;
import com.cynelix.mobile.contacts.ContactInfoActivity;
import com.cynelix.mobile.contacts.ContactItem;
import com.cynelix.mobile.contacts.ContactsActivity;
import com.cynelix.mobile.contacts.ContactsList;
import com.cynelix.mobile.contacts.PresenceSubscriptions;
import com.cynelix.mobile.dialer.widget.Dialpad;
import com.cynelix.mobile.dialer.widget.StatusBar;
import com.cynelix.mobile.messages.MsgThreadsActivity;
import com.cynelix.mobile.service.registration.AccountListener;
import com.cynelix.mobile.service.registration.AccountManager;
import com.cynelix.mobile.service.registration.RegistrationState;
import com.cynelix.mobile.settings.SettingsActivity;
import com.cynelix.mobile.settings.social.SocialHubActivity;
import com.cynelix.mobile.util.DeviceInfo;
import com.cynelix.mobile.util.LogCollector;
import com.cynelix.mobile.widget.BottomBar;
import com.cynelix.mobile.widget.BottomBarListener;
import com.cynelix.mobile.widget.Button;
import com.jalvatra.account.AccountObserver;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsObserver;
import com.jalvatra.sip.VoicemailNotice;
import com.jalvatra.sip.PresenceListener;

/**
 * Main dialer screen. It ties the dialpad, contact list, status bar and bottom bar to the SIP,
 * presence, account and contact-store callbacks. It only leaves the foreground through
 * moveTaskToBack, not finish.
 */
public class DialerActivity
  extends BaseDialerActivity
  implements DialogInterface.OnDismissListener, BottomBarListener, AccountObserver, ContactsObserver
{
  /**
   * Button order must match the views in R.layout.bottom_bar_dialer that BottomBar wires up.
   */
  private static final int[] buttonIds = { R.id.btn_dialer_dialpad, R.id.btn_dialer_call, R.id.btn_dialer_more };
  private Animation showAnimation;
  private Animation hideAnimation;
  StatusBar statusBar;
  private BottomBar bottomBar;
  Dialpad dialpad;
  private Button dialpadButton;
  private Button moreButton;
  AlertDialog newMessagesDialog;
  private android.widget.Button rechargeButton;
  ContactsList contactsList;
  private AlertDialog presenceDialog;
  private AccountManager accountManager;
  WebView adWebView;
  private AccountListener accountListener = new AccountStateListener(this);
  /**
   * Account, contact and SIP callbacks post codes 3, 4 and 8 here, so UI changes run on this
   * handler's thread.
   */
  Handler uiHandler = new DialerHandler(this);
  final DialerContactListener contactsObserver = new DialerContactListener(this);
  final DialerBitmapCallback statusObserver = new DialerBitmapCallback(this);
  private final PresenceListener presenceListener = new DialerSessionListener(this);
  private DialerInputListener dialpadListener = new DialerInputListener(this);

  final void showContactInfo(Contact paramContact)
  {
    Intent localIntent = new Intent(this, ContactInfoActivity.class);
    localIntent.putExtra("EXTRA_CONTACT_ID", paramContact.getId());
    startActivity(localIntent);
  }

  final void filterContacts(String filter)
  {
    this.contactsList.setFilter(filter);
  }

  /**
   * Lets helper classes reach Activity.onMenuItemSelected, bypassing the context-menu routing
   * overridden below.
   */
  final boolean superOnMenuItemSelected(int paramInt, MenuItem paramMenuItem)
  {
    return super.onMenuItemSelected(paramInt, paramMenuItem);
  }

  final void editContact(Contact paramContact)
  {
    Intent localIntent = new Intent(this, ContactInfoActivity.class);
    localIntent.setAction("android.intent.action.EDIT");
    localIntent.putExtra("EXTRA_CONTACT_ID", paramContact.getId());
    startActivity(localIntent);
  }

  final void addContact(String number)
  {
    Intent localIntent = VippieApplication.getContactsStore().getInsertIntent();
    localIntent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, number);
    startActivity(localIntent);
  }

  final void showPresenceSubscriptions()
  {
    startActivity(new Intent(this, PresenceSubscriptions.class));
  }

  final void clearNewMessagesDialog()
  {
    this.newMessagesDialog = null;
  }

  /**
   * Registration order matters: views are looked up before onSipUpdated or the loaders can touch
   * them.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    VippieApplication.setAppRunning(true);
    this.showAnimation = AnimationUtils.loadAnimation(this, 17432576);
    this.hideAnimation = AnimationUtils.loadAnimation(this, 17432577);
    this.statusBar = ((StatusBar)findViewById(R.id.dialpad_status_bar));
    this.dialpad = ((Dialpad)findViewById(R.id.dialer_dialpad));
    this.dialpad.setDialpadListener(this.dialpadListener);
    this.bottomBar = ((BottomBar)findViewById(R.id.dialer_bottom_bar));
    this.bottomBar.setListener(this);
    com.cynelix.mobile.settings.Settings localSettings = VippieApplication.getSettings().getPreferences();
    // A non-empty advertisement URL replaces the custom status text; only one of the two is ever
    // applied.
    String str = localSettings.getEntry("settings_key_advertisement_url").getString();
    if (!str.equals(""))
    {
      this.adWebView = ((WebView)findViewById(R.id.dialer_advertisement));
      this.adWebView.getSettings().setJavaScriptEnabled(true);
      this.adWebView.loadUrl(str);
      this.adWebView.setVisibility(0);
      this.adWebView.setWebViewClient(new DialerWebViewClient(this));
    }
    else
    {
      String customText = localSettings.getEntry("settings_key_status_bar_custom_text").getString();
      // An empty custom text leaves the status bar's default text in place.
      if (!"".equals(customText))
        this.statusBar.setText(customText);
    }
    this.contactsList = ((ContactsList)findViewById(R.id.dialer_contacts));
    this.rechargeButton = ((android.widget.Button)findViewById(R.id.recharge_button));
    // If the service is already running, the current SIP state is shown at once.
    if (getSipService().isActive())
      onSipUpdated();
    registerForContextMenu(this.contactsList.getListView());
    this.accountManager = VippieApplication.getSessionHelper().getAccountManager();
    // The account listener is only added when a manager exists; onDestroy checks the same field
    // before removing it.
    if (this.accountManager != null)
      this.accountManager.addListener(this.accountListener);
    VippieApplication.getContactsStore().addListener(this);
    VippieApplication.getCallLogStore().registerObserver(this);
    // Contacts start loading before the launch intent is handled.
    loadContacts();
    handleIntent(getIntent());
    VippieApplication.restartXmpp();
  }

  final synchronized void postRefresh()
  {
    this.uiHandler.sendEmptyMessage(4);
  }

  /**
   * The presence listener is added here and removed in onPause, so presence updates only arrive
   * while visible.
   */
  protected void onResume()
  {
    super.onResume();
    resumeActiveCall();
    VippieApplication.getSipManager().getPresenceManager().addListener(this.presenceListener);
    scheduleUiUpdate();
    com.jalvatra.settings.SettingsProvider settings = VippieApplication.getSettings();
    // Vibration and key-tone flags are re-read from settings on every resume because onPause
    // clears them.
    this.dialpad.setVibrationEnabled(settings.isVibrationEnabled());
    this.dialpad.setKeyTonesEnabled(settings.isKeyTonesEnabled());
    // Requests that arrived while paused are surfaced as soon as the screen returns.
    if (VippieApplication.getSipManager().getPresenceManager().getPendingCount() > 0)
      showPresenceRequestDialog();
    postRefresh();
  }

  /**
   * Back never finishes this activity. It returns to a live call, or else sends the whole task to
   * the background.
   */
  public void onBackPressed()
  {
    if (!resumeActiveCall())
      moveTaskToBack(true);
  }

  protected void onPause()
  {
    super.onPause();
    VippieApplication.getSipManager().getPresenceManager().removeListener(this.presenceListener);
    this.dialpad.setVibrationEnabled(false);
    this.dialpad.setKeyTonesEnabled(false);
    // Typed digits do not survive leaving the screen.
    this.dialpad.clearInput();
  }

  /**
   * At most one presence dialog exists at a time. Later calls are ignored until onDismiss clears
   * the field.
   */
  final void showPresenceRequestDialog()
  {
    synchronized (this)
    {
      if (this.presenceDialog == null)
      {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setTitle(R.string.presence_subscriptions);
        localBuilder.setMessage(R.string.presence_subscriptions_subscription_request_question);
        localBuilder.setPositiveButton(R.string.button_display, new DialerConfirmClickListener(this));
        localBuilder.setNegativeButton(R.string.button_close, null);
        this.presenceDialog = localBuilder.create();
        this.presenceDialog.setOnDismissListener(this);
        this.presenceDialog.show();
      }
      return;
    }
  }

  public void onDismiss(DialogInterface paramDialogInterface)
  {
    // The unlocked check skips foreign dialogs cheaply. The locked re-check keeps a newer dialog
    // from being cleared.
    if (paramDialogInterface == this.presenceDialog)
      synchronized (this)
      {
        if (this.presenceDialog == paramDialogInterface)
          this.presenceDialog = null;
        return;
      }
  }

  private void scheduleUiUpdate()
  {
    this.uiHandler.post(new RegistrationStatusUpdater(this));
  }

  /**
   * Undoes the observer registrations made in onCreate. super.onDestroy runs last.
   */
  protected void onDestroy()
  {
    this.dialpadListener = null;
    this.statusObserver.setReady();
    if (this.accountManager != null)
    {
      this.accountManager.removeListener(this.accountListener);
      this.accountManager = null;
    }
    VippieApplication.getContactsStore().removeListener(this);
    VippieApplication.getCallLogStore().unregisterObserver(this);
    super.onDestroy();
  }

  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    handleIntent(paramIntent);
    // Only intents with an action reset the dialpad. It is shown without animation and its number
    // is cleared.
    if ((paramIntent.getAction() != null) && (this.dialpad != null))
    {
      showDialpad(false);
      this.dialpad.clearNumber();
    }
  }

  private void handleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
      new com.cynelix.mobile.util.NativeActionInterceptHelper(this).handleIntent(paramIntent);
  }

  /**
   * Key code 5 is KeyEvent.KEYCODE_CALL. It is always consumed, even when the dialpad is hidden
   * and nothing is dialed.
   */
  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    switch (paramInt)
    {
    case 5:
      if (isDialpadVisible())
        callNumber(this.dialpad.getNumber());
      bool = true;
      break;
    default:
      bool = super.onKeyUp(paramInt, paramKeyEvent);
      break;
    }
    return bool;
  }

  /**
   * The call key is also reported as a menu key to the base class.
   */
  protected final boolean isMenuKey(int paramInt)
  {
    boolean bool;
    switch (paramInt)
    {
    case 5:
      bool = true;
      break;
    default:
      bool = super.isMenuKey(paramInt);
      break;
    }
    return bool;
  }

  /**
   * Device, network and app info is gathered each time the options menu is created.
   */
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.dialer, paramMenu);
    DeviceInfo.collectInfo();
    DeviceInfo.collectNetwork();
    DeviceInfo.collectApps();
    return true;
  }

  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    // The log-collection item is always hidden, so its case below is only reached if the item is
    // shown elsewhere.
    paramMenu.findItem(R.id.dialer_menu_collect_logs).setVisible(false);
    paramMenu.findItem(R.id.dialer_menu_social_hub).setVisible(true);
    paramMenu.findItem(R.id.dialer_menu_recharge).setVisible(true);
    return super.onPrepareOptionsMenu(paramMenu);
  }

  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool = true;
    switch (paramMenuItem.getItemId())
    {
    case 10:
    {
      Intent localIntent = new Intent("android.intent.action.VIEW");
      localIntent.setData(Uri.parse(""));
      startActivity(localIntent);
      break;
    }
    case R.id.dialer_menu_quit:
      VippieApplication.exitApplication();
      finish();
      break;
    case R.id.dialer_menu_messages:
      startActivity(new Intent(this, MsgThreadsActivity.class));
      break;
    case R.id.dialer_menu_social_hub:
      startActivity(new Intent(this, SocialHubActivity.class));
      break;
    case R.id.dialer_menu_contacts:
      startActivity(new Intent(this, ContactsActivity.class));
      break;
    case R.id.dialer_menu_callslog:
      openCallsLog();
      break;
    case R.id.dialer_menu_checkrate:
      returnNumber((String)null);
      break;
    case R.id.dialer_menu_callback:
      startActivity(new Intent(this, CallbackActivity.class));
      break;
    case R.id.dialer_menu_recharge:
    {
      Intent localIntent = new Intent("android.intent.action.VIEW");
      localIntent.setData(Uri.parse("http://203.0.113.7/OnlineShop/RechargeMobile.aspx?config=CommonClientConfig&referrer=androidDialer"));
      startActivity(localIntent);
      break;
    }
    case R.id.dialer_menu_collect_logs:
      LogCollector.collectLogs(this);
      break;
    case R.id.dialer_menu_preferences:
      startActivity(new Intent(this, SettingsActivity.class));
      break;
    default:
      bool = super.onOptionsItemSelected(paramMenuItem);
      break;
    }
    return bool;
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    // A context menu without adapter info is logged and left empty.
    AdapterView.AdapterContextMenuInfo adapterContextMenuInfo;
    try
    {
      adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    }
    catch (ClassCastException localClassCastException)
    {
      com.jalvatra.util.Logger.error(localClassCastException);
      return;
    }
    ContactItem contactItem = (ContactItem)this.contactsList.getAdapter().getItem(adapterContextMenuInfo.position);
    // Each list item's own listener decides which entries the menu gets.
    contactItem.getMenuListener().populateContextMenu(contactItem, menu);
  }

  /**
   * Options-menu items carry no menu info and go to the base class. Context items go to the
   * clicked contact's listener.
   */
  public boolean onMenuItemSelected(int paramInt, MenuItem paramMenuItem)
  {
    AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramMenuItem.getMenuInfo();
    boolean bool;
    if (adapterContextMenuInfo == null)
    {
      bool = super.onMenuItemSelected(paramInt, paramMenuItem);
    }
    else
    {
      ContactItem contactItem = (ContactItem)this.contactsList.getAdapter().getItem(adapterContextMenuInfo.position);
      bool = contactItem.getMenuListener().onContextMenuItem(contactItem, paramInt, paramMenuItem);
    }
    return bool;
  }

  public final int getBottomBarLayout()
  {
    return R.layout.bottom_bar_dialer;
  }

  public final int[] getBottomBarButtonIds()
  {
    return buttonIds;
  }

  public final void onBottomBarInflated(BottomBar paramBottomBar)
  {
    this.dialpadButton = ((Button)paramBottomBar.findViewById(R.id.btn_dialer_dialpad));
    this.moreButton = ((Button)paramBottomBar.findViewById(R.id.btn_dialer_more));
  }

  /**
   * The dialpad button toggles visibility. The call button dials only while the dialpad is shown.
   */
  public final void onBottomBarButtonClick(Button paramButton)
  {
    switch (paramButton.getId())
    {
    case R.id.btn_dialer_dialpad:
      if (isDialpadVisible())
      {
        if (isDialpadVisible())
        {
          this.dialpad.startAnimation(this.hideAnimation);
          // 8 is View.GONE. The button icon switches back to "show".
          this.dialpad.setVisibility(8);
          this.dialpadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_dialer_show, 0, 0, 0);
        }
        break;
      }
      showDialpad(true);
      break;
    case R.id.btn_dialer_call:
      if (isDialpadVisible())
        callNumber(this.dialpad.getNumber());
      break;
    case R.id.btn_dialer_more:
      openCallsLog();
      break;
    default:
      break;
    }
  }

  public final void onCallLogChanged()
  {
    this.uiHandler.sendEmptyMessage(3);
  }

  public final void onContactsChanged()
  {
    this.uiHandler.sendEmptyMessage(3);
  }

  /**
   * Registration events intentionally produce no UI change here.
   */
  protected final void onSipConnected()
  {
  }

  protected final void onSipDisconnected()
  {
    super.onSipDisconnected();
    // arg1 carries the string resource for the handler to display.
    Message localMessage = this.uiHandler.obtainMessage(8, R.string.account_not_registered, 0);
    this.uiHandler.sendMessage(localMessage);
  }

  protected final void onSipUpdated()
  {
    super.onSipUpdated();
    scheduleUiUpdate();
  }

  protected final void onRegistrationResult(int code, int previousCode, String[] info)
  {
    super.onRegistrationResult(code, previousCode, info);
    scheduleUiUpdate();
    // Codes of 400 and above show a registration error. Exactly 200 marks the account as
    // registering. Other codes only refresh the UI.
    if (code >= 400)
      VippieApplication.showRegistrationError(this, code);
    else if ((code == 200) && (this.accountManager != null))
      this.accountManager.addState(RegistrationState.ON_REGISTRATION);
  }

  protected final void onVoicemailPending(int count, int previous)
  {
    super.onVoicemailPending(count, previous);
    showNewMessagesDialog(count);
  }

  protected final void onVoicemailNotice(VoicemailNotice notice)
  {
    super.onVoicemailNotice(notice);
    int i = notice.getCode();
    // Only positive codes not already handled elsewhere open the dialog.
    if ((i > 0) && (!notice.isHandled()))
      showNewMessagesDialog(i);
  }

  /**
   * A ready dialer dismisses any pending new-messages prompt.
   */
  protected final void onVoicemailCleared()
  {
    super.onVoicemailCleared();
    if (this.newMessagesDialog != null)
      this.newMessagesDialog.cancel();
  }

  private boolean isDialpadVisible()
  {
    // 0 is View.VISIBLE.
    return this.dialpad.getVisibility() == 0;
  }

  /**
   * Does nothing if already visible. The flag only controls whether the show animation plays.
   */
  private void showDialpad(boolean paramBoolean)
  {
    if (!isDialpadVisible())
    {
      this.dialpad.setVisibility(0);
      if (paramBoolean)
        this.dialpad.startAnimation(this.showAnimation);
      this.dialpadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_dialer_hide, 0, 0, 0);
    }
  }

  private void openCallsLog()
  {
    startActivity(new Intent(this, CallsLogActivity.class));
  }

  protected final void returnNumber(String prefix)
  {
    Intent localIntent = new Intent(this, CheckrateActivity.class);
    // A null or empty prefix is left out of the intent, as from the check-rate menu item.
    if ((prefix != null) && (prefix.length() > 0))
      localIntent.putExtra("EXTRA_PREFIX", prefix);
    startActivity(localIntent);
  }

  protected final void dialVoiceNumber()
  {
    String str = VippieApplication.getSettings().getVoiceNumber();
    // An empty realm cannot be dialed, so a long toast (duration 1) is shown instead.
    if (str.length() == 0)
    {
      Toast.makeText(this, R.string.empty_voice_number_error, 1).show();
    }
    else
    {
      // The number is put in the dialpad before dialing, so the user sees what is being called.
      this.dialpad.setNumber(str);
      callNumber(str);
    }
  }

  final void loadContacts()
  {
    // The list is emptied first so stale contacts are not shown while the loader runs.
    this.contactsList.clear();
    this.contactsList.setItems((ContactItem[])null);
    Thread loader = new ContactListLoader(this);
    // Priority 1 is Thread.MIN_PRIORITY, keeping the background load from competing with the UI.
    loader.setPriority(1);
    loader.start();
  }

  /**
   * Cancels any earlier prompt first, so only the newest one is shown. The code fills the
   * message's format argument, e.g. 3 gives the string formatted with 3.
   */
  private void showNewMessagesDialog(int paramInt)
  {
    if (this.newMessagesDialog != null)
      this.newMessagesDialog.cancel();
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
    localBuilder.setTitle(R.string.new_messages_title);
    localBuilder.setMessage(String.format(getString(R.string.new_messages_voice_msg), new Object[] { Integer.valueOf(paramInt) }));
    localBuilder.setPositiveButton(R.string.new_messages_voice_btn, new DialerDismissClickListener(this));
    localBuilder.setNegativeButton(R.string.button_cancel, new DialerCancelClickListener(this));
    this.newMessagesDialog = localBuilder.create();
    this.newMessagesDialog.show();
  }

  /**
   * Returns true when a call is in state 1 to 4 and its screen was brought forward. No call or any
   * other state returns false.
   */
  private boolean resumeActiveCall()
  {
    com.jalvatra.sip.Call localCall = VippieApplication.getSipManager().getCallsManager().getCurrentCall();
    if (localCall != null)
    {
      com.jalvatra.util.Logger.debug("Main active call: " + localCall);
      switch (localCall.getState())
      {
      case 1:
      case 2:
      case 3:
      case 4:
      {
        com.jalvatra.util.Logger.info("Main showing calling activity");
        Intent localIntent = new Intent(this, CallingActivity.class);
        // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, which reuses an existing calling screen
        // instead of stacking a new one.
        localIntent.setFlags(131072);
        startActivity(localIntent);
        return true;
      }
      default:
        break;
      }
    }
    return false;
  }
}
