/*
 * Each native PJSIP callback becomes one Intent whose action names the event and whose extras
 * carry the callback's arguments. The Intent is sent through the static PJSIPManager.context that
 * setContext stores. Two callbacks act on state before broadcasting: onRegState stores the state
 * in PJSIPManager.regState, and onCallState saves the call's video SDP file once the call is
 * confirmed. Extra keys are reused across actions with different value types, so receivers must
 * read them according to the action.
 */
package com.cynelix.mobile.service.sip;

import android.content.Context;
import android.content.Intent;

import com.jalvatra.pjsipwrapper.PJSIPListener;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

/**
 * Turns PJSIP callbacks into broadcasts restricted to this app's package. PJSIPManager.init
 * installs it.
 */
final class SipEventListener implements PJSIPListener
{
  /**
   * The call id carried here is the handle that PJSIPManager.acceptCall, rejectCall and hangUp
   * take.
   */
  @Override
  public final void onIncomingCall(int sipCallId, String from)
  {
    Intent intent = new Intent("com.cynelix.mobile.INCOMING_CALL");
    intent.putExtra("EXTRA_CALL_ID", sipCallId);
    intent.putExtra("EXTRA_URI", from);
    // Calls into synchronized PJSIPManager, which gives -1 when not initialized.
    intent.putExtra("EXTRA_VIDEO_MODE", PJSIPManager.getRemoteVideoMode(sipCallId));
    broadcast(intent);
  }
  
  /**
   * regState is written before the broadcast, so a receiver calling getRegistrationState sees the
   * new value while an account exists.
   */
  @Override
  public final void onRegState(int sipRegState, String[] info)
  {
    PJSIPManager.regState=sipRegState;
    Intent intent = new Intent("com.cynelix.mobile.REGSTATE_CHANGED");
    intent.putExtra("EXTRA_REGSTATE", sipRegState);
    intent.putExtra("EXTRA_REGSTATE_INFO", info);
    broadcast(intent);
  }
  
  /**
   * In state 5 the video SDP is saved to the cache dir, e.g. call 3 goes to video3.sdp, before the
   * broadcast. This requires PJSIPManager.context to be non-null.
   */
  @Override
  public final void onCallState( int sipCallId, int state, int statusCode, String statusText)
  {

    // 5: call confirmed
    if (state == 5)
      PJSIPWrapper.saveVideoSdp(sipCallId, PJSIPManager.context.getCacheDir() +  "/video"+ sipCallId +".sdp");
    Intent intent = new Intent("com.cynelix.mobile.CALLSTATE_CHANGED");
    intent.putExtra("EXTRA_CALL_ID", sipCallId);
    intent.putExtra("EXTRA_CALLSTATE", state);
    intent.putExtra("EXTRA_STATUS", statusCode);
    intent.putExtra("EXTRA_STATUS_INFO", statusText);
    broadcast(intent);
    
  }
  
  @Override
  public final void onMessageReceived(String from,
                                      String contentType,
                                      String text,
                                      String confId)
  {
    Intent intent = new Intent("com.cynelix.mobile.MESSAGE_RECEIVED");
    intent.putExtra("EXTRA_MESSAGE_FROM", from);
    intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
    intent.putExtra("EXTRA_MESSAGE_BODY", text);
    intent.putExtra("EXTRA_MESSAGE_ID", confId);
    broadcast(intent);
  }

  /**
   * confId is a long here, while onMessageReceived puts a String under the same EXTRA_MESSAGE_ID
   * key, so receivers must read it by action.
   */
  @Override
  public final void onMessageSendStatus(String to, long confId, int code)
  {
    Intent intent = new Intent("com.cynelix.mobile.MESSAGE_SEND_STATUS");
    intent.putExtra("EXTRA_MESSAGE_TO", to);
    intent.putExtra("EXTRA_MESSAGE_ID", confId);
    intent.putExtra("EXTRA_STATUS", code);
    broadcast(intent);
    
  }
  
  @Override
  public final void onMediaState( int sipCallId, int state)
  {
    Intent intent = new Intent("com.cynelix.mobile.MEDIASTATE_CHANGED");
    intent.putExtra("EXTRA_CALL_ID", sipCallId);
    intent.putExtra("EXTRA_MEDIA_STATE", state);
    broadcast(intent);
    
  }
  
  /**
   * remote goes under the same EXTRA_VIDEO_MODE key that onIncomingCall fills from
   * getRemoteVideoMode.
   */
  @Override
  public final void onVideoModeChanged(int sipCallId, int remote)
  {
    Intent intent = new Intent("com.cynelix.mobile.VIDEOMODE_CHANGED");
    intent.putExtra("EXTRA_CALL_ID", sipCallId);
    intent.putExtra("EXTRA_VIDEO_MODE", remote);
    broadcast(intent);
    
  }
  
  @Override
  public final void onVideoPfuRequest(int sipCallId)
  {
    Intent intent = new Intent("com.cynelix.mobile.VIDEO_PFU_REQUEST");
    intent.putExtra("EXTRA_CALL_ID", sipCallId);
    broadcast(intent);
    
  }
  
  @Override
  public final void onMwi(String info)
  {
    Intent intent = new Intent("com.cynelix.mobile.MWI");
    intent.putExtra("EXTRA_MESSAGE_BODY", info);
    broadcast(intent);
    
  }
  
  /**
   * EXTRA_STATUS and EXTRA_STATUS_INFO, also used for call state, carry the presence status and
   * its text here.
   */
  @Override
  public final void onPresence(String from, int pres_status, String pres_status_text){
    Intent intent = new Intent("com.cynelix.mobile.SIP_PRESENCE");
    intent.putExtra("EXTRA_URI", from);
    intent.putExtra("EXTRA_STATUS", pres_status);
    intent.putExtra("EXTRA_STATUS_INFO", pres_status_text);
    broadcast(intent);
  }
  
  @Override
  public final void onPresenceSubscriptionRequest(String from){
     Intent intent = new Intent("com.cynelix.mobile.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
     intent.putExtra("EXTRA_URI", from);
     broadcast(intent);
  }
  
  /**
   * Without a context the intent is dropped silently, as happens before setContext is called.
   */
  private static void broadcast(Intent intent)
  {
    Context context = PJSIPManager.context;
    if (context != null)
    {
      intent.setPackage(context.getPackageName());
      context.sendBroadcast(intent);
    }
  }
  
}
