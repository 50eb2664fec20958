/*
 * Builds and sends a plain-text email over SMTP, with the added files packed into one zip
 * attachment. Callers set host, credentials, sender, recipients, body and attachments through
 * chained setters, then call send. The class is also the session's Authenticator and returns the
 * stored username and password. The constructor installs content handlers on the process-wide
 * default CommandMap. send returns true only when Transport.send finishes, and any failure is
 * logged and gives false.
 */
package com.cynelix.mobile.util;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.cynelix.mobile.service.xmpp.XmppStrings;
import com.jalvatra.util.Logger;

final class LogMailSender extends Authenticator implements MailSender {
  
  private String host;
  
  private String username;
  private String password;
  
  private String sender;
  private String[] recipients;
  private String[] bccRecipients;
  /**
   * Starts as true, and disableAuth is the only way to turn it off. When it is off, mail.smtp.auth
   * is never set.
   */
  private boolean useAuth = true;
  
  private String replyTo;
  private String body;
  /**
   * A set, so adding the same File twice puts it in the archive once.
   */
  private Set attachments = new HashSet();
  
  @Override
  public MailSender setBody(String body) {
    this.body = body;
    return this;
  }
  
  @Override
  public MailSender addAttachment(File file) {
    attachments.add(file);
    return this;
  }
  
  /**
   * The handlers go into the shared default command map, so every JavaMail user in the process
   * sees them, and each new instance adds the entries again.
   */
  public LogMailSender() {
    // Register the JavaMail content handlers
    final MailcapCommandMap mailcapCommandMap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
    mailcapCommandMap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
    mailcapCommandMap.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
    mailcapCommandMap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
    mailcapCommandMap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
    mailcapCommandMap.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
    CommandMap.setDefaultCommandMap(mailcapCommandMap);
  }
  
  public LogMailSender setHost(String host) {
    this.host = host;
    return this;
  }
  
  public LogMailSender setUsername(String username) {
    this.username = username;
    return this;
  }
  
  public LogMailSender setPassword(String password) {
    this.password = password;
    return this;
  }
  
  public LogMailSender setSender(String sender) {
    this.sender = sender;
    return this;
  }
  
  public LogMailSender setRecipients(String[] recipients) {
    this.recipients = recipients;
    return this;
  }
  
  public LogMailSender setBccRecipients(String[] bccRecipients) {
    this.bccRecipients = bccRecipients;
    return this;
  }
  
  public LogMailSender disableAuth() {
    this.useAuth = false;
    return this;
  }
  
  @Override
  public MailSender setReplyTo(String replyTo) {
    this.replyTo = replyTo;
    return this;
  }
  
  @Override
  public boolean send(boolean adminContact) {
    boolean result = false;
    Properties props = new Properties();
    
    props.put("mail.smtp.host", host);
    
    if (useAuth) {
      props.put("mail.smtp.auth", "true");
    }
    props.put("mail.smtp.port", String.valueOf(25));
    props.put("mail.smtp.debug", "true");
    // Uses the server host as the local name sent in the SMTP greeting.
    props.put("mail.smtp.localhost", host);
    
    // Passing this as the authenticator makes the session call getPasswordAuthentication when the
    // server asks for credentials.
    Session session = Session.getInstance(props, this);
    MimeMessage msg = new MimeMessage(session);
    Logger.info("Sending log using smtp account");
    try {
      // recipients must be set: a null array throws inside toInternetAddresses, the catch below
      // handles it and send returns false.
      msg.setRecipients(MimeMessage.RecipientType.TO, toInternetAddresses(recipients));
      if (bccRecipients != null) {
        msg.setRecipients(MimeMessage.RecipientType.BCC, toInternetAddresses(bccRecipients));
      }
      // The subject comes from the static DeviceInfo.subject and cannot be set on this class.
      msg.setSubject(DeviceInfo.subject);
      msg.setSentDate(new Date());
      msg.setFrom(new InternetAddress(sender));
      
      // A malformed reply-to address is only logged, and the message still goes out without it.
      if (!XmppStrings.isBlank(replyTo)) {
        try {
          msg.setReplyTo(new InternetAddress[] { new InternetAddress(replyTo) });
        } catch (Exception e) {
          Logger.warn("Error while handling sender: " + e);
        }
      }
      
      BodyPart messageBodyPart = new MimeBodyPart();
      messageBodyPart.setContent(body, "text/plain");
      Multipart multipart = new MimeMultipart();
      multipart.addBodyPart(messageBodyPart);
      // Every attachment is zipped into one archive at LogCollector.archivePath("logs.zip"), which
      // is then attached as logs.zip. With no attachments the message has only the text part.
      if (!attachments.isEmpty()) {
        String archive = LogCollector.archivePath("logs.zip");
        ZipHelper.zipFiles(attachments, archive);
        BodyPart attachmentPart = new MimeBodyPart();
        FileDataSource source = new FileDataSource(archive);
        attachmentPart.setDataHandler(new DataHandler(source));
        attachmentPart.setFileName("logs.zip");
        multipart.addBodyPart(attachmentPart);
      }
      msg.setContent(multipart);
      Logger.info("Log content prepared - sending");
      Transport.send(msg);
      Logger.info("Log sent");
      result = true;
    } catch (Exception e) {
      Logger.error(e);
    }
    return result;
  }
  
  /**
   * Converts the addresses in order, and the first malformed one throws AddressException, which
   * aborts send. An empty array gives an empty result.
   */
  private static InternetAddress[] toInternetAddresses(final String[] addresses) throws AddressException {
    InternetAddress[] internetAddresses = new InternetAddress[addresses.length];
    for (int i = 0; i < addresses.length; i++) {
      internetAddresses[i] = new InternetAddress(addresses[i]);
    }
    return internetAddresses;
  }
  
  @Override
  public PasswordAuthentication getPasswordAuthentication() {
    return (new PasswordAuthentication(username, password));
  }
}
