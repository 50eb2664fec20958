/*
 * Tests the in-call screen through real call flows with alice registered in setUp, while a
 * DtmfRecorder added to the calls manager collects every DTMF digit reported on any call. The
 * system would open CallingActivity for the intents the app starts; screen does this by building
 * the activity through a Robolectric controller or handing new intents to the one already open.
 * click, label and row always act on that controller's current activity. await polls with a long
 * limit because call states change later, after the actions that cause them.
 */
package com.cynelix.mobile.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.calls.CallRecord;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.AbstractAudioManager;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.CallListener;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipCallsManager;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The in-call screen on the SIP stand-in: alice is the app's account; carol is another phone of the
 * same server, driven through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallingTest
{
    private AppHost host;
    /**
     * Null until screen first sees a calling intent, and replaced once its activity finishes.
     */
    private ActivityController<CallingActivity> controller;
    private final StringBuilder dtmf = new StringBuilder();

    @Before
    public void setUp() throws Exception
    {
        host = new AppHost();
        host.register("alice", "alice-pw");
        // The listener is added after registration and stays on the manager for every call in the
        // test.
        calls().addCallListener(new DtmfRecorder(dtmf));
    }

    @After
    public void tearDown()
    {
        host.stop();
    }

    @Test
    public void outgoingCallRingsGetsActiveHoldsSendsDtmfAndHangsUp()
    {
        // The call goes to alice, the app's own account, so it comes back to the app as an
        // incoming call.
        VippieApplication.handleNumber(host.app, SipUri.parse("alice"), 1);
        CallingActivity screen = screen();
        Call out = calls().getCalls().get(0);
        // The outgoing call reports direction 1, and incoming calls report 0 (see remoteCall).
        assertEquals(1, out.getDirection());
        // row gives "" until row 0 exists, so the wait can start before the list is filled.
        assertTrue(await(() -> row(0, R.id.calls_list_row_state).equals(text(R.string.call_state_ringing))));

        // the call reaches the own address: the app starts the screen for its incoming side, answering it connects both
        assertTrue(await(() -> calls().getCallCount() == 2));
        // screen is called again to take the intent for the incoming side, whose answer button is
        // shown.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.calling_answer).getVisibility());
        click(R.id.calling_answer);
        // The wait ends when the outgoing call reports state 4 and its row reads active.
        assertTrue(await(() -> out.getState() == 4 && row(0, R.id.calls_list_row_state).equals(text(R.string.call_state_active))));
        assertEquals(text(R.string.call_state_active), ((TextView) screen.findViewById(R.id.calling_state)).getText().toString());

        click(R.id.calling_hold);
        // Hold switches the button label to resume and holds the current call, and a second click
        // reverses both.
        assertTrue(await(() -> label(R.id.calling_hold).equals(text(R.string.calling_resume)) && calls().getCurrentCall().isHeld()));
        click(R.id.calling_hold);
        assertTrue(await(() -> label(R.id.calling_hold).equals(text(R.string.calling_hold)) && !calls().getCurrentCall().isHeld()));

        click(R.id.calling_keypad);
        View dialpad = screen.findViewById(R.id.calling_dialpad);
        assertEquals(View.VISIBLE, dialpad.getVisibility());
        // Keypad keys are found by their tags. The two clicks reach the recorder as "1#".
        dialpad.findViewWithTag("1").performClick();
        dialpad.findViewWithTag("#").performClick();
        assertEquals("1#", dtmf.toString());

        click(R.id.calling_hangup);
        // Hanging up ends both sides, so the screen finishes, no calls remain and two log entries
        // are written.
        assertTrue(await(() -> screen.isFinishing()));
        assertEquals(0, calls().getCallCount());
        CallRecord[] log = VippieApplication.getCallLogStore().getCalls();
        assertEquals(2, log.length);
        // Exactly one of the two entries has type 1: types 1 and 0 pass, while 1 and 1 or 0 and 0
        // fail.
        assertTrue((log[0].getType() == 1) != (log[1].getType() == 1));
    }

    @Test
    public void incomingCallRingsIsAnsweredAndEnds()
    {
        int carol = remoteCall();
        CallingActivity screen = screen();
        Call in = calls().getCurrentCall();
        assertEquals(0, in.getDirection());
        assertEquals(text(R.string.call_state_incoming), ((TextView) screen.findViewById(R.id.calling_state)).getText().toString());
        // While the call is incoming, the hangup button reads decline.
        assertEquals(text(R.string.calling_decline), label(R.id.calling_hangup));

        click(R.id.calling_answer);
        assertTrue(await(() -> in.getState() == 4));
        // After answering, the answer button is gone and the hangup button has its normal label.
        assertEquals(View.GONE, screen.findViewById(R.id.calling_answer).getVisibility());
        assertEquals(text(R.string.calling_hangup), label(R.id.calling_hangup));

        // Back leaves the call running behind the ongoing call notification, which leads back to it
        screen.onBackPressed();
        // pause moves the activity as leaving it would, so the ongoing-call notification can be
        // checked. resume brings it back before the call ends.
        controller.pause();
        assertTrue(!screen.isFinishing());
        Notification n = notification();
        assertEquals(text(R.string.calling_notification_title), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The notification's content intent leads to CallingActivity.
        assertEquals(CallingActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        controller.resume();

        // Carol hangs up through her own call id. Alice's screen finishes, the newest log entry
        // has type 0 and notification 1 returns to the registered title.
        PJSIPWrapper.hangupCall(carol);
        assertTrue(await(() -> screen.isFinishing()));
        assertEquals(0, VippieApplication.getCallLogStore().getCalls()[0].getType());
        assertEquals(text(R.string.account_registered), String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void secondIncomingCallIsASecondRow()
    {
        VippieApplication.handleNumber(host.app, SipUri.parse("bob"), 1);
        CallingActivity screen = screen();
        assertTrue(await(() -> calls().isCallActive()));
        // The list is taken once and its adapter must grow in place to two rows.
        ListView list = (ListView) screen.findViewById(R.id.calling_calls_list);
        assertEquals(1, list.getAdapter().getCount());

        remoteCall();
        // The activity is still open, so this screen call hands the new intent to it through
        // newIntent.
        screen();
        assertTrue(await(() -> list.getAdapter().getCount() == 2));
        assertEquals(text(R.string.call_state_active), row(0, R.id.calls_list_row_state));
        assertEquals(text(R.string.call_state_incoming), row(1, R.id.calls_list_row_state));
        // The second row shows its checkbox, and the answer button is visible for the new incoming
        // call.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.calls_list_row_checkbox).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calling_answer).getVisibility());
    }

    @Test
    public void ringingStoppedRightAfterItStartsEnds() throws Exception
    {
        AbstractAudioManager audio = VippieApplication.getSipManager().getAudioManager();
        // Reflection reads the private incomingRinger field to get the ringing thread that
        // startRinging starts.
        Field ringer = audio.getClass().getDeclaredField("incomingRinger");
        ringer.setAccessible(true);
        audio.startRinging();
        Thread thread = (Thread) ringer.get(audio);
        audio.stopRinging();
        // The thread must end within the join limit even though stopRinging follows startRinging
        // at once.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    private Notification notification()
    {
        // Id 1 carries both the ongoing-call and the account notification, as the tests above
        // show.
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private SipCallsManager calls()
    {
        return VippieApplication.getSipManager().getCallsManager();
    }

    /** carol, another phone of the server, calls alice; returns carol's call id in the stand-in */
    private int remoteCall()
    {
        // Carol registers directly through the wrapper, outside the app's own account, so her call
        // reaches alice as if from another phone.
        int acc = PJSIPWrapper.registerAccount("sip:carol@localhost", "sip:localhost", "*", "carol", "carol-pw", null, true, false);
        // The target address uses the proxy of alice's account.
        int id = PJSIPWrapper.makeCall(acc, "sip:alice@" + VippieApplication.getSipManager().getAccountInfo().proxy, 0);
        assertTrue(await(() -> calls().getCallCount() > 0 && calls().getCurrentCall().getDirection() == 0));
        return id;
    }

    /** Plays the system's part: opens the calling screen for the intents the app started, or hands them to the open one. */
    private CallingActivity screen()
    {
        // Pumping first lets pending main-thread work start its activities before they are
        // collected.
        host.pump();
        java.util.LinkedList<Intent> started = new java.util.LinkedList<Intent>();
        // Every started intent is drained, so none is left over for later getNextStartedActivity
        // checks.
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null; )
        {
            started.addFirst(intent); // the most recent comes first
        }
        for (Intent intent : started)
        {
            // Only intents that resolve to CallingActivity are acted on, and all others are
            // dropped.
            ResolveInfo info = host.app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.name.equals(CallingActivity.class.getName()))
            {
                // A new activity is built when none exists or the last one is finishing. setup
                // runs it through create, start and resume. Otherwise the intent goes to the open
                // one.
                if (controller == null || controller.get().isFinishing())
                {
                    controller = Robolectric.buildActivity(CallingActivity.class, intent).setup();
                }
                else
                {
                    controller.newIntent(intent);
                }
            }
        }
        assertNotNull(controller);
        // Pumping again lets the work posted by create or onNewIntent run before the caller reads
        // the screen.
        host.pump();
        return controller.get();
    }

    private boolean await(BooleanSupplier condition)
    {
        // The 30000 limit is longer than the other tests' waits, since call setup goes through the
        // server.
        return host.waitFor(30000, condition);
    }

    private void click(int id)
    {
        controller.get().findViewById(id).performClick();
        // Pumping after the click applies the UI updates the click posted before the next check.
        host.pump();
    }

    private String label(int id)
    {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private String row(int position, int id)
    {
        ListView list = (ListView) controller.get().findViewById(R.id.calling_calls_list);
        // A missing row gives "" instead of failing, so await can poll before the row exists.
        if (list.getAdapter().getCount() <= position)
        {
            return "";
        }
        // getView with a null convertView builds a new row each time, so the text reflects the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private String text(int id)
    {
        return host.app.getString(id);
    }

    private static final class DtmfRecorder implements CallListener
    {
        /**
         * Shared with the test's dtmf builder. Only onCallDTMF writes to it, and all the other
         * callbacks do nothing.
         */
        private final StringBuilder digits;

        DtmfRecorder(StringBuilder digits)
        {
            this.digits = digits;
        }

        public void onCallDTMF(Call call, String d) { digits.append(d); }
        public void onOutgoingCall(Call call) { }
        public void onIncomingCall(Call call) { }
        public void onCallRinging(Call call) { }
        public void onCallConfirmed(Call call) { }
        public void onCallEnded(Call call) { }
        public void onMediaStateChanged(Call call, int mediaState) { }
        public void onCallVideoMode(Call call, int videoMode) { }
        public void onActiveCallChanged(Call activeCall) { }
        public void onCallTransfer(Call call, SipUri to) { }
        public void onCallTransferCalls(Call call, Call to) { }
        public void onConferenceStart(ConferenceCall event) { }
        public void onConferenceEnd(ConferenceCall event) { }
    }
}
