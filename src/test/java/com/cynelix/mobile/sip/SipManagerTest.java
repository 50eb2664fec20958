package com.cynelix.mobile.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.messages.LocalMessage;
import com.cynelix.mobile.service.SipService;
import com.cynelix.mobile.settings.Settings;
import com.cynelix.mobile.settings.SettingsManagerImpl;
import com.jalvatra.messages.Message2;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.DialerListener;
import com.jalvatra.sip.RegistrationEvent;
import com.jalvatra.sip.SipCallsManager;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SIP jobs through SipManager, SipService and its binder, against the PJSIPWrapper stand-in
 * and its accounts in stubs/sip-accounts.txt (alice on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class SipManagerTest {
    private static final String OWN = "sip:alice@127.0.0.1";
    private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
    private ServiceController<SipService> service;
    private RegistrationEvent manager;

    private final DialerListener listener = new DialerListener() {
        public void onOpen(RegistrationEvent event) {
        }

        public void onReady() {
        }

        public void onClose() {
        }

        public void onRegistrationStarted() {
        }

        public void onRegistrationResult(int code, int previousCode, String[] info) {
            results.add(code);
        }
    };

    @Before
    public void resetSingleton() throws Exception {
        Field instance = SipManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the dial tone (R.raw.dialing) plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void shutdown() {
        if (manager != null) {
            manager.close();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /** configures the account as the settings screen does, then starts the SIP layer as the app does */
    private void open(String password, boolean g729) throws Exception {
        VippieApplication.reloadSettings();
        Settings settings = SettingsManagerImpl.getInstance().getPreferences();
        settings.putString("settings_key_user_name", "alice");
        settings.putString("settings_key_password", password);
        settings.putString("settings_key_sip_server", "127.0.0.1");
        settings.putString("settings_key_sip_port", "5060");
        settings.putBoolean("settings_key_G729", g729);
        settings.save();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(SipService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
                service.get().onBind(null));
        manager = VippieApplication.getSipManager();
        manager.addListener(listener);
        VippieApplication.startRegistration();
        // the system's part: startService creates the service
        assertEquals(SipService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.create();
        await(() -> !results.isEmpty());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void registersWithGoodCredentials() throws Exception {
        open("alice-pw", true);
        assertEquals(Integer.valueOf(200), results.get(0));
        assertTrue(manager.isRegistered());
    }

    @Test
    public void reportsWrongPassword() throws Exception {
        open("wrong", true);
        assertEquals(Integer.valueOf(403), results.get(0));
        assertFalse(manager.isRegistered());
    }

    @Test
    public void outgoingCallBecomesActiveAndEnds() throws Exception {
        open("alice-pw", true);
        final SipCallsManager calls = manager.getCallsManager();
        calls.makeCall(SipUri.parse("sip:bob@127.0.0.1"), 0);
        final Call call = calls.getCurrentCall();
        assertNotNull(call);
        await(() -> call.getState() == 4);
        calls.hangup(call);
        await(() -> calls.getCallCount() == 0);
        assertEquals(5, call.getState());
    }

    @Test
    public void callToOwnAddressArrivesAsIncoming() throws Exception {
        open("alice-pw", true);
        final SipCallsManager calls = manager.getCallsManager();
        calls.makeCall(SipUri.parse(OWN), 0);
        await(() -> calls.getCallCount() == 2);
        Call incoming = calls.getCalls().get(1);
        assertEquals(0, incoming.getDirection());
        assertEquals(1, incoming.getState());
        assertEquals("alice", incoming.getRemoteUri().getUser());
        calls.answer(incoming);
        await(() -> calls.isCallActive() && calls.getCalls().get(0).getState() == 4);
    }

    @Test
    public void messageToOwnAddressIsStoredWithReceipts() throws Exception {
        open("alice-pw", true);
        MessageStore store = VippieApplication.getMessagesStore();
        final Message2 sent = store.storeMessage(LocalMessage.create(0, "alice", "hello", new Date()));
        long id = sent.getMessageId();
        assertTrue(manager.getMessagesManager().sendMessage(
                new SipMessage("text/plain", SipUri.parse(OWN), String.valueOf(id), "~[1:" + id + "]hello"), id));
        await(() -> flagsOf(id) == (4 | 8));
        boolean received = false;
        for (Object o : store.searchThread(0, "alice")) {
            Message2 m = (Message2) o;
            received |= m.getMessageId() != id && "hello".equals(m.getBody());
        }
        assertTrue(received);
    }

    private static int flagsOf(long id) {
        Vector thread = VippieApplication.getMessagesStore().searchThread(0, "alice");
        for (Object o : thread) {
            if (((Message2) o).getMessageId() == id) {
                return ((Message2) o).getFlags() & (4 | 8);
            }
        }
        return -1;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void codecPrioritiesFollowSettings() throws Exception {
        open("alice-pw", false);
        Field field = PJSIPWrapper.class.getDeclaredField("codecPriorities");
        field.setAccessible(true);
        Map<String, Integer> priorities = (Map<String, Integer>) field.get(null);
        assertEquals(Integer.valueOf(0), priorities.get("G729"));
        assertEquals(Integer.valueOf(8), priorities.get("PCMU/8000"));
        assertEquals(Integer.valueOf(3), priorities.get("H264/90000"));
    }
}
