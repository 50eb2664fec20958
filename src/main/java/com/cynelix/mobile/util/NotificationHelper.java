/*
 * Posts and cancels the app's notifications. The registration status notification takes the SIP
 * manager's state at the time of the call. Its title comes from registered, registering or not
 * registered, and its text is either the account's SIP URI or a status phrase followed by the
 * code. postNotification always posts an ongoing notification under id 1, so the status and call
 * notifications replace each other. Chat notifications go under id 3 through NotificationBuilder.
 */
package com.cynelix.mobile.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.dialer.CallingActivity;
import com.cynelix.mobile.dialer.DialerActivity;
import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.service.socialhub.ConversationSummary;
import com.cynelix.mobile.service.storage.query.ConversationQuery;
import com.jalvatra.sip.SipStack;
import com.jalvatra.sip.SipAccountInfo;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

public final class NotificationHelper {
  
  public static void showRegisterNotification(Context context) {
    Logger.debug("NotificationHelper: showRegisterNotification");
    // The SIP manager is read here through its SipStack view.
    final SipStack registrationEvent = VippieApplication.getSipManager();
    // The four values are read once here and used below. Registered is tested before registering,
    // so it wins if both are true.
    final int regStatus = registrationEvent.getStatusCode();
    final boolean isRegistered = registrationEvent.isRegistered();
    final boolean isRegistering = registrationEvent.isRegistering();
    final SipAccountInfo accountInfo = registrationEvent.getAccountInfo();
    
    String contentTitle = null;
    // When not registered and the status code is zero or negative, contentText stays null and only
    // the title shows.
    String contentText = null;
    int notifIcon;
    if (isRegistered) {
      contentTitle = context.getText(R.string.account_registered).toString();
      contentText = buildRegistrationText(accountInfo);
    } else if (isRegistering) {
      contentTitle = context.getText(R.string.account_trying_register).toString();
      contentText = buildRegistrationText(accountInfo);
    } else {
      contentTitle = context.getText(R.string.account_not_registered).toString();
      if (regStatus > 0) {
        String statusDescription = null;
        // Maps SIP response codes to reason phrases, and any code not listed falls through to
        // default.
        switch (regStatus) {
        case 100:
          statusDescription = "Trying";
          break;
        case 180:
          statusDescription = "Ringing";
          break;
        case 181:
          statusDescription = "Call Being Forwarded";
          break;
        case 182:
          statusDescription = "Call Queued";
          break;
        case 183:
          statusDescription = "Session Progress";
          break;
        case 200:
          statusDescription = "Ok";
          break;
        case 202:
          statusDescription = "Accepted";
          break;
        case 300:
          statusDescription = "Multiple Choices";
          break;
        case 301:
          statusDescription = "Moved Permanently";
          break;
        case 302:
          statusDescription = "Moved Temporarily";
          break;
        case 305:
          statusDescription = "Use Proxy";
          break;
        case 380:
          statusDescription = "Alternative Service";
          break;
        case 400:
          statusDescription = "Bad Request";
          break;
        case 401:
          statusDescription = "Unauthorized";
          break;
        case 402:
          statusDescription = "Payment Required";
          break;
        case 403:
          statusDescription = "Forbidden";
          break;
        case 404:
          statusDescription = "Not Found";
          break;
        case 405:
          statusDescription = "Method Not Allowed";
          break;
        case 406:
          statusDescription = "Not Acceptable";
          break;
        case 407:
          statusDescription = "Proxy Authentication Required";
          break;
        case 408:
          statusDescription = "Request Timeout";
          break;
        case 409:
          statusDescription = "Conflict";
          break;
        case 410:
          statusDescription = "Gone";
          break;
        case 411:
          statusDescription = "Length Required";
          break;
        case 413:
          statusDescription = "Request Entity Too Large";
          break;
        case 414:
          statusDescription = "Request URI Too Long";
          break;
        case 415:
          statusDescription = "Unsupported Media Type";
          break;
        case 416:
          statusDescription = "Unsupported URI Scheme";
          break;
        case 420:
          statusDescription = "Bad Extention";
          break;
        case 421:
          statusDescription = "Extension Required";
          break;
        case 423:
          statusDescription = "Interval Too Brief";
          break;
        case 480:
          statusDescription = "Temporarily Unavailable";
          break;
        case 481:
          statusDescription = "Call Or Transaction Does Not Exist";
          break;
        case 482:
          statusDescription = "Loop Detected";
          break;
        case 483:
          statusDescription = "Too Many Hops";
          break;
        case 484:
          statusDescription = "Address Incomplete";
          break;
        case 485:
          statusDescription = "Ambiguous";
          break;
        case 486:
          statusDescription = "Busy Here";
          break;
        case 487:
          statusDescription = "Request Terminated";
          break;
        case 488:
          statusDescription = "Not Acceptable Here";
          break;
        case 491:
          statusDescription = "Request Pending";
          break;
        case 493:
          statusDescription = "Undecipherable";
          break;
        case 500:
          statusDescription = "Server Internal Error";
          break;
        case 501:
          statusDescription = "Not Implemented";
          break;
        case 502:
          statusDescription = "Bad Gateway";
          break;
        case 503:
          statusDescription = "Service Unanvailable";
          break;
        case 504:
          statusDescription = "Server Timeout";
          break;
        case 505:
          statusDescription = "Version Not Supported";
          break;
        case 513:
          statusDescription = "Message Too Large";
          break;
        case 600:
          statusDescription = "Busy Everywhere";
          break;
        case 603:
          statusDescription = "Declined";
          break;
        case 604:
          statusDescription = "Does Not Exist Anywhere";
          break;
        case 605:
          statusDescription = "Not Acceptable";
          break;
        default:
          // An unlisted code such as 499 becomes its own number, so the text reads "499 499".
          statusDescription = String.valueOf(regStatus);
          break;
        }
        // Code 403 gives "Forbidden 403".
        contentText = new StringBuilder().append(statusDescription).append(" ").append(regStatus).toString();
      }
    }
    
    // Only a registered account gets the active icon; registering still uses the inactive one.
    notifIcon = isRegistered ? R.drawable.icon : R.drawable.icon_inactive;
    // No ticker text is given, and tapping opens DialerActivity.
    postNotification(context, DialerActivity.class, notifIcon, null, contentTitle, contentText);
  }
  
