/*
 * Runs the queued steps that dial an intercepted call on the handler's thread, sharing pendingUri
 * and registrationListener with NativeActionInterceptHelper and RegistrationListener. Message 7 is
 * the first attempt. If the SIP manager is registered, the URI is stripped to dial characters,
 * parsed and passed to handleNumber. If not, the registration listener is attached so that a later
 * message 8 can place the call. Message 8 makes one attempt, then clears the pending URI and
 * detaches the listener whatever the outcome.
 */
package com.cynelix.mobile.util;

import android.os.Handler;
import android.os.Message;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

final class InterceptHandler extends Handler {
  
  final NativeActionInterceptHelper helper;
  
  InterceptHandler(NativeActionInterceptHelper helper) {
    this.helper = helper;
  }
  
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    // A null pendingUri makes this message do nothing.
    case 7:
      try {
        final String uri = helper.pendingUri;
        Logger.debug("NativeActionInterceptHelper making call registration: " + uri);
        if (uri != null) {
          if (VippieApplication.getSipManager().isRegistered()) {
            final SipUri parse = SipUri.parse(VippieApplication.stripNonDialChars(uri));
            VippieApplication.handleNumber(helper.context, parse, 1);
            parse.release();
          } else {
            Logger.debug("NativeActionInterceptHelper waiting until register");
            VippieApplication.getSipManager().addListener(helper.registrationListener);
            // Registration is checked again after the listener is attached. A registration that
            // completes between the first check and addListener still schedules the call instead
            // of waiting for a result that has already passed.
            if (VippieApplication.getSipManager().isRegistered()) {
              helper.scheduleCall();
            }
          }
        }
      } catch (Exception e) {
        // After a failure the pending URI is dropped and the listener removed, so no later
        // registration event retries this call.
        Logger.warn("NativeActionInterceptHelper Error while handling call interception: " + e);
        helper.pendingUri = null;
        VippieApplication.getSipManager().removeListener(helper.registrationListener);
      }
      break;
    case 8:
      try {
        final String uri = helper.pendingUri;
        Logger.debug("NativeActionInterceptHelper making call after registration: " + uri);
        if (uri != null) {
          if (VippieApplication.getSipManager().isRegistered()) {
            final SipUri parse = SipUri.parse(VippieApplication.stripNonDialChars(uri));
            VippieApplication.handleNumber(helper.context, parse, 1);
            parse.release();
          }
        }
      } catch (Exception e) {
        Logger.error("NativeActionInterceptHelper Error while handling call interception: " + e, e);
      }
      // These run after the try block, so a pending call is abandoned after one attempt even when
      // it was not registered or dialling threw.
      helper.pendingUri = null;
      VippieApplication.getSipManager().removeListener(helper.registrationListener);
      break;
    }
  }
  
}
