/*
 * Exercises the dialer activity and the screens reached from it under Robolectric, with alice
 * registered before each test through the AppHost rule. Tests drive real views by clicks and then
 * poll app-wide objects reached through VippieApplication (call log store, SIP calls manager,
 * callback manager) with await, which hands the condition to host.waitFor with a ten-second limit.
 * Started activities are read from the shadow application's queue, so opening the dialer clears
 * that queue and later assertions see only the intents the clicks under test caused. The
 * xmppStarted flag, set whenever the dialer is opened, tells tearDown to close the XMPP service.
 */
package com.cynelix.mobile.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.callslog.CallsLogActivity;
import com.cynelix.mobile.contacts.ContactsActivity;
import com.cynelix.mobile.dialer.widget.Dialpad;
import com.cynelix.mobile.messages.MsgThreadsActivity;
import com.cynelix.mobile.settings.SettingsActivity;
import com.cynelix.mobile.settings.social.SocialHubActivity;
import com.jalvatra.calls.CallRecord;
import com.jalvatra.sip.SipCallsManager;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The dialer and its small screens, with alice registered on the SIP stand-in and the provider
 * server stand-in answering rates and callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerTest
{
    /**
     * A new host is built for each test; tests reach the application through host.app and start
     * screens with host.open.
     */
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Set only by dialer(), so tests that never open the dialer leave it false and tearDown does
     * not close a service that was never started.
     */
    private boolean xmppStarted;

    @Before
    public void setUp()
    {
        // Runs before every test, so the call, rate and callback tests can assume a registered
        // account.
        host.register("alice", "alice-pw");
    }

    @After
    public void tearDown()
    {
        // the dialer started the XMPP service; it ends with the app, as its onDestroy does
        if (xmppStarted)
            VippieApplication.getXmppService().close();
    }

    @Test
    public void typedDigitsFilterTheListAndTheCallButtonStartsASipCall()
    {
        // Two of the three numbers start with 555 and one does not, so typing 555 leaves 2 rows
        // and 5551 leaves 1; the second argument is the call type, and a made call is checked
        // below as type 1.
        VippieApplication.getCallLogStore().addEntry(SipUri.parse("5551234"), 1, 10, new Date());
        VippieApplication.getCallLogStore().addEntry(SipUri.parse("5559876"), 0, 10, new Date());
        VippieApplication.getCallLogStore().addEntry(SipUri.parse("7771234"), 2, 0, new Date());
        DialerActivity dialer = dialer();
        // The list fills asynchronously, so typing starts only once all three seeded entries are
        // shown.
        assertTrue(await(() -> dialer.contactsList.getAdapter().getCount() == 3));

        Dialpad dialpad = (Dialpad) dialer.findViewById(R.id.dialer_dialpad);
        // Each digit is entered by clicking the key tagged with it, as a user tap would.
        type(dialpad, "555");
        assertEquals(2, dialer.contactsList.getAdapter().getCount());
        type(dialpad, "1");
        assertEquals(1, dialer.contactsList.getAdapter().getCount());
        // The key tagged del removes the last digit: 5551 becomes 555 and the filter widens back
        // to two rows.
        dialpad.findViewWithTag("del").performClick();
        assertEquals("555", dialpad.getNumber());
        assertEquals(2, dialer.contactsList.getAdapter().getCount());

        dialer.findViewById(R.id.btn_dialer_call).performClick();
        // Consumes the calling-screen intent so it is not seen again by later checks.
        assertCallingScreenStarted();
        // the stand-in server has no user 555: the call fails and is logged as made
        assertTrue(await(() -> calls().getCallCount() == 0 && VippieApplication.getCallLogStore().getCalls().length == 4));
        // Index 0 must hold the new entry: three seeded calls plus this one make four, and the
        // newest is expected first.
        CallRecord made = VippieApplication.getCallLogStore().getCalls()[0];
        assertEquals("555", made.getNumber());
        assertEquals(1, made.getType());
    }

    @Test
    public void optionsMenuOpensEachScreen()
    {
        DialerActivity dialer = dialer();
        // Each pair is a menu item id and the activity class its click must start.
        Object[][] items = { { R.id.dialer_menu_messages, MsgThreadsActivity.class },
                { R.id.dialer_menu_social_hub, SocialHubActivity.class },
                { R.id.dialer_menu_contacts, ContactsActivity.class },
                { R.id.dialer_menu_callslog, CallsLogActivity.class },
                { R.id.dialer_menu_checkrate, CheckrateActivity.class },
                { R.id.dialer_menu_callback, CallbackActivity.class },
                { R.id.dialer_menu_preferences, SettingsActivity.class } };
        for (Object[] item : items)
        {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(dialer).clickMenuItem((Integer) item[0]));
            Intent next = shadowOf(host.app).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            // Every started screen is also opened with the intent the dialer built and must not be
            // finishing after its own setup.
            Activity screen = host.open(next);
            assertFalse(screen.getClass().getName(), screen.isFinishing());
        }
        // Recharge leaves the app's screens: it sends an ACTION_VIEW intent whose data string
        // contains RechargeMobile.
        assertTrue(shadowOf(dialer).clickMenuItem(R.id.dialer_menu_recharge));
        Intent shop = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertTrue(shop.getDataString().contains("RechargeMobile"));
        // Quit finishes the dialer itself instead of starting another screen.
        assertTrue(shadowOf(dialer).clickMenuItem(R.id.dialer_menu_quit));
        assertTrue(dialer.isFinishing());
    }

    @Test
    public void callsLogListsAMadeCallAndATapCallsItBack() throws Exception
    {
        DialerActivity dialer = dialer();
        ((Dialpad) dialer.findViewById(R.id.dialer_dialpad)).setNumber("bob");
        dialer.findViewById(R.id.btn_dialer_call).performClick();
        // The calling screen is built from the intent the dialer started; it must stay open while
        // the call is active.
        Activity calling = Robolectric.buildActivity(CallingActivity.class, assertCallingScreenStarted()).setup().get();
        assertTrue(await(() -> calls().isCallActive()));
        assertFalse(calling.isFinishing());
        // Hanging up ends the only call; the log entry read below exists once the call count is
        // back to zero.
        calls().hangup(calls().getCurrentCall());
        assertTrue(await(() -> calls().getCallCount() == 0));
        // Emptied so the check after the row tap sees only the intent that tap starts.
        shadowOf(host.app).clearNextStartedActivities();

        CallsLogActivity log = (CallsLogActivity) host.open(new Intent(host.app, CallsLogActivity.class));
        ListView list = log.getListView();
        // Row 0 is the call just made; type 1 marks a made call, as in the first test.
        CallRecord made = (CallRecord) list.getAdapter().getItem(0);
        assertEquals(1, made.getType());
        // A null convertView makes the adapter inflate a fresh row, so its name field can be read
        // without laying out the list.
        assertEquals("bob", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.calls_log_name)).getText().toString());
        // A tap on a row dials that entry's number again, which must start the calling screen and
        // a new active call.
        list.performItemClick(null, 0, 0);
        assertCallingScreenStarted();
        assertTrue(await(() -> calls().isCallActive()));
    }

    @Test
    public void rateCheckAnswersFromTheTableByLongestPrefixAndRefusesAnEmptyNumber()
    {
        CheckrateActivity check = (CheckrateActivity) host.open(new Intent(host.app, CheckrateActivity.class));
        // With the number field empty, search shows the empty_number_error toast and leaves the
        // state line blank.
        check.findViewById(R.id.checkrate_search).performClick();
        assertEquals(host.app.getString(R.string.empty_number_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", check.stateView.getText().toString());

        ((EditText) check.findViewById(R.id.checkrate_number)).setText("+44 7700 900123");
        check.findViewById(R.id.checkrate_search).performClick();
        assertTrue(await(() -> "447".equals(check.hostView.getText().toString())));
        assertEquals("United Kingdom mobile", check.nameView.getText().toString());
        assertEquals(String.format(host.app.getString(R.string.checkrate_rate_format), 0.09), check.stateView.getText().toString());

        // A prefix passed as EXTRA_PREFIX is looked up on start without a click; 999 has no rate,
        // so the state line shows checkrate_no_rate.
        CheckrateActivity unknown = (CheckrateActivity) host.open(new Intent(host.app, CheckrateActivity.class).putExtra("EXTRA_PREFIX", "999"));
        assertTrue(await(() -> host.app.getString(R.string.checkrate_no_rate).equals(unknown.stateView.getText().toString())));
    }

    @Test
    public void callbackReportsConnectedAndThenItsEnd()
    {
        CallbackActivity callback = (CallbackActivity) host.open(new Intent(host.app, CallbackActivity.class));
        ((EditText) callback.findViewById(R.id.callback_edit_number_src)).setText("555-0100");
        ((EditText) callback.findViewById(R.id.callback_edit_number_dst)).setText("555-0199");
        // Accept is disabled while the callback runs and enabled again only once the status
        // reaches callback_status_hang_up.
        callback.findViewById(R.id.btn_callback_accept).performClick();
        assertFalse(callback.findViewById(R.id.btn_callback_accept).isEnabled());
        assertTrue(await(() -> status(callback).equals(host.app.getString(R.string.callback_status_connected))));
        assertTrue(await(() -> status(callback).equals(host.app.getString(R.string.callback_status_hang_up))
                && callback.findViewById(R.id.btn_callback_accept).isEnabled()));
        // After the hang-up status the callback manager must report it is no longer running.
        assertFalse(VippieApplication.getSessionHelper().getCallbackManager().isRunning());
    }

    /**
     * Opens the dialer with the ACTION_NO_SPLASH action, clears whatever its startup launched from
     * the started-activities queue, and marks the XMPP service for closing in tearDown.
     */
    private DialerActivity dialer()
    {
        DialerActivity dialer = (DialerActivity) host.open(new Intent(host.app, DialerActivity.class).setAction("ACTION_NO_SPLASH"));
        shadowOf(host.app).clearNextStartedActivities();
        xmppStarted = true;
        return dialer;
    }

    private static void type(Dialpad dialpad, String digits)
    {
        for (char c : digits.toCharArray())
        {
            // findViewWithTag returns null for a character with no key, so such a character makes
            // this click throw.
            dialpad.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    /** The app has started the calling screen; returns its intent. */
    private Intent assertCallingScreenStarted()
    {
        // getNextStartedActivity removes the intent from the queue, so each started calling screen
        // is asserted only once.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(next);
        // The intent is resolved through the package manager, so it matches even when it names its
        // target only by action and not by component.
        assertEquals(CallingActivity.class.getName(), host.app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return next;
    }

    private static String status(CallbackActivity callback)
    {
        return callback.statusText.getText().toString();
    }

    private SipCallsManager calls()
    {
        // Looked up anew on each use from the application.
        return VippieApplication.getSipManager().getCallsManager();
    }

    private boolean await(BooleanSupplier condition)
    {
        // Polls the condition for up to 10000 ms through host.waitFor and returns the outcome for
        // the caller to assert.
        return host.waitFor(10000, condition);
    }
}
