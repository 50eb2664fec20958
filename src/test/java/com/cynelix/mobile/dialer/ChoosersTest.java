/*
 * Tests the call-type chooser, the native-call chooser and the splash screen, with alice
 * registered before each test. Each chooser is a ListActivity opened from one intent, and clicking
 * row 0 or row 1 starts either the calling screen or an ACTION_CALL tel: intent. The two assert
 * helpers check these by taking the next started intent from the application shadow, so each
 * helper consumes the intent of exactly one click. tearDown waits for the call count to reach zero
 * before the rule tears the host down.
 */
package com.cynelix.mobile.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.TextView;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.settings.Settings;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call-type and native-call choosers and the splash screen, with alice registered. */
@RunWith(RobolectricTestRunner.class)
public class ChoosersTest
{
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp()
    {
        host.register("alice", "alice-pw");
    }

    @After
    public void tearDown()
    {
        // a failed call to the stand-in (it has no user 5551234) ends before the app exits
        host.waitFor(10000, () -> VippieApplication.getSipManager().getCallsManager().getCallCount() == 0);
    }

    @Test
    public void withCallThroughADialedNumberOffersVoipOrCallThroughTheAccessNumber()
    {
        Settings settings = VippieApplication.getSettings().getPreferences();
        // With call-through turned on and access number 0800123 saved, a dialed number opens a
        // choice instead of calling at once.
        settings.putBoolean("settings_key_callthru_enabled", true);
        settings.putString("settings_key_callthru_number", "0800123");
        settings.save();
        VippieApplication.handleNumber(host.app, SipUri.parse("5551234"), 0);
        Intent choose = shadowOf(host.app).getNextStartedActivity();
        assertEquals(CallTypeChooseActivity.class.getName(), choose.getComponent().getClassName());

        // The same chooser intent is opened twice, once for each row.
        ListActivity voip = (ListActivity) host.open(choose);
        assertEquals("5551234", ((TextView) voip.findViewById(R.id.dialog_title)).getText().toString());
        // Row 0 places the call in the app, starts the calling screen and finishes the chooser.
        voip.getListView().performItemClick(null, 0, 0);
        assertCallingScreenStarted();
        assertTrue(voip.isFinishing());

        ListActivity thru = (ListActivity) host.open(choose);
        thru.getListView().performItemClick(null, 1, 1);
        // Row 1 dials the access number, then two commas, then the dialed number:
        // "0800123,,5551234".
        assertPhoneCall("0800123,,5551234");
    }

    @Test
    public void nativeCallChooserPlacesAPhoneCallOrASipCall()
    {
        // EXTRA_NUMBER carries the number that is shown as the title.
        Intent choose = new Intent(host.app, NativeCallmodeActivity.class).putExtra("EXTRA_NUMBER", "5551234");
        ListActivity phone = (ListActivity) host.open(choose);
        assertEquals("5551234", ((TextView) phone.findViewById(R.id.dialog_title)).getText().toString());
        // In this chooser, row 0 is the phone call and row 1 the call in the app, the reverse of
        // the call-type chooser.
        phone.getListView().performItemClick(null, 0, 0);
        assertPhoneCall("5551234");
        assertTrue(phone.isFinishing());

        ListActivity app = (ListActivity) host.open(choose);
        app.getListView().performItemClick(null, 1, 1);
        assertCallingScreenStarted();
        assertTrue(app.isFinishing());
    }

    @Test
    public void theDialerShowsTheSplashWhichClosesAfterItsDelay()
    {
        host.open(new Intent(host.app, DialerActivity.class));
        Intent splash = shadowOf(host.app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash starts from the dialer, stays open at first and finishes by itself after its
        // delay.
        Activity shown = host.open(splash);
        assertFalse(shown.isFinishing());
        assertTrue(host.waitFor(8000, shown::isFinishing));
        // the dialer's XMPP service ends with the app, as the dialer's onDestroy does
        VippieApplication.getXmppService().close();
    }

    private void assertPhoneCall(String number)
    {
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is the scheme-specific part of the tel: URI, so tel:5551234 gives "5551234".
        assertEquals("tel", call.getData().getScheme());
        assertEquals(number, call.getData().getSchemeSpecificPart());
    }

    private void assertCallingScreenStarted()
    {
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(next);
        // The intent is resolved through the package manager, so the check holds whether it names
        // the component or only matches it.
        assertEquals(CallingActivity.class.getName(), host.app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }
}
