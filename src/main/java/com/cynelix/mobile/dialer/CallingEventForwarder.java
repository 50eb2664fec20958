package com.cynelix.mobile.dialer;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.CallListener;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipUri;

/**
 * Passes every call callback to the activity unchanged, on the thread that delivered it, without
 * posting to a handler.
 */
final class CallingEventForwarder
  implements CallListener
{
  final BaseCallingActivity activity;

  CallingEventForwarder(BaseCallingActivity paramBaseCallingActivity)
  {
    this.activity = paramBaseCallingActivity;
  }

  public final void onOutgoingCall(Call paramCall)
  {
    this.activity.onOutgoingCall(paramCall);
  }

  public final void onIncomingCall(Call paramCall)
  {
    this.activity.onIncomingCall(paramCall);
  }

  public final void onCallRinging(Call paramCall)
  {
    this.activity.onCallRinging(paramCall);
  }

  public final void onCallConfirmed(Call paramCall)
  {
    this.activity.onCallConfirmed(paramCall);
  }

  public final void onCallEnded(Call paramCall)
  {
    this.activity.onCallEnded(paramCall);
  }

  public final void onMediaStateChanged(Call paramCall, int paramInt)
  {
    this.activity.onMediaStateChanged(paramCall, paramInt);
  }

  public final void onCallDTMF(Call paramCall, String paramString)
  {
    this.activity.onCallDTMF(paramCall, paramString);
  }

  public final void onCallVideoMode(Call paramCall, int paramInt)
  {
    this.activity.onCallVideoMode(paramCall, paramInt);
  }

  public final void onActiveCallChanged(Call paramCall)
  {
    this.activity.onActiveCallChanged(paramCall);
  }

  public final void onCallTransfer(Call paramCall, SipUri paramSipUri)
  {
    this.activity.onCallTransfer(paramCall, paramSipUri);
  }

  public final void onCallTransferCalls(Call paramCall1, Call paramCall2)
  {
    this.activity.onCallTransferCalls(paramCall1, paramCall2);
  }

  public final void onConferenceStart(ConferenceCall conference)
  {
    this.activity.onConferenceStart(conference);
  }

  public final void onConferenceEnd(ConferenceCall conference)
  {
    this.activity.onConferenceEnd(conference);
  }
}
