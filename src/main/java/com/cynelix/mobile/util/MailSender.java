package com.cynelix.mobile.util;

import java.io.File;

/**
 * Mails a report; send returns true once the message is handed over.
 */
public interface MailSender {
  MailSender setBody(String body);

  MailSender addAttachment(File file);

  MailSender setReplyTo(String replyTo);

  boolean send(boolean adminContact);
}
