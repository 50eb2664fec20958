/*
 * Builds the chat notification from a conversation summary. It clears itself when tapped and uses
 * every default alert. With exactly one contact it shows that contact's avatar and name, and
 * tapping it opens the message screen for that contact's thread. With any other count it shows a
 * placeholder avatar and a count line, and tapping it opens the social hub list. buildMessageViews
 * fills the timestamp and the shortened last message for both.
 */
package com.cynelix.mobile.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.R;
import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.socialhub.ConversationSummary;
import com.cynelix.mobile.service.storage.query.ContactCursorMapper;
import com.cynelix.mobile.settings.social.SocialHubActivity;
import com.cynelix.mobile.settings.social.SocialHubMessagesActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

final class NotificationBuilder {
  
  /**
   * The timestamp reads month-day, a space, then 24-hour time.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("MM-dd");
  private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
  
  public static Notification buildChatNotification(final Context context, final ConversationSummary summary) {
    final Notification notification = new Notification();
    notification.icon = R.drawable.ic_stat_chat;
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.defaults |= Notification.DEFAULT_ALL;
    final int contactsCount = summary.getContactsCount();
    if (contactsCount == 1) {
      final RemoteViews views = buildMessageViews(context, summary);
      // The thread is looked up in the database by jid and sent as the EXTRA_CONTACT extra.
      final ChatThread thread = ContactCursorMapper.findThread(DatabaseHelper.getDatabase(), summary.getJid());
      final Intent intent = new Intent(context, SocialHubMessagesActivity.class);
      intent.putExtra("EXTRA_CONTACT", thread);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // FLAG_UPDATE_CURRENT with request code 0 reuses any matching pending intent but replaces
      // its extras, so the newest contact's thread is the one opened.
      notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      notification.contentView = views;
      byte[] avatar = summary.getAvatar();
      if (avatar != null) {
        views.setImageViewBitmap(R.id.xmpp_avatar, BitmapFactory.decodeByteArray(avatar, 0, avatar.length));
      } else {
        views.setImageViewResource(R.id.xmpp_avatar, R.drawable.calling_unknown_image);
      }
      // Shows the name when there is one, and the jid otherwise.
      views.setTextViewText(R.id.xmpp_name, summary.getName() != null ? summary.getName() : summary.getJid());
    } else {
      final RemoteViews views = buildMessageViews(context, summary);
      final Intent intent = new Intent(context, SocialHubActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      notification.contentView = views;
      views.setImageViewResource(R.id.xmpp_avatar, R.drawable.calling_unknown_image);
      // The unread count is placed before the resource text and contactsCount fills its format
      // specifier. With 5 unread and 2 contacts, a resource text "from %d" gives "5 from 2".
      views.setTextViewText(R.id.xmpp_name, String.format(summary.getUnreadCount() + " " + context.getResources().getString(R.string.xmpp_group_notification), contactsCount));
    }
    return notification;
  }
  
  private static RemoteViews buildMessageViews(final Context context, final ConversationSummary summary) {
    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.xmpp_message_notification);
    // Messages longer than 32 characters become their first 29 plus "...", which is 32 in all. A
    // 40-character message keeps 29 of them, an exactly 32-character one stays whole, and null
    // stays null.
    final String message = summary.getLastMessage() != null && summary.getLastMessage().length() > 32 ? summary.getLastMessage().substring(0, 29) + "..." : summary.getLastMessage();
    
    // The date is formatted without a null check, so the summary must carry one.
    Date date = summary.getDate();
    views.setTextViewText(R.id.xmpp_timestamp, dateFormat.format(date) + " " + timeFormat.format(date));
    views.setTextViewText(R.id.xmpp_message, message);
    
    return views;
  }
  
}
