/*
 * Watches the SIP stack on behalf of a pending intercepted call. A registration result of 200
 * schedules the final dial attempt, while any other result or the stack closing drops the pending
 * URI and removes this listener. The other callbacks do nothing.
 */
package com.cynelix.mobile.util;

import com.jalvatra.sip.SipStackListener;
import com.jalvatra.sip.SipStack;
import com.jalvatra.util.Logger;
import com.cynelix.mobile.VippieApplication;

final class RegistrationListener implements SipStackListener {
  
  final NativeActionInterceptHelper helper;
  
  RegistrationListener(NativeActionInterceptHelper helper) {
    this.helper = helper;
  }
  
  @Override
  public void onReady() {
  }
  
  @Override
  public void onRegistrationResult(int state, int previousState, String[] info) {
    // Only exactly 200 counts as success; any other state, 401 or 202 among them, cancels the
    // pending call.
    if (state == 200) {
      helper.scheduleCall();
    } else {
      Logger.debug("NativeActionInterceptHelper registration failed, intercepted call cancelled");
      helper.pendingUri = null;
      // Removing helper.registrationListener removes this listener, so no later events reach it.
      VippieApplication.getSipManager().removeListener(helper.registrationListener);
    }
  }
  
  @Override
  public void onRegistrationStarted() {
  }
  
  @Override
  public void onOpen(SipStack stack) {
  }
  
  @Override
  public void onClose() {
    Logger.debug("NativeActionInterceptHelper registration failed, intercepted call cancelled");
    helper.pendingUri = null;
    VippieApplication.getSipManager().removeListener(helper.registrationListener);
  }
  
}
