/*
 * Collects the device report and the system log into a cache file and mails it in the background.
 * collectLogs remembers the calling screen and opens the input screen; send later shows a progress
 * dialog over that screen, runs collection and mailing on a worker thread and posts the result
 * back to the main thread. cancel sets a flag that the worker checks while copying log lines and
 * before mailing, and that also suppresses the result toast.
 */
package com.cynelix.mobile.util;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.util.Logger;

/**
 * Log report: the input screen asks subject and message, then the device's log is collected into
 * log.txt behind a cancelable progress dialog and mailed as logs.zip to the report address through
 * the SMTP server of the setting settings_key_log_mail_host.
 */
public final class LogCollector {
  static final String REPORT_ADDRESS = "logs@voip.example";
  static final String SENDER_ADDRESS = "android@voip.example";

  /** The screen the progress dialog shows over. */
  private static Activity host;

  /**
   * Volatile because cancel writes it while the worker thread reads it.
   */
  private volatile boolean cancelled;
  private LogProgressDialog progress;

  public static void collectLogs(Activity activity) {
    host = activity;
    activity.startActivity(new Intent(activity, LogCollectorInputActivity.class));
  }

  public static String archivePath(String name) {
    return new File(VippieApplication.getAppContext().getCacheDir(), name).getAbsolutePath();
  }

  public void send(final String subject, final String message) {
    progress = new LogProgressDialog(this);
    // A missing or finishing host only skips showing the dialog; the worker still runs and
    // dismissDialog is still called.
    if (host != null && !host.isFinishing()) {
      progress.getDialog(host).show();
    }
    final Handler handler = new Handler(Looper.getMainLooper());
    new Thread("LogCollector") {
      @Override
      public void run() {
        final boolean sent = collectAndMail(message);
        // The result goes through the main-looper handler because the dialog and the toast must be
        // touched on the UI thread.
        handler.post(new Runnable() {
          @Override
          public void run() {
            progress.dismissDialog();
            if (!cancelled) {
              Context ctx = VippieApplication.getAppContext();
              Toast.makeText(ctx, sent ? R.string.log_sent : R.string.log_send_failed, Toast.LENGTH_LONG).show();
            }
          }
        });
      }
    }.start();
  }

  public void cancel() {
    cancelled = true;
  }

  private boolean collectAndMail(String message) {
    try {
      File log = new File(archivePath("log.txt"));
      Writer out = new FileWriter(log);
      try {
        out.write(DeviceInfo.getReport());
        LineReader lines = new LineReader(readLogcat());
        String line;
        // Checked before each line, so a cancel stops the copy early and the file keeps what was
        // already written.
        while (!cancelled && (line = lines.readLine()) != null) {
          out.write(line);
          out.write('\n');
        }
      } finally {
        out.close();
      }
      // A cancelled run returns false before any mail is sent.
      if (cancelled) {
        return false;
      }
      String mailHost = VippieApplication.getSettings().getPreferences().getEntry("settings_key_log_mail_host").getString();
      MailSender mail = new LogMailSender().setHost(mailHost).setSender(SENDER_ADDRESS)
          .setRecipients(new String[] { REPORT_ADDRESS }).disableAuth();
      // The mail body is the user's message, the log file travels as the attachment and the user's
      // log sender address becomes the reply-to.
      return mail.setReplyTo(VippieApplication.getSettings().getLogSenderEmail())
          .setBody(message).addAttachment(log).send(false);
    } catch (Exception e) {
      Logger.error("LogCollector: " + e);
      // Any failure while writing or mailing becomes false, so the user sees the failure toast.
      return false;
    }
  }

  /**
   * The system log of this device; where logcat cannot run, the reason stands in its place.
   */
  private static StringBuilder readLogcat() {
    StringBuilder buffer = new StringBuilder();
    try {
      // -d dumps the current log and exits, so the read loop ends; -v time puts a timestamp on
      // each line, and the whole output is held in memory.
      Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
      Reader in = new InputStreamReader(process.getInputStream());
      char[] chunk = new char[4096];
      int n;
      while ((n = in.read(chunk)) > 0) {
        buffer.append(chunk, 0, n);
      }
      in.close();
    } catch (Exception e) {
      buffer.append("logcat: ").append(e).append('\n');
    }
    return buffer;
  }
}
