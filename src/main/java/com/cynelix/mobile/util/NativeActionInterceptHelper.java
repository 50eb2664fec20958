/*
 * Intercepts native call intents and stores the decoded number as pendingUri. InterceptHandler
 * dials it now or after registration, which RegistrationListener reports through scheduleCall.
 * copyIntent copies action, data and extras from one intent to another unless the source was
 * launched from history.
 */
package com.cynelix.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.jalvatra.sip.SipStackListener;

public final class NativeActionInterceptHelper {
  
  public static final String[] CALL_ACTIONS = new String[] { "android.intent.action.CALL_PRIVILEGED", "android.intent.action.CALL_DIAL", };
  
  public static final String [] SEND_ACTIONS = new String [] {Intent.ACTION_SENDTO, Intent.ACTION_SEND };
  
  Context context;
  String pendingUri;
  
  /**
   * The no-argument Handler binds to the looper of the thread that builds the helper, so that
   * thread must have one.
   */
  private Handler handler = new InterceptHandler(this);
  SipStackListener registrationListener = new RegistrationListener(this);
  
  public NativeActionInterceptHelper(final Context context) {
    this.context = context;
  }
  
  /**
   * Message 8 makes one final attempt at the pending call.
   */
  final void scheduleCall() {
    handler.sendEmptyMessage(8);
  }
  
  public void handleIntent(Intent intent) {
    final String action = intent.getAction();
    final Uri uri = intent.getData();
    boolean intercept = false;
    for (String interceptableAction : CALL_ACTIONS) {
      if (interceptableAction.equals(action)) {
        intercept = true;
        break;
      }
    }
    if (intercept && uri != null) {
      // Decoding turns "tel:%2B4912" into "tel:+4912". A second intent that arrives before the
      // call is dialled replaces the pending URI.
      pendingUri = Uri.decode(uri.toString());
      handler.sendEmptyMessage(7);
    }
  }
  
  public static void copyIntent(final Intent fromIntent, final Intent toIntent) {
    boolean launchedFromHistory = (fromIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    // An intent relaunched from history copies nothing and leaves toIntent unchanged.
    if (!launchedFromHistory) {
      if (fromIntent.getAction() != null) {
        toIntent.setAction(fromIntent.getAction());
      }
      if (fromIntent.getData() != null) {
        toIntent.setData(fromIntent.getData());
      }
      if (fromIntent.getExtras() != null) {
        toIntent.putExtras(fromIntent.getExtras());
      }
    }
  }
  
}
