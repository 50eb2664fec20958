/*
 * Robolectric tests of how the app starts its work: registration pausing and resuming with
 * connectivity, taking over native outgoing calls and CALL_PRIVILEGED intents, holding an
 * intercepted call until registration returns, stopping the SIP service after an uncaught
 * exception, the sign-up link on the login screen and boot handling without activation. Each test
 * gets a fresh AppHost rule that stops the app afterwards, and most register alice first; next
 * pumps once and returns the next activity the app started.
 */
package com.cynelix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.cynelix.mobile.dialer.DialerActivity;
import com.cynelix.mobile.dialer.NativeCallmodeActivity;
import com.cynelix.mobile.service.ServiceAutoStarter;
import com.cynelix.mobile.service.SipService;
import com.cynelix.mobile.util.NativeActionInterceptHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest
{
    @Rule
    public final AppHost host = new AppHost();

    private Intent next()
    {
        host.pump();
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void connectionLossPausesRegistrationAndReturnRegistersAgain()
    {
        host.register("alice", "alice-pw");
        VippieApplication.setAppRunning(true);
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Clearing the active network before delivering CONNECTIVITY_ACTION simulates losing the
        // connection; the same intent is reused for the return, and only the shadowed network
        // state differs.
        shadowOf(cm).setActiveNetworkInfo(null);
        new VippieApplication.ConnectionReceiver().onReceive(host.app, change);
        assertTrue(host.waitFor(10000, () -> !VippieApplication.getSipManager().isRegistered()));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new VippieApplication.ConnectionReceiver().onReceive(host.app, change);
        assertTrue(host.waitFor(30000, () -> VippieApplication.getSipManager().isRegistered()));
    }

    @Test
    public void nativeOutgoingCallIsTakenOver()
    {
        host.register("alice", "alice-pw");
        // Drains the activities started during registration so next() below sees only what the
        // broadcast starts.
        while (next() != null) { }
        final String[] result = { "unset" };
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234");
        host.app.sendOrderedBroadcast(call, null, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                result[0] = getResultData();
            }
        }, null, 0, "5551234", null);
        Intent started = next();
        assertNull(result[0]);
        assertEquals(NativeCallmodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5551234", started.getStringExtra("EXTRA_NUMBER"));
    }

    @Test
    public void callPrivilegedPlacesASipCall()
    {
        host.register("alice", "alice-pw");
        while (next() != null) { }
        // Main hands the intent to the dialer (copyIntent) once activated; the dialer intercepts it.
        host.open(new Intent(host.app, DialerActivity.class)
                .setAction("android.intent.action.CALL_PRIVILEGED").setData(Uri.parse("tel:5551234")));
        Intent started;
        // Skips other started activities until the SIP outgoing call action appears; started ends
        // up null if none does.
        while ((started = next()) != null && !"com.cynelix.mobile.ACTION_SIP_OUTGOING_CALL".equals(started.getAction())) { }
        assertTrue(started.hasExtra("EXTRA_CALL_ID"));
    }

    @Test
    public void callInterceptedWhileUnregisteredIsPlacedOnceRegistered()
    {
        host.register("alice", "alice-pw");
        while (next() != null) { }
        // the registration lapses; the intercepted call waits for it, and the stack reports it back
        // twice (the registration and its refresh) before the call goes out
        registration(0);
        host.pump();
        new NativeActionInterceptHelper(host.app).handleIntent(new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:5551234")));
        host.pump();
        registration(200);
        registration(200);
        Intent started;
        while ((started = next()) != null && !"com.cynelix.mobile.ACTION_SIP_OUTGOING_CALL".equals(started.getAction())) { }
        assertTrue(started != null && started.hasExtra("EXTRA_CALL_ID"));
    }

    /** the SIP service's broadcast of a registration state */
    private void registration(int state)
    {
        // Sends the registration-state broadcast the SIP service would send, letting the test
        // drive the app's view of registration without the server.
        host.app.sendBroadcast(new Intent("com.cynelix.mobile.REGSTATE_CHANGED").putExtra("EXTRA_REGSTATE", state));
    }

    @Test
    public void sipServiceFinishesAfterAnUncaughtException() throws Exception
    {
        host.register("alice", "alice-pw");
        // the host records the manager's bind as a start: it is handled before the service idles
        host.pump();
        // Taken after the pump so the service created for the manager's bind exists.
        SipService service = host.service(SipService.class);
        // A thread dying with an uncaught exception must make the SIP service stop itself, which
        // isStoppedBySelf checks after the next pump.
        Thread failing = new Thread(() -> { throw new IllegalStateException("failing thread"); });
        failing.start();
        failing.join();
        host.pump();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void createAccountOpensSignUpPage()
    {
        LoginScreen screen = (LoginScreen) host.open(new Intent(host.app, LoginScreen.class));
        screen.findViewById(R.id.login_create_account).performClick();
        Intent started = next();
        // The create-account button starts a view intent for the sign-up address rather than an
        // activity of the app.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(LoginScreen.SIGNUP_URL, started.getDataString());
    }

    @Test
    public void bootDoesNotStartRegistrationWithoutActivation()
    {
        host.register("alice", "alice-pw");
        // Exiting unregisters but keeps the stored account, so registration stays possible and the
        // check below is about activation, not missing credentials.
        VippieApplication.exitApplication();
        assertTrue(host.waitFor(10000, () -> !VippieApplication.getSipManager().isRegistered()));
        assertTrue(VippieApplication.isRegisterPossible() && VippieApplication.isAutoRegisterPossible());
        // Delivers the boot broadcast straight to the auto-starter; three seconds of pumping must
        // bring no registration and leave the app not running.
        new ServiceAutoStarter().onReceive(host.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(host.waitFor(3000, () -> VippieApplication.getSipManager().isRegistered()));
        assertFalse(VippieApplication.isAppRunning());
    }
}
