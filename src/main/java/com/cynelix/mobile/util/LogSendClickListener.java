/*
 * Handles the send button on the log input screen. Subject and message must both be non-blank;
 * otherwise a long toast shows an error and the screen stays open.
 */
package com.cynelix.mobile.util;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.xmpp.XmppStrings;

final class LogSendClickListener implements View.OnClickListener {
  
  final LogCollectorInputActivity activity;
  final EditText subjectField;
  final EditText messageField;
  
  LogSendClickListener(final LogCollectorInputActivity activity, final EditText subjectField, final EditText messageField) {
    this.activity = activity;
    this.subjectField = subjectField;
    this.messageField = messageField;
  }
  
  @Override
  public void onClick(View view) {
    final String subject = subjectField.getText().toString();
    final String message = messageField.getText().toString();
    if (XmppStrings.isBlank(subject) || XmppStrings.isBlank(message)) {
      Toast.makeText(activity, R.string.log_input_error_msg, Toast.LENGTH_LONG).show();
    } else {
      // With valid input the screen closes first, the subject is saved, and then a new
      // LogCollector sends the subject and message.
      activity.finish();
      LogCollectorInputActivity.saveSubject(subject);
      new LogCollector().send(subject, message);
    }
  }
  
}
