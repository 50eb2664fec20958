package com.cynelix.mobile.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.cynelix.mobile.R;

/**
 * Asks the subject and the message of a log report.
 */
public class LogCollectorInputActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.log_collector_input);
    final EditText subject = (EditText) findViewById(R.id.log_input_subject);
    final EditText message = (EditText) findViewById(R.id.log_input_message);
    subject.setText(DeviceInfo.subject);
    findViewById(R.id.log_input_send).setOnClickListener(new LogSendClickListener(this, subject, message));
  }

  /**
   * The subject of the next log mail.
   */
  public static void saveSubject(String subject) {
    DeviceInfo.subject = subject;
  }
}