  /**
   * accountInfo must not be null. A port of 5060 is left off the host and any other port is
   * appended: proxy "host1" with port 5080 gives "host1:5080".
   */
  private static String buildRegistrationText(SipAccountInfo accountInfo) {
    String host;
    if (accountInfo.port != 5060) {
      host = accountInfo.proxy + ":" + accountInfo.port;
    } else {
      host = accountInfo.proxy;
    }
    return SipUri.create(accountInfo.username, host, accountInfo.authUser, "").toSipString();
  }
  
  /**
   * Cancels ids 1 and 2 only, so a chat notification under id 3 stays.
   */
  public static void clearNotifications(Context context) {
    cancelNotification(context, 1);
    cancelNotification(context, 2);
  }
  
  /**
   * Because it shares id 1 with the registration notification, this replaces it until the status
   * is posted again. Tapping opens CallingActivity.
   */
  public static void showCallNotification(Context context) {
    Logger.debug("NotificationHelper: showCallNotification");
    CharSequence tickerText = context.getText(R.string.calling_notification_ticker);
    CharSequence contentTitle = context.getText(R.string.calling_notification_title);
    CharSequence contentText = context.getText(R.string.calling_notification_text);
    postNotification(context, CallingActivity.class, R.drawable.icon, tickerText.toString(), contentTitle.toString(), contentText.toString());
  }
  
  /**
   * When no summary loads, nothing is posted and any earlier chat notification stays as it was.
   */
  public static void showChatNotification(Context context) {
    final ConversationSummary summary = ConversationQuery.loadSummary(DatabaseHelper.getDatabase());
    if (summary != null) {
      Notification notification = NotificationBuilder.buildChatNotification(context, summary);
      NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      try {
        // Id 3 keeps the chat notification apart from the ongoing one under id 1, and a failure is
        // only printed.
        notificationManager.notify(3, notification);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Every call posts under id 1 as an ongoing event. FLAG_CANCEL_CURRENT drops any earlier pending
   * intent with request code 0 for the same activity before a new one is made.
   */
  private static void postNotification(Context context, Class activityClass, int smallIconId, String tickerText, String contentTitle, String contentText) {
    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    Intent notificationIntent = new Intent(context, activityClass);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    Notification notification = new Notification(smallIconId, tickerText, 0L);
    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    notification.flags |= Notification.FLAG_ONGOING_EVENT;
    try {
      // Throwable is caught so a failure to post never reaches the caller.
      notificationManager.notify(1, notification);
    } catch (Throwable e) {
      Logger.error(e);
    }
  }
  
  /**
   * A failure to cancel is logged and otherwise ignored.
   */
  private static void cancelNotification(Context context, int notificationId) {
    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    try {
      notificationManager.cancel(notificationId);
    } catch (Throwable e) {
      Logger.error(e);
    }
  }
  
}
