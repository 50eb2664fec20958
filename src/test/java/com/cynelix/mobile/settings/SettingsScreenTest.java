/*
 * Drives the settings activity under Robolectric with the AppHost rule. Each test opens the screen
 * through open(), which first waits for the dialog shown during setup to close. The tests then
 * check which preferences exist and what they launch, and what editing them does to the stored
 * settings, the SIP registration and the PJSIP codec priorities. The rule supplies the
 * application, a register call and the waitFor and pump helpers, and the asynchronous effects are
 * asserted only after those waits.
 */
package com.cynelix.mobile.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.cynelix.mobile.AppHost;
import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.contacts.PresenceSubscriptions;
import com.cynelix.mobile.settings.social.AccountsActivity;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * JUnit makes a new test instance, and so a new rule, for every test method.
     */
    @Rule
    public final AppHost host = new AppHost();

    /** Opens the screen and waits until the call-through request has been answered. */
    private ActivityController<SettingsActivity> open() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The dialog is captured right after setup, so the lambda keeps polling this dialog and
        // not one opened later.
        final Dialog progress = ShadowDialog.getLatestDialog();
        // Fails unless waitFor reports the dialog closed within its 10000 limit.
        assertTrue(host.waitFor(10000, () -> !progress.isShowing()));
        return controller;
    }

    @Test
    public void screenLeavesOutItsSectionsAndOpensAccountsAndSubscriptions() {
        SettingsActivity screen = open().get();
        // These keys must be absent from the built hierarchy, because findPreference returns null
        // for keys it does not hold.
        assertNull(screen.findPreference("settings_screen_video"));
        assertNull(screen.findPreference("settings_key_category_sip_server"));
        assertNull(screen.findPreference("settings_key_auto_answer_audio"));
        // The accounts entry carries an explicit intent, so its target component is checked
        // directly.
        assertEquals(AccountsActivity.class.getName(),
                screen.findPreference("settings_screen_xmpp").getIntent().getComponent().getClassName());
        PreferenceScreen subscriptions = (PreferenceScreen) screen.findPreference("settings_screen_presence_subscriptions");
        // The subscriptions entry works through a click listener instead, so the test calls the
        // listener by hand and reads the started activity from the shadow's queue.
        subscriptions.getOnPreferenceClickListener().onPreferenceClick(subscriptions);
        assertEquals(PresenceSubscriptions.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedAccountIsSavedAndRegistersAgainAndQuitUnregisters() {
        // The host gets one set of credentials before the screen opens, and the assertions below
        // expect the edited credentials to replace them.
        host.register("bob", "bob-pw");
        ActivityController<SettingsActivity> controller = open();
        ((EditTextPreference) controller.get().findPreference("settings_key_user_name")).setText("alice");
        ((EditTextPreference) controller.get().findPreference("settings_key_password")).setText("alice-pw");
        assertEquals("alice", controller.get().findPreference("settings_key_user_name").getSummary());
        // Pausing is the step the test relies on to commit the edits, which are then read back
        // from the application's settings and from a fresh Settings on the "vippie_settings"
        // store.
        controller.pause();
        assertEquals("alice-pw", VippieApplication.getSettings().getPassword());
        assertEquals("alice", new Settings(host.app, "vippie_settings").getEntry("settings_key_user_name").getString());
        // Registration is asynchronous, so the wait needs both a registered state and the new
        // username.
        assertTrue(host.waitFor(10000, () -> VippieApplication.getSipManager().isRegistered()
                && "alice".equals(VippieApplication.getSipManager().getAccountInfo().username)));
        // Exactly one PJSIP account must remain, so the new registration replaced the old account
        // instead of adding a second one, and exitApplication must remove it.
        assertEquals(1, PJSIPWrapper.getAccounts().length);
        VippieApplication.exitApplication();
        assertEquals(0, PJSIPWrapper.getAccounts().length);
    }

    @Test
    public void disabledCodecGetsNoPriority() throws Exception {
        host.register("alice", "alice-pw");
        ActivityController<SettingsActivity> controller = open();
        ((CheckBoxPreference) controller.get().findPreference("settings_key_G729")).setChecked(false);
        // Pause saves the unchecked codec, and pump lets the codec update run before the map is
        // read.
        controller.pause();
        host.pump();
        // codecPriorities is private, so it is read by reflection, and get(null) works because the
        // field is static.
        Field field = PJSIPWrapper.class.getDeclaredField("codecPriorities");
        field.setAccessible(true);
        Map<?, ?> priorities = (Map<?, ?>) field.get(null);
        // The disabled codec maps to 0, while an untouched codec keeps its priority of 9.
        assertEquals(0, priorities.get("G729"));
        assertEquals(9, priorities.get("G722/16000"));
    }

    @Test
    public void refusedCallThruRequestKeepsTheList() {
        SettingsActivity screen = open().get();
        // After the request has been answered, the call-through number list must still hold
        // exactly the entries and values of the resource arrays.
        ListPreference numbers = (ListPreference) screen.findPreference("settings_key_callthru_number");
        assertArrayEquals(screen.getResources().getTextArray(R.array.settings_callthru_entries), numbers.getEntries());
        assertArrayEquals(screen.getResources().getTextArray(R.array.settings_callthru_values), numbers.getEntryValues());
    }
}
