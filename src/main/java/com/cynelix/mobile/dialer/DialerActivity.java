/*
 * Main dialer screen, with a dialpad, a contact list, a bottom bar, and either an advertisement
 * web view or custom status-bar text. Events from SIP, accounts, presence, contacts and the call
 * log arrive through helper listener objects, and several of them become messages or runnables on
 * uiHandler so that UI changes happen on that handler's thread. onCreate registers the account,
 * contacts and call-log listeners and onDestroy removes them, while the presence listener exists
 * only between onResume and onPause. When a call is in progress, resuming or pressing back brings
 * up the calling screen instead.
 */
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

public class DialerActivity
  extends BaseDialerActivity
  implements DialogInterface.OnDismissListener, BottomBarListener, AccountObserver, ContactsObserver
{
  /**
   * Handed to BottomBar through getBottomBarButtonIds. The dialpad, call and more ids are the
   * three handled in onBottomBarButtonClick.
   */
  private static final int[] buttonIds = { R.id.btn_dialer_dialpad, R.id.btn_dialer_call, R.id.btn_dialer_more };
  private Animation showAnimation;
  private Animation hideAnimation;
  StatusBar statusBar;
  private BottomBar bottomBar;
  Dialpad dialpad;
  private Button dialpadButton;
  private Button moreButton;
  /**
   * The voicemail prompt now on screen, or null. showNewMessagesDialog cancels it before replacing
   * it, and clearNewMessagesDialog resets the reference.
   */
  AlertDialog newMessagesDialog;
  private android.widget.Button rechargeButton;
  ContactsList contactsList;
  /**
   * Guarded by the activity's lock. At most one presence-request dialog exists at a time, and
   * onDismiss clears this field so that a later request can open a new one.
   */
  private AlertDialog presenceDialog;
  private AccountManager accountManager;
  /**
   * Set only when an advertisement URL is configured; otherwise it stays null.
   */
  WebView adWebView;
  /**
   * The helper objects below receive callbacks on this activity's behalf. They are created along
   * with the activity, before onCreate runs.
   */
  private AccountListener accountListener = new AccountStateListener(this);
  /**
   * Messages posted from this class: 3 when contacts or the call log change, 4 from postRefresh,
   * and 8 on SIP disconnect, with a string resource id in arg1.
   */
  Handler uiHandler = new DialerHandler(this);
  final DialerContactListener contactsObserver = new DialerContactListener(this);
  final DialerBitmapCallback statusObserver = new DialerBitmapCallback(this);
  private final PresenceListener presenceListener = new DialerSessionListener(this);
  private DialerInputListener dialpadListener = new DialerInputListener(this);

  final void showContactInfo(Contact contact)
  {
    Intent intent = new Intent(this, ContactInfoActivity.class);
    intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
    startActivity(intent);
  }

  final void filterContacts(String filter)
  {
    this.contactsList.setFilter(filter);
  }

  /**
   * Lets helper listeners reach the base-class menu handling without going through this class's
   * onMenuItemSelected, which sends adapter rows to the contact's own menu listener.
   */
  final boolean superOnMenuItemSelected(int featureId, MenuItem item)
  {
    return super.onMenuItemSelected(featureId, item);
  }

  final void editContact(Contact contact)
  {
    Intent intent = new Intent(this, ContactInfoActivity.class);
    intent.setAction("android.intent.action.EDIT");
    intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
    startActivity(intent);
  }

  /**
   * Opens the contacts store's insert screen with the number filled into the phone field.
   */
  final void addContact(String number)
  {
    Intent intent = VippieApplication.getContactsStore().getInsertIntent();
    intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, number);
    startActivity(intent);
  }

  final void showPresenceSubscriptions()
  {
    startActivity(new Intent(this, PresenceSubscriptions.class));
  }

  final void clearNewMessagesDialog()
  {
    this.newMessagesDialog = null;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    VippieApplication.setAppRunning(true);
    this.showAnimation = AnimationUtils.loadAnimation(this, 17432576);
    this.hideAnimation = AnimationUtils.loadAnimation(this, 17432577);
    this.statusBar = ((StatusBar)findViewById(R.id.dialpad_status_bar));
    this.dialpad = ((Dialpad)findViewById(R.id.dialer_dialpad));
    // The dialpad listener is attached before any input can arrive. onDestroy later drops this
    // activity's reference to it.
    this.dialpad.setDialpadListener(this.dialpadListener);
    this.bottomBar = ((BottomBar)findViewById(R.id.dialer_bottom_bar));
    this.bottomBar.setListener(this);
    com.cynelix.mobile.settings.Settings preferences = VippieApplication.getSettings().getPreferences();
    String str = preferences.getEntry("settings_key_advertisement_url").getString();
    // A non-empty advertisement URL shows the web view and skips the custom status text. An empty
    // one leaves the web view alone and shows the custom text if any is set, so the two never
    // appear together.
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
      String customText = preferences.getEntry("settings_key_status_bar_custom_text").getString();
      if (!"".equals(customText))
        this.statusBar.setText(customText);
    }
    this.contactsList = ((ContactsList)findViewById(R.id.dialer_contacts));
    this.rechargeButton = ((android.widget.Button)findViewById(R.id.recharge_button));
    // When the SIP service is already active, onSipUpdated runs at once so the status refresh is
    // scheduled without waiting for the next stack event.
    if (getSipService().isActive())
      onSipUpdated();
    // Long-pressing a contact row opens the context menu that onCreateContextMenu builds.
    registerForContextMenu(this.contactsList.getListView());
    this.accountManager = VippieApplication.getSessionHelper().getAccountManager();
    // The account manager may be null. Each later use in this class checks for that, including the
    // matching removal in onDestroy.
    if (this.accountManager != null)
      this.accountManager.addListener(this.accountListener);
    // Both registrations are undone in onDestroy.
    VippieApplication.getContactsStore().addListener(this);
    VippieApplication.getCallLogStore().registerObserver(this);
    // Starts the background contact load before the launch intent is handled.
    loadContacts();
    handleIntent(getIntent());
    VippieApplication.restartXmpp();
  }

  /**
   * Uses the same lock as the presence-dialog code.
   */
  final synchronized void postRefresh()
  {
    this.uiHandler.sendEmptyMessage(4);
  }

  protected void onResume()
  {
    super.onResume();
    // If a call is active, the calling screen is opened on top, and the rest of onResume still
    // runs.
    resumeActiveCall();
    // Presence events are only listened to while the activity is in the foreground. onPause
    // removes the listener.
    VippieApplication.getSipManager().getPresenceManager().addListener(this.presenceListener);
    scheduleUiUpdate();
    com.jalvatra.settings.SettingsProvider settings = VippieApplication.getSettings();
    // Vibration and key-tone flags are re-read from settings on every resume because onPause
    // clears them.
    this.dialpad.setVibrationEnabled(settings.isVibrationEnabled());
    this.dialpad.setKeyTonesEnabled(settings.isKeyTonesEnabled());
    // Requests that came in while paused are prompted for here. showPresenceRequestDialog does
    // nothing if a dialog is already open.
    if (VippieApplication.getSipManager().getPresenceManager().getPendingCount() > 0)
      showPresenceRequestDialog();
    postRefresh();
  }

  public void onBackPressed()
  {
    // Back never finishes the dialer. It either returns to the active call or moves the whole task
    // to the background.
    if (!resumeActiveCall())
      moveTaskToBack(true);
  }

  protected void onPause()
  {
    super.onPause();
    VippieApplication.getSipManager().getPresenceManager().removeListener(this.presenceListener);
    this.dialpad.setVibrationEnabled(false);
    this.dialpad.setKeyTonesEnabled(false);
    // Whatever was typed on the dialpad does not survive a pause.
    this.dialpad.clearInput();
  }

  final void showPresenceRequestDialog()
  {
    // The null check and the assignment run under the same lock as onDismiss, so two callers
    // cannot both open a dialog.
    synchronized (this)
    {
      if (this.presenceDialog == null)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.presence_subscriptions);
        builder.setMessage(R.string.presence_subscriptions_subscription_request_question);
        // The positive button goes through DialerConfirmClickListener. The negative one has no
        // listener and only dismisses the dialog.
        builder.setPositiveButton(R.string.button_display, new DialerConfirmClickListener(this));
        builder.setNegativeButton(R.string.button_close, null);
        this.presenceDialog = builder.create();
        // Dismissal by either button or by back reaches onDismiss, which clears the field.
        this.presenceDialog.setOnDismissListener(this);
        this.presenceDialog.show();
      }
      return;
    }
  }

  public void onDismiss(DialogInterface dialog)
  {
    // The unlocked comparison skips taking the lock for unrelated dialogs. The check is repeated
    // under the lock because the field may have changed in between.
    if (dialog == this.presenceDialog)
      synchronized (this)
      {
        if (this.presenceDialog == dialog)
          this.presenceDialog = null;
        return;
      }
  }

  private void scheduleUiUpdate()
  {
    // Posted rather than run directly, so the registration status is refreshed on the handler's
    // thread no matter which thread asks for it.
    this.uiHandler.post(new RegistrationStatusUpdater(this));
  }

  protected void onDestroy()
  {
    this.dialpadListener = null;
    this.statusObserver.setReady();
    // Mirrors the registrations made in onCreate, and clears the manager reference once its
    // listener is removed.
    if (this.accountManager != null)
    {
      this.accountManager.removeListener(this.accountListener);
      this.accountManager = null;
    }
    VippieApplication.getContactsStore().removeListener(this);
    VippieApplication.getCallLogStore().unregisterObserver(this);
    super.onDestroy();
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    handleIntent(intent);
    // Any intent that carries an action resets the dialer: the dialpad is shown without animation
    // and its number is cleared.
    if ((intent.getAction() != null) && (this.dialpad != null))
    {
      showDialpad(false);
      this.dialpad.clearNumber();
    }
  }

  private void handleIntent(Intent intent)
  {
    if (intent != null)
      new com.cynelix.mobile.util.NativeActionInterceptHelper(this).handleIntent(intent);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean bool;
    switch (keyCode)
    {
    // For key code 5, a call is placed with the dialpad number, but only while the dialpad is
    // visible. The key is consumed either way.
    case 5:
      if (isDialpadVisible())
        callNumber(this.dialpad.getNumber());
      bool = true;
      break;
    default:
      bool = super.onKeyUp(keyCode, event);
      break;
    }
    return bool;
  }

  protected final boolean isMenuKey(int keyCode)
  {
    boolean bool;
    switch (keyCode)
    {
    // Key code 5 is also treated as a menu key, matching its special handling in onKeyUp.
    case 5:
      bool = true;
      break;
    default:
      bool = super.isMenuKey(keyCode);
      break;
    }
    return bool;
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.dialer, menu);
    // Device, network and app details are gathered each time the options menu is created.
    DeviceInfo.collectInfo();
    DeviceInfo.collectNetwork();
    DeviceInfo.collectApps();
    return true;
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Visibility is set every time the menu is prepared: log collection is hidden, and social hub
    // and recharge are shown.
    menu.findItem(R.id.dialer_menu_collect_logs).setVisible(false);
    menu.findItem(R.id.dialer_menu_social_hub).setVisible(true);
    menu.findItem(R.id.dialer_menu_recharge).setVisible(true);
    return super.onPrepareOptionsMenu(menu);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Each handled item returns true. Ids not listed fall through to the base class.
    boolean bool = true;
    switch (item.getItemId())
    {
    case 10:
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse(""));
      startActivity(intent);
      break;
    }
    case R.id.dialer_menu_quit:
      // Application-wide exit is requested before this activity finishes.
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
      // A null prefix opens the rate checker with no prefix extra; see returnNumber.
      returnNumber((String)null);
      break;
    case R.id.dialer_menu_callback:
      startActivity(new Intent(this, CallbackActivity.class));
      break;
    case R.id.dialer_menu_recharge:
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse("http://203.0.113.7/OnlineShop/RechargeMobile.aspx?config=CommonClientConfig&referrer=androidDialer"));
      startActivity(intent);
      break;
    }
    case R.id.dialer_menu_collect_logs:
      LogCollector.collectLogs(this);
      break;
    case R.id.dialer_menu_preferences:
      startActivity(new Intent(this, SettingsActivity.class));
      break;
    default:
      bool = super.onOptionsItemSelected(item);
      break;
    }
    return bool;
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    AdapterView.AdapterContextMenuInfo adapterContextMenuInfo;
    try
    {
      // Context menus are only built for adapter rows. Any other menu info is logged and ignored.
      adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    }
    catch (ClassCastException e)
    {
      com.jalvatra.util.Logger.error(e);
      return;
    }
    ContactItem contactItem = (ContactItem)this.contactsList.getAdapter().getItem(adapterContextMenuInfo.position);
    // The row's own menu listener decides which entries appear.
    contactItem.getMenuListener().populateContextMenu(contactItem, menu);
  }

  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    boolean bool;
    // No adapter info means the item is not from a contact row, so the base class handles it.
    // Otherwise, the same row listener that built the context menu handles the choice.
    if (adapterContextMenuInfo == null)
    {
      bool = super.onMenuItemSelected(featureId, item);
    }
    else
    {
      ContactItem contactItem = (ContactItem)this.contactsList.getAdapter().getItem(adapterContextMenuInfo.position);
      bool = contactItem.getMenuListener().onContextMenuItem(contactItem, featureId, item);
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

  public final void onBottomBarInflated(BottomBar bar)
  {
    // These references are set only once the bar is inflated. showDialpad and the dialpad button
    // case use dialpadButton, so they depend on this having run.
    this.dialpadButton = ((Button)bar.findViewById(R.id.btn_dialer_dialpad));
    this.moreButton = ((Button)bar.findViewById(R.id.btn_dialer_more));
  }

  public final void onBottomBarButtonClick(Button button)
  {
    switch (button.getId())
    {
    case R.id.btn_dialer_dialpad:
      // A visible dialpad is hidden with the hide animation and its icon is switched to the show
      // image. A hidden one is shown through showDialpad with animation.
      if (isDialpadVisible())
      {
        if (isDialpadVisible())
        {
          this.dialpad.startAnimation(this.hideAnimation);
          this.dialpad.setVisibility(8);
          this.dialpadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_dialer_show, 0, 0, 0);
        }
        break;
      }
      showDialpad(true);
      break;
    case R.id.btn_dialer_call:
      // Calling needs the dialpad open. While it is hidden, this button does nothing.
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
    // Contact and call-log changes share message 3, so their UI work runs on the handler's thread.
    this.uiHandler.sendEmptyMessage(3);
  }

  public final void onContactsChanged()
  {
    this.uiHandler.sendEmptyMessage(3);
  }

  /**
   * Nothing is done when the stack opens. Status refreshes come from onSipUpdated and
   * onRegistrationResult instead.
   */
  protected final void onSipConnected()
  {
  }

  protected final void onSipDisconnected()
  {
    super.onSipDisconnected();
    // arg1 carries the not-registered string resource id.
    Message msg = this.uiHandler.obtainMessage(8, R.string.account_not_registered, 0);
    this.uiHandler.sendMessage(msg);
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
    // Codes of 400 and up show a registration error, and exactly 200 records the registering state
    // with the account manager when there is one. Other codes, such as 100 or 302, only refresh
    // the status.
    if (code >= 400)
      VippieApplication.showRegistrationError(this, code);
    else if ((code == 200) && (this.accountManager != null))
      this.accountManager.addState(RegistrationState.ON_REGISTRATION);
  }

  protected final void onVoicemailPending(int count, int previous)
  {
    super.onVoicemailPending(count, previous);
    // Each change in the pending count replaces the prompt with one that shows the new count.
    showNewMessagesDialog(count);
  }

  protected final void onVoicemailNotice(VoicemailNotice notice)
  {
    super.onVoicemailNotice(notice);
    int i = notice.getCode();
    // The notice code is used as the message count. Only a positive code on a notice not yet
    // handled opens a prompt, so a code of 0 shows nothing.
    if ((i > 0) && (!notice.isHandled()))
      showNewMessagesDialog(i);
  }

  protected final void onVoicemailCleared()
  {
    super.onVoicemailCleared();
    // Only an open prompt is cancelled. The field itself is not cleared here.
    if (this.newMessagesDialog != null)
      this.newMessagesDialog.cancel();
  }

  private boolean isDialpadVisible()
  {
    return this.dialpad.getVisibility() == 0;
  }

  private void showDialpad(boolean animate)
  {
    // Does nothing when the dialpad is already visible, so the animation and icon change only
    // happen on a real change.
    if (!isDialpadVisible())
    {
      this.dialpad.setVisibility(0);
      if (animate)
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
    Intent intent = new Intent(this, CheckrateActivity.class);
    // A null or empty prefix is left out, so the rate screen then gets no EXTRA_PREFIX at all.
    if ((prefix != null) && (prefix.length() > 0))
      intent.putExtra("EXTRA_PREFIX", prefix);
    startActivity(intent);
  }

  protected final void dialVoiceNumber()
  {
    String str = VippieApplication.getSettings().getVoiceNumber();
    // An empty configured voice number only shows a long toast. Otherwise the number is put on the
    // dialpad and dialled.
    if (str.length() == 0)
    {
      Toast.makeText(this, R.string.empty_voice_number_error, 1).show();
    }
    else
    {
      this.dialpad.setNumber(str);
      callNumber(str);
    }
  }

  final void loadContacts()
  {
    // The list is emptied first, so stale entries are gone while the ContactListLoader thread runs
    // at the lowest thread priority.
    this.contactsList.clear();
    this.contactsList.setItems((ContactItem[])null);
    Thread loader = new ContactListLoader(this);
    loader.setPriority(1);
    loader.start();
  }

  /**
   * Cancels any earlier prompt first, so only the newest one is shown. The count fills the
   * message's format argument, e.g. 3 gives the string formatted with 3.
   */
  private void showNewMessagesDialog(int count)
  {
    if (this.newMessagesDialog != null)
      this.newMessagesDialog.cancel();
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.new_messages_title);
    builder.setMessage(String.format(getString(R.string.new_messages_voice_msg), new Object[] { Integer.valueOf(count) }));
    builder.setPositiveButton(R.string.new_messages_voice_btn, new DialerDismissClickListener(this));
    builder.setNegativeButton(R.string.button_cancel, new DialerCancelClickListener(this));
    this.newMessagesDialog = builder.create();
    this.newMessagesDialog.show();
  }

  private boolean resumeActiveCall()
  {
    // Only the calls manager's current call is checked.
    com.jalvatra.sip.Call call = VippieApplication.getSipManager().getCallsManager().getCurrentCall();
    if (call != null)
    {
      com.jalvatra.util.Logger.debug("Main active call: " + call);
      // States 1 through 4 bring the calling screen forward and return true. Any other state, or
      // no call at all, returns false so the caller carries on.
      switch (call.getState())
      {
      case 1:
      case 2:
      case 3:
      case 4:
      {
        com.jalvatra.util.Logger.info("Main showing calling activity");
        Intent intent = new Intent(this, CallingActivity.class);
        intent.setFlags(131072);
        startActivity(intent);
        return true;
      }
      default:
        break;
      }
    }
    return false;
  }
}
