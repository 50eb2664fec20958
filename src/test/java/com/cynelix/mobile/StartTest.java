/*
 * Tests the app's entry screens and startup under Robolectric, from the launcher entry through
 * activation, login and SIP registration to registration error dialogs and a database upgrade.
 * Every test works through the host rule, which opens activities and waits on conditions. Results
 * are read from Robolectric shadows, the static VippieApplication accessors and DatabaseHelper, so
 * each test checks global state right after the action that changes it. Started activities are
 * taken from the application shadow one at a time, and an empty queue gives null.
 */
package com.cynelix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.cynelix.mobile.dialer.DialerActivity;
import com.cynelix.mobile.settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    /**
     * JUnit makes a new test instance for each method, so each test gets its own host, and the
     * rule sets it up before and tears it down after every test.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void launcherReachesActivation()
    {
        // The intent comes from the package manager's launcher lookup for the app's own package,
        // so this covers the launcher entry the manifest declares.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity main = host.open(launch);
        // The launch screen finishes at once and starts the activation screen, which is the next
        // intent the application shadow holds.
        assertTrue(main.isFinishing());
        assertEquals(SerialInput.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activationRefusedByServerAndScreenRecovers()
    {
        final SerialInput screen = (SerialInput) host.open(new Intent(host.app, SerialInput.class));
        screen.activationCodeInput.setText("1234-5678-9012");
        screen.operatorCodeInput.setText("42");
        screen.activateButton.performClick();
        // The button is disabled while the activation request is out and comes back only when the
        // answer has been handled, so the wait below checks that the screen recovers.
        assertFalse(screen.activateButton.isEnabled());
        assertTrue(host.waitFor(10000, () -> screen.activateButton.isEnabled()));
        assertEquals(host.app.getString(R.string.serial_input_button), screen.activateButton.getText().toString());
        assertEquals(host.app.getString(R.string.toast_serial_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(VippieApplication.getSessionHelper().getActivation().isActivated());
        // Null means nothing else was started, so a refused code keeps the user on the activation
        // screen.
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void loginStoresTrimmedCredentialsAndOpensDialer()
    {
        LoginScreen screen = (LoginScreen) host.open(new Intent(host.app, LoginScreen.class));
        ((EditText) screen.findViewById(R.id.login_username)).setText("  alice ");
        screen.passwordInput.setText(" secret\t");
        screen.findViewById(R.id.login_button_continue).performClick();
        // The settings are reloaded before they are read, so the checks see what the login click
        // stored.
        VippieApplication.reloadSettings();
        AppSettings settings = VippieApplication.getSettings();
        assertEquals("alice", settings.getUsername());
        assertEquals("secret", settings.getPassword());
        // A successful login also clears the first-run flag.
        assertFalse(settings.getPreferences().getEntry("settings_key_first_run").getBoolean());
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), next.getComponent().getClassName());
        // The dialer is opened with ACTION_NO_SPLASH, and the login screen finishes itself.
        assertEquals("ACTION_NO_SPLASH", next.getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registrationReaches200AndNotificationSaysRegistered()
    {
        host.register("alice", "alice-pw");
        // 200 is the SIP OK status, which is what a successful REGISTER returns.
        assertEquals(200, VippieApplication.getSipManager().getStatusCode());
        assertTrue(VippieApplication.getSettings().wasRegistered());
        // Notification id 1 holds the account state, and its title must read as registered.
        Notification n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(host.app.getString(R.string.account_registered), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void wrongPasswordShowsAuthenticationError()
    {
        host.account("alice", "wrong");
        // With a wrong password stored, opening the dialer leads to a failed registration. The
        // test waits until an alert dialog appears.
        host.open(new Intent(host.app, DialerActivity.class));
        assertTrue(host.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.regstate_authentification_error), shadowOf(dialog).getMessage().toString());
        assertFalse(VippieApplication.getSipManager().isRegistered());
    }

    @Test
    public void registrationErrorDialogTextsAndOkOrRegistrationLetsTheNextOneShow()
    {
        Activity screen = host.open(new Intent(host.app, LoginScreen.class));
        // Status 408 maps to the server-error text.
        VippieApplication.showRegistrationError(screen, 408);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.regstate_server_error), shadowOf(dialog).getMessage().toString());
        VippieApplication.showRegistrationError(screen, 500);
        // While an error dialog is showing, a second error does not open another one: the latest
        // dialog is still the same object.
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button dismisses the dialog. Pumping runs the queued main-thread work, so
        // the next error is free to show a new dialog.
        host.pump();
        VippieApplication.showRegistrationError(screen, 500);
        // Status 500 maps to the unknown-error text, unlike 408.
        assertEquals(host.app.getString(R.string.regstate_unknown_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // a registration closes the dialog, and a later error shows a new one
        host.register("alice", "alice-pw");
        VippieApplication.showRegistrationError(screen, 408);
        assertEquals(host.app.getString(R.string.regstate_server_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void failedUpgradeStepEndsInRecreatedTablesAtTheNewVersion()
    {
        // The shared database is closed and its file deleted so an old schema can be planted under
        // the same name, "data".
        DatabaseHelper.closeDatabase();
        host.app.deleteDatabase("data");
        SQLiteDatabase old = host.app.openOrCreateDatabase("data", Context.MODE_PRIVATE, null);
        // a version 11 database on which the step creating xmpp_messages fails
        old.execSQL("CREATE TABLE contacts (key text not null, sip_number text, sip_login text)");
        // SQLite keeps tables and indexes in one namespace, so this index makes any later CREATE
        // TABLE xmpp_messages fail.
        old.execSQL("CREATE INDEX xmpp_messages ON contacts (key)");
        // setVersion writes the schema version, so initialize treats the file as version 11 and
        // runs its upgrade steps.
        old.setVersion(11);
        old.close();
        DatabaseHelper.initialize(host.app);
        // Even though an upgrade step fails, the database ends at version 13 with the tables
        // recreated, which the empty but existing account table shows.
        assertEquals(13, DatabaseHelper.getDatabase().getVersion());
        assertEquals(0, DatabaseHelper.getDatabase().query("account", null, null, null, null, null, null).getCount());
    }
}
