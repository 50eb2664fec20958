/*
 * Sends log reports from the dialer's collect-logs menu through the input screen to a GreenMail
 * SMTP server started for each test, then reads the received mail back. openInput follows the
 * menu's intent into LogCollectorInputActivity, and the send tests fill its subject and message
 * and click send. The LogMailSender tests build a mail directly: one with a blind copy, and one
 * against a small socket server that answers the greeting and EHLO to capture what the client
 * sends next. setUp points the log mail host setting at the local server, and tearDown stops that
 * server.
 */
package com.cynelix.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.dialer.DialerActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The log report from the dialer's menu to a real SMTP server on 127.0.0.1:25 (LogMailSender's
 * fixed port; the tests run as root, as CI does).
 */
@RunWith(RobolectricTestRunner.class)
public class LogReportTest {
    private GreenMail smtp;

    @Before
    public void setUp() {
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        smtp.start();
        // Points the log mail host setting at the local server before any screen opens.
        VippieApplication.getSettings().getPreferences().putString("settings_key_log_mail_host", "127.0.0.1");
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    private LogCollectorInputActivity openInput() {
        Activity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        // The menu click must start the input activity, whose intent the shadow application
        // records and the test then replays with setup.
        shadowOf(dialer).clickMenuItem(R.id.dialer_menu_collect_logs);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogCollectorInputActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LogCollectorInputActivity.class, next).setup().get();
    }

    @Test
    public void reportArrivesWithLogsZip() throws Exception {
        LogCollectorInputActivity input = openInput();
        ((EditText) input.findViewById(R.id.log_input_subject)).setText("Calls drop");
        ((EditText) input.findViewById(R.id.log_input_message)).setText("After a minute");
        input.findViewById(R.id.log_input_send).performClick();
        // A valid report finishes the screen, and delivery is then awaited separately for up to
        // 20000 ms.
        assertTrue(input.isFinishing());

        assertTrue(smtp.waitForIncomingEmail(20000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("Calls drop", mail.getSubject());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Part 0 is the message text, and part 1 is the logs.zip attachment, whose first entry
        // must be log.txt.
        assertEquals("After a minute", parts.getBodyPart(0).getContent());
        BodyPart zip = parts.getBodyPart(1);
        assertEquals("logs.zip", zip.getFileName());
        ZipInputStream in = new ZipInputStream(zip.getInputStream());
        ZipEntry entry = in.getNextEntry();
        assertNotNull(entry);
        assertEquals("log.txt", entry.getName());
        in.close();
        // The result toast is posted after the send, so the main looper is run until it appears.
        waitForLooper();
        assertEquals(input.getString(R.string.log_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportWithoutSubjectIsRefused() throws Exception {
        LogCollectorInputActivity input = openInput();
        ((EditText) input.findViewById(R.id.log_input_subject)).setText(" ");
        ((EditText) input.findViewById(R.id.log_input_message)).setText("After a minute");
        // A subject of only a space is refused: the screen stays open, the error toast shows, and
        // no mail arrives within a second.
        input.findViewById(R.id.log_input_send).performClick();
        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.log_input_error_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(smtp.waitForIncomingEmail(1000, 1));
    }

    @Test
    public void blindCopyRecipientGetsTheMailToo() throws Exception {
        // Built without the input screen, and with auth disabled because the local server needs
        // none. send(false) must report true.
        assertTrue(new LogMailSender().setHost("127.0.0.1").setSender("app@example.com")
                .setRecipients(new String[] { "support@example.com" })
                .setBccRecipients(new String[] { "audit@example.com" }).disableAuth().setBody("log").send(false));
        // Two deliveries are expected because the recipient and the blind-copy recipient each
        // receive the message.
        assertTrue(smtp.waitForIncomingEmail(5000, 2));
    }

    @Test
    public void senderWithUsernameAndPasswordLogsIn() throws Exception {
        // a server on 127.0.0.2:25 that offers login and keeps the client's command after EHLO
        final ServerSocket server = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.2"));
        // A one-element array lets the lambda hand the captured line back to the test thread.
        final String[] command = new String[1];
        Thread peer = new Thread(() -> {
            // The script sends the greeting, reads EHLO, offers AUTH, then records the next line.
            // Any error is swallowed and leaves command unset.
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                PrintStream out = new PrintStream(socket.getOutputStream(), true);
                out.print("220 mail\r\n");
                in.readLine();
                out.print("250-mail\r\n250 AUTH LOGIN PLAIN\r\n");
                command[0] = in.readLine();
            } catch (Exception e) {
            }
        });
        peer.start();
        // The send result is not checked, because the server drops the link after one command and
        // only that command matters.
        new LogMailSender().setHost("127.0.0.2").setUsername("alice").setPassword("pw").setSender("app@example.com")
                .setRecipients(new String[] { "support@example.com" }).setBody("log").send(false);
        // Waits at most 10000 ms for the exchange, then closes the listening socket to free the
        // port.
        peer.join(10000);
        server.close();
        // With credentials set and AUTH offered, the first command after EHLO must begin with
        // AUTH.
        assertTrue(command[0], command[0].startsWith("AUTH"));
    }

    /** Runs the main looper until the collector's result toast is posted. */
    private static void waitForLooper() throws InterruptedException {
        // Runs up to 100 rounds of a 50 ms sleep plus a looper idle, about five seconds in all,
        // and stops as soon as any toast exists.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
