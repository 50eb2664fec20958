/*
 * Adapts the SIP library's call callbacks to BaseCallingActivity by passing each event, with its
 * arguments unchanged, to the activity method of the same name. It holds no state and does no
 * thread switching, so each activity method runs on whatever thread the library uses for the
 * callback and must cope with that.
 */
package com.cynelix.mobile.dialer;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.CallListener;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipUri;

final class CallingEventForwarder
  implements CallListener
{
  final BaseCallingActivity activity;

  CallingEventForwarder(BaseCallingActivity activity)
  {
    this.activity = activity;
  }

  public final void onOutgoingCall(Call call)
  {
    this.activity.onOutgoingCall(call);
  }

  public final void onIncomingCall(Call call)
  {
    this.activity.onIncomingCall(call);
  }

  public final void onCallRinging(Call call)
  {
    this.activity.onCallRinging(call);
  }

  public final void onCallConfirmed(Call call)
  {
    this.activity.onCallConfirmed(call);
  }

  public final void onCallEnded(Call call)
  {
    this.activity.onCallEnded(call);
  }

  public final void onMediaStateChanged(Call call, int mediaState)
  {
    // The media state is passed on as a raw int and is not checked or interpreted here, and
    // neither is the video mode below.
    this.activity.onMediaStateChanged(call, mediaState);
  }

  public final void onCallDTMF(Call call, String digits)
  {
    this.activity.onCallDTMF(call, digits);
  }

  public final void onCallVideoMode(Call call, int videoMode)
  {
    this.activity.onCallVideoMode(call, videoMode);
  }

  public final void onActiveCallChanged(Call activeCall)
  {
    this.activity.onActiveCallChanged(activeCall);
  }

  /**
   * Transfers come in two forms: to a SIP address here, or onto another existing call in the next
   * method.
   */
  public final void onCallTransfer(Call call, SipUri to)
  {
    this.activity.onCallTransfer(call, to);
  }

  public final void onCallTransferCalls(Call call, Call to)
  {
    this.activity.onCallTransferCalls(call, to);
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
